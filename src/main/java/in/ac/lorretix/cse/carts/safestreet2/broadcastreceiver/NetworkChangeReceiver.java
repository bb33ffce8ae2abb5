/*
 * Reacts to connectivity broadcasts by starting the upload service when the internet is reachable
 * and files are pending, and by stopping it when the connection is lost. A running-service check
 * guards both branches, so a live service is not started again and a stopped one is not stopped
 * again. In every case an InternetConnectionMessage is posted at the end so listeners can refresh.
 */
package in.ac.lorretix.cse.carts.safestreet2.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.messages.InternetConnectionMessage;
import in.ac.lorretix.cse.carts.safestreet2.networking.NetworkUtil;
import in.ac.lorretix.cse.carts.safestreet2.service.FileUploadService;
import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;
import in.ac.lorretix.cse.carts.safestreet2.util.ServiceUtil;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    final static String TAG = NetworkChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context ctx, final Intent intent) {

        final boolean hasInternet = NetworkUtil.hasInternet(ctx);

        Logg.i(TAG, "onReceive: hasInternet " + hasInternet);

        /**
         * Start service for file upload if internet is on and there are any pending files.
         * Else stop service if it is running.
         */
        if (hasInternet) {

            // Only a count above zero counts as pending. With zero files the service is left as it
            // is, even if it is already running.
            final boolean isPendingFiles = FileUtil.getCountOfPendingFiles() > 0;
            if (isPendingFiles) {
                Logg.i(TAG, "onReceive: there are pending files");
                final boolean isFileUploadServiceRunning = ServiceUtil.isMyServiceRunning(ctx, FileUploadService.class);
                if (!isFileUploadServiceRunning) {
                    ctx.startService(new Intent(ctx, FileUploadService.class));
                    Logg.i(TAG, "onReceive: connected to internet and started FileUploadService");
                } else {
                    Logg.i(TAG, "onReceive: connected to internet and FileUploadService is already running");
                }
            } else {
                Logg.i(TAG, "onReceive: no pending files, no need to start the FileUploadService");
            }

        } else {

            final boolean isFileUploadServiceRunning = ServiceUtil.isMyServiceRunning(ctx, FileUploadService.class);
            if (isFileUploadServiceRunning) {
                ctx.stopService(new Intent(ctx, FileUploadService.class));
                Logg.i(TAG, "onReceive: disconnected to internet stopped FileUploadService");
            }

        }

        // The message carries no state, so subscribers must query connectivity themselves. It is
        // posted even when no service action was taken.
        EventBus.getDefault().post(new InternetConnectionMessage());
    }
}
