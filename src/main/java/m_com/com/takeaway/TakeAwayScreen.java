/*
 * Runs a take-away order screen against an HTTP service that takes a stored-procedure name, an XML
 * input element and a transaction type, and answers in XML. At start it loads configuration ids
 * into _headerdata, shows product groups as grid buttons and fetches the last voucher number. Each
 * picked product goes into finallist, and the whole list is sent as one Mst element to get rates.
 * The rated rows replace _products, get their taxes from CalculationHelper, and are summed into
 * _summaryData by UpdateFooter. Saving runs GetMaxTransId, then GetXelementForSave, SaveMechanism
 * and GetMaxVoucherNo, which prints one kitchen ticket per printer address and restarts the
 * screen. Many fields are written by one step and read by the next task, so these calls must keep
 * their order.
 */
package m_com.com.takeaway;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alvevex.thermalAPI.Bluetooth_Printer_2inch_ThermalAPI;
import com.alvevex.thermalprinter.AlvevexThermalPrinter;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.epson.eposprint.Builder;
import com.epson.eposprint.Print;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import m_com.com.takeaway.Constants.Constant;
import m_com.com.takeaway.Constants.SPName;
import m_com.com.takeaway.Constants.Transtype;
import m_com.com.takeaway.CustomControls.CustomAdapter;
import m_com.com.takeaway.CustomControls.CustomButton;
import m_com.com.takeaway.Helpers.CalculationHelper;
import m_com.com.takeaway.Helpers.GetBOMData;
import m_com.com.takeaway.Helpers.GetDataForReprint;
import m_com.com.takeaway.Helpers.GetSearchData;
import m_com.com.takeaway.Helpers.GetTaxRates;
import m_com.com.takeaway.Helpers.NumberToWordsConverter;
import m_com.com.takeaway.Helpers.VoucherHelper;
import m_com.com.takeaway.Model.LoginData;
import m_com.com.takeaway.Model.TakeAwayBodyData;
import m_com.com.takeaway.Model.TakeAwayData;
import m_com.com.takeaway.Model.TaxesData;

