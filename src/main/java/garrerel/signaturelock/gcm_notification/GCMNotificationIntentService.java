/*
 * Turns incoming cloud-messaging pushes into system notifications. onHandleIntent runs on the
 * IntentService worker thread, passes a non-empty extras bundle to handleMessage, and then signals
 * completion to GcmBroadcastReceiver. handleMessage picks one of three layouts from the bundle
 * keys: a big-text notice opening BackActivity when isCostom is "true", a big-picture notice when
 * image_url ends in .png or .jpg, or a custom RemoteViews layout otherwise; each needs a message.
 * The picture layouts download images from URLs on the worker thread through getBitmapFromURL.
 */
package garrerel.signaturelock.gcm_notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import garrerel.signaturelock.BackActivity;
import garrerel.signaturelock.R;

public class GCMNotificationIntentService extends IntentService {

    public static int NOTIFICATION_ID = 1;
    public static int REQUESTCODE = 111222;
    public static final String TAG = "GCMIntentService";
    /**
     * Assigned by the first two branches just before each notify; the third branch fetches its own
     * local manager instead.
     */
    private NotificationManager notificationManager;
    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;

    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle

            handleMessage(getApplicationContext(), extras);

            Log.i(TAG, "Received: " + extras.toString());
        }

        // Reached on every path, including an empty bundle, so the receiver that started this
        // service is always told the work has finished.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }

    /**
     * Tests keys in a fixed order, isCostom first, then image_url, then a bare message; a bundle
     * without a message posts nothing. Throwables raised inside each try are printed and dropped.
     */
    private void handleMessage(Context mContext, Bundle data) {

        int icon = R.mipmap.ic_launcher;
        Random rand = new Random();
        // nextInt(50) yields 0 to 49, so ids run 1 to 50; a later push that draws the same id
        // replaces the earlier notification instead of adding one.
        int notificationId = rand.nextInt(50) + 1;

        Log.i(TAG, "handleMessage:  DEVICE_ID");

        // equalsIgnoreCase returns false for a null argument, so a missing isCostom key falls
        // through to the image checks; "TRUE" or "True" also match.
        if ("true".equalsIgnoreCase(data.getString("isCostom"))) {

            // A missing message here posts nothing, and the later branches are not tried because
            // they are else-if.
            if (data.getString("message") != null) {
                try {

                    notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Unlike the other branches, this one opens BackActivity inside the app with
                    // fromNotification set, rather than an external link.
                    Intent gotoIntent = new Intent(this, BackActivity.class);
                    gotoIntent.putExtra("fromNotification", true);
                    // Math.random()*100 gives request code 0 to 99; a repeated code with an equal
                    // intent reuses the existing PendingIntent and FLAG_UPDATE_CURRENT refreshes
                    // its extras.
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                            (int) (Math.random() * 100), gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(mContext);
                    Notification notification = mBuilder.setSmallIcon(icon).setTicker(getString(R.string.app_name)).setWhen(0)
                            .setAutoCancel(true)
                            .setContentTitle(getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
                            .setContentIntent(contentIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(data.getString("message"))
                            .setColor(getResources().getColor(R.color.colorPrimary))
                            .setLargeIcon(BitmapFactory.decodeResource(this.getApplicationContext().getResources(),
                                    R.mipmap.ic_launcher)).build();


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    } else
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher);

                    // Plain assignment overwrites every flag the builder set, leaving only
                    // FLAG_AUTO_CANCEL.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(notificationId, notification);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

        } else if (data.getString("message") != null && data.getString("image_url") != null && (data.getString("image_url").endsWith(".png") || data.getString("image_url").endsWith(".jpg"))) {

            // Reached when isCostom is not "true" and image_url ends in .png or .jpg, checked
            // case-sensitively, so .PNG or .jpeg fall to the RemoteViews branch.
            try {
                Log.v("TAG_IMAGE", "" + data.getString("message"));
                Log.v("TAG_IMAGE", "" + data.getString("image_url"));
                Log.v("TAG_IMAGE", "" + data.getString("play_link"));

                String image_icon = data.getString("icon");
                String app_name = data.getString("app_name");

                // A null or unreachable icon URL makes getBitmapFromURL return null, and the
                // notification is built without a large icon.
                Bitmap bitmap = getBitmapFromURL(image_icon);
                NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                notiStyle.setSummaryText(data.getString("message"));

                Bitmap remote_picture = null;

                // Download the picture shown in the BigPictureStyle.
                try {
                    // A failed download leaves remote_picture null, so the big-picture style is
                    // built with no picture.
                    InputStream pictureStream = (InputStream) new URL(data.getString("image_url")).getContent();
                    remote_picture = BitmapFactory.decodeStream(pictureStream);
                    pictureStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                notiStyle.bigPicture(remote_picture);

                notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                String url = data.getString("play_link");
                Intent gotoIntent = new Intent(Intent.ACTION_VIEW);
                // Without a "play_link" the intent carries no data, and the notification is
                // still posted.
                if (url != null) {
                    gotoIntent.setData(Uri.parse(url));
                }

                PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                        (int) (Math.random() * 100), gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(mContext);
                // The second setStyle replaces the BigTextStyle, so the expanded view shows the
                // downloaded picture with the message as its summary text.
                Notification notification = mBuilder.setSmallIcon(icon).setTicker(app_name).setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(app_name)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
                        .setContentIntent(contentIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(data.getString("message"))
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setLargeIcon(bitmap)
                        .setStyle(notiStyle)
                        .build();


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                } else
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);

                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notificationId, notification);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (data.getString("message") != null) {

            // Used when a message exists but neither isCostom is "true" nor image_url ends in .png
            // or .jpg; the layout shows the icon bitmap, a fixed download image, the app name and
            // the message.
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

            try {
                Log.v("TAG_IMAGE", "" + data.getString("message"));
                Log.v("TAG_IMAGE", "" + data.getString("icon"));
                Log.v("TAG_IMAGE", "" + data.getString("play_link"));
                Log.v("TAG_IMAGE", "" + data.getString("app_name"));

                String image_icon = data.getString("icon");
                String app_name = data.getString("app_name");
                String msg = data.getString("message");

                Bitmap bitmap = getBitmapFromURL(image_icon);

                remoteViews.setImageViewBitmap(R.id.imagenotileft, bitmap);
                remoteViews.setImageViewResource(R.id.imagenotiright, R.drawable.download);
                remoteViews.setTextViewText(R.id.title, app_name);
                //this is the content text
                remoteViews.setTextViewText(R.id.text, msg);
                String url = data.getString("play_link");
                Intent gotoIntent = new Intent(Intent.ACTION_VIEW);
                if (url != null) {
                    gotoIntent.setData(Uri.parse(url));
                }
                // Request code is fixed at 0, so these PendingIntents differ only by play_link
                // data; two pushes with the same link share one.
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // setContent hands the collapsed view to remoteViews, and the small icon here is
                // notification_icon rather than ic_launcher.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setTicker(app_name)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setContent(remoteViews);
                NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationmanager.notify(notificationId, builder.build());

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Performs network reads on the calling thread, which here is the IntentService worker;
     * returns the decoded bitmap, or null when decoding fails or an IOException occurs.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap bitmap;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // The result of this first decode is discarded. The returned bitmap comes from a
            // second, separate connection opened after the first is closed.
            BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            connection = (HttpURLConnection) url.openConnection();
            input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            Log.i("vv", "getBitmapFromURL: " + e);
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }


}
