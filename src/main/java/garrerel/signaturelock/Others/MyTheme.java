/*
 * Holds a theme's integer id, fixed at construction, plus a changeable URI string and selection
 * flag.
 */
package garrerel.signaturelock.Others;

public class MyTheme {

    private String themeUri;
    private int themeId;
    /**
     * Stays false under the one-argument constructor; themeUri stays null until setThemeUri is
     * called.
     */
    private boolean isSelected;

    public int getThemeId() {
        return themeId;
    }

    public MyTheme(int themeId) {
        this.themeId = themeId;
    }

    public MyTheme(int themeId, boolean isSelected) {
        this.themeId = themeId;
        this.isSelected = isSelected;
    }

    public String getThemeUri() {
        return themeUri;
    }

    public void setThemeUri(String themeUri) {
        this.themeUri = themeUri;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