import myapplication.com.m_fusilsolutions.com.ipportlib.IpConstants;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONStringer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TakeAwayScreen extends AppCompatActivity implements View.OnClickListener,ReceiveListener, TextWatcher
{
	/**
	 * Grid-loading, save and collection buttons, all routed to the activity's own onClick switch.
	 */
	Button products,save,collection;
    /**
     * Running total label; each recompute path rewrites it with its own formatting.
     */
    TextView totbill;
    /**
     * Last group button built; each result row replaces it before it is added to mButtons.
     */
    CustomButton cb;
	GridView grid;
	/**
	 * listDevicesFound lives in the printer picker dialog and searchlistview in the search dialog;
	 * both are reassigned each time their dialog is built.
	 */
	ListView list,listDevicesFound,searchlistview;
	/**
	 * Shared adapter slot; the list-building loops set it to null right after handing it to a list
	 * view.
	 */
	SimpleAdapter adapter;
	/**
	 * _data and maxdata each hold the last row created by their parser and are not read elsewhere
	 * in this class.
	 */
	TakeAwayData _data,maxdata;
	/**
	 * Shared progress dialog: GetProductGroups and GetProductRates create it in onPreExecute and
	 * only apply their results in onPostExecute when it is non-null.
	 */
	ProgressDialog pd = null;
	/**
	 * Two-decimal format used for the amounts shown in the collection window.
	 */
	private DecimalFormat dForm=new DecimalFormat("0.00");
	/**
	 * spname1, inputxele1 and transtype1 are the request parameters that GetProductGroups reads
	 * inside doInBackground, so they must be set before execute. productsxele carries the Mst
	 * element built from finallist for GetProductRates.
	 */
	String spname1 ="",inputxele1="",transtype1="",productsxele="",finalxele = "",bodyxele = "";
	/**
	 * transid is set by GetMaxTransId and read by GetXelementForSave. printerip starts as the
	 * stored PrinterIP and is overwritten per address while printing. vs is the voucher series
	 * shown in the reprint dialog. savexele is the body posted by SaveMechanism.
	 */
	String startxele = "",endxele = "",transid = "",bid = "",uid = "",date = "",user = "",
			printerip="",vs="",smsstatus = "",savexele = "";
	/**
	 * Raw list of CustomButton objects backing the group grid; cleared at the start of each
	 * GetProductGroups result.
	 */
	private ArrayList mButtons;   
	/**
	 * bluetoothAdapter is taken once in onCreate and used to start discovery; mBluetoothAdapter is
	 * fetched again before each bluetooth action.
	 */
	BluetoothAdapter bluetoothAdapter,mBluetoothAdapter=null;
	/**
	 * Backs the device list in the printer picker; ActionFoundReceiver appends to it.
	 */
	ArrayAdapter<String> btArrayAdapter;
	/**
	 * vn is the last voucher number read from the server. rno is the row number given to the next
	 * new finallist entry; it is incremented after every add, including merges.
	 */
	int vn=0,rno = 1;
	/**
	 * Discount-rate input; its changes drive onTextChanged, which recomputes every row.
	 */
	EditText discrate;
	ImageView account;
	/**
	 * Printer object for the epos2 path; created by initializeObject and released by
	 * finalizeObject.
	 */
	public Printer  mPrinter = null;
	/**
	 * Reassigned by every request task before it builds a pull parser.
	 */
	public XmlPullParserFactory xmlFactoryObject;
	/**
	 * currenttime is captured once in onCreate. address holds the hardware address chosen in the
	 * bluetooth picker.
	 */
	String currenttime = "",address="";
	/**
	 * Pattern for form, and also the text the conversion helpers return when formatting throws.
	 */
	String decimalValue = "0.00";
	DecimalFormat form = new DecimalFormat(decimalValue);
	/**
	 * PRINT marks a save in progress, and GetMaxVoucherNo prints only while it is true.
	 * cardchecked follows the card checkbox and changes how the card watcher splits the bill.
	 * access caches the last network check.
	 */
	boolean PRINT = false,Iscard = false,cardchecked=false,access=false;
	/**
	 * Label that shows "TA:" followed by the last voucher number.
	 */
	TextView maxvn;
	/**
	 * Tax helper shared by every recompute path: assessable value, service tax, cess, VAT and the
	 * final assessable value.
	 */
	CalculationHelper ch = new CalculationHelper();
	AlertDialog printeralertDialog;
	/**
	 * Distinct printer addresses collected from the ProductType of each rated row; the print loop
	 * sends one kitchen ticket to each.
	 */
	List<String> noofprinters = new ArrayList<String>();
	/**
	 * Set when a reprint is requested; the custom bill layout then takes payment and number fields
	 * from the first product row.
	 */
	boolean isRePrint = false;
	/**
	 * Assigned in onCreate; the date reformatting in the print methods builds its own formatter
	 * instead.
	 */
	private SimpleDateFormat dtFddMMyyyy;
      
	/**
	 * Header values loaded from preferences and configuration; they feed the save XML and the
	 * receipt headers.
	 */
	public LoginData _headerdata;
	/**
	 * Running totals rebuilt by UpdateFooter. Every full recompute replaces it with a new object
	 * first, so totals are not added twice.
	 */
	public TakeAwayBodyData _summaryData;
	public TakeAwayBodyData _productdata;
	/**
	 * _products holds the rated rows from the server. finallist holds the picked rows, one per
	 * MstId and Narration pair. Delete removes the same index from both, so both lists are
	 * expected to share positions.
	 */
	public List<TakeAwayBodyData> _products;
	/**
	 * BOM rows for one product, refetched for each product during save assembly.
	 */
	public List<TakeAwayBodyData> _BomDataList;
	SimpleDateFormat dateformat;
	/**
	 * Products picked by the user with their quantities; the whole list is sent each time rates
	 * are requested.
	 */
	public List<TakeAwayData> finallist;
	/**
	 * Display rows for the main order list and the search result list, keyed by the names used in
	 * their SimpleAdapter mappings.
	 */
	ArrayList<HashMap<String, String>> oslist,dialogoslist;
	
	// Adds every discovered bluetooth device to the printer selection list
	private final BroadcastReceiver ActionFoundReceiver = new BroadcastReceiver() {
		// Runs for each broadcast delivered to the receiver and reacts only to device-found
		// actions.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The address is placed first because SearchForBluetoothPrinter takes the first 17
				// characters of the chosen entry as the device address.
				btArrayAdapter.add(device.getAddress() + "\n" + device.getName());
				btArrayAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Builds the screen, loads stored login values into _headerdata, then starts the
	 * configuration, product-group and voucher-number requests as separate background tasks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takeawayscreen);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.icon);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1e90ff")));  

		// Transaction date pattern; date is written into the save XML and parsed back with the
		// same pattern by every print method.
		dateformat=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		dtFddMMyyyy = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		// Date captured once, so a screen left open past midnight keeps writing the earlier date.
		date=dateformat.format(new Date()); 
		
		_summaryData = new TakeAwayBodyData();
		_BomDataList = new ArrayList<TakeAwayBodyData>();
		_headerdata = new LoginData();
		finallist = new ArrayList<TakeAwayData>();
		_products = new ArrayList<TakeAwayBodyData>();
		oslist = new ArrayList<HashMap<String,String>>();
		dialogoslist = new ArrayList<HashMap<String,String>>();
		mButtons = new ArrayList();
		
		// Missing preference keys fall back to empty strings, which then appear as empty attribute
		// values in the XML.
		SharedPreferences sp = getSharedPreferences("fusil", Context.MODE_PRIVATE);
	    uid = sp.getString("UserCodeId", "");
	    bid = sp.getString("BranchCodeId", "");
	    
	    _headerdata.BranchId = sp.getString("Branch", "");
	    _headerdata.Location = sp.getString("Location", "");
	    _headerdata.BinId = sp.getString("BinId", "");
	    _headerdata.BranchName = sp.getString("BranchName", "");
	    _headerdata.CompanyName = sp.getString("CompanyName", "");
	    _headerdata.Address1 = sp.getString("Address1", "");
	    _headerdata.Address2 = sp.getString("Address2", "");
	    _headerdata.UserRoleId = sp.getString("UserRoleId", "");
	    _headerdata.UserId = sp.getString("UserId", "");
	    _headerdata.MobileNo = sp.getString("MobileNo", "");
	    // Voucher series used in VoucherData and on receipts; after a save it is stored as
	    // VoucherSeries for the reprint dialog.
	    _headerdata.VS = "TA";
	    // Vehicle is set only when this constant is 1; otherwise it keeps the LoginData default
	    // and is written into HeaderData as it is.
	    if(Constant.InclusiveInHotel == 1){
	    	_headerdata.Vehicle = "True";
	    }
	    
	    // user is printed as the billing user; printerip becomes the default printer for rows that
	    // have no ProductType.
	    user = sp.getString("User","");
	    printerip = sp.getString("PrinterIP","");
	    
	    products = (Button)findViewById(R.id.btnproducts);
	    save = (Button)findViewById(R.id.btnsave);
	    collection = (Button)findViewById(R.id.btnColl);
	    
	    list = (ListView)findViewById(R.id.listview1);
	    totbill = (TextView)findViewById(R.id.txttotbill);
	    
	    // Fills the price list, tax class and account ids in _headerdata that the rate request and
	    // save XML rely on.
	    GetConfigurationValues configvalues = new GetConfigurationValues();
	    configvalues.execute();
	    
	    // Top-level group request; the onClick for the products button sets the same three values
	    // again to return to this level.
	    spname1 =SPName.USP_MA_TakeAway.toString();
 	    transtype1 =Transtype.GetProductGroupsInTakeAway.toString();
 	    inputxele1 = "<Mst TypeId='1119' />";
	    GetProductGroups getgroups = new GetProductGroups();
	    getgroups.execute();
	    
	    products.setOnClickListener(this);
	    save.setOnClickListener(this);
	    collection.setOnClickListener(this);
	    
	    // The account icon opens the customer name and mobile dialog.
	    account = (ImageView)findViewById(R.id.account);  
	    account.setOnClickListener(this);
	    
	    // Time captured once here and reused unchanged by the save XML and by every receipt
	    // printed from this instance.
	    SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
	    currenttime=dateFormatter.format(new Date());
	    
	    // Used only to start discovery in SearchForBluetoothPrinter.
	    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    maxvn = (TextView)findViewById(R.id.maxno);
	    
	    // The activity itself is the watcher, so each keystroke in the discount field reapplies
	    // the rate to all rows.
	    discrate = (EditText)findViewById(R.id.disc);
	    discrate.addTextChangedListener(this); 
	    // onStart runs the same request, so on first launch the voucher number is fetched twice.
	    GetMaxVoucherNo maxVoucherNo = new GetMaxVoucherNo();
  		maxVoucherNo.execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}
	
	/**
	 * Clears PRINT so that the voucher fetch started here only updates the label and never
	 * triggers printing.
	 */
	@Override
	protected void onStart()
	{		
		super.onStart();
		PRINT = false;
		GetMaxVoucherNo maxVoucherNo = new GetMaxVoucherNo();
  		maxVoucherNo.execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Every menu action, including home, first checks for a network. Without one it opens
	 * NoInternetConnection with islogin set. The method returns true in both cases.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
	 	// The result is stored in access, though only this method reads it.
	 	access = IsNetworkAvailable();
	     if(access){
	     	 switch(item.getItemId()) 
	     	 {
	     	 	// Home asks before logging out; OK starts the login screen and this activity is
	     	 	// not finished.
	     	 	case android.R.id.home:
	     	 			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		     	 		alertDialogBuilder.setTitle("Are You Want to Logout?");
		     	 		alertDialogBuilder.setCancelable(false);
		     	 		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {    
						public void onClick(DialogInterface dialog, int id) 
							{
								Intent intent = new Intent(TakeAwayScreen.this,TakeAwayLoginScreen.class);
								startActivity(intent);
							}
						});
		     	 		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int id) 
							{
								dialog.cancel();
							}
						});
	     	 			AlertDialog alertDialog = alertDialogBuilder.create();
	     	 			alertDialog.show();
		     	 		break;
	     	 			
	     	 	case R.id.refresh_menu_item:
	     	 			// Starts a fresh instance of this screen on top of the current one.
	     	 			Intent refresh = new Intent(this, TakeAwayScreen.class);
	     	            startActivity(refresh);
	     	 		break;
	     	 		
	     	 	case R.id.report_menu_item:
	     	 			Intent report = new Intent(this, ReportsScreen.class);
	     	            startActivity(report);
	     	 		break;
	     	 		
	     	 	// Print follows the save path: it sets PRINT and starts the save chain, so
	     	 	// printing happens only after a successful save.
	     	 	case R.id.print_menu_item:
					if (_products.size() > 0) {
						PRINT = true;
						GetMaxTransId maxtransid = new GetMaxTransId();
						maxtransid.execute();
					} else {
						Toast.makeText(this, "Please enter some products", Toast.LENGTH_LONG).show();	 
					}
	     	 		break;
	     	 }
	     }
	     else{
	     	// The extra tells the no-connection screen that it was opened from a logged-in
	     	// session.
	     	Intent internet = new Intent(this, NoInternetConnection.class);
	   	 	internet.putExtra("islogin", true);
				startActivity(internet);
	     }
		 return true;   
	}
	
	/**
	 * super is not called, so back never closes the screen directly; it only offers the logout
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		 	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 	 		alertDialogBuilder.setTitle("Are You Want to Logout?");
 	 		alertDialogBuilder.setCancelable(false);
 	 		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
					{
						Intent intent = new Intent(TakeAwayScreen.this,TakeAwayLoginScreen.class);
						startActivity(intent);
					}
			});
 	 		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {   
				public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
			});
 			AlertDialog alertDialog = alertDialogBuilder.create();
 			alertDialog.show();
	}
	
	
	//************************************* Save Mechanism *************************************
	
	class GetMaxVoucherNo extends AsyncTask<String,String,String>
    {
    		/**
    		 * GETs the max voucher number from GetAllReportsMethod with URL-encoded parameters and
    		 * parses only an HTTP 200 reply. Any failure leaves vn as it was, and the label is
    		 * still refreshed.
    		 */
    		@Override
    		protected String doInBackground(String... params) 
    		{
                String result = "";
                // The MenuItemId is passed through unchanged.
                String inputxele = "<MaxData MenuItemId='2765' />";
                
                try 
                {
                		String url = "http://"+IpConstants.IpAddress+":"+IpConstants.PortNo+"/MobileServices.svc/GetAllReportsMethod?";
                		// The one-argument URLEncoder.encode uses the platform default charset.
                		String parameters = "spName=" +URLEncoder.encode(SPName.USP_MA_Helper.toString())
                				+ "&inputxele=" + URLEncoder.encode(inputxele)
                				+ "&transType=" + URLEncoder.encode(Transtype.GetMaxVN.toString());
                		
                		String ur = url + parameters;
				
                		HttpURLConnection urlConnection = null;
                		try 
                		{
			            	  URL uri = new URL(ur);
			            	  urlConnection = (HttpURLConnection) uri.openConnection();
				              urlConnection.setRequestMethod("GET");
				              // Other status codes skip parsing without any message.
				              if(urlConnection.getResponseCode() == 200)
				              {
				            	  InputStream instream = urlConnection.getInputStream();
				            	  xmlFactoryObject = XmlPullParserFactory.newInstance();
				            	  XmlPullParser myparser = xmlFactoryObject.newPullParser();
				            	  myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
				            	  myparser.setInput(instream, null);
				            	  // The parser's return value is always null; its real output is
				            	  // the change it makes to vn and _headerdata.Id.
				            	  result = this.parseXMLAndStoreIt(myparser);
				              }				            	  
                		}
                		catch (Exception e) 
                		{
				           e.printStackTrace();
                		}
                		finally 
                		{
				            if (urlConnection != null)
				            {
				              urlConnection.disconnect();
				            }
                		}
    		} 
    		catch (Exception e) 
    		{
                    e.printStackTrace();
            }
		 return result;
        }

		/**
		 * Walks the pull events and, at each Data start tag, reads VN into vn and sets
		 * _headerdata.Id to VN plus one. With several Data elements the last one wins. For
		 * example, VN='41' gives vn 41 and Id 42. A missing or non-numeric VN throws, which is
		 * caught and ends the walk.
		 */
		public String parseXMLAndStoreIt(XmlPullParser myParser)
		{
			 String result = null;
              int event;
              try 
              {
                  event = myParser.getEventType();
                  while (event != XmlPullParser.END_DOCUMENT)
                  {
                      String name=myParser.getName();
                      switch (event)
                      {
                          case XmlPullParser.END_TAG:
                              break;
                          case XmlPullParser.TEXT:
		          	  			myParser.getText();
                              break;

                          case XmlPullParser.START_TAG:              
                              if(name.equals("Data"))
                              {
                            	  vn = Integer.parseInt(myParser.getAttributeValue(null,"VN"));
            			          _headerdata.Id = vn+1;
                              }           	
                              break;
		         }
		         event = myParser.next();
            }
        } 
        catch (Exception e)
        {
                  e.printStackTrace();
        }
            return result;
	  }
		
		/**
		 * Runs on the UI thread. It always refreshes the label, and at the end of a save chain
		 * (PRINT set, products present) it prints the kitchen tickets.
		 */
		@Override
        protected void onPostExecute(String result)
        {
			super.onPostExecute(result);
				maxvn.setText("TA:"+String.valueOf(vn));
				// After a save, SaveMechanism starts this task while PRINT is still true, so
				// printing happens here.
				if(PRINT && _products.size() > 0)
	            {
					// One ticket per distinct printer address. For example, rows whose ProductType
					// is A, A and B give noofprinters [A, B] and two tickets, each listing only
					// the rows for its address.
					for (String s : noofprinters) 
					{
						// createTakeawayReceiptData reads printerip both to filter rows and to
						// open the printer, so it must be set before each call.
						printerip = s;
						try 
						{
							// Native-library failures of the print SDK surface as these errors;
							// they are caught per printer so the other printers are still tried.
							createTakeawayReceiptData();
						} 
						catch (UnsatisfiedLinkError e) 
						{
							Toast.makeText(TakeAwayScreen.this, printerip+" is not open",Toast.LENGTH_SHORT).show();
						} 
						catch (NoClassDefFoundError e) 
						{
							Toast.makeText(TakeAwayScreen.this, printerip+" is not open",Toast.LENGTH_SHORT).show();
						}
					}
					// Finishing and restarting with the same intent throws away all order state,
					// which clears the screen for the next order.
					finish();
	           		startActivity(getIntent());
	            }
		}
	}
	
	/**
	 * Looks up the highest transaction id for this branch and user, then derives the next id and
	 * starts building the save XML.
	 */
	class GetMaxTransId extends AsyncTask<String, String, List<TakeAwayData>>
    {
        @Override
        protected List<TakeAwayData> doInBackground(String... params)
        {
        		// The prefix is "100" plus branch code id plus user code id, followed by "%".
        		String branchcode = "100"+bid+uid+"%";
        		String inputxele = "<Trans BranchCode='"+branchcode+"' />";
                // Stays null when the request throws or the status is not 200; onPostExecute
                // reports that as an unsaved transaction.
                List<TakeAwayData> resultdata = null;
                try 
                {
                		String url = "http://"+IpConstants.IpAddress+":"+IpConstants.PortNo+"/MobileServices.svc/GetAllReportsMethod?";
                		String parameters = "spName=" +URLEncoder.encode(SPName.USP_MA_Helper.toString())
                				+ "&inputxele=" + URLEncoder.encode(inputxele)
                				+ "&transType=" + URLEncoder.encode(Transtype.GetMaxTransId.toString());
                		
                		String ur = url + parameters;
				
                		HttpURLConnection urlConnection = null;
                		try 
                		{
			            	  URL uri = new URL(ur);
			            	  urlConnection = (HttpURLConnection) uri.openConnection();
				              urlConnection.setRequestMethod("GET");

				              // Any non-200 reply leaves resultdata null.
				              if(urlConnection.getResponseCode() == 200)
				              {
				            	  InputStream instream = urlConnection.getInputStream();
				            	  xmlFactoryObject = XmlPullParserFactory.newInstance();
				            	  XmlPullParser myparser = xmlFactoryObject.newPullParser();
				            	  myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
				            	  myparser.setInput(instream, null);
				            	  resultdata = this.TransIdParsing(myparser);
				              }				            	  
                		}
                		catch (Exception e) 
                		{
				           e.printStackTrace();
                		}
                		finally 
                		{
				            if (urlConnection != null)
				            {
				              urlConnection.disconnect();
				            }
                		}
                } 
                catch (Exception e)
                {	
                        e.printStackTrace();
                }
            return resultdata;
        }
		
		/**
		 * Creates one TakeAwayData per Data element with TransId and PendingId. A parse error
		 * stops the walk and returns the rows collected so far.
		 */
		public List<TakeAwayData> TransIdParsing(XmlPullParser myParser)
		{
			List<TakeAwayData> parselist=new ArrayList<TakeAwayData>();
	        int event;
	        try 
	        {
	            event = myParser.getEventType();
	            while (event != XmlPullParser.END_DOCUMENT)
	            {
	                    String name=myParser.getName();
	                    switch (event)
	                    {
	                        case XmlPullParser.END_TAG:
	                            break;
	                        case XmlPullParser.TEXT:
	                    		myParser.getText();
	                            break;

	                        case XmlPullParser.START_TAG:              
	                            if(name.equals("Data"))
	                            {
	                            	maxdata = new TakeAwayData();
	                            	maxdata.TransId = myParser.getAttributeValue(null,"TransId");
	                            	maxdata.PendingId = myParser.getAttributeValue(null,"PendingId");
	                 				parselist.add(maxdata);
	                            }           	
	                            break;
	                	}
	               event = myParser.next();
	            }
	        } 
	        catch (Exception e)
	        {
	                 e.printStackTrace();
	        }
	          
		return parselist;
		}		
        /**
         * Takes tid from the last row. A null TransId counts as 0, and an empty list also leaves
         * tid at 0.
         */
        @Override
        protected void onPostExecute(List<TakeAwayData> result)
        {
			super.onPostExecute(result);	
			long tid = 0;
				// A null result ends the save chain here, so PRINT stays set until onStart clears
				// it.
				if(result == null){
					Toast.makeText(TakeAwayScreen.this, "Transaction not saved", Toast.LENGTH_LONG).show();
					return;
				}
				for(TakeAwayData data : result)
				{
					// Only the last row's value survives the loop, because each iteration
					// overwrites tid.
					if(data.TransId == null){
						tid = 0;
					}
					else{
					// A non-numeric TransId throws NumberFormatException here, and this method
					// does not catch it.
					tid = Long.parseLong(data.TransId);
					}	
				}
				// With no previous id, the first id is "100" plus bid plus uid plus "0000001". For
				// example, bid "2" and uid "5" give "100250000001". Otherwise the id is the last
				// one plus one, so "100250000041" becomes "100250000042".
				if(tid == 0){
					transid = "100"+bid+uid+"0000001";
				}
				else{
					transid = String.valueOf(1+tid);
				}
				// Continues the chain on the UI thread; GetXelementForSave ends by starting
				// SaveMechanism.
				GetXelementForSave();
			}
		}
	
	/**
	 * Builds savexele as one Trans element, starting with the voucher, header and KOT header data.
	 * It adds one ProductsData per row, BOM stock rows when enabled, then collection, summary and
	 * the ledger XML from VoucherHelper.
	 */
	public void GetXelementForSave(){
		// This local rno hides the field, so save rows are numbered 1 to n in _products order,
		// whatever numbers finallist used.
		int rno = 1;
	    Date currentDate = new Date();
	    String productsxele = "",stockxele = "";
	    String sxele = "<Trans>";
	    String exele = "</Trans>";
	    // The helper takes the new transaction id and the menu item id, and produces the ledger
	    // part of the XML at the end.
	    VoucherHelper vh = new VoucherHelper(transid,2765);
	    // currenttime is the time captured in onCreate, not the moment of saving.
	    String voucherxele="<VoucherData TransId='"+transid+"' VS='"+_headerdata.VS+"' UserId='"+_headerdata.UserId+"' CreatedDate='"+date+"' CreatedTime='"+currenttime+"' />";
	    // Only the free-text customer name and mobile number go through EscapeXmlAttribute; the
	    // ids come from preferences or configuration.
	    String headerxele = "<HeaderData TransId='"+transid+"' Date='"+date+"' BranchId='"+_headerdata.BranchId+"' LocationId='"+_headerdata.Location+"' AccountId='"+_headerdata.SalesAccountId+"' ContraAccountId='"+_headerdata.Party+"' PriceListId='"+_headerdata.PriceListId+"'" +
	    		" RefBillNo='"+EscapeXmlAttribute(_headerdata.CustomerName)+"' LRNo='"+EscapeXmlAttribute(_headerdata.MobileNo)+"' VATAccountId='"+_headerdata.VatAccountId+"' Vehicle='"+_headerdata.Vehicle+"' RoundoffAccountId='"+_headerdata.RoundoffAccountId+"' TaxClassId='"+_headerdata.TaxClassId+"' BinId='"+_headerdata.BinId+"' />";
	    String kotxele = "<KOTHeaderData TransId='"+transid+"' />";
	    
	    for(TakeAwayBodyData data : _products){
	    	
	    	// With the BOM option on, each product is expanded into stock-out rows for its raw
	    	// materials.
	    	if(TakeAwayLoginScreen.EnableBOMOption == 1){
	    		String inputxele = "<Mst MstId='"+data.MstId+"' />";
	    		try 
				{
					// get() waits for each BOM request, so assembly pauses until that product's
					// rows arrive; an exception skips only that product's stock rows.
					_BomDataList = new GetBOMData().execute(SPName.USP_MA_TakeAway.toString(),inputxele,Transtype.GetBOMDatabyMstId.toString(),IpConstants.IpAddress+":"+IpConstants.PortNo).get();
					if (_BomDataList != null && _BomDataList.size() > 0) 
					{
						for(TakeAwayBodyData _data : _BomDataList)
						{
							// Stock quantity is the sold quantity times the raw quantity per unit;
							// for example, 3 sold times RawQty 0.25 gives OutputQty 0.75. All raw
							// rows of one product share that product's RNo.
							double qty = data.Qty * _data.RawQty;
							stockxele += "<StockLedgerdata TransId='"+transid+"' RNo='"+rno+"' Date='"+date+"' BranchId='"+_headerdata.BranchId+"' LocationId='"+_headerdata.Location+"' ProductId='"+_data.MstId+"' OutputQty='"+qty+"' OutputValue='0' BinId='"+_headerdata.BinId+"' />";
						}
					}											
				} 
				catch (Exception e) 
				{  
					e.printStackTrace();  
				}
	    	}
	    	
	    	// GrossMinusDisc is derived here from the row's Gross and Disc; doubles are written
	    	// with Java's default toString.
	    	productsxele += "<ProductsData TransId='"+transid+"' RNo='"+rno+"' ProductId='"+data.MstId+"' UnitId='"+data.Unit+"' Qty='"+data.Qty+"' Rate='"+data.Rate+"' " +
	    			"Gross='"+data.Gross+"' DiscRate='"+data.DiscRate+"' Disc='"+data.Disc+"' GrossMinusDisc='"+(data.Gross - data.Disc)+"' AssVal='"+data.AssVal+"'  ServiceTax='"+data.ST+"' " +
	    			"ServiceTaxRate='"+data.STRate+"'  VATRate='"+data.VATRate+"' VAT='"+data.VAT+"' Net='"+data.Net+"' " +
	    			"BinId='"+_headerdata.BinId+"' LocationId='"+_headerdata.Location+"'  Narration1='"+EscapeXmlAttribute(data.Narration)+"' />";  
	    	// Advances once per product, independent of how many BOM rows were added.
	    	rno++;
	    }
	    
	    // Written before Payment and Balance are computed below, so only the summary element
	    // carries those two values.
	    String collxele = "<CollectionData TransId='"+transid+"' CashAccountId='"+_headerdata.CashAccountId+"' CardAccountId='"+_headerdata.CardAccountId+"' VATAccountId='"+_headerdata.VatAccountId+"' RoundoffAccountId='"+_headerdata.RoundoffAccountId+"' " +
	    		"Cash='"+_summaryData.Cash+"' Card='"+_summaryData.Card+"' Refund='"+_summaryData.Refund+"' Roundoff='"+form.format(_summaryData.RoundOff)+"' BillValue='"+_summaryData.BillValue+"' " +
	    		"Customer='"+EscapeXmlAttribute(_headerdata.CustomerName)+"' MobileNo='"+EscapeXmlAttribute(_headerdata.MobileNo)+"' />";
	    
	    // Payment is cash plus card and Balance is what remains; for example, bill 250 with cash
	    // 200 and card 50 gives Payment 250 and Balance 0.
	    _summaryData.Payment = _summaryData.Cash + _summaryData.Card;
	    _summaryData.Balance = _summaryData.BillValue - _summaryData.Payment;
	    
	    // QtyInBase repeats Qty; Roundoff is the only value formatted to two decimals.
	    String summaryxele ="<SummaryData TransId='"+transid+"' Qty='"+_summaryData.Qty+"' QtyInBase='"+_summaryData.Qty+"' Disc='"+_summaryData.Disc+"' Gross='"+_summaryData.Gross+"' GrossMinusDisc='"+(_summaryData.Gross - _summaryData.Disc)+"' AssVal='"+_summaryData.AssVal+"' " +
	    		"ServiceTax ='"+_summaryData.ST+"' VAT='"+_summaryData.VAT+"' Net='"+_summaryData.Net+"' Roundoff='"+form.format(_summaryData.RoundOff)+"' BillValue='"+_summaryData.BillValue+"' Payment='"+_summaryData.Payment+"' Balance='"+_summaryData.Balance+"' />";
	    
	    String ledgerxele = vh.GetLedgerXelementData(_products,currentDate,_headerdata,_summaryData);
	   
	    // The order of the child elements in the Trans root follows this concatenation.
	    savexele = sxele+voucherxele+headerxele+kotxele+productsxele+stockxele+collxele+summaryxele+ledgerxele+exele;
	    
	    if(savexele != null){
	    	// The series is stored so the reprint dialog can prefill it, even if the post later
	    	// fails.
	    	SharedPreferences.Editor e = getSharedPreferences("fusilSave", Context.MODE_PRIVATE).edit();
			e.putString("VoucherSeries", _headerdata.VS);
			e.commit();
			
			SaveMechanism save = new SaveMechanism();
	    	save.execute();  
	    }
	}
	
	/**
	 * Posts savexele to DataInsertionMethod as JSON of the form savedata with spName, inputxele
	 * and transType. The result is "success" only when the reply status is 200.
	 */
	class SaveMechanism extends AsyncTask<String, String, String>
    {
		
		@Override
		protected String doInBackground(String... params) 
		{
			String result="";
			 
			// Same host and port as the read requests, but a different service method.
			String url="http://"+IpConstants.IpAddress+":"+IpConstants.PortNo+"/MobileServices.svc/DataInsertionMethod?";
			  
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = null;
			  	try 
			  	{
			  	   httppost = new HttpPost(url);
			  	   // JSONStringer escapes the XML string as a JSON value, so quotes and angle
			  	   // brackets in savexele travel intact.
			  	   JSONStringer img = new JSONStringer().object().key("savedata").object()  
			  	   .key("spName").value(SPName.USP_MA_TakeAway.toString())
			  	   .key("inputxele").value(savexele)
			  	   .key("transType").value(Transtype.TakeAwaySave.toString())
			  	   .endObject().endObject();

			  	   StringEntity se = new StringEntity(img.toString());
			  	   httppost.setEntity(se);
			  	}
			  	catch(Exception e)
			  	{
			  		e.printStackTrace();
			  	}
			  	
			  	// If execute throws, response stays null; the call to getStatusLine then throws,
			  	// the outer catch handles it, and the result stays empty.
			  	HttpResponse response = null;
			  	httppost.setHeader("Accept", "application/json");
			  	httppost.setHeader("Content-type", "application/json");
			  	
			  	try
			  	{
			  		response = httpclient.execute(httppost); 
			  	}
			  	catch(Exception e)
			  	{
				 	e.printStackTrace();
			  	}
			  	
			  	StatusLine statusLine = response.getStatusLine();   
	            int statusCode = statusLine.getStatusCode();        
	            if(statusCode == 200)
	            { 
	                result="success";
	            }	    
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	        return result;
        }
		
		/**
		 * Runs on the UI thread and either continues the chain or reports failure.
		 */
		@Override
        protected void onPostExecute(String result)
        {
			super.onPostExecute(result);	
			
			  // The identity comparison matches because doInBackground returns this same string
			  // literal, and Java interns string literals.
			  if(result=="success"){
				  
				  Toast.makeText(TakeAwayScreen.this, "Transaction Saved Successfully", Toast.LENGTH_LONG).show();
				  // PRINT is still true here, so this voucher fetch prints the tickets and
				  // restarts the screen.
				  GetMaxVoucherNo maxvn = new GetMaxVoucherNo();
					maxvn.execute();
			  }
			  else{
				  // On failure the products stay, but _summaryData is replaced, so any collection
				  // amounts and totals must be rebuilt before saving again.
				  Toast.makeText(TakeAwayScreen.this, "Transaction not saved", Toast.LENGTH_LONG).show();
				  _summaryData = new TakeAwayBodyData();
			  }
      }
}
	
	/**
	 * Fetches configuration defaults for this menu item and user role; its onPostExecute is not
	 * overridden, so all effects come from the parser writing _headerdata on the background
	 * thread.
	 */
	class GetConfigurationValues extends AsyncTask<String, String, List<TakeAwayData>>
	 {
		 @Override
		 protected List<TakeAwayData> doInBackground(String... params) 
		 {
			 // UserRoleId comes from preferences, so it is already set when onCreate starts this
			 // task.
			 String inputxele = "<Mst MenuItemId='2765' UserRoleId='"+_headerdata.UserRoleId+"'/>";
			 List<TakeAwayData> resultdata = null;
				
			 try	
			 {
				 String url = "http://"+IpConstants.IpAddress+":"+IpConstants.PortNo+"/MobileServices.svc/GetAllReportsMethod?";
		        	
				 String parameters = "spName=" +URLEncoder.encode(SPName.USP_MA_Helper.toString())
		        		+ "&inputxele=" + URLEncoder.encode(inputxele)
		        		+ "&transType=" + URLEncoder.encode(Transtype.GetConfigurationValues.toString());
		        	
				 String ur = url + parameters;
			        	
				 HttpURLConnection urlConnection = null;
			        try 
			        {
			            URL uri = new URL(ur);
			            	
				   	       urlConnection = (HttpURLConnection) uri.openConnection();
					       urlConnection.setRequestMethod("GET");  
					            				            
					       if(urlConnection.getResponseCode() == 200)
					       {
					    	   InputStream instream = urlConnection.getInputStream();
					           xmlFactoryObject = XmlPullParserFactory.newInstance();
					           XmlPullParser myparser = xmlFactoryObject.newPullParser();
					           myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
					           myparser.setInput(instream, null);
					           // The returned list is always empty; the useful result is the set
					           // of ids stored in _headerdata.
					           resultdata = ParseConfigurationXML(myparser);
					       }					            				        
			        }
			        catch (Exception e) 
			        {
			        	e.printStackTrace();
			        }
			        finally 
			        {
			            if (urlConnection != null)
			            {
			            	urlConnection.disconnect();
			            }
			        }
			            	
		        } catch (Exception e) { e.printStackTrace(); }
				return resultdata;
		 }
	} 
		 
   /**
    * For each HeaderData element, compares ColumnName with fixed labels and copies DefaultValue
    * into the matching _headerdata field; unmatched columns are ignored. For example, ColumnName
    * 'Cash A/C' with DefaultValue '17' sets CashAccountId to "17". An element without ColumnName
    * throws, which is caught and stops the walk.
    */
   public List<TakeAwayData> ParseConfigurationXML(XmlPullParser myParser)
   {
	   List<TakeAwayData> parselist=new ArrayList<TakeAwayData>();
   	
   	int event;
	
		try {  
				
			event = myParser.getEventType();
     	 
			while (event != XmlPullParser.END_DOCUMENT)
	      	{
				String name=myParser.getName();
				switch (event)
				{
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
							myParser.getText();
						break;
     	 	      	    	  
					case XmlPullParser.START_TAG:					
						// A repeated column name overwrites the earlier value, so the last one
						// wins.
						if(name.equals("HeaderData"))
     	 				{
							if(myParser.getAttributeValue(null,"ColumnName").equals("Price List")){
								_headerdata.PriceListId=myParser.getAttributeValue(null,"DefaultValue");
							}
							if(myParser.getAttributeValue(null,"ColumnName").equals("Cash A/C")){
								_headerdata.CashAccountId=myParser.getAttributeValue(null,"DefaultValue");
							}
							if(myParser.getAttributeValue(null,"ColumnName").equals("Card A/C")){
								_headerdata.CardAccountId=myParser.getAttributeValue(null,"DefaultValue");
							}
							if(myParser.getAttributeValue(null,"ColumnName").equals("VAT A/C")){
								_headerdata.VatAccountId=myParser.getAttributeValue(null,"DefaultValue");
							}
							if(myParser.getAttributeValue(null,"ColumnName").equals("Roundoff A/C")){
								_headerdata.RoundoffAccountId=myParser.getAttributeValue(null,"DefaultValue");
							}
							if(myParser.getAttributeValue(null,"ColumnName").equals("Sales A/C")){
								_headerdata.SalesAccountId=myParser.getAttributeValue(null,"DefaultValue");
							}
							if(myParser.getAttributeValue(null,"ColumnName").equals("Party")){
								_headerdata.Party=myParser.getAttributeValue(null,"DefaultValue");
							}
							if(myParser.getAttributeValue(null,"ColumnName").equals("Tax Class")){
								_headerdata.TaxClassId=myParser.getAttributeValue(null,"DefaultValue");
							}
     	 				}
						break;
	      	    	}
	      	    event = myParser.next();
	      	  }
		        
	      }catch (Exception e) {
	          
	    	  e.printStackTrace();
	          
	        }
	 return parselist;
    }

		 
