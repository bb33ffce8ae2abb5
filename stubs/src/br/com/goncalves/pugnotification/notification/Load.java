/* Replacement for the PugNotification library (not on Maven Central): builds and posts a real notification. */
package br.com.goncalves.pugnotification.notification;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/** Collects what the notification shows; each one gets an id of its own. */
public class Load {
    private static int nextId = 100;

    private final Context context;
    private final NotificationCompat.Builder builder;

    Load(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(context).setAutoCancel(true);
    }

    public Load title(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public Load message(String message) {
        builder.setContentText(message);
        return this;
    }

    public Load smallIcon(int smallIcon) {
        builder.setSmallIcon(smallIcon);
        return this;
    }

    public Load largeIcon(int largeIcon) {
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        return this;
    }

    /** Notification.DEFAULT_* flags: sound, vibration and lights. */
    public Load flags(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    public Simple simple() {
        return new Simple(context, builder, nextId++);
    }
}
