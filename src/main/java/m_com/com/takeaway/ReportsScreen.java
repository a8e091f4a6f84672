/*
 * A menu activity whose two buttons share one click handler. The view id picks which report
 * activity to start, and this screen stays on the back stack underneath it.
 */
package m_com.com.takeaway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Opened from the order screen's Reports menu: leads to the sales reports and the collection
 * summary.
 */
public class ReportsScreen extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportsscreen);
        ((Button) findViewById(R.id.btnsales)).setOnClickListener(this);
        ((Button) findViewById(R.id.btncollection)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click other than btnsales starts the collection summary, so any further button
        // registered with this listener would land in that branch as well.
        if (v.getId() == R.id.btnsales) {
            startActivity(new Intent(this, TakeAwaySalesScreen.class));
        } else {
            startActivity(new Intent(this, TakeAwayCollectionSummary.class));
        }
    }
}