/**
 * Loads a level of product groups or products into the grid, and also serves as the click listener
 * for the buttons it creates.
 */
class GetProductGroups extends AsyncTask<String, String, List<TakeAwayData>> implements
		android.view.View.OnClickListener 	{

	/**
	 * The non-cancelable dialog blocks input until onPostExecute dismisses it.
	 */
	@Override
	public void onPreExecute() {
		pd = new ProgressDialog(TakeAwayScreen.this);
		pd.setMessage("Loading....");
		pd.setCancelable(false);
		pd.show();
	}

	/**
	 * Reads spname1, inputxele1 and transtype1 when doInBackground runs, so a change made before
	 * that moment affects this request.
	 */
	@Override
	protected List<TakeAwayData> doInBackground(String... params) {
		List<TakeAwayData> resultdata = null;
		String url = "http://" + IpConstants.IpAddress + ":" + IpConstants.PortNo + "/MobileServices.svc/GetAllReportsMethod?";

		// The three field values are URL-encoded into the query.
		String parameters = "spName="
				+ URLEncoder.encode(spname1)
				+ "&inputxele="
				+ URLEncoder.encode(inputxele1)
				+ "&transType="
				+ URLEncoder.encode(transtype1);

		String ur = url + parameters;
		HttpURLConnection urlConnection = null;
		try {

			URL uri = new URL(ur);
			urlConnection = (HttpURLConnection) uri.openConnection();
			urlConnection.setRequestMethod("GET");

			if (urlConnection.getResponseCode() == 200) {
				InputStream instream = urlConnection.getInputStream();
				xmlFactoryObject = XmlPullParserFactory.newInstance();
				XmlPullParser myparser = xmlFactoryObject
						.newPullParser();
				myparser.setFeature(
						XmlPullParser.FEATURE_PROCESS_NAMESPACES,
						false);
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
	 * Creates one TakeAwayData per Data element. MstId must parse as a long; otherwise the walk
	 * stops and returns the rows read so far.
	 */
	public List<TakeAwayData> parseXMLAndStoreIt(XmlPullParser myParser) {
		List<TakeAwayData> parselist = new ArrayList<TakeAwayData>();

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
						_data = new TakeAwayData();
						_data.Name = myParser.getAttributeValue(null,"Name");
						_data.Code = myParser.getAttributeValue(null,"Code");
						_data.TypeId = myParser.getAttributeValue(null,"TypeId");
						// PriceListId is not read from the reply, so the buttons below copy
						// whatever default it has.
						_data.MstId = Long.parseLong(myParser.getAttributeValue(null,"MstId"));
						_data.GroupId = myParser.getAttributeValue(null,"GroupId");
						_data.Description = myParser.getAttributeValue(null,"Description");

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

	/**
	 * Clears the button list first, then builds one red-text CustomButton per row and gives the
	 * grid a new adapter; the grid is rebuilt only when a result arrived.
	 */
	@Override
	protected void onPostExecute(List<TakeAwayData> result) {

		// The clear happens even when the request failed.
		mButtons.clear();
		
		super.onPostExecute(result);
		// If pd was never shown, the result is ignored.
		if (pd != null) {
			pd.dismiss();

			if (result != null) {
				
				// Each button keeps the ids that onClick needs to decide between drilling down and
				// adding to the order.
				for (TakeAwayData colldata : result) 
				{
					cb = new CustomButton(TakeAwayScreen.this);
					cb.data.MstId = colldata.MstId;
					cb.data.TypeId = colldata.TypeId;
					cb.data.GroupId = colldata.GroupId;
					cb.data.PriceListId = colldata.PriceListId;
					cb.setTextColor(Color.parseColor("#FF0000"));
					cb.setText(colldata.Name);					
					cb.setOnClickListener(this);
					mButtons.add(cb);
				}
				// The grid is looked up again on each result; onClick later uses it to clear the
				// views.
				grid = (GridView) findViewById(R.id.gridview);
				grid.setAdapter(new CustomAdapter(mButtons));
			}
		}
	}

	/**
	 * Routes a grid tap. TypeId 1119 with GroupId 1 loads that node's children; TypeId 1119 with
	 * any other group adds the product to the order. Other TypeIds do nothing.
	 */
	public void onClick(View v) {
		int group = 0,id;
		   
	    CustomButton b = (CustomButton) v;
	    // TypeId must be numeric, or parseInt throws.
	    id = Integer.parseInt(b.data.TypeId);
	    
	    // This compares references, not text, but a GroupId of "0" still parses to 0, so both
	    // branches give the same group.
	    if(b.data.GroupId != "0"){
		    group = Integer.parseInt(b.data.GroupId);
	    }
	    else{
	    	group = 0;
		}
	    long mst = b.data.MstId;
	     
	     if(id == 1119 && group == 1){
	    	 	// The grid views are cleared before the child request replaces the adapter.
	    	 	grid.removeAllViewsInLayout();
	    	 	spname1 ="USP_MA_KOT";
		 	    transtype1 ="GetProductChildsInKOT";
		 	    inputxele1 = "<Mst MstId='"+mst+"' />";
			    GetProductGroups getgroups = new GetProductGroups();
			    getgroups.execute();
	     }
	     else if(id == 1119){
	    	 	// The display rows are rebuilt from the server reply, so the old ones are cleared
	    	 	// now.
	    	 	oslist.clear();
	    	 	
	    	 	list.setVisibility(View.VISIBLE);
	    	 
	    	 	// The new row takes the current rno and the button's ids; its narration is
	    	 	// whatever TakeAwayData starts with.
	    	 	TakeAwayData data = new TakeAwayData();
	    	 	data.RNo = rno;
	    	 	data.Name = b.data.Name;
	    	 	data.MstId = b.data.MstId;
	    	 	data.TypeId = b.data.TypeId;
	    	 	
				// The first existing row with the same MstId and equal Narration gets its quantity
				// raised by one instead of a new row being added. For example, tapping the same
				// product twice gives one row with Qty 2.
				boolean update = false;

				if (finallist.size() > 0) 
				{
					for (TakeAwayData pdata : finallist) 
					{
						long mstid = pdata.MstId;
						if (mstid == data.MstId && pdata.Narration.equals(data.Narration)) 
						{
							update = true;
							pdata.Qty = pdata.Qty + 1;
							break;
						}
					}
				}
				if (!update) 
				{
					finallist.add(data);
				}

					// The whole finallist is sent each time, so every tap reprices the entire
					// order, not just the new item.
					startxele = "<Mst>";
					endxele = "</Mst>";

					bodyxele = "";

					// rno advances even after a merge, so row numbers can skip values.
					rno++;
					for (TakeAwayData pdata : finallist) 
					{
						bodyxele += "<MstData MstId='" + pdata.MstId + "' Qty='"+ pdata.Qty 
									+ "' RNo='"+ pdata.RNo + "'  PriceListId='"+ _headerdata.PriceListId +"' Narration='"+ EscapeXmlAttribute(pdata.Narration) +"' TaxClassId='"+_headerdata.TaxClassId+"' />";
					}
					productsxele = startxele + bodyxele + endxele;

					GetProductRates product = new GetProductRates();
					product.execute();

	     }
	}
}

/**
 * Opens a search dialog. Each search waits on GetSearchData, lists the matches with their rates,
 * and a tap on a match closes the dialog and adds that product through GetProductDetails.
 */
public void SearchDialog()
{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.searchwindow);
		dialog.setTitle("Product Search");
		final EditText name = (EditText)dialog.findViewById(R.id.searchitem);  
		Button get = (Button)dialog.findViewById(R.id.btnsearch);
		searchlistview = (ListView)dialog.findViewById(R.id.searchlistview);
		get.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				int size=0;
				try 
				{
					// The typed text is escaped and wrapped in percent signs on both sides; the
					// price list id is sent alongside.
					String inputxele= "<Mst SearchItem='%"+EscapeXmlAttribute(name.getText().toString())+"%' PriceListId='"+_headerdata.PriceListId+"'/>";
					// get() waits for the request. If it throws, size stays 0 and the no-products
					// message is shown.
					_searchproducts = new GetSearchData().execute(SPName.USP_MA_KOTBills.toString(),inputxele,Transtype.GetProductsOnSearch.toString(),IpConstants.IpAddress+":"+IpConstants.PortNo).get();
					size = _searchproducts.size();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(size>0)
				{
					dialogoslist.clear();
					for (TakeAwayBodyData pdata : _searchproducts) {
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("ProductName",pdata.ProductName);
	    	  			map.put("Rate", GetStringFromDecimalWithoutMath(pdata.Rate));

	    	  			dialogoslist.add(map);
	    	  			// The adapter is recreated for every row; the final one holds all the rows
	    	  			// built so far.
	    	  			adapter = new SimpleAdapter(TakeAwayScreen.this,dialogoslist,R.layout.search_list_item, new String[] {"ProductName","Rate"},new int[] {R.id.row1,R.id.row2});
	    	  			searchlistview.setAdapter(adapter);
	    	  			searchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            		@Override
		                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
		                	{
		                		dialog.cancel();
		                		// The tapped position indexes _searchproducts directly, which
		                		// matches because dialogoslist was filled in the same order.
		                		GetProductDetails(_searchproducts.get(pos).MstId,_searchproducts.get(pos).ProductName,"1119");
		            		}
	    	  			});
					}
				}
		 	else{
		 		Toast.makeText(TakeAwayScreen.this, "There are no products", Toast.LENGTH_LONG).show();
		 		searchlistview.setAdapter(null);
		 	}
	}
});
dialog.show();
}

