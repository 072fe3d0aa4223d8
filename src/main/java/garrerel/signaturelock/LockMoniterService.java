/*
 * Service that starts LockScreenActivity in a new task each time the screen goes off. The
 * screen-off receiver is registered in onCreate and removed in onDestroy. The static visibility
 * flag keeps a second lock screen from starting while one is already up.
 */
package garrerel.signaturelock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Brings up LockScreenActivity each time the screen goes off, while the lock is enabled in the
 * settings and no call is active.
 */
public class LockMoniterService extends Service {
    /**
     * Set to true when the lock screen is started. While it is true, screen-off broadcasts start
     * nothing, so something else has to set it back to false before the next screen-off can lock
     * again.
     */
    public static boolean isLockScreenVisible;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (!isLockScreenVisible && !sp.getBoolean(getString(R.string.keyCallActive), false)) {
                Intent lock = new Intent(context, LockScreenActivity.class);
                // This flag is needed because the activity is started from a service context,
                // which has no task of its own.
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lock);
                isLockScreenVisible = true;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // BootCompletedBroadcast starts the service on every boot, whatever the settings say.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keyEnableLock", false)) {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
