/*
 * Fetches bill-of-material rows from the report service on a background thread and turns each into
 * a TakeAwayBodyData holding a product id and a raw quantity. doInBackground takes four strings in
 * order: procedure name, input XML, transaction type and host:port. It builds a GET URL and passes
 * the response stream to parseBillData, which walks it with a pull parser.
 */
package m_com.com.takeaway.Helpers;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import m_com.com.takeaway.Model.TakeAwayBodyData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetBOMData extends AsyncTask<String,Integer,List<TakeAwayBodyData>> {

    TakeAwayBodyData _data;
    XmlPullParserFactory xmlFactoryObject ;
    XmlPullParser myparser;

    @Override
    protected List<TakeAwayBodyData> doInBackground(String... params) {
        String spname=params[0];
        String inputxele=params[1];
        String transtype=params[2];
        String serviceurl = params[3];
        String url = "http://" + serviceurl + "/MobileServices.svc/GetAllReportsMethod?";
        // Each value is encoded on its own, so & or = inside the input XML stays within its
        // parameter; the one-argument encode uses the platform default charset.
        String parameters = "spName="
                + URLEncoder.encode(spname) + "&inputxele="
                + URLEncoder.encode(inputxele) + "&transType="
                + URLEncoder.encode(transtype);
        String ur = url + parameters;
        List<TakeAwayBodyData> resultdata = null;
        HttpURLConnection urlConnection=null;
        try{
            URL uri = new URL(ur);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setRequestMethod("GET");
            // Any status other than 200 skips parsing, so the task returns null, not an empty
            // list.
            if (urlConnection.getResponseCode()==200){
                InputStream instream = urlConnection.getInputStream();
                xmlFactoryObject = XmlPullParserFactory.newInstance();
                myparser = xmlFactoryObject.newPullParser();
                myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                myparser.setInput(instream, null);
                resultdata = parseBillData(myparser);
            }
        }catch (Exception e){
            // Connection and parser-setup errors are only logged, and the result stays null.
            e.printStackTrace();
        }finally {
            // Runs on every path once a connection was opened, including after errors.
            if (urlConnection!=null)
                urlConnection.disconnect();
        }

        return resultdata;
    }

    public List<TakeAwayBodyData> parseBillData(XmlPullParser myParser){
        List<TakeAwayBodyData> parselist = new ArrayList<>();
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
                        // One row is built each time a BOMDATA element opens. The START_TAG case
                        // then falls through to default, which only breaks.
                        if (elename.equals("BOMDATA")){
                            _data=new TakeAwayBodyData();
                            // A missing or non-numeric ProductId or Qty throws, which ends the
                            // walk at this row.
                            _data.MstId=Long.parseLong(myParser.getAttributeValue(null,"ProductId"));
                            _data.RawQty=Double.parseDouble(myParser.getAttributeValue(null,"Qty"));
                            parselist.add(_data);
                        }
                    default:
                        break;
                }
                eventtype = myParser.next();
            }
        }catch (Exception e){
            // Rows added before an error are kept, so a partial list can be returned.
            e.printStackTrace();
        }
        return parselist;
    }
}
