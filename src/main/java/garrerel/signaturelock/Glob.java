/*
 * Holds public static values shared across the app: a numeric id, the app's display name, store
 * and privacy links, an app number, an image list and a device id string.
 */
package garrerel.signaturelock;

import java.util.ArrayList;

public class Glob {
    public static int id=0;

    public static String app_name = "Singnaturegasture Lock";
    public static String app_link = "https://play.google.com/store/apps/details?id=garrerel.signaturelock&hl=en";
    public static String acc_link ="https://play.google.com/store/apps/developer?id=Sample%20Developer&hl=en";
    public static String privacy_link = "http://privacy.example/";
    public static int appID = 321;
    public static ArrayList<String> IMAGEALLARY= new ArrayList<>();
    public static String DEVICE_ID="";

}
