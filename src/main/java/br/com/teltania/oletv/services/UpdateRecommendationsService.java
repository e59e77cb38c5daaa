/*
 * Posts one ongoing recommendation notification for each channel the database returns as recently
 * watched, and rebuilds the whole set on every intent. It first clears the app's notifications.
 * For each channel it registers a notification channel on Android O and later, then draws a
 * 320x180 white card with the channel icon on it. It then attaches an intent that opens the main
 * activity for that channel. The channel id serves as the notification channel id, the
 * notification id and part of the intent action.
 */
package br.com.teltania.oletv.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.teltania.core.persistence.DatabaseHelper;
import br.com.teltania.iptv.rapid.R;
import br.com.teltania.oletv.MainActivity;

import app.db.dao.ChannelDaoImpl;
import app.db.entity.Channel;

import java.io.File;
import java.util.List;

public class UpdateRecommendationsService extends IntentService {

    public UpdateRecommendationsService() {
        super("RecommendationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Removing every notification this app has posted means channels that have dropped out
            // of the recent list do not stay on screen.
            notificationManager.cancelAll();

            DatabaseHelper db = DatabaseHelper.createDatabase(this);
            ChannelDaoImpl dao = db.getChannelDao();
            // Up to 10 non-adult channels with watching time, most watched first
            List<Channel> channels;
            channels = dao.getRecentChannels();

            int count = 0;
            for (Channel channel : channels) {
                // Priority falls with list position, so the first channel ranks highest. With
                // three channels, the priorities are 3, 2 and 1.
                int priority = channels.size() - count;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The id string must match the one passed to the builder below, or the
                    // notification is not tied to this channel.
                    NotificationChannel notificationChannel = new NotificationChannel(
                            Integer.toString(channel.id),
                            channel.name,
                            NotificationManager.IMPORTANCE_DEFAULT);

                    // Create the notification channel.
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(
                                getApplicationContext(),
                                Integer.toString(channel.id))
                                .setContentTitle(channel.name)
                                .setContentText("Assista ao vivo na Exemplo Play")
                                .setLocalOnly(true)
                                .setOngoing(true)
                                .setPriority(priority)
                                .setColor(getResources().getColor(R.color.colorPrimary))
                                .setCategory(Notification.CATEGORY_RECOMMENDATION);

                File icon = null;
                // A channel without an iconId skips the file lookup and goes straight to the
                // bundled default image.
                if (channel.iconId != null) {
                    File dir = new File(getFilesDir(), "channel_icons");
                    String path = channel.iconId;
                    icon = new File(dir, path);
                }

                Bitmap iconBitmap = null;

                if (icon != null && icon.exists()) {
                    iconBitmap = BitmapFactory.decodeFile(icon.getAbsolutePath());
                }
                // This fallback covers a missing iconId, an icon file that is not on disk and a
                // file that BitmapFactory cannot decode. Radio channels get their own default
                // image.
                if (iconBitmap == null) {
                    if (channel.isRadio()) {
                        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel_radio);
                    } else {
                        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_channel);
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);

                // Scaling to 140x140 makes the placement below fixed. (320 - 140) / 2 = 90 centres
                // the icon horizontally. A top of 20 puts its bottom at 160, which leaves 20
                // pixels below it.
                iconBitmap = Bitmap.createScaledBitmap(iconBitmap, 140, 140, true);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(iconBitmap, 90, 20, null);

                builder.setLargeIcon(bitmap);

                builder.setSmallIcon(R.mipmap.ic_launcher_round);

                Intent intentPress = new Intent(this, MainActivity.class);
                // The per-channel action keeps the intents for different channels from counting as
                // equal. Otherwise one pending intent could be reused for another channel's
                // extras.
                intentPress.setAction("br.com.teltania.RECOMMENDATION_CHANNEL." + channel.id);
                intentPress.putExtra("channelId", channel.id);

                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                        (int) System.currentTimeMillis(), intentPress, 0);

                builder.setContentIntent(pendingIntent);

                Notification notification = new NotificationCompat.BigPictureStyle(builder).build();

                notificationManager.notify(channel.id, notification);
                count++;
            }
        }
    }
}
