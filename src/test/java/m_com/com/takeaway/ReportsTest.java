/*
 * Tests the report screens. Before each test, two bills are saved through the order screen on
 * dates two weeks apart, and only the second falls inside the queried range. Each report is
 * opened, given a from-date through its picker and a typed to-date, and its ListView rows are read
 * as maps whose values carry a "Label:" prefix. The last test covers empty and unreadable dates.
 */
package m_com.com.takeaway;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends AppTest {

    /** Two bills saved through the order screen, on 1 and 15 December. */
    @Before
    public void saveTwoBills() {
        // The first bill falls before the range that view() asks for, so every report should list
        // only the second bill.
        saveOn("2026-12-01", "Masala Tea", "Beverages");
        saveOn("2026-12-15", "Veg Puff", "Snacks");
    }

    static void saveOn(String date, String product, String group) {
        TakeAwayScreen screen = orderScreen();
        OrderScreenTest.add(screen, group, product, 1);
        // Overwrites the screen's date before saving, so the bill is stored on the given day.
        screen.date = date;
        screen.findViewById(R.id.btnsave).performClick();
        // Saving finishes the order screen. The intent it started is then consumed so it cannot
        // satisfy a later started() call.
        waitFor(screen::isFinishing);
        app().getNextStartedActivity();
    }

    /** Opens a report screen through the reports menu, asks for 10 to 17 December, gives its rows. */
    static ListView view(Class<? extends Activity> report) {
        Activity screen = Robolectric.buildActivity(report).setup().get();
        screen.findViewById(R.id.etxt_fromdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is the twelfth month. The screen writes the
        // chosen date as day-month-year with dashes.
        picker.updateDate(2026, 11, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((EditText) screen.findViewById(R.id.etxt_fromdate)).getText().toString().equals("10-12-2026"));
        ((EditText) screen.findViewById(R.id.etxt_todate)).setText("17-12-2026");
        screen.findViewById(R.id.btnview).performClick();
        ListView list = screen.findViewById(R.id.listview1);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> row(ListView list, int i) {
        // Each adapter item is a map from column key to display text, hence the unchecked cast.
        return (Map<String, String>) list.getAdapter().getItem(i);
    }

    @Test
    public void salesDetailedListsTheProductLinesInTheRange() {
        // First goes through the menus to check each button starts the right activity. The report
        // itself is then built fresh by view().
        Robolectric.buildActivity(ReportsScreen.class).setup().get().findViewById(R.id.btnsales).performClick();
        Robolectric.buildActivity(TakeAwaySalesScreen.class, started(TakeAwaySalesScreen.class)).setup().get()
                .findViewById(R.id.btnsaledetail).performClick();
        ListView list = view(TakeAwaySalesDetailed.class);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Product:Veg Puff", row(list, 0).get("Product"));
        // The second bill saved in this test gets voucher number 2, and bills are cleared before
        // each test.
        assertEquals("VoucherNo:TA 2", row(list, 0).get("VoucherNo"));
        assertEquals("Gross:20.0", row(list, 0).get("Gross"));
    }

    @Test
    public void salesSummaryListsTheBillsInTheRange() {
        ListView list = view(TakeAwaySalesSummary.class);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Date:2026-12-15", row(list, 0).get("Date"));
        // Quantities are shown as decimals.
        assertEquals("Qty:1.0", row(list, 0).get("Qty"));
    }

    @Test
    public void collectionSummaryListsCashAndCardInTheRange() {
        Robolectric.buildActivity(ReportsScreen.class).setup().get().findViewById(R.id.btncollection).performClick();
        started(TakeAwayCollectionSummary.class);
        ListView list = view(TakeAwayCollectionSummary.class);
        assertEquals(1, list.getAdapter().getCount());
        // Only the in-range bill's cash appears.
        assertEquals("Cash:21.0", row(list, 0).get("Cash"));
    }

    @Test
    public void anEmptyOrUnreadableDateIsRefused() {
        Activity screen = Robolectric.buildActivity(TakeAwaySalesSummary.class).setup().get();
        ((EditText) screen.findViewById(R.id.etxt_todate)).setText("");
        screen.findViewById(R.id.btnview).performClick();
        toast("Please Select Valid Date");
        for (Class<? extends Activity> report : Arrays.asList(TakeAwaySalesDetailed.class, TakeAwaySalesSummary.class, TakeAwayCollectionSummary.class)) {
            // Reset so that toast() waits for this report's own message rather than the previous
            // one.
            ShadowToast.reset();
            Activity next = Robolectric.buildActivity(report).setup().get();
            ((EditText) next.findViewById(R.id.etxt_todate)).setText("17/12/2026");
            next.findViewById(R.id.btnview).performClick();
            toast("No data found");
        }
    }
}
