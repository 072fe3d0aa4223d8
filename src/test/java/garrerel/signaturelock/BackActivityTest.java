/*
 * Tests of the start screen: the first-launch gesture step with both of its results, a later
 * launch going straight to the settings, and what each settings entry starts. Robolectric's
 * application shadow records started activities and services in queues, which the helpers read.
 */
package garrerel.signaturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Returns null until the settings fragment has been committed into the content view.
     */
    private SettingFragment settings(Activity activity) {
        return (SettingFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private BackActivity laterStart() {
        // commit writes synchronously, so the flag is in place before the activity reads it in
        // onCreate.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keyIsFirstTime", false).commit();
        return Robolectric.setupActivity(BackActivity.class);
    }

    private Intent click(SettingFragment settings, String key) {
        // Clearing the queue first makes the returned intent the one this click started, or null
        // if the click started none.
        shadowApp.clearNextStartedActivities();
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void firstStartAsksForANewGestureThenShowsTheSettings() {
        BackActivity activity = Robolectric.setupActivity(BackActivity.class);
        Intent gesture = shadowApp.getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), gesture.getComponent().getClassName());
        // Must be true here; the change-gesture entry below sends false.
        assertTrue(gesture.getBooleanExtra(GestureActivity.IS_NEW_GESTURE, false));
        assertNull(settings(activity));

        shadowOf(activity).receiveResult(gesture, GestureActivity.FINISH_OK, null);
        // The fragment replace is committed asynchronously, so the main looper has to run before
        // the settings are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // A non-empty preference screen shows that the fragment has loaded its preferences.
        assertTrue(settings(activity).getPreferenceScreen().getPreferenceCount() > 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstStartEndsWhenNoGestureIsSaved() {
        BackActivity activity = Robolectric.setupActivity(BackActivity.class);
        // Any result other than FINISH_OK, such as a cancel, ends the activity.
        shadowOf(activity).receiveResult(shadowApp.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartShowsTheSettingsAtOnce() {
        BackActivity activity = laterStart();
        assertTrue(settings(activity).getPreferenceScreen().getPreferenceCount() > 0);
        // Nothing opens over the settings until an entry is clicked.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void lockCheckboxStartsAndStopsTheService() {
        SettingFragment settings = settings(laterStart());
        CheckBoxPreference lock = (CheckBoxPreference) settings.findPreference("keyEnableLock");
        // The first click checks the box and starts the service; the second unchecks it and stops
        // the service.
        lock.performClick(settings.getPreferenceScreen());
        assertTrue(lock.isChecked());
        assertEquals(LockMoniterService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        lock.performClick(settings.getPreferenceScreen());
        assertEquals(LockMoniterService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsEntriesOpenWhatTheyName() {
        SettingFragment settings = settings(laterStart());
        Intent gesture = click(settings, "keyChangeGesture");
        assertEquals(GestureActivity.class.getName(), gesture.getComponent().getClassName());
        // The default here is true, so a missing extra fails this check just as a true one would.
        assertFalse(gesture.getBooleanExtra(GestureActivity.IS_NEW_GESTURE, true));
        assertEquals(SetBackgroundActvity.class.getName(), click(settings, "keySetBackground").getComponent().getClassName());
        assertEquals(LockScreenActivity.class.getName(), click(settings, "preview").getComponent().getClassName());
        assertEquals(SetPasswordActivity.class.getName(), click(settings, "keySetPassword").getComponent().getClassName());
        Intent privacy = click(settings, "keyPrivacy");
        // The privacy entry opens Glob.privacy_link through a view intent rather than through an
        // activity of the app.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Glob.privacy_link, privacy.getDataString());
    }
}
