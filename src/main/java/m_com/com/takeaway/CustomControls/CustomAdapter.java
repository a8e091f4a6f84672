/*
 * Backs a GridView with a ready-made list of CustomButton views, so each position always shows the
 * same view object.
 */
package m_com.com.takeaway.CustomControls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * GridView adapter whose views are the CustomButtons themselves.
 */
public class CustomAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference. If the owner changes it and then calls
     * notifyDataSetChanged, the grid shows the change.
     */
    private final ArrayList<CustomButton> mButtons;

    public CustomAdapter(ArrayList<CustomButton> buttons) {
        mButtons = buttons;
    }

    @Override
    public int getCount() {
        return mButtons.size();
    }

    @Override
    public Object getItem(int position) {
        return mButtons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused. A recycled view could be another position's button and
        // would mix the buttons up.
        return mButtons.get(position);
    }
}
