/*
 * Drives saving from TakeAwayScreen against the back office kept by AppTest as office, and checks
 * both the stored bill XML and the printed tickets. Tickets are read from System.out: @Before
 * redirects it into a buffer and @After restores it. order() builds a two-item order whose items
 * print on different printers, and count() and only() pick pieces out of the ticket text and the
 * bill XML.
 */
package m_com.com.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import m_com.com.takeaway.Constants.Constant;
import myapplication.com.m_fusilsolutions.com.ipportlib.IpConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

public class SaveTest extends AppTest {
    /**
     * Collects everything written to System.out during one test, including the printer headers,
     * item lines and "--- cut" markers the assertions search for.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream stdout;

    @Before
    public void captureTickets() {
        stdout = System.out;
        // Autoflush makes the text reach the buffer as soon as it is printed, which the waitFor
        // checks on ticket text depend on.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
        // Puts back the printer setting that the reprint test changes, so later tests print to the
        // usual printers.
        Constant.printerip = "192.168.1.201";
    }

    String tickets() {
        return printed.toString();
    }

    /**
     * Pattern.quote makes the part match literally, and the limit of -1 keeps trailing empty
     * strings, so a match at the very end still counts: "ab|ab" split on "ab" gives 3 pieces,
     * which means 2 matches.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** An order of tea (bar printer, with a bill of materials) and a puff (kitchen printer). */
    static TakeAwayScreen order() {
        TakeAwayScreen screen = orderScreen();
        OrderScreenTest.add(screen, "Beverages", "Masala Tea", 1);
        OrderScreenTest.add(screen, "Snacks", "Veg Puff", 2);
        return screen;
    }

    /**
     * Returns the first descendant with that tag, or null when there is none, because item(0) of
     * an empty list is null.
     */
    static Element only(Element bill, String name) {
        return (Element) bill.getElementsByTagName(name).item(0);
    }

    @Test
    public void saveStoresTheBillAndPrintsATicketForEachPrinter() {
        TakeAwayScreen screen = order();
        // Two prints per printer, so each printer header appears twice and the voucher line
        // appears four times.
        Constant.takeawayprints = 2;
        screen._headerdata.CustomerName = "Anu & Co's \"Cafe\" <1>";
        screen.findViewById(R.id.btnsave).performClick();
        toast("Transaction Saved Successfully");
        waitFor(screen::isFinishing);
        Element bill = office.bills.get(0);
        assertEquals("100110000001", only(bill, "VoucherData").getAttribute("TransId"));
        // The back office sets VN to one more than the highest VN already saved under the same VS,
        // so the first bill gets 1.
        assertEquals("1", only(bill, "VoucherData").getAttribute("VN"));
        assertEquals(2, bill.getElementsByTagName("ProductsData").getLength());
        assertEquals(2, bill.getElementsByTagName("StockLedgerdata").getLength());
        assertEquals("0.1", only(bill, "StockLedgerdata").getAttribute("OutputQty"));
        // The bill value of 37 is the same total that the print-menu test later finds as Cash.
        assertEquals("37.0", only(bill, "CollectionData").getAttribute("BillValue"));
        assertEquals("Anu & Co's \"Cafe\" <1>", only(bill, "CollectionData").getAttribute("Customer"));
        String tickets = tickets();
        assertEquals(2, count(tickets, "=== Epson printer bar ==="));
        assertEquals(2, count(tickets, "=== Epson printer kitchen ==="));
        assertEquals(4, count(tickets, "TA:TA 1\n"));
        // Only the bar printer's first ticket, up to its first cut marker, is checked: it holds
        // the tea and not the puff, so each printer gets only its own items.
        String bar = tickets.substring(tickets.indexOf("printer bar"));
        assertTrue(bar.substring(0, bar.indexOf("--- cut")).contains("Masala Tea"));
        assertTrue(!bar.substring(0, bar.indexOf("--- cut")).contains("Veg Puff"));
        // After a save the screen opens a fresh TakeAwayScreen for the next order.
        assertEquals(TakeAwayScreen.class.getName(), app().getNextStartedActivity().getComponent().getClassName());

        screen = orderScreen();
        TakeAwayScreen next = screen;
        // The next order is added only once the screen shows the back office's maximum VN of 1.
        // The second bill then gets the next TransId and VN 2.
        waitFor(() -> next.maxvn.getText().toString().equals("TA:1"));
        OrderScreenTest.add(screen, "Beverages", "Masala Tea", 1);
        screen.findViewById(R.id.btnsave).performClick();
        waitFor(() -> office.bills.size() == 2);
        assertEquals("100110000002", only(office.bills.get(1), "VoucherData").getAttribute("TransId"));
        assertEquals("2", only(office.bills.get(1), "VoucherData").getAttribute("VN"));
    }

