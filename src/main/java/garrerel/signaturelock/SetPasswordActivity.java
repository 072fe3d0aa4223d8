/*
 * Sets the four-digit keypad PIN that LockScreenActivity checks. It reuses the lock screen layout
 * with the gesture overlay disabled and the keypad shown, then collects the PIN twice. When both
 * entries match, the PIN is stored as an int under password_key in default preferences and the
 * activity closes.
 */
package garrerel.signaturelock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SetPasswordActivity extends Activity {
    private GestureOverlayView gestureOverlayView;
    private RelativeLayout keyboardContainer;
    private TextView txtTitle;
    private TextView txtSummery;
    TextView passwordText;
    /**
     * Counts presses in the current round; it is reset to 0 after every fourth digit, so it never
     * passes 4.
     */
    int inputCount = 0;
    String password = "";
    String confirmPassword1, confirmPassword2;
    boolean isFirstTry = true;
    private String userPasswordKey = "password_key";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        setUI();
    }

    private void setUI() {
        keyboardContainer = (RelativeLayout) findViewById(R.id.keyboardContainer);
        keyboardContainer.setVisibility(View.VISIBLE);
        gestureOverlayView= (GestureOverlayView) findViewById(R.id.gestureViewLockSreen);
        gestureOverlayView.setEnabled(false);
        txtTitle = (TextView) findViewById(R.id.txtTitleLock);
        passwordText = (TextView) findViewById(R.id.textViewPassword);

        txtTitle.setText("Enter Password");
    }

    /**
     * After four presses the first round is kept in confirmPassword1 and the display is cleared
     * for a second round. If the second round equals the first as text, the value is parsed and
     * saved, so 0042 is stored as 42. A mismatch shows a toast and clears the entry for another
     * try.
     */
    public void keypad_click(View view) {

        inputCount++;
        int pressed = Integer.parseInt(((Button)view).getText().toString());
        if (inputCount <= 4) {
            password =password + pressed;
            passwordText.setText(password);
        }
        if (inputCount == 4) {
            if (isFirstTry) {
                isFirstTry = false;
                confirmPassword1 = password;
                txtTitle.setText("Re Enter Password");
                inputCount = 0;
                password = "";
                passwordText.setText("");
            }else {
                confirmPassword2 = password;
                if (confirmPassword1.equals(confirmPassword2)) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(userPasswordKey, Integer.parseInt(confirmPassword2));
                    editor.apply();
                    finish();
                }else {
                    Toast.makeText(this, "Passwords not match.", Toast.LENGTH_SHORT).show();
                    isFirstTry = false;
                    inputCount = 0;
                    password = "";
                    passwordText.setText("");
                }
            }
        }
    }
}
