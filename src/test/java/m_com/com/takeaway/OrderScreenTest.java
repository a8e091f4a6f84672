/*
 * Drives TakeAwayScreen end to end against the back office. Groups, products and search add order
 * lines, and dialogs edit lines, customer details and the collection. The assertions read the
 * activity's fields (_products, _summaryData, _headerdata) and its views. The helpers find grid
 * buttons by label through the adapter and wait for each line to settle before the next step.
 */
package m_com.com.takeaway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import m_com.com.takeaway.CustomControls.CustomButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OrderScreenTest extends AppTest {

    /**
     * Searches the adapter's items, not the grid's child views, so buttons scrolled out of view
     * are still found. A missing label throws AssertionError.
     */
    static CustomButton button(TakeAwayScreen screen, String name) {
        for (int i = 0; i < screen.grid.getAdapter().getCount(); i++) {
            CustomButton b = (CustomButton) screen.grid.getAdapter().getItem(i);
            if (b.getText().toString().equals(name)) {
                return b;
            }
        }
        throw new AssertionError("no button " + name);
    }

    /** Shows the groups, opens one, then taps a product in it; waits for the line. */
    static void add(TakeAwayScreen screen, String group, String product, int lines) {
        // btnproducts refills the grid with groups, and a group tap then swaps in that group's
        // products.
        screen.findViewById(R.id.btnproducts).performClick();
        waitFor(() -> hasButton(screen, group));
        button(screen, group).performClick();
        // The count check guards against the moment the grid is empty while it is being refilled.
        waitFor(() -> screen.grid.getAdapter().getCount() > 0 && hasButton(screen, product));
        button(screen, product).performClick();
        // Done only once the list shows the expected line count and the progress dialog pd is
        // hidden, so the add round trip has fully finished.
        waitFor(() -> screen.list.getAdapter() != null && screen.list.getAdapter().getCount() == lines && !screen.pd.isShowing());
    }

    /**
     * Turns the AssertionError from button into false so waitFor can poll while the grid is still
     * loading.
     */
    static boolean hasButton(TakeAwayScreen screen, String name) {
        try {
            button(screen, name);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    @Test
    public void openingFillsHeaderGroupsAndVoucherNumber() {
        TakeAwayScreen screen = orderScreen();
        // The price list, cash account and party ids come from the back office's setup answer when
        // the screen opens.
        assertEquals("1", screen._headerdata.PriceListId);
        assertEquals("201", screen._headerdata.CashAccountId);
        assertEquals("206", screen._headerdata.Party);
        assertEquals("Beverages", ((CustomButton) screen.grid.getAdapter().getItem(0)).getText().toString());
        // The voucher number label fills in later than the header, hence the wait.
        waitFor(() -> screen.maxvn.getText().toString().equals("TA:0"));
    }

    @Test
    public void productsAreAddedWithRatesTaxesAndTotal() {
        TakeAwayScreen screen = orderScreen();
        add(screen, "Snacks", "Chicken Roll", 1);
        add(screen, "Beverages", "Masala Tea", 2);
        // Tapping the same product again raises the quantity of its existing line to 2 instead of
        // adding a third line.
        button(screen, "Masala Tea").performClick();
        waitFor(() -> screen._products.size() == 2 && screen._products.get(1).Qty == 2 && !screen.pd.isShowing());
        // A Chicken Roll gross of 120 carries VAT of 7.2, which is 6%.
        assertEquals(120.0, screen._products.get(0).Gross, 0);
        assertEquals(7.2, screen._products.get(0).VAT, 0);
        // The Chicken Roll line totals 136 with its taxes and two Masala Teas total 32, so the
        // bill is 168. The label shows one decimal place.
        assertEquals(136 + 32, screen._summaryData.BillValue, 0);
        assertEquals("Total:168.0", screen.totbill.getText().toString());
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, such as the dismissal and list refresh, before the
        // asserts read state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchAddsTheChosenProductOrSaysThereAreNone() {
        TakeAwayScreen screen = orderScreen();
        add(screen, "Beverages", "Masala Tea", 1);
        screen.findViewById(R.id.search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // No product matches "zzz", so the dialog stays open with a toast and can be searched
        // again.
        type(search, R.id.searchitem, "zzz");
        search.findViewById(R.id.btnsearch).performClick();
        toast("There are no products");
        // Matches Filter Coffee although the case differs and the text is not at the start of the
        // name.
        type(search, R.id.searchitem, "COFF");
        search.findViewById(R.id.btnsearch).performClick();
        ListView found = (ListView) search.findViewById(R.id.searchlistview);
        assertEquals(1, found.getAdapter().getCount());
        // Choosing a result adds it as a new line after the existing Masala Tea.
        found.performItemClick(null, 0, 0);
        waitFor(() -> screen._products.size() == 2 && !screen.pd.isShowing());
        assertEquals("Filter Coffee", screen._products.get(1).ProductName);
        assertEquals(2, screen.list.getAdapter().getCount());
    }

    @Test
    public void aTappedLineTakesQuantityAndNarrationAndALongPressEditsOrDeletes() {
        TakeAwayScreen screen = orderScreen();
        add(screen, "Beverages", "Masala Tea", 1);
        add(screen, "Beverages", "Filter Coffee", 2);
        // A tap on the first row opens the line dialog, prefilled with that product's name.
        screen.list.performItemClick(null, 0, 0);
        AlertDialog line = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Masala Tea", ((TextView) line.findViewById(R.id.productname)).getText().toString());
        type(line, R.id.productqty, "3");
        type(line, R.id.narration, "no sugar");
        ok(line);
        // A quantity of 3 at 15 each gives a gross of 45. The narration is stored on finallist,
        // not on _products.
        assertEquals(45.0, screen._products.get(0).Gross, 0);
        assertEquals("no sugar", screen.finallist.get(0).Narration);
        // After the edit, three teas total 47 and one coffee totals 26.
        assertEquals(47 + 26, screen._summaryData.BillValue, 0);

        // Lets the list lay out its refreshed rows so getChildAt returns views.
        shadowOf(Looper.getMainLooper()).idle();
        screen.list.getChildAt(1).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // In the long-press menu, item 0 edits the quantity and item 1 deletes the line.
        shadowOf(menu).clickOnItem(0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        type(edit, R.id.editTextDialogUserInput, "2");
        ok(edit);
        assertEquals(2, screen._products.get(1).Qty);
        // After the coffee quantity is set to 2, the bill label reads 95.
        assertEquals("Total:95.0", screen.totbill.getText().toString());

        screen.list.getChildAt(0).performLongClick();
        // Deleting row 0 removes Masala Tea, and Filter Coffee moves up to index 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, screen._products.size());
        assertEquals("Filter Coffee", screen._products.get(0).ProductName);
        assertEquals(53, screen._summaryData.BillValue, 0);
    }

    @Test
    public void comingBackToTheScreenKeepsTheOrderUnprinted() {
        loginWith("admin", "admin123");
        ActivityController<TakeAwayScreen> controller = Robolectric.buildActivity(TakeAwayScreen.class, started(TakeAwayScreen.class)).setup();
        TakeAwayScreen screen = controller.get();
        add(screen, "Beverages", "Masala Tea", 1);
        // Cleared so that the wait below can only pass if the number is loaded again when the
        // screen comes back.
        screen.maxvn.setText("");
        // A full pause, stop, restart and resume cycle must keep the unsaved line and must not
        // finish the activity.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> screen.maxvn.getText().toString().equals("TA:0"));
        assertEquals(1, screen._products.size());
        assertEquals(false, screen.isFinishing());
    }

    @Test
    public void aDiscountRateRecomputesEveryLine() {
        TakeAwayScreen screen = orderScreen();
        add(screen, "Snacks", "Chicken Roll", 1);
        add(screen, "Beverages", "Masala Tea", 2);
        ((EditText) screen.findViewById(R.id.disc)).setText("10");
        // 10% of Chicken Roll's gross of 120 gives a discount of 12.
        assertEquals(12.0, screen._products.get(0).Disc, 0);
        assertEquals(122.0, screen._products.get(0).Net, 0);
        assertEquals(136.0, screen._summaryData.BillValue, 0);
        // The discount path formats the total with two decimals, unlike the plain add path.
        assertEquals("Total:136.00", screen.totbill.getText().toString());
    }

    @Test
    public void customerInfoGoesIntoTheHeader() {
        TakeAwayScreen screen = orderScreen();
        screen.findViewById(R.id.account).performClick();
        Dialog customer = ShadowDialog.getLatestDialog();
        type(customer, R.id.etcustomername, "Anu & Co's");
        type(customer, R.id.etcustomermobile, "9847012345");
        customer.findViewById(R.id.btncustomer).performClick();
        assertEquals("Anu & Co's", screen._headerdata.CustomerName);
        assertEquals("9847012345", screen._headerdata.MobileNo);
    }

    @Test
    public void theCollectionWindowTakesCashAndCardByItsRules() {
        TakeAwayScreen screen = orderScreen();
        add(screen, "Snacks", "Chicken Roll", 1);
        screen.findViewById(R.id.btnColl).performClick();
        AlertDialog coll = ShadowAlertDialog.getLatestAlertDialog();
        // The bill value field shows the bill of 136 with two decimals.
        assertEquals("136.00", ((EditText) coll.findViewById(R.id.etbillvalue)).getText().toString());
        type(coll, R.id.etcash, "100");
        // Cash of 100 is below 136, so it is refused with a toast and Cash stays at its default of
        // the full bill.
        ok(coll);
        toast("Paid amount should be Equals to the Bill Value.");
        assertEquals(136.0, screen._summaryData.Cash, 0);

        screen.findViewById(R.id.btnColl).performClick();
        coll = ShadowAlertDialog.getLatestAlertDialog();
        // Entering 200 on card zeroes the cash field and shows a refund of 200 - 136 = 64.
        type(coll, R.id.etcard, "200");
        assertEquals("0.00", ((EditText) coll.findViewById(R.id.etcash)).getText().toString());
        assertEquals("64.00", ((EditText) coll.findViewById(R.id.etrefund)).getText().toString());
        ok(coll);
        // Card must equal the bill exactly, so 200 is refused and Card stays 0.
        toast("Card amount should be Equals to the Bill Value.");
        assertEquals(0.0, screen._summaryData.Card, 0);

        screen.findViewById(R.id.btnColl).performClick();
        coll = ShadowAlertDialog.getLatestAlertDialog();
        // Cash of 150 is accepted, with a refund of 150 - 136 = 14.
        type(coll, R.id.etcash, "150");
        assertEquals("14.00", ((EditText) coll.findViewById(R.id.etrefund)).getText().toString());
        ok(coll);
        assertEquals(150.0, screen._summaryData.Cash, 0);
        assertEquals(14.0, screen._summaryData.Refund, 0);

        screen.findViewById(R.id.btnColl).performClick();
        coll = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) coll.findViewById(R.id.checkByCard)).setChecked(true);
        ok(coll);
        assertEquals(0.0, screen._summaryData.Cash, 0);
        assertEquals(136.0, screen._summaryData.Card, 0);
    }
}
