/*
 * Tests TakeAwayLoginScreen against the back office. They cover what opening the screen loads into
 * static settings, and the success path that stores session data and opens the order screen. They
 * also cover three refusals: a wrong password, an unlicensed device id, and no network, which
 * opens the retry screen.
 */
package m_com.com.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import m_com.com.takeaway.Constants.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    @Test
    public void openingLoadsOptionsAndPrinterSettingsAndAsksForPhoneState() {
        // Denied after the base class granted it, so opening the screen has to request it.
        app().denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The statics are seeded with the opposite of the expected values, so the asserts prove
        // the screen wrote them rather than finding leftovers.
        Constant.InclusiveInHotel = 1;
        TakeAwayLoginScreen.EnableBOMOption = 0;
        Constant.takeAwayprinterip = "";
        TakeAwayLoginScreen login = Robolectric.buildActivity(TakeAwayLoginScreen.class).setup().get();
        assertEquals(1, TakeAwayLoginScreen.EnableBOMOption);
        assertEquals(0, Constant.InclusiveInHotel);
        // The printer setting arrives later than the other two, so the test waits for it instead
        // of asserting at once.
        waitFor(() -> Constant.takeAwayprinterip.equals("counter"));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void goodCredentialsWriteTheSessionAndOpenTheOrderScreen() {
        loginWith("admin", "admin123");
        started(TakeAwayScreen.class);
        // The "fusil" preferences file holds session data. The branch name comes from the back
        // office's login answer.
        assertEquals("Main Branch", RuntimeEnvironment.getApplication()
                .getSharedPreferences("fusil", Context.MODE_PRIVATE).getString("BranchName", ""));
    }

    @Test
    public void wrongPasswordIsRefused() {
        TakeAwayLoginScreen login = loginWith("admin", "wrong");
        toast("Please enter valid Credentials");
        assertEquals("", ((EditText) login.findViewById(R.id.editpwd)).getText().toString());
        // Null means no activity was started at all, not even the no-internet screen.
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void anUnregisteredDeviceIsRefusedByTheLicenceCheck() {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The credentials are valid but this device id is not accepted, so the refusal comes from
        // the licence step.
        shadowOf(tm).setDeviceId("356938035643809");
        loginWith("admin", "admin123");
        toast("InValid Lincense Or License DeActivated");
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void noNetworkOpensTheNoInternetScreenWhichReturnsOnceConnected() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        loginWith("admin", "admin123");
        Intent intent = started(NoInternetConnection.class);
        // The default passed here is true, so reading false proves the login screen put
        // islogin=false on the intent itself.
        assertEquals(false, intent.getBooleanExtra("islogin", true));
        NoInternetConnection screen = Robolectric.buildActivity(NoInternetConnection.class, intent).setup().get();
        screen.findViewById(R.id.btnretry).performClick();
        // The first retry, still offline, must leave the screen open. Only after a connected Wi-Fi
        // network is installed does the second retry finish it.
        assertEquals(false, screen.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        screen.findViewById(R.id.btnretry).performClick();
        assertEquals(true, screen.isFinishing());
    }
}