/**
 * Adds a product chosen from search to finallist using the same merge-by-MstId-and-Narration rule
 * as the grid path, then reprices the whole order.
 */
public void GetProductDetails(long mstid,String productname,String typeid)
{
	oslist.clear();
	TakeAwayData data = new TakeAwayData();
 	data.RNo = rno;
 	data.Name = productname;
 	data.MstId = mstid;
 	data.TypeId = typeid;
 	
	boolean update = false;

	// With an empty finallist the merge loop is skipped and a new row is always added.
	if (finallist.size() > 0) 
	{
		for (TakeAwayData pdata : finallist) 
		{
			long mstId = pdata.MstId;
			if (mstId == data.MstId && pdata.Narration.equals(data.Narration)) 
			{
				update = true;
				pdata.Qty = pdata.Qty + 1;
				break;
			}
		}
	}
	if (!update) 
	{
		finallist.add(data);
	}

		startxele = "<Mst>";
		endxele = "</Mst>";

		bodyxele = "";

		// The counter advances whether or not a merge happened.
		rno++;
		for (TakeAwayData pdata : finallist) 
		{
			bodyxele += "<MstData MstId='" + pdata.MstId + "' Qty='"+ pdata.Qty 
						+ "' RNo='"+ pdata.RNo + "'  PriceListId='"+ _headerdata.PriceListId +"' Narration='"+ EscapeXmlAttribute(pdata.Narration) +"' TaxClassId='"+_headerdata.TaxClassId+"' />";
		}
		productsxele = startxele + bodyxele + endxele;

		GetProductRates product = new GetProductRates();
		product.execute();

}
	 
/**
 * Prices the current productsxele on the server, then recomputes taxes and totals for every
 * returned row and rebuilds the order list.
 */
class GetProductRates extends AsyncTask<String, String, List<TakeAwayBodyData>>
{
	/**
	 * Running sum of row Net values for this result only; each task instance starts at 0.
	 */
	double billvalue = 0;
	
	@Override
	public void onPreExecute() {
		pd = new ProgressDialog(TakeAwayScreen.this);
		pd.setMessage("Loading....");
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected List<TakeAwayBodyData> doInBackground(String... params) {
		// The product element travels in the GET query string, so the URL grows with the number of
		// rows.
		String inputxele = productsxele;
		List<TakeAwayBodyData> resultdata = null;
		String url = "http://" + IpConstants.IpAddress + ":" + IpConstants.PortNo + "/MobileServices.svc/GetAllReportsMethod?";

		String parameters = "spName="
				+ URLEncoder.encode(SPName.USP_MA_TakeAway.toString())
				+ "&inputxele="
				+ URLEncoder.encode(inputxele)
				+ "&transType="
				+ URLEncoder.encode(Transtype.GetTakeAwayProductRates.toString());

		String ur = url + parameters;
		HttpURLConnection urlConnection = null;
		try {

			URL uri = new URL(ur);
			urlConnection = (HttpURLConnection) uri.openConnection();
			urlConnection.setRequestMethod("GET");

			if (urlConnection.getResponseCode() == 200) {
				InputStream instream = urlConnection.getInputStream();
				xmlFactoryObject = XmlPullParserFactory.newInstance();
				XmlPullParser myparser = xmlFactoryObject
						.newPullParser();
				myparser.setFeature(
						XmlPullParser.FEATURE_PROCESS_NAMESPACES,
						false);
				myparser.setInput(instream, null);
				resultdata = ProductsXelementParsing(myparser);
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
	 * Replaces _products and _summaryData wholesale. Each row then gets its tax rates, a
	 * recomputed Gross and tax amounts, and is added to the totals by UpdateFooter.
	 */
	@Override
	protected void onPostExecute(List<TakeAwayBodyData> result) {
		
		super.onPostExecute(result);
		if (pd != null) 
		{
			pd.dismiss();
			if(result != null)
			{		
				// The server reply becomes the order; rows that were in the old _products but are
				// missing from the reply are dropped.
				_products = result;
				_summaryData = new TakeAwayBodyData();
				
				for (TakeAwayBodyData pdata : _products) 
				{
					// Tax rates are requested one row at a time, with the rate and today's date.
					String inputxele1 = "<Mst><MstData MstId='" + pdata.MstId
										+ "' TaxClassId='" + _headerdata.TaxClassId + "' Rate='"+pdata.Rate+"' Date='"
										+ dateformat.format(new Date()) + "' /></Mst>";
					
					try 
					{
						// get() inside onPostExecute makes the UI thread wait for each tax
						// request. With several tax rows the last one wins; any failure is ignored
						// and the row keeps its parsed rates.
						List<TaxesData> list = new GetTaxRates().execute(inputxele1).get();
						if (list != null) 
						{
							for (TaxesData taxData : list) 
							{
								pdata.VATRate = taxData.VATRate;
								pdata.STRate = taxData.STRate;
								pdata.EdCessRate = taxData.EdCessRate;
								pdata.VATAccId = taxData.VATAccId;
								pdata.STAccId = taxData.STAccId;
								pdata.CESSAccId = taxData.CESSAccId;
								pdata.FromValue = taxData.FromValue;
							}
						}
					} catch (Exception e) {
					}
					
					// Gross is recomputed from Qty times Rate and replaces the Gross parsed from
					// the reply; for example, Qty 2 at Rate 60 gives 120.
					pdata.Gross = pdata.Qty * pdata.Rate;
					
					// Disc here is the row's value before UpdateFooter recomputes it from DiscRate
					// at the end of this iteration.
					pdata.AssVal = ch.AssValueCalculation(pdata.Gross - pdata.Disc,
			                pdata.VATRate, pdata.STRate, pdata.EdCessRate);
			        pdata.ST = ch.STCalculation(pdata.AssVal, pdata.STRate);
			        pdata.EdCess = ch.CESSCalculation(pdata.AssVal, pdata.EdCessRate);
			        pdata.VAT = ch.VATCalculation(pdata.AssVal, pdata.VATRate);
			        
			        pdata.AssVal = ch.SetAssesbleValueFormat(pdata.Gross - pdata.Disc,
			                pdata.AssVal, pdata.ST, pdata.VAT, pdata.EdCess, pdata.SHEdCess);
			        
			        // Math.round gives a whole number, so Net has no decimals; for example, 118.6
			        // becomes 119.
			        pdata.Net = Math.round(pdata.AssVal + pdata.ST + pdata.SHEdCess
			                + pdata.EdCess + pdata.VAT + pdata.ServiceCharge);
					
					// This label sums Net values, while the edit and delete paths show sums of
					// Gross.
					billvalue = billvalue + pdata.Net;
					
				    totbill.setText("Total:" + String.valueOf(billvalue));
					
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("ProductName",pdata.ProductName);
    	  			map.put("Qty", String.valueOf(pdata.Qty));
    	  			map.put("Rate", String.valueOf(pdata.Rate));
    	  			map.put("Gross", String.valueOf(pdata.Gross));
    	  			oslist.add(map);
    	  			// The adapter is rebuilt on every pass; after the last row the list shows all
    	  			// rows.
    	  			adapter = new SimpleAdapter(TakeAwayScreen.this,oslist,R.layout.takeawaylistview, new String[] {"ProductName","Qty","Rate","Gross"},new int[] {R.id.row1,R.id.row2,R.id.row3,R.id.row4});
    	  			list.setAdapter(adapter); 
    	  			adapter = null;
    	  			
    	  			// Long-pressing a row opens the Edit and Delete menu built in
    	  			// onCreateContextMenu.
    	  			registerForContextMenu(list);
				
					// A tap opens a dialog to change the quantity and narration of that row; the
					// listener is set again on each pass with the same behaviour.
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	            		@Override 
		                public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		                	{ 
		            			final int pos = position;
		                		LayoutInflater li = LayoutInflater.from(TakeAwayScreen.this);
	                			View promptsView = li.inflate(R.layout.narrationwindow, null);
	                			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TakeAwayScreen.this);
	                			alertDialogBuilder.setView(promptsView);
	                			final EditText etnarration = (EditText) promptsView.findViewById(R.id.narration);
	                			final TextView name = (TextView) promptsView.findViewById(R.id.productname);
	                			final EditText editqty = (EditText) promptsView.findViewById(R.id.productqty);
	                			editqty.setFocusable(true);
	                			alertDialogBuilder.setCancelable(false);
	                			
	                			// Prefills the dialog from the row with the same MstId and
	                			// Narration; if several match, the last one's values are shown.
	                			long Mst = _products.get(pos).MstId;
					  			String n1 = _products.get(pos).Narration;
					  				
					  			for (TakeAwayBodyData pdata : _products) 
				    	 		{ 
					  				long MstId = pdata.MstId;
					  				if(MstId == Mst && n1.equals(pdata.Narration))
					  				{
					  					name.setText(pdata.ProductName);
					  					editqty.setText(String.valueOf(pdata.Qty));
					  					etnarration.setText(pdata.Narration);
					  				}
				    	 		}
					  			
	                			// On OK, updates the matching finallist row and the matching
	                			// _products rows, then recomputes taxes, list rows and totals for
	                			// every product.
	                			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {    
	        					public void onClick(DialogInterface dialog, int id) 
	        						{
	        							String input = etnarration.getText().toString();
	        							oslist.clear();
	        							
	        							// The key is read before the narration changes, so rows
	        							// are still found by their old narration.
	        							long Mst = _products.get(pos).MstId;
				    	 	  	  		String narration = _products.get(pos).Narration;
				    	 	  	  		
				    	 	  	  		// A finallist row is changed only when MstId, Narration
				    	 	  	  		// and RNo all match the tapped row.
				    	 	  	  		for(TakeAwayData data: finallist)
				    	 	  	  		{
				    	 	  	  			if(data.MstId == Mst && data.Narration.equals(narration) && data.RNo == _products.get(pos).RNo)
				    	 	  	  			{
				    	 	  	  				// Empty or non-integer text makes parseInt throw
				    	 	  	  				// inside this click handler.
				    	 	  	  				data.Qty = Integer.parseInt(editqty.getText().toString());
				    	 	  	  				data.Narration = input;
				    	 	  	  			}
				    	 	  	  		}
				    	 	  	  		
	        							// Totals restart from zero because UpdateFooter only adds.
	        							double totalbillvalue = 0.0;
	        							_summaryData = new TakeAwayBodyData();
		    	 	  	  		
				    	 	  	  		for (TakeAwayBodyData pdata : _products) 
				    	 	  	  		{ 
				    	 	  	  			String productname = pdata.ProductName;
				    	 	  	  			int qty = pdata.Qty;
				    	 	  	  			long MstId = pdata.MstId;
				    	 	  	  			if(MstId == Mst && pdata.Narration.equals(narration))
				    	 	  	  			{
				    	 	  	  			
				    	 	  	  				pdata.Qty = Integer.parseInt(editqty.getText().toString());
				    	 	  	  				qty = Integer.parseInt(editqty.getText().toString());
				    	 	  	  				pdata.Narration = input;
				    	 	  	  			}
				    	 	  	  			
				    	 	  	  			// qty is the edited value for the changed row and the
				    	 	  	  			// existing value for all others.
				    	 	  	  			pdata.Gross = qty * pdata.Rate;
								    	 		  
								    	// The label shows the sum of Gross values, not Net.
								    	totalbillvalue = totalbillvalue + pdata.Gross;		
								    	totbill.setText("Total:" + String.valueOf(totalbillvalue));	
								    	pdata.Qty = qty;
								    	
								    	pdata.AssVal = ch.AssValueCalculation(pdata.Gross - pdata.Disc,
								                pdata.VATRate, pdata.STRate, pdata.EdCessRate);
								        pdata.ST = ch.STCalculation(pdata.AssVal, pdata.STRate);
								        pdata.EdCess = ch.CESSCalculation(pdata.AssVal, pdata.EdCessRate);
								        pdata.VAT = ch.VATCalculation(pdata.AssVal, pdata.VATRate);
								        
								        pdata.AssVal = ch.SetAssesbleValueFormat(pdata.Gross - pdata.Disc,
								                pdata.AssVal, pdata.ST, pdata.VAT, pdata.EdCess, pdata.SHEdCess);
								                
								        pdata.Net = Math.round(pdata.AssVal + pdata.ST + pdata.SHEdCess
								                + pdata.EdCess + pdata.VAT + pdata.ServiceCharge);
								        	
			    	 				 	HashMap<String,String> map = new HashMap<String,String>();
			    	 	     			map.put("ProductName",productname);
			    	 	      			map.put("Qty", String.valueOf(qty));
			    	 	      			map.put("Rate", String.valueOf(pdata.Rate));
			    	 	      			map.put("Gross", String.valueOf(form.format(qty * pdata.Rate)));
			    	 	      			oslist.add(map);
			    	 	      			adapter = new SimpleAdapter(TakeAwayScreen.this,oslist,R.layout.takeawaylistview, new String[] {"ProductName","Qty","Rate","Gross"},new int[] {R.id.row1,R.id.row2,R.id.row3,R.id.row4});
			    	 	      			list.setAdapter(adapter);
			    	 	      			adapter = null;
			    	 	      			// Rebuilds the footer totals for every row, edited or not.
			    	 	      			UpdateFooter(pdata);
				    	 		}
	        					} 
	        					});
	        					alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() { 
	        						public void onClick(DialogInterface dialog, int id) 
	        							{
	        								dialog.cancel();
	        							} 
	        					});
	        					
	        					AlertDialog alertDialog = alertDialogBuilder.create();
	        					alertDialog.show();   
		                	}
	            	});
					// Adds this row into the fresh _summaryData created above.
					UpdateFooter(pdata);
				}				
		    }
			else
			{
				// Shown when the rate request failed; the previous _products and list are left as
				// they were.
				Toast.makeText(TakeAwayScreen.this, "No data found", Toast.LENGTH_LONG).show();
			}
		}
	}
}

