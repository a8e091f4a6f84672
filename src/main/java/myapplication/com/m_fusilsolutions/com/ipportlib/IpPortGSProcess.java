/*
 * Resolves the server IP address and port into the static IpConstants fields, then after a 500 ms
 * delay opens the given activity and finishes the current one. The mode passed to the constructor
 * picks the source: 1 always asks the web service, 2 reads a private file, and any other value
 * reads SQLite. A missing file or an empty table falls back to the web service, after which a
 * background thread saves the answer to the file or the table. For modes 2 and 3, ProcessConfig
 * reuses the same path to refresh the saved address without launching the activity, and shows a
 * toast on success.
 */
package myapplication.com.m_fusilsolutions.com.ipportlib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

public class IpPortGSProcess  {

    Context ctx;
    /**
     * Source mode, also sent to the launched activity as the "Mode" extra.
     */
    int mVal;

    /**
     * Built anew by each GetIpFromDB call, and started at most once, from RunLogo, only when the
     * fetch returned a body.
     */
    Thread th;
    /**
     * When true, RunLogo skips launching the activity and shows the success toast instead. It is
     * cleared after the toast.
     */
    boolean isConfig=false;
    GetAddressFromWeb Gafw;
    /**
     * Activity class started by RunLogo. With the two-argument constructor it stays null.
     */
    Class<?> mainActivity;
    public IpPortGSProcess(Context mCtx, int fileLite) {
        ctx=mCtx;
        mVal = fileLite;
    }
    public IpPortGSProcess(Context mCtx, int fileLite,Class<?> mainactivity) {
        ctx=mCtx;
        mVal = fileLite;
        mainActivity=mainactivity;
    }

/**
 * Any value other than 1 or 2 uses SQLite.
 */
public void ModeBasedSelection(){
    if(mVal==1){
        GetIpFromDB();
    }
    else if(mVal==2){
        GetIPFromFile();
    }
    else{
        GetIpFromSqLite();
    }
}

    private void GetIpFromDB(){

        String address = null;
        try {
            Gafw=new GetAddressFromWeb();
            // get() blocks the calling thread until doInBackground returns. IpConstants are set
            // only later, in onPostExecute on the UI thread, and any exception leaves address
            // null.
            address = Gafw.execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The thread is only built here. RunLogo starts it after its delay, so it saves whatever
        // IpConstants hold by then. Mode 2 writes the file and every other mode inserts a SQLite
        // row, though in mode 1 the thread is never started.
        th = new Thread(new Runnable() {
            @Override
            public void run() {
                if(mVal==2) GenerateIpToFile();
                else GenerateIPToLite(); // databse exists or not , create and put values
            }
        }) ;
        // A non-null address means the service answered with HTTP 200, even with an empty body.
        // Only then are saving and the toast allowed.
        RunLogo(address != null);
    }

    private void GetIPFromFile(){
        // Any I/O error while reading lands in the final catch and skips RunLogo, so nothing is
        // launched.
        try{
            File dir=new File(ctx.getFilesDir(),"ServerDetails.txt");
            if(dir.exists()){

                BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(dir)));
                String str="";
                while((str=br.readLine())!=null){
                    // Each line is split on "=", so "PortNo=8080" gives ["PortNo","8080"] and sets
                    // PortNo to "8080". A line "PortNo=" splits to one element, so val[1] throws
                    // and the old value stays.
                    String[] val=str.split("=");
                    for(String name:val){
                        if(name.equals("IPAddress")) {
                            try {
                                IpConstants.IpAddress = val[1];
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        else if(name.equals("PortNo")) {
                            try {
                                IpConstants.PortNo = val[1];
                            }catch (Exception d){
                                d.printStackTrace();
                            }
                        }
                    }
                }
                br.close();
                // The values came from the file, so the flag is false: nothing is saved again and
                // no toast is shown.
                RunLogo(false);
            }
            else{
                // No file yet, so fetch from the web. In mode 2 its thread then writes the file.
                GetIpFromDB();
            }
        }catch(Exception e){e.printStackTrace();}
    }

    private void GetIpFromSqLite(){
        LiteDbConnection db=new LiteDbConnection(ctx);
        Cursor c=db.onSelectTableValues();
        if(c!=null & c.getCount()>0){
            // Only the first row returned is used. Column 0 is IP and column 1 is PortNo,
            // following the order of the query's column list.
            if(c.moveToFirst()){
                IpConstants.IpAddress=c.getString(0);
                IpConstants.PortNo=c.getString(1);
            }
            RunLogo(false);
        }
        else{
            // Empty table, so fall back to the web service, whose thread then inserts the fetched
            // values.
            GetIpFromDB();
        }
        if(c!=null) c.close();
        db.close();
    }

    private void GenerateIPToLite(){
        LiteDbConnection db=new LiteDbConnection(ctx);
        // Appends a row with the current constants and leaves existing rows in place.
        db.onInsertTableValues(IpConstants.AppId,IpConstants.IpAddress,IpConstants.PortNo);
        db.close();
    }

    private void GenerateIpToFile(){
        String ip=IpConstants.IpAddress;
        String port=IpConstants.PortNo;

        // Writes the same two key=value lines that GetIPFromFile parses back.
        String FileData="IPAddress="+ip+"\nPortNo="+port;

        try{
            File f=new File(ctx.getFilesDir(),"ServerDetails.txt");
            if(!f.exists())
               f.createNewFile();

            // MODE_PRIVATE replaces any earlier contents of the file.
            FileOutputStream fos= ctx.openFileOutput("ServerDetails.txt",Context.MODE_PRIVATE);
            fos.write(FileData.getBytes());
            fos.close();

        }catch (IOException e){
            e.printStackTrace();
        }
    }

    private void RunLogo(final boolean flag){
        // new Handler() binds to the calling thread's Looper, so callers must run on a Looper
        // thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Outside configuration, ctx is cast to Activity and finished, so ctx must be an
                // Activity.
                if(!isConfig){
                    Bundle b=new Bundle();
                    b.putInt("Mode",mVal);
                    ctx.startActivity(new Intent(ctx,mainActivity).putExtras(b));
                    ((Activity)ctx) .finish();}
                // Mode 1 never saves. Other modes save only after a successful fetch, and in that
                // case th was set by GetIpFromDB.
                if((mVal!=1) & flag) th.start();
                if( isConfig & flag){
                    Toast.makeText(ctx,"IP Configuration Successful \nConnected to- "+IpConstants.IpAddress+":"+IpConstants.PortNo,Toast.LENGTH_SHORT).show();
                    isConfig=false;
                }
            }
        },500);
    }

    /**
     * Sets isConfig first, so the delayed RunLogo shows a toast instead of relaunching. Only modes
     * 2 and 3 act here. Mode 3 calls onUpgrade to drop and recreate the table, so the fresh insert
     * becomes its only row. In mode 2 the save overwrites the file.
     */
    public void ProcessConfig(){
       isConfig=true;
       if((mVal==2) | (mVal==3)){
           if(mVal==3){
               LiteDbConnection db=new LiteDbConnection(ctx);
               db.onUpgrade(db.getWritableDatabase(),0,0);
           }
           GetIpFromDB();
       }
    }

