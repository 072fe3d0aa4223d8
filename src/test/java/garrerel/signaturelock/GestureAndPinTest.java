/*
 * Tests of setting and checking the gesture and the PIN. Gestures are drawn by handing ready-made
 * strokes to the activity's gesture listener, and PINs are typed by clicking keypad buttons. The
 * saved gesture and PIN are then tried on LockScreenActivity. It finishes and clears the service's
 * visible flag only when one of them matches.
 */
package garrerel.signaturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GestureAndPinTest {
    // Near copies score far above the thresholds; Z against V scores about 1 (an exact copy
    // scores NaN in the recognizer, so confirmations use the near copy).
    private static final Gesture Z = stroke(0, 0, 50, 0, 100, 0, 50, 50, 0, 100, 50, 100, 100, 100);
    private static final Gesture Z_COPY = stroke(0, 2, 52, 0, 100, 3, 48, 50, 0, 98, 50, 101, 100, 100);
    private static final Gesture V = stroke(0, 0, 25, 50, 50, 100, 75, 50, 100, 0);
    private static final Gesture V_COPY = stroke(0, 3, 26, 48, 50, 100, 74, 52, 100, 2);

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Reads the numbers as x, y pairs, with the array index serving as an increasing timestamp. Z,
     * for example, has fourteen numbers and so seven points.
     */
    private static Gesture stroke(float... xy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new GesturePoint(xy[i], xy[i + 1], i));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    private static void draw(Activity activity, int overlayId, Gesture gesture) {
        // No touch events are sent. The overlay is given the gesture and the activity's listener
        // is called directly, so the activity must implement OnGesturePerformedListener.
        GestureOverlayView overlay = activity.findViewById(overlayId);
        overlay.setGesture(gesture);
        ((GestureOverlayView.OnGesturePerformedListener) activity).onGesturePerformed(overlay, gesture);
    }

    private static void press(Activity activity, String digits) {
        // Every child of the keypad is cast to Button. For each digit, the button whose label
        // equals that digit is clicked.
        ViewGroup keypad = activity.findViewById(R.id.keyboardContainer);
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                Button key = (Button) keypad.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(digit))) {
                    key.performClick();
                }
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private GestureActivity gestureActivity(boolean isNew) {
        Intent intent = new Intent(app, GestureActivity.class).putExtra(GestureActivity.IS_NEW_GESTURE, isNew);
        return Robolectric.buildActivity(GestureActivity.class, intent).setup().get();
    }

    private void saveZ() {
        GestureActivity activity = gestureActivity(true);
        draw(activity, R.id.myGestureView, Z);
        draw(activity, R.id.myGestureView, Z_COPY);
    }

    private LockScreenActivity lockScreen() {
        // Set as the service would set it on screen off, so the tests can check that unlocking
        // clears it.
        LockMoniterService.isLockScreenVisible = true;
        return Robolectric.setupActivity(LockScreenActivity.class);
    }

    private void assertSaved(GestureActivity activity) {
        // Shared by the new-gesture and changed-gesture tests, since both end the same way.
        assertEquals("Gesture Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(GestureActivity.FINISH_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Before
    public void grantStorage() {
        // Storage permission is granted before each test so the gesture screen can save without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void newGestureIsSavedAndUnlocksTheLockScreen() {
        GestureActivity activity = gestureActivity(true);
        draw(activity, R.id.myGestureView, Z);
        // After the first drawing the screen asks for confirmation, and the near copy then passes
        // as the same gesture.
        assertEquals("Confirm Gesture", text(activity, R.id.txtTitle));
        draw(activity, R.id.myGestureView, Z_COPY);
        assertSaved(activity);
        assertFalse(sp.getBoolean("keyIsFirstTime", true));
        // The gesture is kept in the app's own files, out of other apps' reach.
        assertTrue(sp.getString(app.getString(R.string.keyPasswordFilePath), "").startsWith(app.getFilesDir().getPath()));

        // Unlocking with the first drawing shows that the saved gesture is the one just confirmed.
        LockScreenActivity lock = lockScreen();
        draw(lock, R.id.gestureViewLockSreen, Z);
        assertTrue(lock.isFinishing());
        assertFalse(LockMoniterService.isLockScreenVisible);
    }

    @Test
    public void changedGestureNeedsTheCurrentOneFirst() {
        saveZ();

        GestureActivity change = gestureActivity(false);
        // Changing starts by checking the current gesture: V is refused, and Z moves on to drawing
        // the new one.
        draw(change, R.id.myGestureView, V);
        assertEquals("Wrong Gesture", text(change, R.id.txtTitle));
        draw(change, R.id.myGestureView, Z);
        assertEquals("Draw New Gesture", text(change, R.id.txtTitle));
        draw(change, R.id.myGestureView, V);
        draw(change, R.id.myGestureView, V_COPY);
        assertSaved(change);

        LockScreenActivity lock = lockScreen();
        draw(lock, R.id.gestureViewLockSreen, Z);
        // The old Z no longer unlocks once V has replaced it.
        assertFalse(lock.isFinishing());
        draw(lock, R.id.gestureViewLockSreen, V);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void pinIsSetThenUnlocksThroughTheKeypadControl() {
        SetPasswordActivity setPin = Robolectric.setupActivity(SetPasswordActivity.class);
        // The set-PIN screen has no keypad toggle; the digits are typed straight away.
        assertEquals(View.GONE, setPin.findViewById(R.id.btnKeypad).getVisibility());
        press(setPin, "0735");
        // After the first entry the screen asks for the PIN again, and a matching second entry
        // saves it and finishes.
        assertEquals("Re Enter Password", text(setPin, R.id.txtTitleLock));
        press(setPin, "0735");
        assertTrue(setPin.isFinishing());

        LockScreenActivity lock = lockScreen();
        // On the lock screen the keypad stays invisible until the keypad control is clicked.
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.keyboardContainer).getVisibility());
        lock.findViewById(R.id.btnKeypad).performClick();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.keyboardContainer).getVisibility());
        press(lock, "0735");
        assertTrue(lock.isFinishing());
        assertFalse(LockMoniterService.isLockScreenVisible);
    }

    @Test
    public void gestureScreenRefusesMismatchAndMissingGesture() {
        GestureActivity activity = gestureActivity(true);
        draw(activity, R.id.myGestureView, Z);
        // A second drawing that differs sends the screen back to the first step and stores
        // nothing.
        draw(activity, R.id.myGestureView, V);
        assertEquals("Gestures not match", ShadowToast.getTextOfLatestToast());
        assertEquals("New Gesture", text(activity, R.id.txtTitle));
        assertFalse(activity.isFinishing());
        assertFalse(sp.contains(app.getString(R.string.keyPasswordFilePath)));

        GestureActivity change = gestureActivity(false);
        // With no gesture saved, the change screen cannot check the current one, so it reports
        // that and finishes.
        draw(change, R.id.myGestureView, Z);
        assertEquals("Cannot find current password.", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals("Draw  Gesture", text(change, R.id.txtTitle));
    }

    @Test
    public void pinEntriesThatDifferAreRefused() {
        SetPasswordActivity setPin = Robolectric.setupActivity(SetPasswordActivity.class);
        press(setPin, "1234");
        press(setPin, "4321");
        assertEquals("Passwords not match.", ShadowToast.getTextOfLatestToast());
        // A mismatch clears the entered digits and stores nothing under password_key.
        assertEquals("", text(setPin, R.id.textViewPassword));
        assertFalse(setPin.isFinishing());
        assertFalse(sp.contains("password_key"));
    }

    @Test
    public void lockScreenRefusesWrongGestureAndPin() {
        saveZ();
        // The PIN is stored directly as an int under password_key instead of being typed in on the
        // set-PIN screen.
        sp.edit().putInt("password_key", 1234).commit();

        LockScreenActivity lock = lockScreen();
        draw(lock, R.id.gestureViewLockSreen, V);
        assertEquals("Wronge Password", ShadowToast.getTextOfLatestToast());
        lock.findViewById(R.id.btnKeypad).performClick();
        press(lock, "4321");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(lock, R.id.textViewPassword));
        assertFalse(lock.isFinishing());
        // After both refusals the flag stays set, so another screen-off would not start a second
        // lock screen.
        assertTrue(LockMoniterService.isLockScreenVisible);
    }
}