/**
 * Results of the last product search; tap positions in the search list index into it.
 */
public List<TakeAwayBodyData> _searchproducts = new ArrayList<TakeAwayBodyData>();
/**
 * Runs on the background thread and turns each Data element into a TakeAwayBodyData. It assigns
 * each row a printer through ProductType and records new printer addresses in noofprinters.
 */
public List<TakeAwayBodyData> ProductsXelementParsing(XmlPullParser myParser)
{
	List<TakeAwayBodyData> parselist=new ArrayList<TakeAwayBodyData>();
   	
   	int event;
		
		try 
		{  
			event = myParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT)
	      	{
				String name=myParser.getName();
				switch (event)
				{
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
							myParser.getText();
						break;
     	 	      	    	  
					case XmlPullParser.START_TAG:					
						if(name.equals("Data"))
     	 				{
				       		_productdata = new TakeAwayBodyData();   
				       		_productdata.ProductName = myParser.getAttributeValue(null,"ProductName");
				       		// Qty, Rate, MstId, Gross, Unit and RNo must all parse; a missing one
				       		// throws and ends the walk with the rows read so far.
				       		_productdata.Qty = Integer.parseInt(myParser.getAttributeValue(null,"Qty"));
				       		_productdata.Rate = Double.parseDouble(myParser.getAttributeValue(null,"Rate"));
				       		_productdata.MstId = Long.parseLong(myParser.getAttributeValue(null,"MstId"));
				       		_productdata.Gross = Double.parseDouble(myParser.getAttributeValue(null,"Gross"));
				       		_productdata.Unit = Long.parseLong(myParser.getAttributeValue(null,"Unit"));
				       		_productdata.ProductType = myParser.getAttributeValue(null,"ProductType");
				       		// VATRate is optional and keeps its default when absent; the tax
				       		// lookup may overwrite it later.
				       		if(myParser.getAttributeValue(null,"VATRate")!= null){
				       			_productdata.VATRate = Double.parseDouble(myParser.getAttributeValue(null,"VATRate"));
				       		}
				       		_productdata.RNo = Integer.parseInt(myParser.getAttributeValue(null,"RNo"));				       		
				       		_productdata.TaxTypeId = myParser.getAttributeValue(null,"TaxTypeId");
				       		
				       		// An empty or missing ProductType sends the row to the current
				       		// printerip, so every row ends up with a printer address.
				       		if(myParser.getAttributeValue(null,"ProductType")!= null){
				       			_productdata.ProductType = myParser.getAttributeValue(null, "ProductType");
				       			if(_productdata.ProductType.equals("")){
				       				_productdata.ProductType = printerip;
				       			}
				       		}
				       		else{
				       			_productdata.ProductType = printerip;
				       		}
				          
				       		// Each address is added once, and the list keeps entries from earlier
				       		// rate requests.
				       		if (!noofprinters.contains(_productdata.ProductType))
				       			noofprinters.add(_productdata.ProductType);
				       		
				            parselist.add(_productdata);
     	 				}
						break;
	      	    	}
	      	    event = myParser.next();
	      	  }
	      }catch (Exception e) {
	          
	    	  e.printStackTrace();
	          
	        }
	 return parselist;
}

/**
 * Routes the activity's own click listeners by view id.
 */
