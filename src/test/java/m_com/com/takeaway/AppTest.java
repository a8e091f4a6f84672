/*
 * Base class for the app tests. A @Before hook starts one BackOffice per JVM, clears its bills,
 * aims IpConstants at it over loopback and grants phone-state permission. Static helpers pump the
 * main looper until a condition holds, consume started activities, wait for toasts, and chain a
 * login into the order screen so each test starts from a known state.
 */
package m_com.com.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backoffice.BackOffice;
import myapplication.com.m_fusilsolutions.com.ipportlib.IpConstants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in back office once and points the app at it, as the stored address would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the server outlives each test method and class in the same JVM. Nothing here
     * stops it.
     */
    static BackOffice office;

    @Before
    public void pointAtBackOffice() throws Exception {
        if (office == null) {
            // Port 0 asks for any free port, and port() below then reports the one actually bound.
            office = BackOffice.start(0, "stubs/backoffice.xml");
        }
        // Cleared before every test so bills saved in one test never appear in another's reports.
        office.bills.clear();
        // Set on every run because these fields are static and other code, such as IpXmlConverter,
        // can overwrite them.
        IpConstants.IpAddress = "127.0.0.1";
        IpConstants.PortNo = String.valueOf(office.port());
        // Granted each time; a test that needs it denied, as in LoginTest, revokes it inside the
        // test body.
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    static org.robolectric.shadows.ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, with the clock, until the condition holds. */
    static void waitFor(BooleanSupplier done) {
        // 20-second wall-clock limit. Each pass advances the main looper's clock by 50 ms, running
        // due and delayed tasks, then sleeps 10 ms of real time so background work such as
        // AsyncTask threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop, so a timeout fails with this message instead of
        // returning quietly.
        assertTrue("condition not met in time", done.getAsBoolean());
    }

    static Intent started(Class<?> screen) {
        // peek leaves the intent queued and getNextStartedActivity then removes it, so each call
        // consumes exactly one start.
        waitFor(() -> app().peekNextStartedActivity() != null);
        Intent next = app().getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void toast(String text) {
        // Only the latest toast is compared, so a matching toast that has since been replaced by
        // another does not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static TakeAwayLoginScreen loginWith(String user, String password) {
        // setup runs create, start and resume, so the screen's startup work is already posted
        // before the fields are filled in.
        TakeAwayLoginScreen login = Robolectric.buildActivity(TakeAwayLoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.editusr)).setText(user);
        ((EditText) login.findViewById(R.id.editpwd)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        return login;
    }

    /** A real login, then the order screen it opens, with its groups shown. */
    static TakeAwayScreen orderScreen() {
        // The order screen is built from the exact intent the login produced, so its extras arrive
        // as the app sent them. The wait then holds until the group grid has at least one button.
        loginWith("admin", "admin123");
        TakeAwayScreen screen = Robolectric.buildActivity(TakeAwayScreen.class, started(TakeAwayScreen.class)).setup().get();
        waitFor(() -> screen.grid != null && screen.grid.getAdapter().getCount() > 0);
        return screen;
    }
}
