/*
 * Asks the report service for a single integer flag on a background thread. doInBackground sends
 * procedure name, input XML and transaction type to the host and port held in IpConstants, and
 * parseBillData reads the Enable attribute of the Data elements.
 */
package m_com.com.takeaway.Helpers;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import m_com.com.takeaway.Model.LoginData;

import myapplication.com.m_fusilsolutions.com.ipportlib.IpConstants;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetOptionsData extends AsyncTask<String,Integer,Integer> {

    LoginData _data;

    XmlPullParserFactory xmlFactoryObject ;
    XmlPullParser myparser;

    @Override
    protected Integer doInBackground(String... params) {
        String spname=params[0];
        String inputxele=params[1];
        String transtype=params[2];
        // The address comes from IpConstants rather than from a parameter, so its IP and port must
        // be set before the task runs.
        String url = "http://" + IpConstants.IpAddress + ":" + IpConstants.PortNo + "/MobileServices.svc/GetAllReportsMethod?";
        String parameters = "spName="
                + URLEncoder.encode(spname) + "&inputxele="
                + URLEncoder.encode(inputxele) + "&transType="
                + URLEncoder.encode(transtype);
        String ur = url + parameters;
        // 0 is also the result for a non-200 reply or any failure, so it cannot be told apart from
        // a returned 0.
        int resultdata=0;
        HttpURLConnection urlConnection=null;
        try{
            URL uri = new URL(ur);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setRequestMethod("GET");
            if (urlConnection.getResponseCode()==200){
                InputStream instream = urlConnection.getInputStream();
                xmlFactoryObject = XmlPullParserFactory.newInstance();
                myparser = xmlFactoryObject.newPullParser();
                myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                myparser.setInput(instream, null);
                resultdata = parseBillData(myparser);
            }
        }catch (Exception e){
            // Errors are only logged, and the task then returns 0.
            e.printStackTrace();
        }finally {
            if (urlConnection!=null)
                urlConnection.disconnect();
        }

        return resultdata;
    }

    public int parseBillData(XmlPullParser myParser){
        int result=0;
         try {
            int eventtype = myParser.getEventType();
            while (eventtype != XmlPullParser.END_DOCUMENT){
                String elename=myParser.getName();
                switch (eventtype) {
                    case XmlPullParser.START_DOCUMENT:
                         break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        myParser.getText();
                        break;
                    case XmlPullParser.START_TAG:
                        // When there are several Data elements, the last one's Enable value wins.
                        if (elename.equals("Data")){
                            // A missing or non-integer Enable throws, which stops the walk and
                            // keeps the last value parsed, or 0.
                            result=Integer.parseInt(myParser.getAttributeValue(null,"Enable"));
                        }
                    default:
                        break;
                }
                eventtype = myParser.next();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }
}
