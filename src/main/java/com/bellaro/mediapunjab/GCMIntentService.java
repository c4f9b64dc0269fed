/*
 * Turns each incoming push message into a tap-to-open notification. onMessage parses the "message"
 * extra as JSON into a NewsModel of its own. It then starts GenerateBitmap to download the
 * image off the main thread. When the download finishes, the BitmapUtil callback picks the screen
 * to open from the "type" key and hands it to generateNotificationNew. That method posts a
 * big-picture notification whose back stack is built through TaskStackBuilder.
 */
package com.bellaro.mediapunjab;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.activity.NewsDetails;
import com.bellaro.mediapunjab.activity.WriterCompositions_page2;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.model.WritersModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    static SharedPreferences sp;
    String flag = "";
    String message = "";
    String status;
    Bundle bundle;
    SharedPreferences.Editor editor;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    protected void onMessage(Context context, final Intent intent) {

        Log.e("::::::::: NOTIFICTION ", "::::::::::::::: " + intent.getExtras().toString());
        try {
            // A missing "message" extra or malformed JSON throws here, and the catch below only
            // logs it, so no notification is shown; keys absent from the JSON become empty strings
            // through optString.
            final JSONObject obj = new JSONObject(intent.getExtras().getString("message"));
            // Each message keeps its own model, as its image may still be loading when the next
            // message arrives.
            final NewsModel newsModel = new NewsModel();
            newsModel.setTitle(obj.optString("title"));
            newsModel.setImage(obj.optString("image"));
            newsModel.setPost_id(obj.optString("post_id"));
            newsModel.setDate(obj.optString("date"));
            newsModel.setUrlToShare(obj.optString("fb_link"));

            // The callback runs even when the download fails, and then it receives a null bitmap.
            new GenerateBitmap(this, newsModel.getImage(), new BitmapUtil() {
                @Override
                public void onLoaded(Bitmap bitmap) {

                    Intent titleIntent;
                    // Only the exact value "writers" opens the writer page; any other value,
                    // including a missing key (optString gives ""), falls through to NewsDetails.
                    if (obj.optString("type").equals("writers")) {
                        WritersModel model = new WritersModel();
                        model.setTitle(newsModel.getTitle());
                        model.setWriter_id(obj.optString("writer_id"));
                        model.setImage(newsModel.getImage());
                        titleIntent = new Intent(GCMIntentService.this, WriterCompositions_page2.class)
                                .putExtra("data", model)
                                .putExtra("image", model.getImage());
                    } else {
                        titleIntent = new Intent(GCMIntentService.this, NewsDetails.class)
                                .putExtra("data", newsModel);
                    }

                    generateNotificationNew(GCMIntentService.this, newsModel.getTitle(), titleIntent, bitmap);
                }
            }).execute();
        } catch (Exception e) {
            Log.e("NOTIFICTION", e.toString());
        }
    }

    @SuppressWarnings("deprecation")
    public void generateNotificationNew(Context context, String message,
                                        Intent titleIntent, Bitmap bitmap) {
        // Tries the notification, ringtone and alarm defaults in turn; if all three are null,
        // setSound gets null.
        Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (sounduri == null) {
            sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (sounduri == null) {
                sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(GCMIntentService.this);
        // Puts the manifest-declared parents of MainActivity beneath titleIntent, so Back from the
        // opened screen walks that chain instead of leaving the app.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(titleIntent);

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent is reused and its
        // extras are replaced by the newest message's.
        PendingIntent intent = stackBuilder.getPendingIntent(
                0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(
                GCMIntentService.this);

        builder.setSmallIcon(R.mipmap.notifications_logo);
        builder.setTicker("Media Punjab");
        builder.setContentTitle("Media Punjab");
        builder.setContentText(message);
        builder.setSound(sounduri);
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);

        Notification.BigPictureStyle s = new Notification.BigPictureStyle(builder);
        s.bigPicture(bitmap);
        s.setBigContentTitle("Media Punjab");
        s.setSummaryText(message);

        NotificationManager manager = (NotificationManager) GCMIntentService.this.getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one rather than stack
        // up.
        manager.notify(1, s.build());
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {

        Log.i(TAG, "Received recoverable error: " + errorId);
        // Logs the error, then leaves the retry decision to the base class.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {

    }

    /**
     * Downloads and decodes one image from the URL given to the constructor and returns it through
     * BitmapUtil. The execute() arguments are ignored, which is why execute is called with none.
     */
    private class GenerateBitmap extends AsyncTask<String, Void, Bitmap> {

        Context ctx;
        BitmapUtil bitmapUtil;
        String imageUrl;

        public GenerateBitmap(Context ctx, String imageUrl, BitmapUtil bitmapUtil) {
            super();
            this.ctx = ctx;
            this.bitmapUtil = bitmapUtil;
            this.imageUrl = imageUrl;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // An empty or malformed image string fails here, and every failure below ends in a
                // null return.
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return myBitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                // Runs on the main thread; an exception thrown while building the notification is
                // printed instead of propagating.
                bitmapUtil.onLoaded(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries the decoded bitmap, or null, from GenerateBitmap back to onMessage's notification
     * code.
     */
    interface BitmapUtil {
        void onLoaded(Bitmap bitmap);
    }

}
