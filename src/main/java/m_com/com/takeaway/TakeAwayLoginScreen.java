/*
 * Runs the login screen for the takeaway app. On creation it starts a background read of a printer
 * settings file from the configured server, fetches two option values while waiting for each, and
 * asks for phone-state permission on newer Android versions. A button click checks connectivity,
 * reads the device identifier, downloads the registration list and looks for an entry whose
 * MachineId matches before starting LoginDetails. LoginDetails sends the escaped user name and
 * password in a GET request, parses Data rows from the reply, saves them to the "fusil" shared
 * preferences and opens TakeAwayScreen. Every request here builds its server address from
 * IpConstants.IpAddress and IpConstants.PortNo.
 */
package m_com.com.takeaway;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import m_com.com.fusiljarlibrary.GetResultsFromDataBase;
import m_com.com.takeaway.Constants.Constant;
import m_com.com.takeaway.Constants.SPName;
import m_com.com.takeaway.Constants.Transtype;
import m_com.com.takeaway.Helpers.GetOptionsData;
import m_com.com.takeaway.Model.LoginData;
import m_com.com.takeaway.Model.RegInfoData;

import myapplication.com.m_fusilsolutions.com.ipportlib.IpConstants;
import myapplication.com.m_fusilsolutions.com.ipportlib.IpPortGSProcess;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TakeAwayLoginScreen extends Activity implements View.OnClickListener {
    Button btnlogin = null;
    public XmlPullParserFactory xmlFactoryObject;
    EditText etuser = null, etpwd = null;
    ProgressDialog pd;
    LoginData _data;
    NetworkInfo activeNetworkInfo;
    /**
     * Set to 1 once the phone-state permission is known to be granted, or directly on API 22 and
     * below.
     */
    private int PHONE_STATE = 0;
    /**
     * Filled by the outer parseXMLAndStoreIt, which appends to it; onClick replaces it with a new
     * list before each fetch so entries from earlier clicks do not pile up.
     */
    List<RegInfoData> clientRegInfoList = new ArrayList<RegInfoData>();
    boolean validimei = false;
    RegInfoData validReginfoData = new RegInfoData();
    XmlPullParser myparser;
    boolean access = false;
    String imei = "";
    /**
     * Static, so it is shared by every instance; it keeps its previous value (initially 0) when
     * the options fetch throws.
     */
    public static int EnableBOMOption = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kotloginscreen);
        // A missing extra gives 0, so IpConstants.Mode is overridden only by a positive value.
        int mVal = getIntent().getIntExtra("Mode", 0);
        if (mVal > 0)
            IpConstants.Mode = mVal;
        btnlogin = (Button) findViewById(R.id.btnlogin);
        etuser = (EditText) findViewById(R.id.editusr);
        etpwd = (EditText) findViewById(R.id.editpwd);
        etuser.setFocusable(true);
        btnlogin.setOnClickListener(this);
        // GetPrints is not awaited, so the Constant values it sets may still be unset when
        // onCreate returns.
        GetPrints print=new GetPrints();
        print.execute();
        try {
            String inputxele = "<OptionsData Module='Hotel' OptionName='EnableAutoReductionOfBOM' />";
            // get() waits for the options task to finish; if it throws, the assignment is skipped
            // and EnableBOMOption keeps its old value.
            EnableBOMOption = new GetOptionsData().execute(SPName.USP_MA_TakeAway.toString(), inputxele,Transtype.GetOptionData.toString(), Constant.MAIN_URL).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String inputxele = "<OptionsData Module='Hotel' OptionName='InclusiveInHotel' />";
            // Same pattern as above: on an exception Constant.InclusiveInHotel keeps whatever
            // value it already had.
            Constant.InclusiveInHotel = new GetOptionsData().execute(SPName.USP_MA_TakeAway.toString(), inputxele,Transtype.GetOptionData.toString(), Constant.MAIN_URL).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runtime permission requests exist from API 23; on older versions the permission comes
        // with the install, so the state is set directly.
        if (Build.VERSION.SDK_INT > 22) {
            CheckPermission();
        } else {
            PHONE_STATE = 1;
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected; the info is
     * also kept in activeNetworkInfo.
     */
    private boolean IsNetworkAvailable() {
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private void CheckPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    2);
        } else {
            PHONE_STATE = 1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // The length check guards against an empty result array; a denial changes nothing,
                // and later clicks then do nothing because onClick's own permission check fails.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PHONE_STATE = 1;
                    GetIMEINoOfCurrentDevice();
                }
                return;
            }

        }
    }

    private void GetIMEINoOfCurrentDevice() {
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Only reads the identifier when the permission is held; onClick reads it again on
            // every click anyway.
            imei = mngr.getDeviceId();
        }
    }

    @Override
    public void onClick(View v) {
        // Without a connected network the user is sent to NoInternetConnection with islogin set to
        // false.
        access = IsNetworkAvailable();
        if (access) {
            String inputxele = "<RegData />";
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission the click has no effect at all.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = manager.getDeviceId();
                if (imei != null) {
                    // An identifier made of fifteen zeros is compared as "0" against the
                    // registration entries.
                    if (imei.equals("000000000000000"))
                        imei = "0";
                    try {
                        clientRegInfoList = new ArrayList<RegInfoData>();
                        GetResultsFromDataBase webService = new GetResultsFromDataBase();
                        // The library task returns a pull parser positioned on the reply; get()
                        // waits for it, and a null parser leaves the list empty.
                        myparser = webService.execute(SPName.USP_MA_Helper.toString(), inputxele, Transtype.GetRegInfoData.toString(), IpConstants.IpAddress+":"+IpConstants.PortNo).get();
                        if (myparser != null) {
                            parseXMLAndStoreIt(myparser);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // Linear scan where the first entry whose MachineId equals the identifier wins
                    // and is kept in validReginfoData.
                    if (clientRegInfoList != null) {
                        for (RegInfoData data : clientRegInfoList) {
                            if (data != null) {
                                if (data.MachineId.equals(imei)) {
                                    validimei = true;
                                    validReginfoData = data;
                                    break;
                                }
                            }
                        }
                    }
                    // For example, with entries "A" and "B" and identifier "B", the second entry
                    // matches and login starts; with identifier "C" only the license toast is
                    // shown.
                    if (validimei) {
                        // Reset right away so the next click has to find a match again.
                        validimei = false;
                        LoginDetails request = new LoginDetails();
                        request.execute();
                    } else {
                        Toast.makeText(this, "InValid Lincense Or License DeActivated", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // When the device gives no identifier, the registration match is skipped and
                    // login starts directly.
                    validimei = false;
                    LoginDetails request = new LoginDetails();
                    request.execute();
                }
            }
        } else {
            Intent internet = new Intent(this, NoInternetConnection.class);
            internet.putExtra("islogin", false);
            startActivity(internet);
        }
    }

    /**
     * Walks parser events until END_DOCUMENT and adds one RegInfoData for each ClientRegData start
     * tag. A non-numeric Active value throws, which ends the loop; the entries added so far are
     * still returned.
     */
    public List<RegInfoData> parseXMLAndStoreIt(XmlPullParser myParser) {
        int event;
        try {
            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        myParser.getText();
                        break;
                    case XmlPullParser.START_TAG:
                        // name is null for text events, but it is only read here, where a start
                        // tag always has a name.
                        if (name.equals("ClientRegData")) {
                            RegInfoData data = new RegInfoData();
                            data.MachineId = myParser.getAttributeValue("", "MachineId");
                            data.SystemName = myParser.getAttributeValue("", "SystemName");
                            data.Active = Integer.parseInt(myParser.getAttributeValue("", "Active"));
                            clientRegInfoList.add(data);
                        }
                        break;
                }
                event = myParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientRegInfoList;
    }

    // Escapes text for use inside a quoted XML attribute value
    private static String escapeXml(String value) {
        // The ampersand is replaced first; otherwise the entities produced by the later
        // replacements would be escaped again. For example "O'Neil & Co" becomes "O&apos;Neil
        // &amp; Co".
        return value.replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Shows a dialog that cannot be cancelled, runs the login request off the UI thread and acts
     * on the parsed rows in onPostExecute. A null or empty result means the login failed.
     */
    class LoginDetails extends AsyncTask<String, String, List<LoginData>> {
        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(TakeAwayLoginScreen.this);
            pd.setMessage("Please wait....");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected List<LoginData> doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            List<LoginData> resultdata = null;
            // Escaping keeps a quote in the typed values from ending the attribute early: the
            // password a'b is sent as UserPassword='a&apos;b'.
            String inputxele = "<LoginData UserName=" + "'" + escapeXml(etuser.getText().toString()) + "'"
                    + " UserPassword='" + escapeXml(etpwd.getText().toString()) + "'" + " />";
            String url = "http://"+ IpConstants.IpAddress+":"+IpConstants.PortNo+"/MobileServices.svc/GetAllReportsMethod?";
            // Each query value is URL-encoded, so the &, = and spaces inside the XML do not split
            // the query string.
            String parameters = "spName=" + URLEncoder.encode(SPName.USP_MA_Helper.toString()) +
                    "&inputxele=" + URLEncoder.encode(inputxele) +
                    "&transType=" + URLEncoder.encode(Transtype.GetMobileLoginData.toString());
            String ur = url + parameters;
            try {
                URL uri = new URL(ur);
                urlConnection = (HttpURLConnection) uri.openConnection();
                urlConnection.setRequestMethod("GET");
                int statusCode = urlConnection.getResponseCode();
                // Only status 200 is parsed; any other status leaves resultdata null, which
                // onPostExecute treats as bad credentials.
                if (statusCode == 200) {
                    InputStream instream = urlConnection.getInputStream();
                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();
                    // With namespace processing off, getAttributeValue(null, name) matches plain
                    // attribute names.
                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(instream, null);
                    resultdata = parseXMLAndStoreIt(myparser);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return resultdata;
        }

        /**
         * Inside LoginDetails this method hides the outer one of the same name, so
         * doInBackground's call lands here. It builds a fresh list with one LoginData per Data
         * start tag. Each row is also assigned to the outer _data field, so the last row parsed
         * stays there.
         */
        public List<LoginData> parseXMLAndStoreIt(XmlPullParser myParser) {
            List<LoginData> parselist = new ArrayList<LoginData>();
            int event;
            try {
                event = myParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    String name = myParser.getName();
                    switch (event) {
                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            myParser.getText();
                            break;
                        case XmlPullParser.START_TAG:
                            if (name.equals("Data")) {
                                _data = new LoginData();
                                _data.UserCodeId = myParser.getAttributeValue(null, "UserCodeId");
                                _data.BranchCodeId = myParser.getAttributeValue(null, "BranchCodeId");
                                // The reply's Branch attribute is stored in BranchId.
                                _data.BranchId = myParser.getAttributeValue(null, "Branch");
                                _data.Location = myParser.getAttributeValue(null, "Location");
                                _data.BinId = myParser.getAttributeValue(null, "BinId");
                                _data.BranchName = myParser.getAttributeValue(null, "BranchName");
                                _data.CompanyName = myParser.getAttributeValue(null, "CompanyName");
                                _data.Address1 = myParser.getAttributeValue(null, "Address1");
                                _data.Address2 = myParser.getAttributeValue(null, "Address2");
                                _data.UserRoleId = myParser.getAttributeValue(null, "UserRoleId");
                                _data.MobileNo = myParser.getAttributeValue(null, "MobileNo");
                                _data.UserId = myParser.getAttributeValue(null, "UserId");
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

        @Override
        protected void onPostExecute(List<LoginData> result) {
            super.onPostExecute(result);
            // pd is created in onPreExecute, so this check only fails if that step did not run.
            if (pd != null) {
                // A reply with no Data rows is handled the same way as a failed request.
                if (result != null && !result.isEmpty()) {
                    // Every row writes the same keys and commits them, so with two rows the second
                    // one overwrites the first and only the last row's values stay stored.
                    for (LoginData data : result) {
                        SharedPreferences spf = getSharedPreferences("fusil", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = spf.edit();
                        e.putString("UserCodeId", data.UserCodeId);
                        e.putString("BranchCodeId", data.BranchCodeId);
                        e.putString("Branch", data.BranchId);
                        e.putString("Location", data.Location);
                        e.putString("BinId", data.BinId);
                        e.putString("BranchName", data.BranchName);
                        // The user name is taken from the typed text, not from the reply.
                        e.putString("User", etuser.getText().toString());
                        e.putString("CompanyName", data.CompanyName);
                        e.putString("Address1", data.Address1);
                        e.putString("Address2", data.Address2);
                        // PrinterIP is copied from Constant.printerip rather than from the reply.
                        e.putString("PrinterIP", Constant.printerip);
                        e.putString("UserRoleId", data.UserRoleId);
                        e.putString("MobileNo", data.MobileNo);
                        e.putString("UserId", data.UserId);

                        e.commit();
                    }
                    pd.dismiss();
                    Intent i = new Intent(TakeAwayLoginScreen.this, TakeAwayScreen.class);
                    startActivity(i);
                    // The password is cleared after the next screen is started, so coming back
                    // shows an empty field.
                    etpwd.setText("");
                } else {
                    pd.dismiss();
                    Toast.makeText(TakeAwayLoginScreen.this, "Please enter valid Credentials", Toast.LENGTH_LONG).show();
                    etpwd.setText("");
                    etpwd.requestFocus();
                }
            }
        }
    }

    /**
     * Left empty, so the back button does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }
    public void IpPortConfigProcess(View v) {
        int mode = IpConstants.Mode;
        // For a mode of 1 or below, this action does nothing.
        if (mode > 1) {
            IpPortGSProcess conf = new IpPortGSProcess(this, mode);
            conf.ProcessConfig();
        }
    }

    /**
     * Reads Prints.txt from the server one key=value line at a time and stores the known settings
     * in Constant; the returned string is always empty.
     */
    class GetPrints extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... params) {
            String line = "";
            try {
                URL printsurl = new URL("http://" + IpConstants.IpAddress + ":" + IpConstants.PortNo + "/Prints.txt");
                BufferedReader in = new BufferedReader(new InputStreamReader(printsurl.openStream()));
                while ((line = in.readLine()) != null) {
                    // Every token is compared, not only the key, so words[1] is read whenever any
                    // token names a setting. "PrinterType=2" sets printerType to 2. "PrinterType="
                    // splits to a single element because trailing empty strings are dropped, so
                    // words[1] throws and the fallback of 1 is used.
                    String words[] = line.split("=");
                    for (String str : words) {
                        if (str.equals("NoofPrintsforTakeAway")) {
                            try {
                                Constant.takeawayprints = Integer.parseInt(words[1]);

                            } catch (Exception e) {
                                Constant.takeawayprints = 1;
                            }

                        } else if (str.equals("PrinterType")) {
                            try {
                                Constant.printerType = Integer.parseInt(words[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Constant.printerType = 1;
                            }
                        } else if (str.equals("TakeAwayPrinterIP")) {
                            try {
                                // A plain string copy, so the fallback only runs when the line has
                                // no value part.
                                Constant.takeAwayprinterip = words[1];
                            } catch (Exception e) {
                                Constant.takeAwayprinterip = "192.168.1.204";
                                e.printStackTrace();
                            }
                        } else if(str.equals("IsVSConfigurable")){
                            try{
                                Constant.isVSConfig = Integer.parseInt(words[1]);
                            }catch(Exception e){
                                Constant.isVSConfig = 0;
                                e.printStackTrace();
                            }
                        }
                    }

                }
                in.close();
            } catch (MalformedURLException e) {
                // Any failure to read the file resets takeawayprints to 1; the other settings keep
                // the values they already had.
                Constant.takeawayprints = 1;
            } catch (IOException e) {
                e.printStackTrace();
                Constant.takeawayprints = 1;
            } catch (Exception e) {
                e.printStackTrace();
                Constant.takeawayprints = 1;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
