/*
 * Fetches the GST rates of a product on a background thread. doInBackground takes only the input
 * XML, fixes the procedure and transaction names, and targets the host and port in IpConstants. It
 * hands the reply to ProductsGSTXelementParsing, which builds one TaxesData per Data element with
 * rates, a threshold value, a posting flag and account ids.
 */
package m_com.com.takeaway.Helpers;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import m_com.com.takeaway.Model.TaxesData;

import myapplication.com.m_fusilsolutions.com.ipportlib.IpConstants;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetTaxRates extends AsyncTask<String, String, List<TaxesData>> {

    @Override
    protected List<TaxesData> doInBackground(String... strings) {
        // Only strings[0] is read; the procedure and transaction type are fixed here, not taken
        // from callers.
        String spname = "USP_MA_Helper", inputxele = strings[0], transtype = "GetProductGSTRatesDatabyProduct";
        // IpConstants must hold the IP and port before the task runs.
        String url = "http://" + IpConstants.IpAddress + ":" + IpConstants.PortNo + "/MobileServices.svc/GetAllReportsMethod?";
        String parameters = "spName="
                + URLEncoder.encode(spname) + "&inputxele="
                + URLEncoder.encode(inputxele) + "&transType="
                + URLEncoder.encode(transtype);
        String ur = url + parameters;
        List<TaxesData> resultdata = null;
        try {
            URL uri = new URL(ur);
            HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setRequestMethod("GET");
            // A non-200 reply skips parsing, and the task returns null.
            if (urlConnection.getResponseCode() == 200) {
                InputStream instream = urlConnection.getInputStream();
                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                XmlPullParser myparser = xmlFactoryObject.newPullParser();
                myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                myparser.setInput(instream, null);
                resultdata = ProductsGSTXelementParsing(myparser);
            }
            // Reached only when no exception was thrown before it.
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null, the same as a non-200 reply.
            resultdata = null;
        }

        return resultdata;
    }


    public List<TaxesData> ProductsGSTXelementParsing(XmlPullParser myParser) {
        List<TaxesData> parselist = new ArrayList<>();
        try {
            int eventtype = myParser.getEventType();
            while (eventtype != XmlPullParser.END_DOCUMENT) {
                String elename = myParser.getName();
                switch (eventtype) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        myParser.getText();
                        break;
                    case XmlPullParser.START_TAG:
                        if (elename.equals("Data")) {
                            TaxesData parsedata = new TaxesData();
                            // Attribute and field names differ: CGSTRate fills STRate, GSTRate
                            // fills VATRate and CessRate fills EdCessRate.
                            parsedata.STRate = Double.parseDouble(myParser.getAttributeValue(null, "CGSTRate"));
                            parsedata.VATRate = Double.parseDouble(myParser.getAttributeValue(null, "GSTRate"));
                            parsedata.FromValue = Double.parseDouble(myParser.getAttributeValue(null, "FromValue"));
                            parsedata.EdCessRate = Double.parseDouble(myParser.getAttributeValue(null, "CessRate"));
                            // Every numeric attribute must be present and must parse, or the walk
                            // stops with the rows built so far.
                            parsedata.DoesNotPostToSalesAccount = Integer.parseInt(myParser.getAttributeValue(null, "DoesNotPostToSalesAccount"));
                            // Account ids stay strings and are null when the attribute is absent.
                            parsedata.STAccId = myParser.getAttributeValue(null, "STAccountIdForSales");
                            parsedata.VATAccId = myParser.getAttributeValue(null, "VATAccountIdForSales");
                            parsedata.CESSAccId = myParser.getAttributeValue(null, "CessAccountIdForSales");
                            parselist.add(parsedata);
                        }
                    default:
                        break;
                }
                eventtype = myParser.next();
            }
        } catch (Exception e) {
            // Rows built before an error are still returned.
            e.printStackTrace();
        }
        return parselist;
    }
}
