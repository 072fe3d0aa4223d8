/*
 * Entry screen of the app. On the first launch it opens GestureActivity to record a new gesture,
 * and it shows SettingFragment only once that screen returns FINISH_OK; any other result ends the
 * activity. On later launches it shows the settings at once.
 */
package garrerel.signaturelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The app's start. On the first start it asks for a new gesture, then shows the settings.
 */
public class BackActivity extends Activity {
    private static final int REQ_FIRST_GESTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the settings by itself, so returning here
        // avoids opening a second gesture screen or adding a second fragment.
        if (savedInstanceState != null) {
            return;
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keyIsFirstTime", true)) {
            Intent intent = new Intent(this, GestureActivity.class);
            intent.putExtra(GestureActivity.IS_NEW_GESTURE, true);
            startActivityForResult(intent, REQ_FIRST_GESTURE);
        } else {
            showSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_FIRST_GESTURE) {
            if (resultCode == GestureActivity.FINISH_OK) {
                showSettings();
            } else {
                finish();
            }
        }
    }

    private void showSettings() {
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingFragment()).commit();
    }
}
