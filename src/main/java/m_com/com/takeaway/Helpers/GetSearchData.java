/*
 * Looks up products for a search on a background thread. doInBackground takes procedure name,
 * input XML, transaction type and host:port and sends a GET to the report service. parseKOTDetails
 * then turns each SearchData element into a TakeAwayBodyData with id, name, unit id and rate.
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

public class GetSearchData extends AsyncTask<String,Integer,List<TakeAwayBodyData>> {

    TakeAwayBodyData _data;

    /**
     * Public and replaced on every run; the parser itself is local to each call.
     */
    public org.xmlpull.v1.XmlPullParserFactory xmlFactoryObject ;
    @Override
    protected List<TakeAwayBodyData> doInBackground(String... params) {
        String spname=params[0];
        String inputxele=params[1];
        String transtype=params[2];
        String serviceurl = params[3];
        String url = "http://" + serviceurl + "/MobileServices.svc/GetAllReportsMethod?";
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
            // Any status other than 200 skips parsing, so the task returns null rather than an
            // empty list.
            if (urlConnection.getResponseCode()==200){
                InputStream instream = urlConnection.getInputStream();
                xmlFactoryObject = XmlPullParserFactory.newInstance();
                XmlPullParser myparser = xmlFactoryObject.newPullParser();
                myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                myparser.setInput(instream, null);
                resultdata = parseKOTDetails(myparser);

            }
        }catch (Exception e){
            // Errors before parsing are only logged, leaving the result null.
            e.printStackTrace();
        }finally {
            if (urlConnection!=null)
                urlConnection.disconnect();
        }
        return resultdata;
    }

    public List<TakeAwayBodyData> parseKOTDetails(XmlPullParser myParser){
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
                        if (elename.equals("SearchData")){
                            // MstId, UnitId and Rate must be present and numeric; otherwise the
                            // parse call throws and the walk stops.
                            _data=new TakeAwayBodyData();
                            _data.MstId=Long.parseLong(myParser.getAttributeValue(null,"MstId"));
                            _data.ProductName=myParser.getAttributeValue(null,"Name");
                            // UnitId is stored as a long in Unit.
                            _data.Unit=Long.parseLong(myParser.getAttributeValue(null,"UnitId"));
                            _data.Rate=Double.parseDouble(myParser.getAttributeValue(null,"Rate"));
                            parselist.add(_data);
                        }
                    default:
                        break;
                }
                eventtype = myParser.next();
            }
        }catch (Exception e){
            // Rows already added are kept, so a failed walk can still return a partial list.
            e.printStackTrace();
        }

        return parselist;
    }
}
