package garrerel.signaturelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedBroadcast extends  BroadcastReceiver {

    // Receives the broadcast for intent with action
    // BOOT_COMPLETED and starts the lock monitor service.
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicit intent naming the monitor service class, so only that service is started.
        Intent i=new Intent(context,LockMoniterService.class);
        // Runs on every boot broadcast received; nothing here checks whether the service is
        // already running.
        context.startService(i);
    }
}
