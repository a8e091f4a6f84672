/*
 * Menu screen whose two image buttons open the detailed and the summary take-away sales report
 * screens. Each click first checks for a connected network, and without one it opens
 * NoInternetConnection with "islogin" set to true instead of the chosen report.
 */
package m_com.com.takeaway;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class TakeAwaySalesScreen extends Activity implements View.OnClickListener{
    ImageButton btnSalesDetail,btnSalessumm;
 boolean access=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takeawaysalesmenu);
        
        btnSalesDetail = (ImageButton) findViewById(R.id.btnsaledetail);
        btnSalessumm =(ImageButton) findViewById(R.id.btnsalesumm);
        // Both buttons share this activity as their listener; onClick tells them apart by view id.
        btnSalesDetail.setOnClickListener(this);
        btnSalessumm.setOnClickListener(this);

     }

    @Override
    public void onClick(View v) 
    {
        // Checked on every click before the id is examined, so both buttons send an offline user
        // to the same screen.
        access=IsNetworkAvailable();
        if (access == true) {
            switch (v.getId()) {
                case R.id.btnsaledetail:
                    Intent Inttsalesdetail = new Intent(TakeAwaySalesScreen.this, TakeAwaySalesDetailed.class);
                    startActivity(Inttsalesdetail);
                    break;
                case R.id.btnsalesumm:
                    Intent Inttsalessummary = new Intent(TakeAwaySalesScreen.this, TakeAwaySalesSummary.class);
                    startActivity(Inttsalessummary);
                    break;
                default:
                    break;
            }
        } else {
            Intent internet=new Intent(TakeAwaySalesScreen.this,NoInternetConnection.class);
            internet.putExtra("islogin",true);
            startActivity(internet);
        }
    }
    /**
     * True only when an active network exists and reports connected; a null NetworkInfo counts as
     * offline.
     */
    private boolean IsNetworkAvailable() {
        ConnectivityManager conMgr=(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni=conMgr.getActiveNetworkInfo();
        return ni!=null && ni.isConnected();
    }
}
