package com.zallador.mdrmigration.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;

import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Receives messages from Google Cloud Messaging
 */
public class GcmIntentService extends IntentService {
    /**
     * Both constants are "badgeCount": the same string names the preferences file and the key
     * inside it.
     */
    public static final String PREF_BADGE_COUNT = "badgeCount";
    public static final String SHARED_PPREF_BADGE_COUNT = "badgeCount";

    private static final String TAG = "GcmIntentService";
    private static final String BUNDLE_KEY_SOUND_NUMBER = "soundNumber";
    private static final String BUNDLE_KEY_MESSAGE = "message";
    private static final String BUNDLE_KEY_URL = "url";
    private static final String BUNDLE_KEY_URL_DESC = "urlDesc";
    private static final String BUNDLE_KEY_MSG_TYPE = "msgType";
    public static final String MSG_TYPE_SILENT = "2";
    private static final String BUNDLE_KEY_MSG_BADGE = "badge";
    private static final String BUNDLE_KEY_URL_MESSAGE_ID = "msgId";


    public static final String INTENT_ACTION_NOTIFICATION_CLICKED = "intent.action.NOTIFICATION_CLICKED_";
    public static final String INTENT_EXTRA_MESSAGE_URL = "intent.extra.MESSAGE_URL";
    public static final String INTENT_EXTRA_MESSAGE_URL_DESCRIPTION = "intent.extra.MESSAGE_URL_DESCRIPTION";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // Intents with no extras carry no payload and are ignored, but they still reach
        // completeWakefulIntent below.
        if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            Bundle extras = intent.getExtras();
            String messageType = gcm.getMessageType(intent);
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)
                    && containsBundleAllRequiredData(extras)) {
                // Safe to dereference because containsBundleAllRequiredData has checked that the
                // key exists.
                if (!extras.getString(BUNDLE_KEY_MSG_TYPE).equals(MSG_TYPE_SILENT)) {
                    final Notification notification = createNotification(extras);
                    int notificationId = 0;
                    // Without a message id, or with one that is no integer string, the notification
                    // uses id 0, so each such one replaces the last.
                    if (extras.containsKey(BUNDLE_KEY_URL_MESSAGE_ID)) {
                        notificationId = parseIntOrZero(extras.getString(BUNDLE_KEY_URL_MESSAGE_ID));
                    }
                    sendNotification(notification, notificationId);
                } else {
                    if (containsBundleSilentRequiredData(extras)) {
                        // The incoming badge value is added to the stored count, so the badge
                        // keeps growing across silent messages. For example, stored 3 plus
                        // incoming "2" gives 5. A badge that is no integer string adds nothing.
                        final int badgeCount = parseIntOrZero(extras.getString(BUNDLE_KEY_MSG_BADGE)) + getSharedPreferences(SHARED_PPREF_BADGE_COUNT, Context.MODE_PRIVATE).getInt(PREF_BADGE_COUNT, 0);
                        // commit() writes synchronously; this is acceptable because onHandleIntent
                        // runs on a worker thread.
                        getSharedPreferences(SHARED_PPREF_BADGE_COUNT, Context.MODE_PRIVATE).edit().putInt(PREF_BADGE_COUNT, badgeCount).commit();
                        ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
                    }
                }
            }
        }

        // Must run on every path, including ignored messages, or the wake lock taken by the
        // receiver is never released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * check if for a silent message the needed extra parameters are transmitted
     * @param bundle Data from google as bundle object
     * @return true or false
     */
    /**
     * 0 for a value that is no integer string.
     */
    private static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean containsBundleSilentRequiredData(Bundle bundle) {
        return bundle.containsKey(BUNDLE_KEY_MSG_BADGE);
    }

    /**
     * check if for a message all needed extra parameters are transmitted
     * @param bundle Data from google as bundle object
     * @return true or false
     */
    private boolean containsBundleAllRequiredData(Bundle bundle) {
        return bundle.containsKey(BUNDLE_KEY_MSG_TYPE)
                && bundle.containsKey(BUNDLE_KEY_SOUND_NUMBER)
                && bundle.containsKey(BUNDLE_KEY_MESSAGE)
                && bundle.containsKey(BUNDLE_KEY_URL)
                && bundle.containsKey(BUNDLE_KEY_URL_DESC);
    }

    /**
     * shows the given notification under the given id
     */
    private void sendNotification(Notification notification, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && notification != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * creates a notification objects with all data for the notification
     * if no raw resource exists for the sound number, the default sound is played
     *
     * @param extras data from the google push request
     * @return new notification obj
     */
    private Notification createNotification(Bundle extras) {
        final String urlDescription = StringEscapeUtils.unescapeJava(extras.getString(BUNDLE_KEY_URL_DESC));
        final String message = StringEscapeUtils.unescapeJava(extras.getString(BUNDLE_KEY_MESSAGE));
        final String soundNumber = extras.getString(BUNDLE_KEY_SOUND_NUMBER);

        final PendingIntent pendingIntent = getPendingIntent(extras.getString(BUNDLE_KEY_URL), urlDescription);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent);

        // add sound to notification by sound number
        if (isSoundFileAvailable(soundNumber)) {
            mBuilder.setSound(getSoundUri(soundNumber));
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }

        return mBuilder.build();
    }

    /**
     * builds the URI of the raw sound resource for the given sound number
     */
    private Uri getSoundUri(String soundNumber) {
        String resourceName = "android.resource://" + getPackageName() + "/raw/sound" + soundNumber;
        return Uri.parse(resourceName);
    }

    /**
     * create PendingIntent for the given message URL and description
     *
     * @param messageUrl    URL which should be opened from the MainActivity
     * @param messageUrlDes URL description
     * @return PendingIntent for opening the corresponding URL
     */
    private PendingIntent getPendingIntent(final String messageUrl, final String messageUrlDes) {
        // A random id makes the action and request code differ per notification. With
        // FLAG_UPDATE_CURRENT, equal intents would otherwise overwrite each other's URL extras.
        // Collisions within the range 0–999999 are still possible.
        final int uniqueIntentID = new Random().nextInt(1000000);

        final Intent contentIntent = new Intent(this, MainActivity.class);
        contentIntent.setAction(INTENT_ACTION_NOTIFICATION_CLICKED + uniqueIntentID);
        contentIntent.putExtra(INTENT_EXTRA_MESSAGE_URL, messageUrl);
        contentIntent.putExtra(INTENT_EXTRA_MESSAGE_URL_DESCRIPTION, messageUrlDes);

        return PendingIntent.getActivity(this, uniqueIntentID, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Check if for sound number the corresponding raw resource exists in app
     *
     * @param soundNumber
     * @return true or false
     */
    private boolean isSoundFileAvailable(String soundNumber) {
        String soundFolderAndFileName = "sound" + soundNumber;
        int resourceID = this.getApplicationContext().getResources()
                .getIdentifier(soundFolderAndFileName, "raw", this.getApplicationContext().getPackageName());
        // getIdentifier returns 0 when no resource with that name exists.
        if (resourceID != 0) {
            return true;
        } else {
            return false;
        }
    }

}