public void onClick(View v) 
{	
	switch(v.getId())
	{
		case R.id.account:
				CustomerDialog();
				break;
			
		case R.id.btnColl:
				CollectionWindow();
				break;
		
		case R.id.btnproducts:
				// Resets the request fields to the top-level groups, undoing any drill-down.
				spname1 =SPName.USP_MA_TakeAway.toString();
			    transtype1 =Transtype.GetProductGroupsInTakeAway.toString();
		 	    inputxele1 = "<Mst TypeId='1119' />";
				GetProductGroups getgroups = new GetProductGroups();
				getgroups.execute();
				break;
				
		case R.id.search:
				SearchDialog();
				break;
				
		// Saving requires at least one product and sets PRINT, so a successful save also prints.
		case R.id.btnsave:
				if(_products.size() > 0){
					PRINT = true;
					GetMaxTransId transid = new GetMaxTransId();
					transid.execute();
				}
				else{
					Toast.makeText(TakeAwayScreen.this, "Please enter some products", Toast.LENGTH_LONG).show();
				}
				break;
	}
}

	/**
	 * Opens the payment dialog. Watchers on the cash and card fields split the bill value and
	 * compute the refund as you type, and OK copies the amounts into _summaryData only when they
	 * cover the bill.
	 */
	public void CollectionWindow()
	{ 
		 LayoutInflater li = LayoutInflater.from(this);
		 View promptsView = li.inflate(R.layout.collectionwindow, null);
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		 final EditText cash = (EditText) promptsView.findViewById(R.id.etcash);
		 final EditText card = (EditText) promptsView.findViewById(R.id.etcard);
		 final EditText bill = (EditText) promptsView.findViewById(R.id.etbillvalue);
		 final CheckBox cbCard  = (CheckBox) promptsView.findViewById(R.id.checkByCard);
		 final EditText refund = (EditText) promptsView.findViewById(R.id.etrefund);
		 	
		 // Prefilled from the current totals; UpdateFooter sets Cash equal to BillValue, so by
		 // default everything is paid in cash.
		 cash.setText(dForm.format(_summaryData.Cash));
		 card.setText(dForm.format(_summaryData.Card));
		 bill.setText(dForm.format(_summaryData.BillValue));
		 refund.setText(dForm.format(_summaryData.Refund)); 
		 
		 // Selecting the cash text lets typing replace it at once.
		 cash.selectAll(); 
		 cash.requestFocus();
		 alertDialog.setView(promptsView);
		 
		 // Recomputes cash and refund when the card amount changes.
		 card.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
						if(!s.equals(""))
						{
							double cas = 0.0,car = 0.0,bil  = 0.0,ref = 0; 
							
							// The bill value is read on each change from _summaryData, not from
							// the dialog field.
							bil = _summaryData.BillValue;
							
							// Not paying by card: card counts as part payment, and cash covers the
							// rest.
							if(!cardchecked)
							{
								// For a non-negative bill, a card amount at or above the bill
								// gives cash 0 and refund equal to the excess; for example, bill
								// 250 and card 300 give refund 50. A smaller card amount gives
								// cash equal to the remainder; for example, card 100 gives cash
								// 150.
								if(bil >= 0)
								{
									if (!card.getText().toString().equals("")) 
									{
										cas = Double.parseDouble(cash.getText().toString());
										car = Double.parseDouble(card.getText().toString());
							            if(car >= bil) 
							            {
										cas = 0.0;
										ref = car - bil;
							            }
								        else
								        {
								        	cas = bil - car;
								        	ref = 0.0;
								        } 
									}
								 else
								 {
									 // An empty card field is reset to "0.00", which runs this
									 // watcher again with the reset text.
									 cas = bil - car;
									 card.setText("0.00");
								 } 
								}
								else
								{
									// With a negative bill, the refund equals the card amount.
									ref = car;
								}
						  }
						  else
						  {
								// Paying by card: cash stays 0 and only the refund is derived from
								// the card amount.
								if(!card.getText().toString().equals(""))
								{
									car = Double.parseDouble(card.getText().toString());
									if(bil >= 0)
									{
										if(car >= bil)
										{
											ref = car - bil;
										}
										else if(car < bil)
										{
											ref = 0.0;
										}
									}
									else
									{
										ref = car;
									}
								}  
							    else
								{
									card.setText("0.00");
								}
						 }
		
							// Setting the cash text also runs the cash watcher, which recomputes
							// the refund from both fields.
							cash.setText(dForm.format(cas));
							refund.setText(dForm.format(ref));
						}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		 
		 // Recomputes the refund when cash changes. When cash plus card reaches the bill, the
		 // refund is the excess; otherwise it is 0. For example, bill 250, card 0 and cash 300
		 // give refund 50.
		 cash.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
						if(!s.equals(""))
						{
							double cas = 0.0,car = 0.0,bil  = 0.0,ref = 0; 
							bil = _summaryData.BillValue;
							
							// The card field is parsed as well, so non-numeric card text throws
							// here.
							if (!cash.getText().toString().equals("")) 
							{
								cas = Double.parseDouble(cash.getText().toString());
								car = Double.parseDouble(card.getText().toString());
							
								
								if(cas >= (bil-car)) 
									{
										ref = cas + car - bil;
									}
								else if(cas + car < bil)
									{
										ref = 0.0;
									}
								
								refund.setText(dForm.format(ref));
							}
							else
							{
								// An empty cash field is reset to "0.00", which runs this watcher
								// again.
								cash.setText("0.00");
						  	}
						}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		 
		 // Checking the box moves the whole bill to card with cash 0; unchecking moves it back to
		 // cash with card 0. cardchecked keeps its value across dialogs.
		 cbCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if(isChecked)
					 {
						cardchecked = true;
						card.setText(dForm.format(_summaryData.BillValue));
						card.requestFocus();
				    	cash.setText("0.00");
				    	card.selectAll();
					 }
					 else if(!isChecked)
					 {
						cardchecked = false;
						cash.setText(dForm.format(_summaryData.BillValue));
						cash.requestFocus();
				    	card.setText("0.00");
				    	cash.selectAll();
					 }	
				}
			}); 

		 // Accepts the amounts only when cash plus card covers the bill and card alone does not
		 // exceed it; otherwise a toast is shown and nothing is stored. The dialog closes in both
		 // cases.
		 alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					double c = Double.parseDouble(cash.getText().toString());
					double d = Double.parseDouble(card.getText().toString());
					double r = Double.parseDouble(refund.getText().toString());
									
					// For example, with bill 250: cash 300 and card 0 are stored with refund 50;
					// card 260 is rejected.
					if(_summaryData.BillValue <= (c + d)){
						if (d <= _summaryData.BillValue) {
							_summaryData.Cash = c;
							_summaryData.Card = d;
							_summaryData.Refund = r;
							
						} else {
							Toast.makeText(
									TakeAwayScreen.this,
									"Card amount should be Equals to the Bill Value.",
									Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(
								TakeAwayScreen.this,
								"Paid amount should be Equals to the Bill Value.",
								Toast.LENGTH_SHORT).show();
					}		
				}
			});
		 
		// Cancel leaves _summaryData unchanged.
		alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
            {
			   public void onClick(DialogInterface dialog, int which)
			   {
			   }
		    });
		  AlertDialog alertdialog = alertDialog.create();
		  alertdialog.show();
	}
	
 	/**
 	 * Collects the customer's name and mobile number into _headerdata; the save XML escapes them
 	 * for HeaderData and CollectionData.
 	 */
 	public void CustomerDialog()
 	{
 		final Dialog dialog = new Dialog(this);
 		dialog.setContentView(R.layout.customerinfo);
 		dialog.setTitle("Customer Info");
 		final EditText name = (EditText)dialog.findViewById(R.id.etcustomername);
 		final EditText mobileno = (EditText)dialog.findViewById(R.id.etcustomermobile);
 		
 		Button save = (Button)dialog.findViewById(R.id.btncustomer);
 		save.setOnClickListener(new View.OnClickListener() 
 		{
 			@Override
 			public void onClick(View v) {
 				
 				// The mobile number typed here replaces the one loaded from preferences.
 				_headerdata.CustomerName = name.getText().toString();
 				_headerdata.MobileNo =  mobileno.getText().toString();
 				dialog.cancel();
 			}
 		});
 		dialog.show();
 	}
 	
	
	//********************************** Bluetooth Printer **********************************
    
    public void bluetoothprintmechanism()
    {
    	// The adapter is fetched again so that Alertmessage can check it.
    	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Alertmessage may call finish, but the print steps below still run.
			Alertmessage();
            try {
        		
            	String address = "00:04:3E:98:68:44";
            	
                double total=0;
                String printdata = "";
                
                Bluetooth_Printer_2inch_ThermalAPI preparePrintData = new Bluetooth_Printer_2inch_ThermalAPI();
                AlvevexThermalPrinter printer = new AlvevexThermalPrinter();
                
                // Resets the thermal command builder before any text is added.
                preparePrintData.Reset();
       	 
                printdata +=preparePrintData.font_Courier_19("     TAKE AWAY");
                printdata +=preparePrintData.line_Feed();
                printdata +=preparePrintData.line_Feed();
                printdata +=preparePrintData.font_Courier_24(date+"       "+vs);
       	 
                printdata +=preparePrintData.line_Feed();
                printdata +=preparePrintData.line_Feed();
       		 
                printdata +=preparePrintData.font_Courier_29("Product                  Qty");
                printdata +=preparePrintData.font_Courier_29("-----------------------------");
       	 
                for (TakeAwayBodyData data : _products) {
       			   
       	        	String pname,qty;
       	        	int l=0;
       	        	
       	        	// Names longer than 20 characters are cut to 20.
       	        	if(data.ProductName.length() > 20){
       	        		pname = data.ProductName.substring(0, 20);
       	        	}
       	        	else{
       	        		pname = data.ProductName;
       	        	}
       	        	
       	        	// The quantity is right-aligned in a field of 23 minus the name length; for
       	        	// example, a 12-character name gets an 11-wide quantity field after three
       	        	// spaces.
       	        	if(pname.length() <= 20){
       	        		l = 20 - pname.length() + 3;
       	        	}
       	        	// A width of 0 never occurs here, because pname is at most 20 characters, so l
       	        	// is at least 3.
       	        	qty = String.format("%"+l+"s", data.Qty);
       			   
                    printdata +=preparePrintData.font_Courier_29(pname+"   "+qty);
                    printdata +=preparePrintData.font_Courier_29("          ("+data.Narration+")\n");
                    total +=data.Qty;
       			  
       		 }
                printdata +=preparePrintData.font_Courier_29("-----------------------------");
                printdata +=preparePrintData.font_Courier_29("Total                  "+total);
                printdata +=preparePrintData.font_Courier_29("-----------------------------");
                printdata +=preparePrintData.font_Courier_29("       Thank You");
                printdata +=preparePrintData.font_Courier_29("*****************************");
                printdata +=preparePrintData.vertical_Tab();
               
                // Sends the built text to the bluetooth device at the fixed address above.
                printer.Call_PrintertoPrint(address,printdata);
                                     
            }           
            catch(Exception e){  
            	Toast.makeText(TakeAwayScreen.this, "Printing Sucessfull", Toast.LENGTH_LONG).show(); 
            }
            
            finally{
            	// Always finishes and restarts the screen, whatever the print outcome, which
            	// clears the order.
            	finish();
            	startActivity(getIntent());
            }
    }
  	    
    /**
     * Toasts when the device has no bluetooth adapter. When bluetooth is off it toasts and calls
     * finish, which does not stop the caller's remaining code.
     */
    public void Alertmessage()
    {
    	 if (mBluetoothAdapter == null)
    	 { 
                 Toast.makeText(TakeAwayScreen.this, "Bluetooth is not available.", Toast.LENGTH_LONG).show();
         }
    	 else if (!mBluetoothAdapter.isEnabled())
    	 {
    	 	   Toast.makeText(TakeAwayScreen.this, "Please enable your BT and re-run this program.", Toast.LENGTH_LONG).show();
    	 	   finish();
    	 } 
    }
    
  //********************************** Bill Printer ****************************************
    
    public boolean printmechanism()
	{
	    // epos2 sequence: create the printer, build the receipt, send it. When a later step fails,
	    // finalizeObject releases the printer object; when creation fails there is nothing to
	    // release.
	    boolean result = false;
	    // This empty branch leaves result false when initialization fails.
	    if (!initializeObject()) 
	    {
	    }
	    else if (!createTakeawayReceiptData()) 
	    {
	    	finalizeObject();
	    }
	    else if (!printData()) 
	    {
	    	finalizeObject();
	    }
	    else 
	    { 
	    	result = true; 
	    }
	   return result;
	}

	/**
	 * Creates the epos2 Printer and registers this activity for completion callbacks; returns
	 * false with a toast if construction throws.
	 */
	private boolean initializeObject() 
	{
		boolean ret = true;
		try {
			mPrinter = new Printer(9, 0, getApplicationContext());
		} catch (Exception e) {
			Toast.makeText(this, "Printer not Intialized", Toast.LENGTH_LONG).show();
			ret = false;
			return ret;
		}
		// After sending, onPtrReceive is called and it disconnects and releases the printer.
		mPrinter.setReceiveEventListener(this);
		return ret;
	}

	/**
	 * Adds the header, date and user, the item lines with quantities and a total to mPrinter's
	 * buffer, then a feed and cut. It returns false when there is no printer or any step throws.
	 */
	private boolean createReceiptData() 
	{
		StringBuilder textData = new StringBuilder();
		double totalqty = 0;
		boolean ret = true;

		if (mPrinter == null) {
			return false;
		}

		try {
			mPrinter.addTextAlign(Printer.ALIGN_CENTER);
			mPrinter.addFeedLine(1);
			textData.append(_headerdata.CompanyName + "\n");
			textData.append(_headerdata.Address1 + "\n");
			textData.append(_headerdata.Address2 + "\n");
			textData.append("\n");
			textData.append("TAKEAWAY\n");
			textData.append("\n");
			mPrinter.addText(textData.toString());
			textData.delete(0, textData.length());
			
			mPrinter.addTextAlign(Printer.ALIGN_LEFT);
			
			// Converts the stored yyyy-MM-dd date into dd-MM-yyyy for printing.
			String oldformat = "yyyy-MM-dd";
   		 	String newformat = "dd-MM-yyyy";
   		 	SimpleDateFormat sdf = new SimpleDateFormat(oldformat);
   		 	Date d = null;
   		 	try 
   		 	{
   		 		// If parsing fails, d stays null and the format call below throws, which the outer
   		 		// catch turns into a toast.
   		 		d = sdf.parse(date);
   		 	} 
   		 	catch (ParseException e) 
   		 	{
   		 		e.printStackTrace();
   		 	}
   		 	sdf.applyPattern(newformat);
   		 	String currentdate = sdf.format(d);
			
			// The voucher number shown is vn, the last number read from the server.
			textData.append("  Date:" +currentdate+ "                    TA:" + vn + "\n");
			textData.append("  UserId:" +user+ "               Time:" +currenttime +"\n");
			textData.append("---------------------------------------------\n");
			textData.append("  Item                                  Qty\n");
			textData.append("---------------------------------------------\n");
			   
			for (TakeAwayBodyData data : _products)
			{
				totalqty += data.Qty;
				String pname,qty;
				int l=0;
				
				if(data.ProductName.length() > 25){
					pname = data.ProductName.substring(0, 25);
				}
				else{
					pname = data.ProductName;
				}
				// The quantity field is 28 minus the name length, with names capped at 25
				// characters.
				if(pname.length() <= 25){
					l = 25 - pname.length() + 3;
				}
				qty = String.format("%"+l+"s", data.Qty);
				
				textData.append("   "+pname+"          "+qty+"\n");
				textData.append("          ("+data.Narration+")\n");
			}
			mPrinter.addText(textData.toString());
			textData.delete(0, textData.length());
			textData.append("---------------------------------------------\n");
			textData.append("   Total Items:                        "+totalqty+"\n");
			textData.append("---------------------------------------------\n");
			mPrinter.addText(textData.toString());
			textData.delete(0, textData.length());
			
			mPrinter.addFeedLine(2);
			mPrinter.addCut(Printer.CUT_FEED);
		} catch (Exception e) {
			ret = false;
			Toast.makeText(this, "Type Conversion failed", Toast.LENGTH_LONG).show();
		}
		return ret;
	}
	
	/**
	 * Prints a priced bill through mPrinter with totals, discount and grand total, then clears the
	 * order with RefreshActivity. Any exception, including a missing printer, is ignored.
	 */
	public void BillPrint(){
		
		// Collects the totals printed at the foot of the bill.
		TakeAwayBodyData _printdata = new TakeAwayBodyData();
		
		try 
		{
			StringBuilder textData = new StringBuilder();
		
			mPrinter.addTextAlign(Printer.ALIGN_CENTER);
			mPrinter.addFeedLine(1);
			textData.append(_headerdata.CompanyName + "\n");
			textData.append(_headerdata.Address1 + "\n");
			textData.append(_headerdata.Address2 + "\n");
			textData.append("\n");
			textData.append("TAKEAWAY\n");
			textData.append("\n");
			mPrinter.addText(textData.toString());
			textData.delete(0, textData.length());
			
			mPrinter.addTextAlign(Printer.ALIGN_LEFT);
		
			String oldformat = "yyyy-MM-dd";
			String newformat = "dd-MM-yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(oldformat);
			Date d = null;
			try {
				d = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			sdf.applyPattern(newformat);
			String currentdate = sdf.format(d);
		
			textData.append("  Date:"+currentdate+"                  TA:"+vn+"\n");
			textData.append("  User:"+user+"                     Time:"+currenttime+"\n");
			textData.append("---------------------------------------------\n");
 			textData.append("Item                   Qty    Rate      Amount\n");
			textData.append("---------------------------------------------\n");
		
			for (TakeAwayBodyData data : _products)
			{
				// The printed discount rate is the last row's rate.
				_printdata.DiscRate = data.DiscRate;
				_printdata.Disc = _printdata.Disc + data.Disc;
				_printdata.Qty = _printdata.Qty + data.Qty;
				_printdata.Gross = _printdata.Gross + data.Gross;
				
				String pname,qty,rate,grossvalue;
				int l=0;
			
				if(data.ProductName.length() > 20){
					pname = data.ProductName.substring(0, 20);
				}
				else{
					pname = data.ProductName;
				}
			
				// The quantity field is 26 minus the name length; rate and gross are right-aligned
				// to widths 9 and 10. For example, "Tea" gets a 23-wide quantity field.
				if(pname.length() <= 20){
					l = 20 - pname.length() + 6;
				}
				qty = String.format("%"+l+"s", data.Qty);
				
				rate = String.format("%9s", data.Rate);
				grossvalue = String.format("%10s", data.Gross);
	        	
				textData.append(pname+qty+rate+grossvalue+"\n");
			}
			mPrinter.addText(textData.toString());
			textData.delete(0, textData.length());
			
			textData.append("---------------------------------------------\n");
			textData.append("Total:                   "+_printdata.Qty+"              "+_printdata.Gross+"\n");
			textData.append("------------------------------------------------");
			
			// The discount line appears only when the total discount is positive.
			if(_printdata.Disc > 0){
				textData.append("Disc@"+_printdata.DiscRate+"%"+" :                            "+form.format(Math.round(_printdata.Disc))+"\n");
			}
			textData.append("------------------------------------------------");
			textData.append("Grand Total                             "+form.format(Math.round(_printdata.Gross - _printdata.Disc))+"\n");
			textData.append("------------------------------------------------");
			textData.append("--------------Thank you visit Again----------\n");
		
			mPrinter.addText(textData.toString());
			textData.delete(0, textData.length());
			
			mPrinter.addFeedLine(2);
			mPrinter.addCut(Printer.CUT_FEED);
			
			// The order is cleared as soon as the commands are queued, before anything is
			// confirmed as printed.
			RefreshActivity();
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Builds a kitchen ticket for the printer in printerip, listing only rows whose ProductType
	 * equals that address, and sends it Constant.takeawayprints times through the Print/Builder
	 * API. It returns false after any exception.
	 */
	private boolean createTakeawayReceiptData() 
	{
		StringBuilder textData = new StringBuilder();
		int totalqty = 0;
		boolean ret = true;

		// The Print object is created before the try so the catch can still close it.
		Print pr = new Print();

		// Receives the status code from each sendData call; this method does not read it.
		int[] status = new int[1];

		try {
			// The builder is created for a fixed printer model string; the style calls below
			// switch bold headings on and off by number.
			Builder builder = new Builder("TM-T88V", 0);
			builder.addTextAlign(1);

			builder.addTextSize(2, 1);
			builder.addTextStyle(0, 0, 1, 0);

			textData.append(_headerdata.CompanyName + "\n");
			builder.addText(textData.toString());
			textData.delete(0, textData.length());

			builder.addTextSize(1, 1);
			builder.addTextStyle(0, 0, 0, 0);

			textData.append(_headerdata.Address1 + "\n");
			textData.append(_headerdata.Address2 + "\n");
			textData.append("\n");
			builder.addTextStyle(0, 0, 1, 0);
			textData.append("TAKEAWAY\n");
			builder.addText(textData.toString());
			textData.delete(0, textData.length()); 
			textData.append("\n");
			builder.addTextAlign(0);
			builder.addTextStyle(0, 0, 0, 0);

			String oldformat = "yyyy-MM-dd";
			String newformat = "dd-MM-yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(oldformat);
			Date d = null;
			try {
				d = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			sdf.applyPattern(newformat);
			String currentdate = sdf.format(d);
			String dt = currentdate + " " + currenttime;
			// The header carries the voucher series and vn together.
			textData.append("  Date:" + dt + "    TA:" + _headerdata.VS + " "+vn + "\n");
			textData.append("  User:" + user + "\n");
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			textData.append("---------------------------------------------\n");

			builder.addTextStyle(0, 0, 1, 0);

			textData.append("  Item                                  Qty\n");
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			builder.addTextStyle(0, 0, 0, 0);

			textData.append("---------------------------------------------\n");
			// totalqty counts only the rows printed on this ticket, so each printer's total covers
			// its own items.
			for (TakeAwayBodyData data : _products) 
			{
				String qtty = String.valueOf(data.Qty);
				
				// Every parsed row has a non-null ProductType, because the rate parser fills it
				// with printerip when missing.
				if (data.ProductType.equals(printerip)) 
				{
					builder.addTextStyle(0, 0, 1, 0);
					totalqty += data.Qty;

					String name = data.ProductName;
					String nextLine = "";
					// Names over 36 characters are split across two lines. For example, a
					// 40-character name becomes the first 36 characters, four spaces, then the
					// last 4; splitting on the four spaces gives the two lines.
					if (name.length() > 36) 
					{
						name = SplittingProductForPrintNextLine(name,
								36);

						String[] parts = name.split("    ");
						name = parts[0];
						nextLine = parts[1];

					}
					// The name is padded to 36 and the quantity right-aligned to 5, so each line
					// is 1 + 36 + 5 = 42 characters.
					name = StringFormatForPrinting(name, 36, false);

					String qty = StringFormatForPrinting(qtty, 5, true);

					textData.append(" " + name + qty + "\n");
					
					if (!nextLine.equals("")) 
					{
						textData.append(" " + nextLine + "\n");
					}
					// The narration line is printed only when there is one.
					if(!data.Narration.equals("")){
					textData.append("          ("+data.Narration+")\n");
					}
				}
			}
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			builder.addTextStyle(0, 0, 0, 0);
			builder.addText(textData.toString());
			textData.delete(0, textData.length());

			textData.append("---------------------------------------------\n");
			textData.append("   Total Items:                         "+totalqty+"\n");
			textData.append("---------------------------------------------\n");

			builder.addText(textData.toString());
			textData.delete(0, textData.length());

			builder.addFeedLine(2);
			builder.addCut(1);

			// The printer is opened at the address in printerip for the whole send loop.
			pr.openPrinter(0, printerip);

			// A copy count of 0 or less sends nothing; each send waits up to 20000 ms.
			for (int i = 1; i <= Constant.takeawayprints; i++) 
			{
				pr.sendData(builder, 20000, status); 
			}
			// Closing here releases the connection before the next printer in the caller's loop is
			// opened.
			pr.closePrinter();

		} 
		catch (Exception e) 
		{
			ret = false;
			// Closing is tried again in its own try so that a second failure cannot hide the
			// toast.
			try { pr.closePrinter(); } catch (Exception ce) { }
			Toast.makeText(this, "Printer: " + pr + " is Not Open",Toast.LENGTH_LONG).show();
		}
		return ret;
	}
	
	/**
	 * Prints the full customer bill: header, bill number, item lines with quantity and price,
	 * payments, tax lines, the total in large text and the amount in words. It goes once to the
	 * fixed take-away printer address.
	 */
	private boolean createBillReceiptDataForCustomDesign() 
	{
		String currentdate = "";
		StringBuilder textData = new StringBuilder();
		boolean ret = true;

		String oldformat = "yyyy-MM-dd";
		String newformat = "dd-MM-yyyy";
		
		SimpleDateFormat sdf = new SimpleDateFormat(oldformat);
		Date d = null;
		try {
			d = sdf.parse(date);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		sdf.applyPattern(newformat);
		currentdate = sdf.format(d);
	
		
		// For a reprint, payment amounts, bill number, series and date come from the first product
		// row instead of the current session.
		if(isRePrint)
		{
			_summaryData.Cash = _products.get(0).Cash;
			_summaryData.Card = _products.get(0).Card;
			_summaryData.Refund = _products.get(0).Refund;
			_headerdata.Id = _products.get(0).VN;
			_headerdata.VS = _products.get(0).VS;	
			currentdate = _products.get(0).Date;
		}
		// If the Print constructor throws, pr stays null; the first printer call in the block
		// below then throws, and the catch turns that into a toast.
		Print pr = null;
		try {
			pr = new Print();
		} catch (Exception e) {
			Toast.makeText(this, "Printer Error", Toast.LENGTH_SHORT).show();		
		}
		
		int[] status = new int[1];
		
		try {
			Builder builder = new Builder("TM-T88V", 0);
			builder.addTextAlign(1);
			
			builder.addTextSize(2, 1);
			builder.addTextStyle(0, 0, 1, -1);
			builder.addTextFont(2);
			
			textData.append(_headerdata.CompanyName + "\n");
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			builder.addTextSize(1, 1);
			builder.addTextFont(0);
			
			builder.addTextStyle(0, 0, 0, -1);
			
			textData.append(_headerdata.Address1 + "\n");
			textData.append(_headerdata.MobileNo + "\n");
			
			builder.addTextStyle(0, 0, 1, -1);
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			
			builder.addTextSize(1, 1);
			textData.append("\n");
			builder.addTextStyle(0, 0, 1, 0);
			
			textData.append("TAKEAWAY\n");
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			
			if(isRePrint)
			{
				builder.addTextStyle(0,0,1,0);
				builder.addTextAlign(0);
				textData.append("  Duplicate\n");
			}			
			
			builder.addTextStyle(0, 0, 0, -1);
			textData.append("\n");
			
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			
			builder.addTextAlign(0);

			// The date field is padded to 25 and the time field to 23, filling the 48-character
			// line.
			textData.append(StringFormatForPrinting("  Date: " + currentdate,25, false) +
					   StringFormatForPrinting(" Time: " + currenttime,23, false) + "\n");
			
			textData.append(StringFormatForPrinting("  Billed By: " + user,25, false) + 
					   StringFormatForPrinting(" Bill No: " + _headerdata.VS + " " + _headerdata.Id,23, false) + "\n");
			
			textData.append("------------------------------------------------\n");
			textData.append(" Item Name                          Qty   Price\n");
			textData.append("------------------------------------------------\n");
			
			//*******************************Products Data*********************************************
			
			for (TakeAwayBodyData data : _products) 
			{
				// Name 32, quantity 5 and price 10, plus a leading space, make 48 characters,
				// matching the separator width.
				textData.append(" " + StringFormatForPrinting(data.ProductName, 32,false)	+ 
						        StringFormatForPrinting(GetStringFromDouble(data.Qty), 5,true)+
						        StringFormatForPrinting(GetStringFromDecimalWithoutMath(data.Rate), 10,true) + "\n");
			}
			textData.append("------------------------------------------------\n");
			// The item count is the number of rows; the quantity total is truncated to an integer
			// by GetStringFromDouble.
			textData.append(" Total no.items : " + _products.size() + " ; " + "Total no.qty : " + GetStringFromDouble(_summaryData.Qty) + "\n");
			textData.append("------------------------------------------------\n");
			
			//******************************* Footer **********************************************************
			
			textData.append(" Cash      :" +
					StringFormatForPrinting(GetStringFromDecimalWithoutMath(_summaryData.Cash),10,true) + "    " +
					"Sub Total : " + 
					StringFormatForPrinting(GetStringFromDecimalWithoutMath(_summaryData.AssVal),10,true) +"\n");
			
			textData.append(" Card      :" + 
					StringFormatForPrinting(GetStringFromDecimalWithoutMath(_summaryData.Card),10,true) + "    "	+
					"Disc      : " +
					StringFormatForPrinting(GetStringFromDecimalWithoutMath(_summaryData.Disc),10,true) + "\n");
			
			// The SGST line prints the VAT total, and the CGST line below prints the service-tax
			// total.
			textData.append("                          " +"SGST      : "	+
					StringFormatForPrinting(GetStringFromDecimalWithoutMath(_summaryData.VAT),10,true) + "\n");
			
			textData.append(" Refund    :" + 
					StringFormatForPrinting(GetStringFromDecimalWithoutMath(_summaryData.Refund),10,true) +"    " + 
					"CGST      : " +
					StringFormatForPrinting(GetStringFromDecimalWithoutMath(_summaryData.ST),10,true) + "\n");
			
			textData.append("                          " +"RoundOff  : "	+
					StringFormatForPrinting(GetStringFromDecimalWithoutMath(_summaryData.RoundOff),10,true) + "\n");
			
			textData.append("                                   -------------\n");
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			
			builder.addTextStyle(0, 0, 1, -1);
			builder.addTextSize(2, 1);
			
			// The bill value is printed in double-width text, so it gets only an 8-character
			// field.
			textData.append("     Total Value"+
			StringFormatForPrinting(GetStringFromDecimalWithoutMath(_summaryData.BillValue),8,true)+ "\n");			
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			
			builder.addTextSize(1, 1);
			builder.addTextStyle(0, 0, 0, -1);
			textData.append("------------------------------------------------");
			
			// The amount in words uses the integer part; for example, 249.6 becomes 249. BillValue
			// is normally whole already, since UpdateFooter rounds it.
			int number = (int) _summaryData.BillValue;
			String amountInWords = new NumberToWordsConverter().convert(number);
			textData.append("Amt In Words : \n");
			
			builder.addTextStyle(0,0,1,-1);
			textData.append(" " + amountInWords + " Only."+"\n\n");	
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			builder.addTextStyle(0,0,0,-1);
			
			textData.append("         Thank you ! Please visit again.\n");
			builder.addText(textData.toString());
			textData.delete(0, textData.length());
			
			builder.addFeedLine(2);
			builder.addCut(1);
			
			// Uses the fixed take-away printer address from Constant, not printerip.
			pr.openPrinter(0,Constant.takeAwayprinterip);
			pr.sendData(builder,20000,status);
			pr.closePrinter();

		} 
		catch (Exception e) 
		{
			ret = false;
			try { pr.closePrinter(); } catch (Exception ce) { }
			Toast.makeText(this, "Type Conversion failed", Toast.LENGTH_LONG).show();
		}
		return ret;
	}

	/**
	 * Empties the command buffer, detaches the listener and drops the reference; does nothing when
	 * mPrinter is null.
	 */
	private void finalizeObject() {
		if (mPrinter == null) {
			return;
		}

		mPrinter.clearCommandBuffer();

		mPrinter.setReceiveEventListener(null);

		mPrinter = null;
	}

	/**
	 * Connects over TCP to printerip and begins a transaction. It returns false only when connect
	 * fails, or when the disconnect after a failed beginTransaction throws.
	 */
	private boolean connectPrinter() {
		boolean ret = false;
		boolean isBeginTransaction = false;

		if (mPrinter == null) {
			return false;
		}

		try {
			mPrinter.connect("TCP:"+printerip, Printer.PARAM_DEFAULT);
		} catch (Epos2Exception e) {
			Toast.makeText(this, "Unable to connect printer", Toast.LENGTH_LONG).show();
			return ret;
		}

		try {
			mPrinter.beginTransaction();
			isBeginTransaction = true;
		} catch (Exception e) {
			Toast.makeText(this, "Print unsucessfull 3", Toast.LENGTH_LONG).show();
		}

		// Without a transaction the connection is closed, yet the method still reaches the true
		// return below.
		if (isBeginTransaction == false) {
			try {
				mPrinter.disconnect();
			} catch (Epos2Exception e) {
				return ret;
			}
		}

		ret = true;

		return ret;
	}

	/**
	 * Connects, checks that the printer is connected and online, then sends the buffer. A failure
	 * after connecting disconnects and returns false; success leaves the connection open for
	 * onPtrReceive to close.
	 */
	private boolean printData() {
		if (mPrinter == null) {
			return false;
		}

		if (!connectPrinter()) {
			return false;
		}

		// The status is read from the printer right after connecting.
		PrinterStatusInfo status = mPrinter.getStatus();

		if (!isPrintable(status)) {
			Toast.makeText(this, status.toString(), Toast.LENGTH_LONG).show();
			try {
				mPrinter.disconnect();
			} catch (Exception ex) {
				// Do nothing
			}
			return false;
		}

		try {
			mPrinter.sendData(Printer.PARAM_DEFAULT);
		} catch (Exception e) {
			Toast.makeText(this, "Print unsucessfull 4", Toast.LENGTH_LONG).show();
			try {
				mPrinter.disconnect();
			} catch (Exception ex) {
				// Do nothing
			}
			return false;
		}

		return true;
	}

	/**
	 * Returns true only when a status exists and reports both connection and online.
	 */
	private boolean isPrintable(PrinterStatusInfo status) 
	{
		if (status == null) {
			return false;
		}

		if (status.getConnection() == Printer.FALSE) {
			return false;
		} else if (status.getOnline() == Printer.FALSE) {
			return false;
		}

		return true;
	}

	/**
	 * Called by the epos2 SDK when a send completes. The handler switches to the UI thread and
	 * then starts a worker thread, so the blocking disconnect runs off the UI thread. The code,
	 * status and job id are not used.
	 */
	@Override
	public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) 
	{
		runOnUiThread(new Runnable() {
			@Override
			public synchronized void run() 
			{
				new Thread(new Runnable() {
					@Override
					public void run() 
					{
						disconnectPrinter();
					}
				}).start();
			}
		});
	}

	/**
	 * Ends the transaction, disconnects and releases the printer. Each step's failure is ignored,
	 * so release happens even when the earlier steps fail.
	 */
	private void disconnectPrinter() {
		if (mPrinter == null) {
			return;
		}

		try {
			mPrinter.endTransaction();
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {

				}
			});
		}

		try {
			mPrinter.disconnect();
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {

				}
			});

		}

		finalizeObject();
	}
	
	//************************************* Bluetooth Printer *************************************
	
	public void SearchForBluetoothPrinter(){
		// Starts discovery and shows a picker filled by ActionFoundReceiver. Choosing a device
		// takes its address, prints a 2-inch bill and closes the picker.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
		if(mBluetoothAdapter.isEnabled()){
        		// Discovery uses the adapter stored in onCreate.
        		bluetoothAdapter.startDiscovery();
	        	
        		LayoutInflater li = LayoutInflater.from(this);
		   					View promptsView = li.inflate(R.layout.customdialogwindow, null);
		   					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		   					alertDialogBuilder.setView(promptsView);
		   					alertDialogBuilder.setTitle("Please Select Printer ");
		   					listDevicesFound = (ListView) promptsView.findViewById(R.id.devicesfound);
		   					
		   					// A new adapter is created per dialog, so earlier discoveries do not
		   					// appear.
		   					btArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
		   					listDevicesFound.setAdapter(btArrayAdapter);
		   					listDevicesFound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        			@Override
				                		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				                			{
				                				String selection = (String) listDevicesFound.getItemAtPosition(position);
				                				// The first 17 characters are the colon-separated
				                				// hardware address that the receiver put before the
				                				// newline.
				                				address = selection.substring(0,17);
				                				// This print ends by finishing and restarting the
				                				// screen.
				                				twoinchbluetoothprintmechanism();
				                				Alertmessage();
				                				printeralertDialog.dismiss();
				            			}
				    				 });
		   							
		   					alertDialogBuilder.setCancelable(false);
		   					alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    						public void onClick(DialogInterface dialog, int id)
		    							{
		    								dialog.cancel();
		    							}
		    					});
		   					printeralertDialog = alertDialogBuilder.create();
		   					printeralertDialog.show();
        	}
        	else
        	{
        		Toast.makeText(this, "Your device bluetooth is off", Toast.LENGTH_LONG).show();
        	}
	}
    
    /**
     * Prints a priced take-away bill to the chosen bluetooth printer, then always finishes and
     * restarts the screen.
     */
    public void twoinchbluetoothprintmechanism(){
    	// Replaces the shared dateformat field with this pattern; with three y letters,
    	// SimpleDateFormat prints the full year.
    	dateformat = new SimpleDateFormat("dd-MM-yyy",Locale.US);
   		 	String s = dateformat.format(new Date());
            try {
		            double total=0;
		            String printdata = "";
		           
		            Bluetooth_Printer_2inch_ThermalAPI preparePrintData = new Bluetooth_Printer_2inch_ThermalAPI();
		            AlvevexThermalPrinter printer = new AlvevexThermalPrinter();
		           
		            preparePrintData.Reset();
		   	 
		            printdata +=preparePrintData.font_Courier_19(_headerdata.CompanyName);
		   		 	printdata +=preparePrintData.font_Courier_19(_headerdata.Address1);
		   		 	printdata +=preparePrintData.font_Courier_19(_headerdata.Address2);

		            printdata +=preparePrintData.line_Feed();
		            printdata +=preparePrintData.line_Feed();
		            printdata +=preparePrintData.font_Courier_24(s+"       TA:"+vn);
		            printdata +=preparePrintData.line_Feed();
		            printdata +=preparePrintData.line_Feed();
		            printdata +=preparePrintData.font_Courier_29("---------Take Away---------");
		            printdata +=preparePrintData.font_Courier_29("Product   Qty  Rate   Gross");
		            printdata +=preparePrintData.font_Courier_29("-----------------------------");
		          
		            for(TakeAwayBodyData data : _products){
		            	
		            	 // Splitting on "." keeps the whole-number part of the quantity text.
		            	 String[] qty = String.valueOf(data.Qty).split("\\.");
		            	 
		            	 printdata +=preparePrintData.font_Courier_29(data.ProductName +"\n"+"          "+qty[0]+"   "+data.Rate+"  "+data.Gross);
		            	 // The printed total is the sum of Gross values, with no discount or tax.
		            	 total = total+data.Gross;
		            }
		            printdata +=preparePrintData.font_Courier_29("-----------------------------");
		            printdata +=preparePrintData.font_Courier_29("Total                  "+total);
		            printdata +=preparePrintData.font_Courier_29("-----------------------------");
		           
		            printdata +=preparePrintData.font_Courier_29("Grand Total          "+form.format(total)+"\n");
		            printdata +=preparePrintData.font_Courier_29("-----------------------------");
		            printdata +=preparePrintData.font_Courier_29("    Thank You visit Again");
		            printdata +=preparePrintData.font_Courier_29("*****************************");
		            printdata +=preparePrintData.vertical_Tab();
		   			
		            printer.Call_PrintertoPrint(address,printdata);
            }
            catch(Exception e){
            	Toast.makeText(this, "Printing UnSucessfull", Toast.LENGTH_LONG).show(); 
            }
            finally{
            	// The restart runs whether printing succeeded or not.
            	finish();
            	startActivity(getIntent());
            }
        }
	
