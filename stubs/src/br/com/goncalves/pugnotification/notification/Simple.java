/* Replacement for the PugNotification library (not on Maven Central): builds and posts a real notification. */
package br.com.goncalves.pugnotification.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class Simple {
    private final Context context;
    private final NotificationCompat.Builder builder;
    private final int id;

    Simple(Context context, NotificationCompat.Builder builder, int id) {
        this.context = context;
        this.builder = builder;
        this.id = id;
    }

    public void build() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
