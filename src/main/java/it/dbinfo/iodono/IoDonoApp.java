/*
 * Registers the app's four notification channels each time the process starts, before any activity
 * runs, so a notification posted to one of these ids has a channel to land in.
 */
package it.dbinfo.iodono;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IoDonoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        List<NotificationChannel> lstNotifChannels = new ArrayList<NotificationChannel>();

        NotificationChannel notifChannel;

        // NOTIF_CH_CONV is the only channel with high importance, so its notifications can appear
        // as heads-up banners; the other three use default importance.
        notifChannel = new NotificationChannel("NOTIF_CH_CONV",
                getString(R.string.notif_ch_conv_desc),
                NotificationManager.IMPORTANCE_HIGH);
        // Badges are turned on for each channel, so unread notifications from any of them can mark
        // the app icon.
        notifChannel.setShowBadge(true);
        lstNotifChannels.add(notifChannel);

        notifChannel = new NotificationChannel("NOTIF_CH_PREN",
                getString(R.string.notif_ch_pren_desc),
                NotificationManager.IMPORTANCE_DEFAULT);
        notifChannel.setShowBadge(true);
        lstNotifChannels.add(notifChannel);

        notifChannel = new NotificationChannel("NOTIF_CH_TNK",
                getString(R.string.notif_ch_tnk_desc),
                NotificationManager.IMPORTANCE_DEFAULT);
        notifChannel.setShowBadge(true);
        lstNotifChannels.add(notifChannel);

        notifChannel = new NotificationChannel("NOTIF_CH_NEWS",
                getString(R.string.notif_ch_news_desc),
                NotificationManager.IMPORTANCE_DEFAULT);
        notifChannel.setShowBadge(true);
        lstNotifChannels.add(notifChannel);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a duplicate. The system keeps
        // the user's settings and the existing importance, and only updates the name and
        // description.
        notificationManager.createNotificationChannels(lstNotifChannels);

    }
}
