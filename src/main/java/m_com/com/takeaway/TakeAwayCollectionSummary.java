/*
 * Lets the user pick a date range, then fetches and lists per-day cash and card collection totals
 * for that range from a remote reporting service. Clicking either date field opens a picker built
 * in setDateTimeField, and the view button checks connectivity and starts CollectionSummaryReport.
 * That task shows a blocking progress dialog, converts the dates, sends a GET request and hands
 * the XML reply to parseXMLAndStoreIt. Its onPostExecute turns each parsed record into a map in
 * oslist, which backs the ListView's SimpleAdapter. setDateTimeField must run in onCreate before
 * any click, because onClick shows the dialogs it creates.
 */
package m_com.com.takeaway;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * One instance serves as the click listener for both date fields and the view button, so onClick
 * tells them apart by view id.
 */
public class TakeAwayCollectionSummary extends Activity implements View.OnClickListener {

    EditText fromDate;
    EditText toDate;
    Button view;
    public DatePickerDialog fromDatePickerDialog;
    public DatePickerDialog toDatePickerDialog;
    public XmlPullParserFactory xmlFactoryObject;
    public SimpleDateFormat dateFormatter;
    public ListView list = null;
    ProgressDialog pd = null;
    ListAdapter adapter = null;
    /**
     * Scratch record overwritten for each Data element during parsing; every parsed row is a fresh
     * object, so earlier list entries are not changed by later ones.
     */
    public SalesAndCollData _data = new SalesAndCollData();
    /**
     * Backing rows for the list adapter; each map holds the display strings under the keys Date,
     * Cash and Card.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    boolean access = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collectionsummary);
        // The pickers write text in this pattern, and doInBackground parses the fields with the
        // same pattern, so the two must stay in step.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        fromDate = (EditText) findViewById(R.id.etxt_fromdate);
        toDate = (EditText) findViewById(R.id.etxt_todate);
        view = (Button) findViewById(R.id.btnview);
        view.setOnClickListener(this);
        list = ((ListView) findViewById(R.id.listview1));
        // The fields start filled in the dd-MM-yyyy form, so the view button works without opening
        // a picker.
        fromDate.setText("04-11-2015");
        toDate.setText("03-11-2016");
        setDateTimeField();
    }

    private void setDateTimeField() {

        fromDate.setOnClickListener(this);
        toDate.setOnClickListener(this);

        // Both pickers open on the day they were created, not on the date currently shown in the
        // field.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                 Calendar newDate = Calendar.getInstance();
                 // The picker's month is zero-based, as Calendar.set expects, so month 0 is
                 // formatted as "01" in the field.
                 newDate.set(year, monthOfYear, dayOfMonth);
                fromDate.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDate.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etxt_fromdate:
                fromDatePickerDialog.show();
                break;
            case R.id.etxt_todate:
                toDatePickerDialog.show();
                break;
            case R.id.btnview:
                access = IsNetworkAvailable();
                if (access) {
                    // Only emptiness is checked here; text that does not parse as dd-MM-yyyy makes
                    // doInBackground return null, which ends in the "No data found" message.
                    if (fromDate.getText().length() != 0 && toDate.getText().length() != 0) {
                        // Cleared before each request so rows from an earlier search are not kept
                        // alongside the new ones.
                        oslist.clear();
                        CollectionSummaryReport sales = new CollectionSummaryReport();
                        sales.execute();

                    } else {
                        Toast.makeText(TakeAwayCollectionSummary.this, "Please Select Valid Date", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // With no active connected network no request is sent; another screen is
                    // opened instead, with the islogin extra set to true.
                    Intent Interne = new Intent(TakeAwayCollectionSummary.this, NoInternetConnection.class);
                    Interne.putExtra("islogin", true);
                    startActivity(Interne);
                }
                break;

        }
    }

    class CollectionSummaryReport extends AsyncTask<String, String, List<SalesAndCollData>> {
        public void onPreExecute() {
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses this
            // dialog.
            pd = new ProgressDialog(TakeAwayCollectionSummary.this);
            pd.setMessage("Loading....");
            pd.setCancelable(false);
            pd.show();
        }

        protected List<SalesAndCollData> doInBackground(String... params) {
            // The service expects yyyy-MM-dd, the fields show dd-MM-yyyy
            String oldformat = "dd-MM-yyyy";
            String newformat = "yyyy-MM-dd";
            String from = fromDate.getText().toString();
            String to = toDate.getText().toString();
            Date d = null, d1 = null;
            // One formatter reads both fields, and applyPattern below switches it to the output
            // pattern, so the dates are only reordered, not recalculated.
            SimpleDateFormat sdf = new SimpleDateFormat(oldformat);
            try {
                d = sdf.parse(from);
                d1 = sdf.parse(to);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            sdf.applyPattern(newformat);
            String fromdate = sdf.format(d);
            String todate = sdf.format(d1);
            // The converted dates are placed into single-quoted attributes of one ReportData
            // element sent as the inputxele parameter.
            String inputxele = "<ReportData MenuItemId='2763' FromDate='" + fromdate + "'" + " ToDate='" + todate + "' " + "/>";

            String spname = SPName.USP_MA_TakeAwayListingReports.toString();
            String transtype = Transtype.TakeAwayCollectionSummaryReport.toString();
            String url = "http://" + IpConstants.IpAddress + ":" + IpConstants.PortNo + "/MobileServices.svc/GetAllReportsMethod?";
            // Each value is URL-encoded on its own, so the XML's quotes, spaces and angle brackets
            // do not break the query string.
            String parameters = "spName=" + URLEncoder.encode(spname)
                    + "&inputxele=" + URLEncoder.encode(inputxele)
                    + "&transType=" + URLEncoder.encode(transtype);
            String ur = url + parameters;

            List<SalesAndCollData> resultdata = null;
            HttpURLConnection urlConnection = null;
            try {

                URL url1 = new URL(ur);
                urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setRequestMethod("GET");
                // Reading the response code sends the request; any code other than 200 leaves
                // resultdata null.
                int code = urlConnection.getResponseCode();
                if (code == 200) {
                    InputStream instream = urlConnection.getInputStream();
                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();
                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // A null encoding lets the parser work out the character encoding from the
                    // stream itself.
                    myparser.setInput(instream, null);
                    resultdata = parseXMLAndStoreIt(myparser);

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    // Runs on success, on a non-200 code and after an exception, so the connection
                    // is released on every path.
                    urlConnection.disconnect();
                }
            }
            // The result is null when a date does not read as dd-MM-yyyy, the response code is not
            // 200, or the request or parse throws.
            // onPostExecute treats null as no data.
            return resultdata;
        }

        protected void onPostExecute(List<SalesAndCollData> result) {
            super.onPostExecute(result);
            // With a null result the list's adapter is cleared and the "No data found" message
            // shown; an empty list skips the loop, so neither rows nor that message appear.
            if (pd != null) {
                pd.dismiss();
                if (result != null) {
                    for (SalesAndCollData colldata : result) {
                        // Values are prefixed with their labels here, so Cash 250.5 is shown as
                        // "Cash:250.5".
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Date", "Date:" + colldata.Date);
                        map.put("Cash", "Cash:" + colldata.Cash);
                        map.put("Card", "Card:" + colldata.Card);
                        oslist.add(map);
                        list = (ListView) findViewById(R.id.listview1);
                        // The adapter maps the keys Date, Cash and Card in order onto row1, row2
                        // and row3 of the row layout.
                        adapter = new SimpleAdapter(TakeAwayCollectionSummary.this,
                                oslist,
                                R.layout.collectionsumm_listview,
                                new String[]{"Date", "Cash", "Card"}, new int[]{
                                R.id.row1, R.id.row2, R.id.row3});
                        list.setAdapter(adapter);

                    }
                } else {
                    if (list != null) {
                        list.setAdapter(null);
                    }
                    Toast.makeText(TakeAwayCollectionSummary.this, "No data found", Toast.LENGTH_LONG).show();
                }

            }

        }
    }

    /**
     * Builds one SalesAndCollData per opening Data tag, reading its Date, Cash and Card
     * attributes.
     */
    public List<SalesAndCollData> parseXMLAndStoreIt(XmlPullParser myParser) {
        int event;
        List<SalesAndCollData> parselist = new ArrayList<SalesAndCollData>();
        try {
            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName gives null for text events, so the name is compared only in the
                // START_TAG case, where it is set.
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        myParser.getText();
                        break;

                    case XmlPullParser.START_TAG:
                        // Each Data element becomes one row
                        if (name.equals("Data")) {
                            _data = new SalesAndCollData();
                            _data.Date = (myParser.getAttributeValue(null, "Date"));
                            // An attribute such as Cash="250.50" becomes 250.5; a missing
                            // attribute makes parseDouble throw, which ends parsing at the catch
                            // below.
                            _data.Cash = Double.parseDouble(myParser.getAttributeValue(null, "Cash"));
                            _data.Card = Double.parseDouble(myParser.getAttributeValue(null, "Card"));
                            parselist.add(_data);
                        }
                        break;
                }
                event = myParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return parselist;

    }

    private boolean IsNetworkAvailable() {
        ConnectivityManager connectmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectmanager.getActiveNetworkInfo();
        // Returns false when there is no active network at all, as well as when one exists but is
        // not connected.
        return ((netInfo != null) && netInfo.isConnected());
    }
}
