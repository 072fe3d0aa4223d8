/*
 * Shows a full-screen lock that is dismissed either by drawing the saved gesture or by typing the
 * four-digit PIN on a keypad toggled over the gesture area. onCreate sets window flags, binds
 * views, loads the gesture library from the myGesture file GestureActivity writes, and registers a
 * time-tick receiver for the clock. Key events are swallowed, and before Marshmallow HomeKeyLocker
 * blocks the home key between onResume and onPause. A successful unlock finishes the activity and
 * clears the shared LockMoniterService.isLockScreenVisible flag.
 */
package garrerel.signaturelock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.github.homelocker.lib.HomeKeyLocker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import garrerel.signaturelock.Others.ThemeManager;

public class LockScreenActivity extends Activity implements GestureOverlayView.OnGesturePerformedListener{
    private GestureOverlayView gestureOverlayView;
    private GestureLibrary gLibrary; // myGestureLibrary variable

    private RelativeLayout keyboardContainer, backgroundView;
    private BroadcastReceiver timeReceiver;
    private TextView txtTime, txtSummery;
    public static final String KeySelectedTheme = "myTheme";
    private File mStoreFile;
    private final String orignalGesture = "myGesture";
    boolean isKeyboard;
    TextView passwordText;
    /**
     * Counts digits typed in the current PIN attempt, with password holding them as text; both
     * reset after a wrong four-digit entry.
     */
    int inputCount = 0;
    String password = "";
    /**
     * Same preference key that SetPasswordActivity writes the PIN to.
     */
    private String userPasswordKey = "password_key";
    HomeKeyLocker homeKeyLocker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_lock_screen);
        mStoreFile = new File(getFilesDir() + "/.gesturelockscreen", "myGesture");
        setUI();
        getWindow().setWindowAnimations(0);
        initReceiver();
    }

    private void initReceiver() {
        // ACTION_TIME_TICK fires once a minute and is only delivered to receivers registered in
        // code, which is why it is registered here and unregistered in onDestroy.
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                txtTime.setText(new SimpleDateFormat("hh:mm a").format(new Date()));
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeReceiver, intentFilter);
    }

    private void setFullScreen() {
        getWindow().setWindowAnimations(0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The keyguard-dismiss, screen-on and keep-screen-on flags are only added on API 17 and
        // below. FLAG_SHOW_WHEN_LOCKED is then added on every version so the activity can appear
        // over the system lock.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void setUI() {
        keyboardContainer = (RelativeLayout) findViewById(R.id.keyboardContainer);
        keyboardContainer.setVisibility(View.INVISIBLE);
        gestureOverlayView= (GestureOverlayView) findViewById(R.id.gestureViewLockSreen);
        txtSummery = (TextView) findViewById(R.id.txtSummeryLock);
        gestureOverlayView.addOnGesturePerformedListener(this);
        txtTime = (TextView) findViewById(R.id.txtTitleLock);
        passwordText = (TextView) findViewById(R.id.textViewPassword);
        backgroundView = (RelativeLayout) findViewById(R.id.activity_lock_screen);
        View btnKeypad = findViewById(R.id.btnKeypad);
        btnKeypad.setVisibility(View.VISIBLE);
        btnKeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard();
            }
        });

        // HomeKeyLocker is only created before Marshmallow, so every later call to it sits behind
        // the same version check; without that check those calls would hit a null field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            homeKeyLocker = new HomeKeyLocker();
            homeKeyLocker.lock(this);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        Date now = new Date();
        String timeNow = sdf.format(now);
        txtTime.setTextSize(40);
        txtTime.setText(timeNow);
        txtSummery.setText(new SimpleDateFormat("dd MMM, yyyy").format(now));
        txtSummery.setVisibility(View.VISIBLE);
        // Unlike GestureActivity, the default here is -1 when no theme has been picked, and that
        // value is passed to ThemeManager as is.
        backgroundView.setBackgroundResource(ThemeManager.getThemeResId(getSelectedThemeId()));

        // Loaded once at startup, so a gesture saved after this is not seen until the activity is
        // created again.
        gLibrary = GestureLibraries.fromFile(mStoreFile);
        gLibrary.load();
    }

    /**
     * Switches between gesture and keypad mode. Disabling the overlay while the keypad shows keeps
     * taps on the keys from being read as gestures.
     */
    private void toggleKeyboard() {
        isKeyboard = !isKeyboard;
        if (isKeyboard) {
            gestureOverlayView.setEnabled(false);
            keyboardContainer.setVisibility(View.VISIBLE);
        }else {
            gestureOverlayView.setEnabled(true);
            keyboardContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        Gesture gest = overlay.getGesture();
        // The overlay's gesture is only checked for null; recognition uses the gesture argument.
        if (gest != null) {

            if (isValidGesture(gesture)) {
                finish();
                overridePendingTransition(0, 0);
                LockMoniterService.isLockScreenVisible = false;
            } else {
                Toast.makeText(this, "Wronge Password", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Any prediction above 3.1 unlocks, a looser bar than the 3.5 used when setting the gesture.
     * An empty library gives no predictions, and any exception is printed and treated as no match.
     */
    private boolean isValidGesture(Gesture gesture){
        boolean flagCheck = false;

        try {
            ArrayList<Prediction> predictions = gLibrary.recognize(gesture);

            // We want at least one prediction scoring above the threshold

            for (Prediction prediction : predictions) {
                if (prediction.score > 3.1) {
                    flagCheck = true;
                    break;
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return flagCheck;
    }



    /**
     * Left empty so the back button cannot close the lock.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returning true consumes every key event at dispatch, before any view or key handler sees it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        return true;
    }

    /**
     * Called from the keypad buttons, each of which must carry a single digit as its text. After
     * the fourth digit the entry is parsed to an int and compared with the stored PIN, so leading
     * zeros drop on both sides: typing 0042 gives 42, which matches the 42 saved by
     * SetPasswordActivity. With no PIN stored, the default -1 can never equal a parsed four-digit
     * entry.
     */
    public void keypad_click(View view) {

        inputCount++;
        int pressed = Integer.parseInt(((Button)view).getText().toString());

        if (inputCount <= 4) {
            password =password + pressed;
            passwordText.setText(password);
        }
        if (inputCount == 4) {
            // Compare the entered PIN with the one saved by SetPasswordActivity
            int storedPassword = PreferenceManager.getDefaultSharedPreferences(this).getInt(userPasswordKey, -1);
            if (Integer.parseInt(password) == storedPassword) {
                finish();
                overridePendingTransition(0, 0);
                LockMoniterService.isLockScreenVisible = false;
            }else {
                Toast.makeText(this, "Wrong Password", Toast.LENGTH_SHORT).show();
                inputCount = 0;
                password = "";
                passwordText.setText("");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the version check in setUI, since homeKeyLocker only exists before Marshmallow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            homeKeyLocker.unlock();
        }
        unregisterReceiver(timeReceiver);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            homeKeyLocker.unlock();
        }
        // After the pause, the task is moved back to the front, returning the lock to the
        // foreground when another screen covers it.
        super.onPause();
        ((ActivityManager)this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(this.getTaskId(), 0);
    }

    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Re-arms the home key block each time the lock returns to the foreground.
            homeKeyLocker.lock(this);
        }
        super.onResume();
    }

    public int getSelectedThemeId() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(KeySelectedTheme, -1);
    }
}