    @Test
    public void anEmptyOrderOrARefusedSaveIsSaid() {
        TakeAwayScreen screen = orderScreen();
        screen.findViewById(R.id.btnsave).performClick();
        toast("Please enter some products");
        // The back office rejects a Trans element with no VoucherData, HeaderData, CollectionData
        // or SummaryData, so the save reports failure and nothing is stored.
        screen.savexele = "<Trans />";
        screen.new SaveMechanism().execute();
        toast("Transaction not saved");
        assertEquals(0, office.bills.size());

        OrderScreenTest.add(screen, "Beverages", "Masala Tea", 1);
        ShadowToast.reset();
        // Port 1 sends the save where it fails. The product list is kept, so the order is not
        // lost.
        IpConstants.PortNo = "1";
        screen.findViewById(R.id.btnsave).performClick();
        toast("Transaction not saved");
        assertEquals(1, screen._products.size());
    }

    @Test
    public void theMenuPrintsRefreshesOpensReportsAndAsksBeforeLogout() {
        TakeAwayScreen screen = order();
        shadowOf(screen).clickMenuItem(R.id.print_menu_item);
        toast("Transaction Saved Successfully");
        waitFor(screen::isFinishing);
        assertEquals(1, office.bills.size());
        assertEquals("37.0", only(office.bills.get(0), "CollectionData").getAttribute("Cash"));
        // Takes the activity started by the save off the queue, so the next started() check sees
        // only what the refresh menu starts.
        app().getNextStartedActivity();

        screen = orderScreen();
        shadowOf(screen).clickMenuItem(R.id.refresh_menu_item);
        started(TakeAwayScreen.class);
        shadowOf(screen).clickMenuItem(R.id.report_menu_item);
        started(ReportsScreen.class);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Want to Logout?", shadowOf(logout).getTitle().toString());
        // Choosing No on the logout question starts nothing.
        logout.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, app().getNextStartedActivity());
        // The back button asks the same question, and choosing Yes returns to the login screen.
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(TakeAwayLoginScreen.class);

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, refresh opens the no-connection screen instead, and marks it as
        // coming from login.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(screen).clickMenuItem(R.id.refresh_menu_item);
        assertEquals(true, started(NoInternetConnection.class).getBooleanExtra("islogin", false));
    }

    @Test
    public void reprintPrintsTheBillAgainFromTheBackOffice() {
        Constant.printerip = "bar";
        TakeAwayScreen screen = order();
        screen.findViewById(R.id.btnsave).performClick();
        waitFor(screen::isFinishing);
        // Clears the tickets from the save, so the counts below see only the reprint.
        printed.reset();
        // The reprint screen is built from the intent that the save started.
        screen = Robolectric.buildActivity(TakeAwayScreen.class, app().getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.reprint).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The reprint dialog comes with the voucher series already filled in, and only the number
        // has to be typed.
        assertEquals("TA", ((EditText) dialog.findViewById(R.id.vs)).getText().toString());
        ((EditText) dialog.findViewById(R.id.vn)).setText("1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reprint ticket is printed asynchronously, so the test waits for its cut marker
        // before counting.
        waitFor(() -> tickets().contains("--- cut"));
        assertEquals(1, count(tickets(), "=== Epson printer bar ==="));
        assertTrue(tickets().contains("TA:TA 1\n"));
        assertTrue(tickets().contains("Masala Tea"));
    }
}
