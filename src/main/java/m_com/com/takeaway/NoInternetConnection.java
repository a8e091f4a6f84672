/*
 * A blocking screen with a single Retry button. Each tap asks ConnectivityManager for the active
 * network and either finishes this activity, revealing whatever is under it on the back stack, or
 * shows a toast and stays.
 */
package m_com.com.takeaway;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Shown when there is no network; Retry goes back to the screen that opened it once the network
 * is there.
 */
public class NoInternetConnection extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nointernetconnection);
        Button retry = (Button) findViewById(R.id.btnretry);
        retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = conMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        if (ni != null && ni.isConnected()) {
            finish();
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }
}
