// Stand-in for the support library's WakefulBroadcastReceiver: startWakefulService starts the
// service and holds a partial wake lock for it until completeWakefulIntent releases it.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Holds one partial wake lock per started service, keyed by an id in the intent, until
 * completeWakefulIntent, with no timeout, unlike the support library's one-minute limit.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_LOCK_ID = "wakefulLockId";
    private static final SparseArray<PowerManager.WakeLock> locks = new SparseArray<>();
    private static int lastId;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (locks) {
            int id = ++lastId;
            intent.putExtra(EXTRA_LOCK_ID, id);
            ComponentName started = context.startService(intent);
            if (started != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "signaturelock:wakeful");
                lock.acquire();
                locks.put(id, lock);
            }
            return started;
        }
    }

    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_LOCK_ID, 0);
        synchronized (locks) {
            PowerManager.WakeLock lock = locks.get(id);
            if (lock == null) {
                return false;
            }
            lock.release();
            locks.remove(id);
            return true;
        }
    }
}
