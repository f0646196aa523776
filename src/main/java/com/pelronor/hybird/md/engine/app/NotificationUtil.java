/*
 * Posts and removes local notifications for pages through one shared NotificationManager.
 * getInstance builds the single instance from the application context and, on Android O and later,
 * creates the "local" channel. send parses the page's JSON, takes the next id and posts a
 * notification whose click reopens MDMainActivity; cancel removes notifications by that id. lastId
 * is the only state shared between calls, and it grows by one on each send.
 */
package com.pelronor.hybird.md.engine.app;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelronor.app.gx.ggsi.R;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.Map;

/**
 * Local notifications that pages send. A click opens MDMainActivity with
 * Constants.LOCAL_NOTIFICATION_ACTION and the page's "extra", which onNewIntent hands to the pages.
 */
@SuppressLint("NewApi")
public class NotificationUtil {
    /**
     * Serves as both the channel's id and its visible name.
     */
    private static final String CHANNEL_ID = "local";
    private static NotificationUtil instance;

    private final NotificationManager manager;
    /**
     * Never reset, so ids from send stay distinct while the process lives; 0 is never handed out,
     * which lets cancel(0) mean all.
     */
    private int lastId = 0;

    private NotificationUtil(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized NotificationUtil getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from holding on to whatever
            // activity asked first.
            instance = new NotificationUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shows {title, content, extra} and returns the notification's id, counting from 1.
     */
    public int send(String paramJson, Context context) {
        Map<String, String> map = MDGsonUtil.jsonToMap(paramJson);
        int id = ++lastId;
        Intent intent = new Intent(context, MDMainActivity.class);
        intent.setAction(Constants.LOCAL_NOTIFICATION_ACTION);
        intent.putExtra("extra", map.get("extra"));
        // The id doubles as the PendingIntent request code, so two notifications with different
        // extras don't share one intent; FLAG_UPDATE_CURRENT replaces the extra if the same code
        // comes back.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(map.get("title"))
                .setContentText(map.get("content"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
        return id;
    }

    /**
     * Takes away the notification with this id; 0 takes away all.
     */
    public void cancel(int id) {
        if (id == 0) {
            manager.cancelAll();
        } else {
            manager.cancel(id);
        }
    }
}
