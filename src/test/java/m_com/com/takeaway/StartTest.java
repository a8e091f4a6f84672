/*
 * Checks how the app finds the back office's address. On start the splash screen opens the login
 * screen, which looks the address up over HTTP, fills IpConstants and stores one row through
 * LiteDbConnection, and later starts read that row instead. The look-up is sent to the back office
 * through the JVM's HTTP proxy properties: @Before sets them and resets IpConstants, and @After
 * clears them.
 */
package m_com.com.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;

import java.time.Duration;

import myapplication.com.m_fusilsolutions.com.ipportlib.IpConstants;
import myapplication.com.m_fusilsolutions.com.ipportlib.IpPortGSProcess;
import myapplication.com.m_fusilsolutions.com.ipportlib.LiteDbConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    /** www.appserver.example is pointed at the stand-in by the JVM's proxy setting. */
    @Before
    public void pointAppPoolAtBackOffice() {
        // Plain HTTP requests made by the JDK go through this proxy, which is the back office. It
        // answers the look-up with its own address and port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(office.port()));
        // Resetting these lets the tests see whether a look-up or a stored row filled them in.
        IpConstants.IpAddress = "unset";
        IpConstants.PortNo = "0";
    }

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Storage permissions are granted first so that the splash screen does not stop to ask for
     * them. It must then open the login screen in mode 3.
     */
    static void start() {
        app().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(TakeAwaySplashScreen.class).setup();
        assertEquals(3, started(TakeAwayLoginScreen.class).getIntExtra("Mode", 0));
    }

    static int storedRows() {
        LiteDbConnection db = new LiteDbConnection(RuntimeEnvironment.getApplication());
        Cursor c = db.onSelectTableValues();
        int rows = c.getCount();
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void firstStartLooksTheAddressUpAndStoresItAndTheNextUsesIt() {
        start();
        assertEquals(String.valueOf(office.port()), IpConstants.PortNo);
        // The stored row is written asynchronously, so the test waits for it.
        waitFor(() -> storedRows() == 1);
        // With the proxy gone, a second look-up could not reach the back office. The port can only
        // come back from the stored row, and a single row shows it was not stored twice.
        clearProxy();
        IpConstants.PortNo = "0";
        start();
        assertEquals(String.valueOf(office.port()), IpConstants.PortNo);
        assertEquals(1, storedRows());
    }

    @Test
    public void aFailedLookUpStoresNothingSoTheNextStartLooksAgain() throws Exception {
        // Proxy port 1 makes the look-up fail. The sleep lets that attempt finish before the proxy
        // is set back for the second start.
        System.setProperty("http.proxyPort", "1");
        start();
        Thread.sleep(500);
        pointAppPoolAtBackOffice();
        start();
        assertEquals(String.valueOf(office.port()), IpConstants.PortNo);
    }

    @Test
    public void reconfigurationLooksTheAddressUpAgain() {
        TakeAwayLoginScreen login = Robolectric.buildActivity(TakeAwayLoginScreen.class,
                new android.content.Intent().putExtra("Mode", 3)).setup().get();
        System.setProperty("http.proxyPort", "1");
        login.findViewById(R.id.btnconfig).performClick();
        // A failed reconfiguration shows no toast, even after a second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowToast.getTextOfLatestToast());
        pointAppPoolAtBackOffice();
        login.findViewById(R.id.btnconfig).performClick();
        toast("IP Configuration Successful \nConnected to- 127.0.0.1:" + office.port());
        waitFor(() -> storedRows() == 1);
        // These two direct calls make no assertion: the test passes as long as neither call
        // throws.
        IpPortGSProcess process = new IpPortGSProcess(login, 3);
        process.ProcessConfig();
        process.ProcessConfig();
    }

    @Test
    public void aRefusedStoragePermissionShowsTheDialogWhoseCancelCloses() {
        TakeAwaySplashScreen splash = Robolectric.buildActivity(TakeAwaySplashScreen.class).setup().get();
        // A denied storage permission brings up the dialog, and its cancel button finishes the
        // splash screen.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Allow Following Permissions", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(splash::isFinishing);
    }
}
