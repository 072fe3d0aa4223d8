// Stand-in for the HomeKeyLocker library, a home-key guard of the device used below SDK 23.
// It guards nothing: lock and unlock only let the calling code run.
package io.github.homelocker.lib;

import android.app.Activity;

public class HomeKeyLocker {

    public void lock(Activity activity) {
    }

    public void unlock() {
    }
}
