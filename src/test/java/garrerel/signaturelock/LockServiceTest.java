/*
 * Tests of LockMoniterService. Screen-off broadcasts start the lock screen once, and a call in
 * progress holds it back through the keyCallActive preference. A boot broadcast starts the
 * service, which stops itself when the lock is off.
 */
package garrerel.signaturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    private void send(Intent intent) {
        // Receivers run on the main looper, so the looper is idled before anything is checked.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phoneState(String state) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
    }

    private boolean callActive() {
        // This is the preference the screen-off receiver checks before starting the lock screen.
        return sp.getBoolean(app.getString(R.string.keyCallActive), false);
    }

    private Intent screenOff() {
        // Cleared first so that a null result means this screen-off started nothing.
        shadowApp.clearNextStartedActivities();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        return shadowApp.getNextStartedActivity();
    }

    @Before
    public void startEnabledService() {
        // The flag is static, so it is reset here to keep an earlier test's lock screen from
        // blocking this one.
        LockMoniterService.isLockScreenVisible = false;
        sp.edit().putBoolean("keyEnableLock", true).commit();
        // create registers the screen-off receiver, and with the lock enabled, startCommand leaves
        // the service running.
        Robolectric.buildService(LockMoniterService.class).create().startCommand(0, 1);
    }

    @Test
    public void screenOffBringsUpTheLockScreen() {
        Intent lock = screenOff();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(LockMoniterService.isLockScreenVisible);
        // The lock screen is still marked visible, so a second screen-off starts nothing.
        assertNull(screenOff());
    }

    @Test
    public void anIncomingCallKeepsTheLockScreenAway() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(callActive());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // Off-hook after ringing is an answered call, which is still active.
        assertNull(screenOff());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(callActive());
        assertEquals(LockScreenActivity.class.getName(), screenOff().getComponent().getClassName());
    }

    @Test
    public void missedAndOutgoingCallsEndTheCall() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing then idle is a missed call, which also ends the active state.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(callActive());

        // The outgoing-call broadcast supplies the number before off-hook starts the call.
        send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550199"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(callActive());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(callActive());
    }

    @Test
    public void bootStartsTheServiceWhichStopsItselfWhenTheLockIsOff() {
        shadowApp.clearStartedServices();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LockMoniterService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        sp.edit().putBoolean("keyEnableLock", false).commit();
        // A fresh start with the lock turned off calls stopSelf right away.
        LockMoniterService service = Robolectric.buildService(LockMoniterService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
