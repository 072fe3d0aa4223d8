/*
 * Maps a selected theme number to the drawable resource id of its background image through one
 * static switch lookup.
 */
package garrerel.signaturelock.Others;

import garrerel.signaturelock.R;

public class ThemeManager {

    public static int getThemeResId(int selectedThemeId) {
        // Default for any id outside 1 to 10, so 0, negative or unknown ids all yield bk_1, the
        // same result as case 1.
        int themeResId = R.drawable.bk_1;

        // Drawable names do not follow the id (4 returns n5 and 9 returns n8), so callers must go
        // through this method rather than build a name from the number.
        switch (selectedThemeId) {

            case 1:
                themeResId = R.drawable.bk_1;
                break;
            case 2:
                themeResId = R.drawable.n2;
                break;
            case 3:
                themeResId = R.drawable.n3;
                break;
            case 4:
                themeResId = R.drawable.n5;
                break;

            case 5:
                themeResId = R.drawable.bk_5;
                break;

            case 6:
                themeResId = R.drawable.bk_6;
                break;
            case 7:
                themeResId = R.drawable.n7;
                break;
            case 8:
                themeResId = R.drawable.bk_8;
                break;
            case 9:
                themeResId = R.drawable.n8;
                break;
            case 10:
                themeResId = R.drawable.bk_10;
                break;

        }
        return themeResId;
    }

}
