/*
 * Fetches the saved lines of a bill for reprinting from the report service on a background thread.
 * Each ReprintData element becomes a TakeAwayBodyData carrying product, amounts, taxes, payment
 * split and header values such as customer name, VN and date. doInBackground takes procedure name,
 * input XML, transaction type and host:port, issues a GET, and hands the stream to parseBillData.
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

public class GetDataForReprint extends AsyncTask<String,Integer,List<TakeAwayBodyData>> {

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
        // Parameters are encoded one by one so that characters in the input XML cannot break the
        // query string.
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
            // A non-200 reply leaves the result null, so callers get null, not an empty list.
            if (urlConnection.getResponseCode()==200){
                InputStream instream = urlConnection.getInputStream();
                xmlFactoryObject = XmlPullParserFactory.newInstance();
                myparser = xmlFactoryObject.newPullParser();
                myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                myparser.setInput(instream, null);
                resultdata = parseBillData(myparser);
            }
        }catch (Exception e){
            // Failures before parsing are only logged, leaving the result null.
            e.printStackTrace();
        }finally {
            // Disconnect runs on every path once a connection object exists.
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
                        // Every numeric attribute is required: if one is absent, getAttributeValue
                        // gives null and the parse call throws, ending the walk. String fields
                        // such as CustomerName, VS and Date just stay null.
                        if (elename.equals("ReprintData")){
                            _data=new TakeAwayBodyData();
                            _data.MstId=Long.parseLong(myParser.getAttributeValue(null,"ProductId"));
                            _data.ProductName=myParser.getAttributeValue(null,"ProductName");
                            // Quantity is truncated at the decimal point: "4.000" splits into "4"
                            // and "000" and gives 4, "2.5" gives 2, and "3" with no point gives 3.
                            String[] qty=myParser.getAttributeValue(null,"Qty").split("\\.");
                            _data.Qty=Integer.parseInt(qty[0]);
                            _data.AssVal=Double.parseDouble(myParser.getAttributeValue(null,"AssVal"));
                            _data.cName = myParser.getAttributeValue(null,"CustomerName");
                            _data.Rate= Double.parseDouble(myParser.getAttributeValue(null,"Rate"));
                            _data.Gross=Double.parseDouble(myParser.getAttributeValue(null,"Gross"));
                            _data.VAT=Double.parseDouble(myParser.getAttributeValue(null,"VAT"));
                            _data.ST=Double.parseDouble(myParser.getAttributeValue(null,"ServiceTax"));
                            _data.Net=Double.parseDouble(myParser.getAttributeValue(null,"Net"));
                            // VN must be a plain integer here; a value like "12.0" throws, unlike
                            // Qty.
                            _data.VN=Integer.parseInt(myParser.getAttributeValue(null,"VN"));
                            _data.DiscRate=Double.parseDouble(myParser.getAttributeValue(null,"DiscRate"));
                            _data.Disc=Double.parseDouble(myParser.getAttributeValue(null,"Disc"));
                            // The Narration1 attribute is what fills Narration.
                            _data.Narration=myParser.getAttributeValue(null,"Narration1");
                            _data.ProductType=myParser.getAttributeValue(null,"ProductType");
                            _data.Card=Double.parseDouble(myParser.getAttributeValue(null,"Card"));
                            _data.Cash=Double.parseDouble(myParser.getAttributeValue(null,"Cash"));
                            _data.Refund=Double.parseDouble(myParser.getAttributeValue(null,"Refund"));
                            _data.VS=myParser.getAttributeValue(null,"VS");
                            _data.Date=myParser.getAttributeValue(null,"Date");
                            parselist.add(_data);
                        }
                    default:
                        break;
                }
                eventtype = myParser.next();
            }
        }catch (Exception e){
            // Rows parsed before an error stay in the list, so a partial bill can be returned.
            e.printStackTrace();
        }
        return parselist;
    }
}
