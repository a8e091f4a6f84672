/*
 * A launcher that obtains storage permission before handing control to IpPortGSProcess.
 * ModeBasedSelection runs at once if write permission is already held, or later in the permission
 * callback when the user grants it. A denial goes to ShowDialogOnDeny instead.
 */
package m_com.com.takeaway;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import myapplication.com.m_fusilsolutions.com.ipportlib.IpPortGSProcess;

/**
 * The launcher: finds the server address (mode 3, stored in SQLite) and opens the login screen.
 */
public class TakeAwaySplashScreen extends Activity {
    /**
     * Assigned in onCreate before any permission request, so the result callback always finds it
     * set.
     */
    IpPortGSProcess process;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        process = new IpPortGSProcess(this, 3, TakeAwayLoginScreen.class);
        // Only the write permission is checked here, although both read and write are requested
        // below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            process.ModeBasedSelection();
        } else {
            // The result callback does not look at request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which with the array order above is
        // READ_EXTERNAL_STORAGE. An empty array, as delivered when the request is interrupted, is
        // treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            process.ModeBasedSelection();
        } else {
            process.ShowDialogOnDeny();
        }
    }
}