/**
 * The dialog cannot be dismissed with back or an outside touch. Cancel finishes the activity. Yes
 * asks again for storage read and write with request code 1, and the result goes to the activity's
 * permission callback.
 */
public void ShowDialogOnDeny(){

    AlertDialog.Builder adb=new AlertDialog.Builder(ctx);
    adb.setTitle("Allow Following Permissions");
    adb.setMessage("Read and Write Storage Permissions");

    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ((Activity) ctx).finish();
        }
    });

    adb.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            ActivityCompat.requestPermissions(((Activity) ctx), new String []{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
    });

    AlertDialog ad=adb.create();
    ad.setCancelable(false);
    ad.setCanceledOnTouchOutside(false);
    ad.show();
}


    /**
     * Static nested task, so it holds no reference to the outer instance. It returns the raw
     * response body, or null.
     */
    static class GetAddressFromWeb extends AsyncTask<Void,String,String>{


        @Override
        protected String doInBackground(Void... voids) {

            String res = null;
            try {
                String url="http://www.appserver.example/ServerServices.svc/api/CommonMstForWeb?";
                String spname="USP_MA_ApplicationPools";
                // The AppId from IpConstants goes into a one-element XML argument. Each of the
                // three parameters is URL-encoded before being added to the query string.
                String  inputxele="<AppData AppId='"+IpConstants.AppId+"' />";
                String transtype="GetIpPortData";

                String parameters = "spName="+ URLEncoder.encode(spname) +
                        "&inputxele="+ URLEncoder.encode(inputxele) +
                        "&transType="+ URLEncoder.encode(transtype);

                String fullUrl = url + parameters;
                URL uri =new URL(fullUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                urlConnection.setRequestMethod("GET");
                int code=urlConnection.getResponseCode();
                // Only a 200 response is read. Other codes and any exception leave res null, while
                // a 200 with no body gives an empty string.
                if(code==200){

                    res="";
                    InputStream instream= urlConnection.getInputStream();
                    InputStreamReader isReader=new InputStreamReader(instream);
                    BufferedReader br=new BufferedReader(isReader);

                    String line="";
                    while ((line=br.readLine())!=null) {
                        System.out.println(line);
                        // Lines are joined with no separator, so line breaks in the body are
                        // dropped.
                        res+=line;
                    }
                    br.close();

                }
                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String doc) {
            // A null body, from a failure or a non-200 code, leaves IpConstants unchanged.
            if(doc!=null){
                IpXmlConverter.SetIpPortNo(IpXmlConverter.ReadStringDataToXMLFormat(doc));
            }
        }

    }
}
