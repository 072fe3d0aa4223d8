package garrerel.signaturelock.gcm_notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each push message to GCMNotificationIntentService, holding a wake lock until it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The push extras are copied onto the service intent. The wake lock stays held until the
        // service reports that it is done.
        startWakefulService(context, new Intent(context, GCMNotificationIntentService.class).putExtras(intent));
        // Marks the ordered broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }
}
