/*
 * Lets the user set or change the gesture password through a three-step state machine driven by
 * onGesturePerformed. When changing, the current gesture is first checked against the file path
 * stored in preferences, and a match switches to new-gesture mode. The next gesture is written to
 * a temporary library file, and the one after must match it. On a match it is written to the main
 * file, its path and a first-time flag are saved to preferences, and the activity returns
 * FINISH_OK.
 */
package garrerel.signaturelock;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import garrerel.signaturelock.Others.ThemeManager;

public class GestureActivity extends Activity implements GestureOverlayView.OnGesturePerformedListener{
    /**
     * Result code set when a new gesture has been saved and confirmed.
     */
    public static final int FINISH_OK = 13;
    private static final int REQ_STORAGE = 122;
    private GestureOverlayView gestureOverlayView;
    private GestureLibrary gLibrary; // myGestureLibrary variable
    private Gesture mGesture; // myGesture variable

    /**
     * Intent extra key; true skips verification of the existing gesture and goes straight to
     * drawing a new one.
     */
    public final static String IS_NEW_GESTURE = "NEW_GESTURE";
    private boolean isNewGesture;
    private SharedPreferences sp;
    private File mStoreFile;
    private File mTempStoreFile;
    private final String orignalGesture = "myGesture";
    private final String tempGesture = "tempGesture";
    private TextView txtTile; //Textview Title declaration.
    RelativeLayout backgroundContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        // Fixed locations for the confirmed gesture and for the first draw of a new one;
        // LockScreenActivity loads the same myGesture path.
        mStoreFile = new File(getFilesDir() + "/.gesturelockscreen", "myGesture");
        mTempStoreFile = new File(getFilesDir() + "/.gesturelockscreen", "tempGesture");

        gestureOverlayView= (GestureOverlayView) findViewById(R.id.myGestureView);
        txtTile = (TextView) findViewById(R.id.txtTitle);
        gestureOverlayView.addOnGesturePerformedListener(this);
        backgroundContainer = (RelativeLayout) findViewById(R.id.activity_gesture);

        // getExtras() must be non-null, so the starting intent has to carry an extras bundle.
        isNewGesture = getIntent().getExtras().getBoolean(IS_NEW_GESTURE);
        if (isNewGesture) {
            txtTile.setText("Draw Gesture");
        }else {
            txtTile.setText("Draw  Gesture");
        }
        // The gesture folder is created here or after the permission is granted; if the user
        // denies it, the activity finishes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            boolean created =  new File(getFilesDir() + "/.gesturelockscreen").mkdirs();
            Log.i(GestureActivity.class.getSimpleName(), "Dir Created: " + created);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_STORAGE);
        }

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme id defaults to 1 when none has been chosen, and ThemeManager maps it to a
        // background drawable.
        backgroundContainer.setBackgroundResource(ThemeManager.getThemeResId(sp.getInt(SetBackgroundActvity.KeySelectedTheme, 1)));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request made in onCreate is handled; an empty grantResults, as when the request
        // is interrupted, counts as denial.
        if (requestCode == REQ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean created =new File(getFilesDir() + "/.gesturelockscreen").mkdirs();
                Log.i(GestureActivity.class.getSimpleName(), "Dir Created: " + created);
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Stays false until the first draw of the new gesture has been stored; the next draw is then
     * treated as the confirmation.
     */
    private boolean isNewSecAttempt;
    private String tempGesturePath = "";
    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        mGesture = overlay.getGesture();
        // Verification step: with no stored path there is nothing to compare against, so the
        // activity closes.
        if (!isNewGesture) {
            String origPassPath = sp.getString(getString(R.string.keyPasswordFilePath), "");
            if (origPassPath.equals("")) {
                Toast.makeText(this, "Cannot find current password.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (isGestureSame(mGesture, origPassPath)) {
                isNewGesture = true;
                txtTile.setText("Draw New Gesture");
            } else {
                txtTile.setText("Wrong Gesture");
                Toast.makeText(this, "Draw again", Toast.LENGTH_SHORT).show();
            }
        }else if (!isNewSecAttempt) {
            tempGesturePath = saveNewGesture(mGesture, false);
            txtTile.setText("Confirm Gesture");
            isNewSecAttempt = true;
        }else {

            // Confirmation step: a mismatch clears isNewSecAttempt, so the next draw replaces the
            // temporary gesture rather than confirming it.
            if (isGestureSame(mGesture, tempGesturePath)){
                saveNewGesture(mGesture, true);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString(getString(R.string.keyPasswordFilePath), mStoreFile.getPath());
                editor.putBoolean("keyIsFirstTime", false);
                Log.i(GestureActivity.class.getSimpleName(), mStoreFile.getPath());
                editor.apply();

                Toast.makeText(this, "Gesture Saved", Toast.LENGTH_SHORT).show();
                setResult(FINISH_OK);
                finish();
            }else {
                Toast.makeText(this, "Gestures not match", Toast.LENGTH_SHORT).show();
                txtTile.setText("New Gesture");
                isNewSecAttempt = false;
            }
        }
    }

    /**
     * Loads the library at the given path fresh on each call and ranks its stored gestures against
     * this one. Any prediction above 3.5 counts as a match. For example, scores of 2.8 and 3.9
     * return true, while an empty list or all scores at or below 3.5 return false.
     */
    private boolean isGestureSame(Gesture gesture, String path){
        boolean flagCheck = false;
        gLibrary = GestureLibraries.fromFile(new File(path));
        gLibrary.load();
        ArrayList<Prediction> predictions = gLibrary.recognize(gesture);

        // We want at least one prediction scoring above the threshold
        for (Prediction prediction : predictions) {
            if (prediction.score > 3.5) {
                flagCheck = true;
                break;
            }
        }
        return flagCheck;
    }

    /**
     * The library is built from the file without load(), so save() writes a library holding only
     * this one entry, under "password" or "temp". The null check tests the mGesture field; when it
     * is null nothing is written and an empty path is returned.
     */
    private String saveNewGesture(Gesture gesture, boolean isOrignal) {
        String path = "";
        if (mGesture != null) {
            GestureLibrary store;
            if (isOrignal) {
                store = GestureLibraries.fromFile(mStoreFile);
                store.addGesture("password", gesture);
                path = mStoreFile.getPath();
            } else {
                store = GestureLibraries.fromFile(mTempStoreFile);
                store.addGesture("temp", gesture);
                path = mTempStoreFile.getPath();
            }
            store.save();
        }
        return path;
    }
}