//************************************* Reprint Mechanism *************************************
    
    public void ReprintMechanism(View v){
    	// Its public signature with one View argument is the form a layout onClick attribute
    	// needs.
    	ShowReprintDialog();
    }
    
    /**
     * Asks for a voucher number under the last saved series, then fetches that voucher's rows and
     * reprints its kitchen ticket.
     */
    public void ShowReprintDialog() {
   		 LayoutInflater li = LayoutInflater.from(this);
   		 View promptsView = li.inflate(R.layout.reprintwindow, null);
   		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
   		 alertDialogBuilder.setView(promptsView);
   		 alertDialogBuilder.setCancelable(false);
   		 alertDialogBuilder.setTitle("Please Enter Voucher No");
   		 
   		 final EditText vS = (EditText) promptsView.findViewById(R.id.vs);
   		 // This local EditText hides the int field vn inside this method.
   		 final EditText vn = (EditText) promptsView.findViewById(R.id.vn); 
   		 
   		 // The series comes from the VoucherSeries value stored by GetXelementForSave and cannot
   		 // be edited here.
   		 SharedPreferences sp = getSharedPreferences("fusilSave", Context.MODE_PRIVATE);
   		 vs = sp.getString("VoucherSeries", "");
   		 vS.setText(vs);
   		 vS.setEnabled(false);
   		 vn.requestFocus();
   		 alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
				{
					String vseries = vS.getText().toString();
					String vno = vn.getText().toString();
					
					if(vseries != null && vno != null){
					    // The flag stays set for this instance, so later custom-design bills also
					    // take their header values from the first product row.
					    isRePrint = true;
					    // Both typed values are escaped before going into the XML attributes.
					    String inputxele = "<Voucher><VoucherData MenuItemId='2765' VS='"+EscapeXmlAttribute(vseries)+"' VN='"+EscapeXmlAttribute(vno)+"' /></Voucher>";
					    GetDataForReprint(inputxele);
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
				{
					dialog.cancel();
				}
			});
	   		AlertDialog alertDialog = alertDialogBuilder.create();
	   		alertDialog.show();
    }

	/**
	 * Fetches a saved voucher's rows and waits for them, sets vn from the first row, adds every
	 * row into the totals and takes the customer name from the first row. It then prints the
	 * kitchen ticket and clears the order.
	 */
	public void GetDataForReprint(String inputxele) 
	{
		try {
			// get() blocks until the reprint rows arrive, and the result replaces _products.
			_products = new GetDataForReprint().execute(SPName.USP_MA_PendingKOTBills.toString(),
					inputxele,Transtype.GetTablewisebillForReprint.toString(),IpConstants.IpAddress+ ":"+ IpConstants.PortNo).get();

				if (_products != null && _products.size() > 0) 
				{		
					vn = _products.get(0).VN;
				    // _summaryData is not reset before this loop, so the rows are added to
				    // whatever totals were already there.
				    for(TakeAwayBodyData data : _products)
				      {
				    	  UpdateFooter(data);
				      }
				    for (TakeAwayBodyData data : _products) 
				    {
				    	_headerdata.CustomerName = data.cName;
					     break;
				    }
				    try 
				   	{
				    		// Only rows whose ProductType equals the current printerip are
				    		// printed.
				    		createTakeawayReceiptData();
				   		
				   	} 
				   	catch (UnsatisfiedLinkError e) 
				   	{
				   		Toast.makeText(this, printerip+ " is not open",Toast.LENGTH_SHORT).show();
				   	} 
				   	catch (NoClassDefFoundError e) 
				   	{
				   		Toast.makeText(this, printerip+ " is not open",Toast.LENGTH_SHORT).show();
				   	}
			    // Clears products, picked rows and totals after printing.
			    RefreshActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
//********************************* Update Footer ************************************************   
	
	public void UpdateFooter(TakeAwayBodyData data) 
   	{
   		// Sets the row discount from its rate and adds the row into _summaryData, then rounds the
   		// running Net half-up to get BillValue and RoundOff. Because it only adds, callers replace
   		// _summaryData before a full pass. For example, Gross 200 at DiscRate 10 gives Disc 20,
   		// and a Net of 249.5 gives BillValue 250 and RoundOff 0.5.
   		data.Disc = data.Gross * data.DiscRate / 100;
   		
   		_summaryData.Qty = _summaryData.Qty + data.Qty;
   		_summaryData.Gross = _summaryData.Gross + data.Gross;
   		_summaryData.Disc = _summaryData.Disc + data.Disc;
   		_summaryData.AssVal = _summaryData.AssVal + data.AssVal;
   		_summaryData.ST = _summaryData.ST + data.ST;
   		_summaryData.STRate = _summaryData.STRate + data.STRate;
   		_summaryData.VAT = _summaryData.VAT + data.VAT;
   		_summaryData.VATRate = _summaryData.VATRate + data.VATRate;
   		_summaryData.Net = _summaryData.Net + data.Net;
   	   
   		// Row Nets are already whole, so the round-off is usually 0.
   		double beforeRoundoff = _summaryData.Net;
   		// BigDecimal(double) keeps the exact binary value, so the half-up rule applies to the real
   		// stored value.
   		BigDecimal billValue = new BigDecimal(beforeRoundoff).setScale(0, BigDecimal.ROUND_HALF_UP);
		double roundoff = billValue.doubleValue() - beforeRoundoff;
		_summaryData.BillValue = billValue.doubleValue();
		_summaryData.RoundOff = roundoff;
		// Cash is reset to the full bill each time, replacing any earlier split.
		_summaryData.Cash = _summaryData.BillValue;

   	}
	
//************************************* ContextMenu *************************************
  
	  @Override
      public void onCreateContextMenu(ContextMenu  menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	  {
              // Adds Edit and Delete entries for the long-pressed row; the handler tells them
              // apart by title.
              super.onCreateContextMenu(menu, v, menuInfo);
              menu.setHeaderTitle("Select the Action");
              menu.add(0,v.getId(),0,"Edit");
              menu.add(1,v.getId(),1,"Delete");
      }
	
	/**
	 * Handles Edit and Delete for the long-pressed position and returns true whether or not an
	 * action ran.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item) 
    {
          double billvalue = 0;
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
          final int position = info.position;
          try
          {
                // The titles are compared by identity against the same literals used in
                // onCreateContextMenu.
                if (item.getTitle() == "Delete") 
                {  
                    // Removes the same index from both lists, relying on them sharing positions.
                    _products.remove(position);
                    finallist.remove(position);
                      
                    Toast.makeText(this, "Product deleted sucessfully", Toast.LENGTH_LONG).show();
                    oslist.clear();
                    // Totals restart from zero before each remaining row is recomputed and added
                    // again.
                    _summaryData = new TakeAwayBodyData();
                     
                    if (_products.size() > 0) 
                      {
                    	 for(TakeAwayBodyData pdata : _products)
                    	 {
                    		HashMap<String,String> map = new HashMap<String,String>();
                    	   	map.put("ProductName",pdata.ProductName);
              	  			map.put("Qty", String.valueOf(pdata.Qty));
              	  			map.put("Rate", String.valueOf(pdata.Rate));
              	  			map.put("Gross", String.valueOf(pdata.Gross));
              	  			oslist.add(map);
              	  			adapter = new SimpleAdapter(this,oslist,R.layout.takeawaylistview, new String[] {"ProductName","Qty","Rate","Gross"},new int[] {R.id.row1,R.id.row2,R.id.row3,R.id.row4});
              	  			list.setAdapter(adapter);
              	  			adapter = null;
              	  			
              	  			// The label here sums Gross values.
              	  			billvalue = billvalue + pdata.Gross;
              	  			totbill.setText("Total:" + String.valueOf(billvalue));
               	  	  		
              	  				pdata.AssVal = ch.AssValueCalculation(pdata.Gross - pdata.Disc,
					                pdata.VATRate, pdata.STRate, pdata.EdCessRate);
							    pdata.ST = ch.STCalculation(pdata.AssVal, pdata.STRate);
							    pdata.EdCess = ch.CESSCalculation(pdata.AssVal, pdata.EdCessRate);
							    pdata.VAT = ch.VATCalculation(pdata.AssVal, pdata.VATRate);
						        
							    pdata.AssVal = ch.SetAssesbleValueFormat(pdata.Gross - pdata.Disc,
						                pdata.AssVal, pdata.ST, pdata.VAT, pdata.EdCess, pdata.SHEdCess);
						        
							    pdata.Net = Math.round(pdata.AssVal + pdata.ST + pdata.SHEdCess
						                + pdata.EdCess + pdata.VAT + pdata.ServiceCharge);
              	  			
              	  			UpdateFooter(pdata);
                    	 }
                      }
                      else
                      {
                     	// With no rows left, the label shows 0 and the list is emptied.
                     	totbill.setText("Total:" + String.valueOf(billvalue));
     	  	  			list.setAdapter(null);
 	  			}
                }
                else if (item.getTitle() == "Edit"){
                	
                	 // Edit asks for a new quantity and applies it to every row with the selected
                	 // MstId.
                	 LayoutInflater li = LayoutInflater.from(this);
                		View promptsView = li.inflate(R.layout.promptwindow, null);
                		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                		alertDialogBuilder.setView(promptsView);
                		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                		alertDialogBuilder.setCancelable(false);
                		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

			              	  		double bill = 0;
			              	  		oslist.clear();
			              	  		
			              	  		// The key is MstId alone, so rows for the same product with
			              	  		// different narrations all get the new quantity.
			              	  		long Mst = _products.get(position).MstId;
			              	  		_summaryData = new TakeAwayBodyData();
			              	  		
			              	  		for (TakeAwayBodyData pdata : _products) 
			              	  		{ 
			              	  			String productname = pdata.ProductName;
			              	  			int qty = 0;
			              	  			long MstId = pdata.MstId;
			              	  			if(MstId == Mst)
			              	  			{
			              	  				for(TakeAwayData data: finallist)
			            	 	  	  		{
			            	 	  	  			// In finallist, only the row with the same MstId and
			            	 	  	  			// RNo as the selected row is changed.
			            	 	  	  			if(data.MstId == Mst && data.RNo == _products.get(position).RNo)
			            	 	  	  			{
			            	 	  	  				data.Qty = Integer.parseInt(userInput.getText().toString());
			            	 	  	  			}
			            	 	  	  		}
			              	  				
			              	  				// Non-integer input makes parseInt throw inside the
			              	  				// dialog click, outside the try of the enclosing
			              	  				// method.
			              	  				pdata.Qty = Integer.parseInt(userInput.getText().toString());
			              	  				qty = Integer.parseInt(userInput.getText().toString());
			              	  			}
			              	  			else
			              	  			{
			              	  				qty = pdata.Qty;
			              	  			}
			              	  			
			              	  			double rate = pdata.Rate;
			              	  			double gross = qty * rate;
							    	 		  
			              	  			// Sums Gross, and the total is shown after the loop.
			              	  			bill = bill + gross;		
			              	  			HashMap<String,String> map = new HashMap<String,String>();
			              	  			map.put("ProductName",productname);
			              	  			map.put("Qty", String.valueOf(qty));
			              	  			map.put("Rate", String.valueOf(rate));
			              	  			map.put("Gross", String.valueOf(gross));
			              	  			oslist.add(map);
			              	  			adapter = new SimpleAdapter(TakeAwayScreen.this,oslist,R.layout.takeawaylistview, new String[] {"ProductName","Qty","Rate","Gross"},new int[] {R.id.row1,R.id.row2,R.id.row3,R.id.row4});
			              	  			list.setAdapter(adapter);	
			              	  			adapter = null;
			              	  			
			              	  			pdata.Gross = gross;
			              	  			
						    	 		pdata.AssVal = ch.AssValueCalculation(pdata.Gross - pdata.Disc,
						                pdata.VATRate, pdata.STRate, pdata.EdCessRate);
						        	 	pdata.ST = ch.STCalculation(pdata.AssVal, pdata.STRate);
						        	 	pdata.EdCess = ch.CESSCalculation(pdata.AssVal, pdata.EdCessRate);
						        	 	pdata.VAT = ch.VATCalculation(pdata.AssVal, pdata.VATRate);  
						        		pdata.AssVal = ch.SetAssesbleValueFormat(pdata.Gross - pdata.Disc,
						                pdata.AssVal, pdata.ST, pdata.VAT, pdata.EdCess, pdata.SHEdCess);
						                
						        		pdata.Net = Math.round(pdata.AssVal + pdata.ST + pdata.SHEdCess
						                + pdata.EdCess + pdata.VAT + pdata.ServiceCharge);
			              	  			
			              	  			UpdateFooter(pdata);
			              	  		}
			              	  		totbill.setText("Total:" + String.valueOf(bill));
			            	 	}
			              	  			
						        }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
	              	            		dialog.cancel();
						            }
					           });		 
						alertDialogBuilder.create().show();
						 
                }
   		}
          catch (Exception e)
          {
                e.printStackTrace();
          }
		return true;
        
}
    
//************************************* Conversions *************************************
    
    public String GetStringFromDecimalWithoutMath(double amount){
   		// Formats with two decimals, for example 12.5 gives "12.50"; if formatting throws, the
   		// "0.00" pattern string is returned.
   		String str = decimalValue;
   		try{
   			str = form.format(amount);
   			}
   			catch(Exception ex){
   		}
   		return str;
   	}
    
    public String GetStringFromDecimal(double amount){
   		// Rounds to a whole number before formatting, for example 12.5 gives "13.00".
   		String str = decimalValue;
   		try{
   			str = form.format(Math.round(amount));
   			}
   			catch(Exception ex){
   		}
   		return str;
   	}
    
    public String GetStringFromDouble(double qtyy){
		 // The cast cuts toward zero, so 2.9 gives "2" and -2.9 gives "-2".
		 String str = "0";
      	try{
        		str = String.valueOf((int) qtyy);
        	}
      	catch(Exception ex)
      	{
          	
      	}
         return str; 
	}
    
    
    /**
     * Returns exactly length characters: longer text is cut, and shorter text is padded with
     * spaces on the right, or on the left when spacetoLeft is true. For example, ("Tea", 5, true)
     * gives "  Tea" and ("Espresso", 5, false) gives "Espre".
     */
    public String StringFormatForPrinting(String name, int length, boolean spacetoLeft) {

        String result = name;
        if (name.length() > length) {

            result = name.substring(0, length);

        } else {

            int len = name.length();

            // Adds one space per missing character.
            for (int i = len; i < length; i++) {

                if (!spacetoLeft)

                    result = result + " ";

                else
                    result = " " + result;

            }

        }
        return result;
    }
    
    /**
     * Joins the first length characters and the rest with four spaces, so the caller can split the
     * two parts on that separator. The name must be longer than length, or substring throws.
     */
    public String SplittingProductForPrintNextLine(String name, int length) {
        String result = name.substring(0, length);

        String res = name.substring(result.length());

        return (result + "    " + res);


    }
    
    // Escapes user text placed inside single-quoted XML attributes
    public String EscapeXmlAttribute(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so that the entities made by the later replacements are
        // not escaped again; for example, "A&B's" becomes "A&amp;B&apos;s".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }
    
    /**
     * Empties the order data in place, so every holder of these same list objects sees them
     * emptied.
     */
    public void RefreshActivity(){
    	_summaryData = new TakeAwayBodyData();
    	_products.clear();
    	finallist.clear();
    }
    
    @Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	/**
	 * Applies the typed discount rate to every row, recomputes taxes and Net, and rebuilds
	 * _summaryData through UpdateFooter. The label shows the rounded sum of Nets, or 0.00 when
	 * there are no products.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start,int before, int count) 
	{
		// Scratch object that holds the rate and the running Net for the label.
		TakeAwayBodyData _summary = new TakeAwayBodyData();
			if(s.length() > 0)
				{
					// Empty text leaves the rate at 0; text that is not a number, such as a single
					// ".", makes parseDouble throw.
					_summary.DiscRate = Double.parseDouble(s.toString());
				}
			if(_products.size() > 0)
				{
					_summaryData = new TakeAwayBodyData();
					
					for(TakeAwayBodyData data : _products)
					{
						// Each row's Disc is Gross times rate over 100; for example, Gross 200 at
						// 10 gives Disc 20 and a taxable base of 180.
						data.DiscRate = _summary.DiscRate;
						data.Disc = data.Gross * data.DiscRate / 100;
						data.AssVal = ch.AssValueCalculation(data.Gross - data.Disc, data.VATRate, data.STRate, data.EdCessRate);
						data.ST = ch.STCalculation(data.AssVal, data.STRate);
						data.EdCess = ch.CESSCalculation(data.AssVal, data.EdCessRate);
						data.VAT = ch.VATCalculation(data.AssVal, data.VATRate);
						data.AssVal = ch.SetAssesbleValueFormat(data.Gross - data.Disc, data.AssVal, data.ST, data.VAT, data.EdCess, data.SHEdCess);
						data.Net = Math.round(data.AssVal + data.ST + data.SHEdCess + data.EdCess + data.VAT + data.ServiceCharge);
						_summary.Net += data.Net; 
						// Recomputed on each pass, so the value after the last row is the one
						// shown.
						_summary.BillValue = Math.round(_summary.Net);
						_summary.RoundOff = _summary.BillValue - _summary.Net;

						UpdateFooter(data);
				    }		          
				}
			totbill.setText("Total:" + form.format(_summary.BillValue));
		}
	
	/**
	 * True only when there is an active network and it reports connected.
	 */
	private boolean IsNetworkAvailable() 
	{
	 	ConnectivityManager connectivityManager =
	 	(ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	 	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	 	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
}
