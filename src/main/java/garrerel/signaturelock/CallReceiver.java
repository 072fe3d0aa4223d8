/*
 * Tracks whether a phone call is in progress by writing one boolean to default shared preferences.
 * Incoming received, answered and outgoing started set it true, while missed, incoming ended and
 * outgoing ended set it false. The PhoneCallReceiver base class works out the call state and
 * invokes these hooks.
 */
package garrerel.signaturelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import garrerel.signaturelock.Others.PhoneCallReceiver;

public class CallReceiver extends PhoneCallReceiver {
    public static String BROADCAST_ACTION = "com.example.sample.broadcasttest.SHOWTOAST";

    @Override
    protected void onIncomingCallReceived(Context ctx, String number, Date start) {
        setCallActive(ctx,true);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        setCallActive(ctx,true);
    }

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
        setCallActive(ctx, true);

    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        setCallActive(ctx,false);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        setCallActive(ctx,false);
    }
    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        setCallActive(ctx,false);
    }

    /**
     * Writes the flag under the key from R.string.keyCallActive. apply() saves asynchronously, so
     * the hook returns without waiting on disk.
     */
    private void setCallActive(Context c, boolean isActive) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(c.getString(R.string.keyCallActive), isActive);
        editor.apply();
    }
}
