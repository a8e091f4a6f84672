/*
 * Lets the user pick a date range and fetches a detailed take-away sales report for it from a web
 * service, with one list row per sale. Clicking a date field opens its date picker, which writes
 * the chosen date back as dd-MM-yyyy text. Clicking the view button checks connectivity, clears
 * the shown rows and starts a SalesDetailReport task. That task shows a blocking progress dialog,
 * converts both dates to yyyy-MM-dd, sends them inside an XML fragment as a GET query and hands
 * the XML reply to parseXMLAndStoreIt. The parsed rows become labelled string maps in oslist,
 * which backs the list's SimpleAdapter.
 */
package m_com.com.takeaway;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import m_com.com.takeaway.Constants.SPName;
import m_com.com.takeaway.Constants.Transtype;
import m_com.com.takeaway.Model.SalesAndCollData;

import myapplication.com.m_fusilsolutions.com.ipportlib.IpConstants;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TakeAwaySalesDetailed extends Activity implements View.OnClickListener {
    /**
     * Formats picker results in the same dd-MM-yyyy pattern that doInBackground expects when it
     * parses the fields back; Locale.US fixes the format's locale instead of using the device
     * default.
     */
    public SimpleDateFormat dateFormatter;
    EditText fromDate,toDate;
    public DatePickerDialog fromDatePickerDialog;
    public DatePickerDialog toDatePickerDialog;
    Button view;
    public XmlPullParserFactory xmlFactoryObject;
    public ListView list = null;
    ProgressDialog pd = null;
    ListAdapter adapter = null;
    /**
     * Reassigned to a fresh object for each parsed "Data" element, so after a parse it refers to
     * the last row added.
     */
    public SalesAndCollData _data= new SalesAndCollData();
    /**
     * Row maps backing the list adapter: cleared before each request and filled in onPostExecute,
     * one map per parsed row.
     */
    ArrayList<HashMap<String,String>> oslist = new ArrayList<HashMap<String,String>>();
    /**
     * Holds the connectivity result from the latest view-button click.
     */
    boolean access=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeawaysalesdetail);
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        fromDate = (EditText) findViewById(R.id.etxt_fromdate);
        toDate = (EditText) findViewById(R.id.etxt_todate);
        view = (Button)findViewById(R.id.btnview);
        view.setOnClickListener(this);
        list = (ListView) findViewById(R.id.listview1);
        // Fields start with a preset range so the view button can be used without picking dates; a
        // picker replaces this text when a date is set.
        fromDate.setText("04-11-2015");
        toDate.setText("03-11-2016");
        // Must run after fromDate and toDate are looked up, because it registers click listeners
        // on them and the picker callbacks write into them.
        setDateTimeField();
    }
    private void setDateTimeField() {
        fromDate.setOnClickListener(this);
        toDate.setOnClickListener(this);

        // Both pickers initially open on the current date at the time the screen is created.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.set, and the formatter prints months
                // one-based, so picking the first month passes 0 here and shows "01"; the current
                // time of day is kept in newDate but the pattern drops it.
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDate.setText(dateFormatter.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDate.setText(dateFormatter.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }
    @Override
    public void onClick(View v) {
        // The two date fields and the view button share this listener, and the view id decides
        // which action runs.
        switch (v.getId()) {
            case R.id.etxt_fromdate:
                fromDatePickerDialog.show();
                break;
            case R.id.etxt_todate:
                toDatePickerDialog.show();
                break;
            case R.id.btnview:
                // Connectivity is checked before the fields, so an offline user is sent to
                // NoInternetConnection even when a date is empty.
                access=IsNetworkAvailable();
                if (access==true) {
                    // Only emptiness is checked here; text that is not a valid dd-MM-yyyy date
                    // passes and fails later in doInBackground, which leads to the "No data found"
                    // toast.
                    if (fromDate.getText().length() != 0 && toDate.getText().length() != 0) {
                        // onPostExecute only appends to oslist, so clearing it here keeps rows
                        // from an earlier request from reappearing beside the new ones.
                        oslist.clear();
                        // An AsyncTask instance can be executed only once, so each click creates a
                        // new one.
                        SalesDetailReport sales = new SalesDetailReport();
                        sales.execute();
                    } else
                        Toast.makeText(TakeAwaySalesDetailed.this, "Please Select Valid Date", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent internet=new Intent(TakeAwaySalesDetailed.this,NoInternetConnection.class);
                    internet.putExtra("islogin",true);
                    startActivity(internet);
                }
            break;
            default:break;
        }
    }
    /**
     * onPreExecute and onPostExecute run on the UI thread and manage the progress dialog, while
     * doInBackground does the request and parsing off the UI thread.
     */
    class SalesDetailReport extends AsyncTask<String, String, List<SalesAndCollData >> {
        @Override
        public void onPreExecute(){
            pd=new ProgressDialog(TakeAwaySalesDetailed.this);
            pd.setMessage("Loading....");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected List<SalesAndCollData> doInBackground(String... params) 
        {
            String oldformat="dd-MM-yyyy";
            String newformat="yyyy-MM-dd";

            String from = fromDate.getText().toString();
            String to = toDate.getText().toString();
            Date fromdate=null;
            Date todate=null;
            // Uses the pattern the pickers write; SimpleDateFormat is lenient by default, so an
            // out-of-range day such as 32 rolls into the next month instead of failing.
            SimpleDateFormat sdf=new SimpleDateFormat(oldformat);
            try {
                fromdate=sdf.parse(from);
                todate=sdf.parse(to);

            } catch (ParseException e) {
                e.printStackTrace();
                // A null result makes onPostExecute clear the list and show "No data found".
                return null;
            }
            // Reusing the formatter with the server's pattern reorders the parsed date, e.g. day
            // 07 of month 03 goes from 07-03-yyyy to yyyy-03-07.
            sdf.applyPattern(newformat);
            from=sdf.format(fromdate);
            to=sdf.format(todate);
            // The dates are concatenated into single-quoted attributes, so they must already be in
            // yyyy-MM-dd form; the whole fragment is sent as one query value.
            String inputxele="<ReportData MenuItemId='2765' FromDate='"+from+"' ToDate='"+to+"' />";
            String spname = SPName.USP_MA_TakeAwayListingReports.toString();
            String transtype = Transtype.TakeAwaySalesDetailReport.toString();
            String url="http://"+ IpConstants.IpAddress+":"+IpConstants.PortNo+"/MobileServices.svc/GetAllReportsMethod?";
            // Each value is URL-encoded so the XML survives in the query string: a space becomes
            // "+", "<" becomes "%3C", "=" becomes "%3D" and "'" becomes "%27".
            String parameters="spName="+ URLEncoder.encode(spname)+
                    "&inputxele="+URLEncoder.encode(inputxele)+
                    "&transType="+URLEncoder.encode(transtype);
            String ur=url+parameters;
            List<SalesAndCollData> resultdata=null;
            HttpURLConnection urlConnection = null;
            try {

                URL url1 = new URL(ur);
                urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setRequestMethod("GET");
                // getResponseCode sends the request; any status other than 200 leaves resultdata
                // null, which the UI reports as no data.
                int status = urlConnection.getResponseCode();
                if(status==HttpURLConnection.HTTP_OK)
                {
                    InputStream instream = urlConnection.getInputStream();

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();
                    // With namespace processing off, getName returns element names exactly as
                    // written, which the "Data" comparison in parseXMLAndStoreIt relies on.
                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
                    // A null encoding lets the parser determine the encoding from the stream
                    // itself.
                    myparser.setInput(instream, null);
                    resultdata=parseXMLAndStoreIt(myparser);
                }
            }
            catch(Exception e)
            {
                // Any connection or parser-setup exception is only printed, leaving resultdata
                // null.
                e.printStackTrace();
            }
            finally {
                // Runs on every path, including failures, so the connection is released after each
                // request.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return resultdata;
        }
        @Override
        protected void onPostExecute(List<SalesAndCollData > result) {
            super.onPostExecute(result);
            // pd is set in onPreExecute, so this branch is taken after each run and the dialog is
            // dismissed whatever the result.
            if (pd!=null) {
                pd.dismiss();

                // A non-null empty list, such as an OK reply with no "Data" elements, adds no rows
                // and shows no toast.
                if(result!=null)
                {
                    for (SalesAndCollData  colldata : result) {
                        HashMap<String,String> map=new HashMap<String,String>();
                        // Each value is prefixed with its label; doubles use Java's default
                        // conversion, so a Qty of 2 shows as "Qty:2.0", and a missing string
                        // attribute shows as "Product:null".
                        map.put("Product","Product:"+colldata.Product);
                        map.put("Date","Date:"+colldata.Date);
                        map.put("VoucherNo","VoucherNo:"+colldata.VoucherNo);
                        map.put("Qty","Qty:"+colldata.Qty);
                        map.put("Rate","Rate:"+colldata.Rate);
                        map.put("Gross","Gross:"+colldata.Gross);
                        map.put("MobileNo","MobileNo:"+colldata.MobileNo);
                        oslist.add(map);
                        list=(ListView)findViewById(R.id.listview1);

                        // The adapter is rebuilt over the whole oslist on each pass, so after the
                        // last row the list shows every row; keys and view ids pair up by position
                        // and must keep the same length and order.
                        adapter = new SimpleAdapter(TakeAwaySalesDetailed.this, oslist,
                                R.layout.salesdetail_listview,
                                new String[] { "Product","Date","VoucherNo","Qty","Rate","Gross","MobileNo"},
                                new int[] {R.id.row1,R.id.row2,R.id.row3,R.id.row4,R.id.row5,R.id.row6,R.id.row7});
                        list.setAdapter(adapter);
                    }

                }
                else
                {
                    // Detaching the adapter clears rows shown by an earlier request.
                    if (list != null) {
                        list.setAdapter(null);
                    }
                    Toast.makeText(TakeAwaySalesDetailed.this,"No data found",Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Walks the pull parser event by event and builds one SalesAndCollData per START_TAG named
     * "Data", reading every field from that element's attributes; other events and elements are
     * skipped. Qty, Rate and Gross go through Double.parseDouble, so a missing or non-numeric
     * value throws; the exception is caught, the walk stops and the rows gathered before it are
     * returned. The returned list is never null.
     */
    public List<SalesAndCollData> parseXMLAndStoreIt(XmlPullParser myParser) {
        List<SalesAndCollData> parselist = new ArrayList<SalesAndCollData>();
        int event;
        try {
            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)
            {
                // getName is null for text and document events; it is dereferenced only under
                // START_TAG, where it holds the element name.
                String name=myParser.getName();
                switch (event)
                {
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.END_TAG:break;
                    case XmlPullParser.TEXT:

                        break;
                    case XmlPullParser.START_TAG:
                        // each "Data" element carries one row as attributes
                        if(name.equals("Data")){
                            _data= new SalesAndCollData();
                            _data.Product = myParser.getAttributeValue(null,"Product");
                            _data.Date = myParser.getAttributeValue(null,"Date");
                            _data.VoucherNo = myParser.getAttributeValue(null,"VoucherNo");
                            _data.Qty = Double.parseDouble(myParser.getAttributeValue(null,"Qty"));
                            _data.Rate = Double.parseDouble(myParser.getAttributeValue(null,"Rate"));
                            _data.Gross = Double.parseDouble(myParser.getAttributeValue(null,"Gross"));
                            _data.MobileNo = myParser.getAttributeValue(null,"MobileNo");
                            parselist.add(_data);
                        }

                        break;
                }
                // next() advances to the following event; the loop ends once END_DOCUMENT is
                // reached.
                event = myParser.next();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return parselist;
    }
    /**
     * Returns true only when a default network exists and is connected; getActiveNetworkInfo
     * returns null when there is none.
     */
    private boolean IsNetworkAvailable() {
        ConnectivityManager conMgr=(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni=conMgr.getActiveNetworkInfo();
        return ni!=null && ni.isConnected();
    }
}
