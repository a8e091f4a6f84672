/*
 * Creates a button whose size, text size and background are set once, in its constructor, from the
 * device's screen size class, and which carries a TakeAwayData object for callers to read or fill.
 */
package m_com.com.takeaway.CustomControls;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Button;

import m_com.com.takeaway.Model.TakeAwayData;
import m_com.com.takeaway.R;

public class CustomButton extends Button {
    /**
     * Created with each button, so it is non-null until a caller replaces it.
     */
    public TakeAwayData data = new TakeAwayData();
    public CustomButton( Context context) {
        super(context);
        // The mask keeps only the size bits of screenLayout, so the value can be compared with the
        // SIZE_ constants.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        // Sizes are in pixels. Small and normal share one setting, and an undefined size matches
        // no case, which keeps the Button defaults.
        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                this.setWidth(150);
                this.setHeight(130);
                this.setTextSize(12);
                this.setBackgroundResource(R.drawable.custombutton);
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                this.setWidth(150);
                this.setHeight(130);
                this.setTextSize(12);
                this.setBackgroundResource(R.drawable.custombutton);
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                this.setWidth(150);
                this.setHeight(100);
                this.setTextSize(16);
                this.setBackgroundResource(R.drawable.custombutton);
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                this.setWidth(180);
                this.setHeight(140);
                this.setTextSize(22);
                this.setBackgroundResource(R.drawable.custombutton);
                break;

        }
    }
}
