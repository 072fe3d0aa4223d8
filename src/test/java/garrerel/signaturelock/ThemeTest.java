/*
 * Tests of theme choice. Tapping a cell stores the theme id, marks and frames only that cell, and
 * sets the lock screen's background. ThemeManager's id-to-drawable map and its fallback are
 * checked separately.
 */
package garrerel.signaturelock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garrerel.signaturelock.Others.MyTheme;
import garrerel.signaturelock.Others.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void tappedThemeIsStoredMarkedAndShownOnTheLockScreen() {
        SetBackgroundActvity activity = Robolectric.setupActivity(SetBackgroundActvity.class);
        GridView grid = activity.findViewById(R.id.gridView);
        // Position 3 stores theme id 4, and ThemeManager maps id 4 to n5, which the lock screen
        // then shows.
        grid.performItemClick(null, 3, 3);

        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(activity).getInt("myTheme", -1));
        for (int i = 0; i < grid.getCount(); i++) {
            assertEquals(i == 3, ((MyTheme) grid.getItemAtPosition(i)).isSelected());
            // Each view is built anew from the adapter, so the frame color comes from the
            // selection state alone.
            ColorDrawable frame = (ColorDrawable) grid.getAdapter().getView(i, null, grid).getBackground();
            assertEquals(i == 3 ? Color.BLACK : Color.TRANSPARENT, frame.getColor());
        }
        LockScreenActivity lock = Robolectric.setupActivity(LockScreenActivity.class);
        assertEquals(R.drawable.n5, shadowOf(lock.findViewById(R.id.activity_lock_screen).getBackground()).getCreatedFromResId());
    }

    @Test
    public void themeIdsMapToTheirDrawablesAndOthersFallBack() {
        assertEquals(R.drawable.n5, ThemeManager.getThemeResId(4));
        assertEquals(R.drawable.n8, ThemeManager.getThemeResId(9));
        assertEquals(R.drawable.bk_10, ThemeManager.getThemeResId(10));
        // Ids outside the mapped range, whether below or above, fall back to bk_1.
        assertEquals(R.drawable.bk_1, ThemeManager.getThemeResId(-1));
        assertEquals(R.drawable.bk_1, ThemeManager.getThemeResId(11));
    }
}
