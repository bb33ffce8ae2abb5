/*
 * Uploads finished ride log files in the background and stops itself when nothing is left or
 * retries run out. Each start runs a runnable on a fresh handler thread. The runnable calls upload
 * and reposts itself after a fixed delay while pending files exist and fewer than three
 * consecutive IO failures have occurred. upload pairs GPS and acceleration logs by sorted name,
 * zips and sends each pair, then records counts and deletes the files on success. It skips the
 * pair still being written.
 */
package in.ac.lorretix.cse.carts.safestreet2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;

import in.ac.lorretix.cse.carts.safestreet2.app.App;
import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.messages.FileUploadMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.DataManager;
import in.ac.lorretix.cse.carts.safestreet2.networking.FileUploader;
import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class FileUploadService extends Service {

    FileUploader fileUploader;
    /**
     * Counts consecutive upload IOExceptions; a successful upload resets numTries to 0.
     */
    final int MAX_RETRY_LIMIT = 3;

    static final String TAG = FileUploadService.class.getSimpleName();
    Context ctx ;
    DataManager dataManager = DataManager.getInstance();
    Handler handler;
    int numTries = 0;
    private HandlerThread handlerThread = null;
    Runnable runnable;

    @Override
    public void onCreate() {
        super.onCreate();
        fileUploader = new FileUploader(getApplicationContext());
        ctx = this;
        // Restores the saved upload statistics before any upload adds to them.
        dataManager.restore();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logg.i(TAG,"onStartCommand: Fileupload service started");

        // Let it continue running until it is stopped. A new start replaces the thread of the
        // previous one.
        if (handlerThread != null) {
            // Quitting the old thread drops its queued runnable, so only one retry loop runs at a
            // time.
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("file upload thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        runnable = new Runnable() {
            @Override
            public void run() {

                boolean isPendingFiles = FileUtil.getCountOfPendingFiles() > 0;
                // For example, with pending files and three IOExceptions in a row, numTries
                // reaches 3 and the next run calls stopSelf. A run with no pending files stops the
                // service at once.
                if (isPendingFiles && numTries < MAX_RETRY_LIMIT) {
                    upload();
                    Logg.i(TAG, "run: numTries = " + numTries);
                    // The retry is scheduled even after a successful pass, so later passes pick up
                    // files finished in the meantime.
                    handler.postDelayed(runnable, K.FILE_UPLOAD_RETRY_DELAY_IN_MILLI_SECONDS);

                } else {
                    stopSelf();
                }

            }
        };
        handler.post(runnable);

        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logg.i(TAG, "onDestroy: Removing running callbacks");
        // Removing the callback first prevents a pending retry from running while the thread winds
        // down.
        handler.removeCallbacks(runnable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handlerThread.quitSafely();
        } else {
            handlerThread.quit();
        }
        Logg.i(TAG, "onDestroy: Fileupload service stopped");


    }


    void upload() {
        File[] gpslogs = FileUtil.getPendingGpsLogs();
        File[] acclogs = FileUtil.getPendingAccLogs();
        // Both kinds of log must be present; a lone GPS or acceleration file is never sent.
        if (gpslogs == null || acclogs == null || gpslogs.length == 0 || acclogs.length == 0) {
            Logg.i(TAG, "upload: No file to upload");
            return;
        }
        // Sorting by name lets index i pair the GPS and acceleration files of the same rollover.
        // If the counts differ, only the first min(length) pairs are tried.
        Arrays.sort(gpslogs, FileUtil.byFileName());
        Arrays.sort(acclogs, FileUtil.byFileName());

        if (gpslogs.length != acclogs.length) Logg.e(TAG,"upload: num of gps file is not equal to acc files!");

        for (int i = 0; i <Math.min(gpslogs.length ,acclogs.length); i++) {
            File fg = gpslogs[i];
            File fa = acclogs[i];
            // The active ride's files are skipped while either name matches
            // App.currentWritingFile.
            if(isCurrentFile(fa,fg)) continue; // Is currently writing to this file

            Logg.i(TAG,"upload: isCurrentFile returns false");

            try {
                if (fileUploader == null ) {
                    fileUploader = new FileUploader(getApplicationContext());
                }

                if (fileUploader != null ) {

                    File zipfa = FileUtil.zip(fa);
                    File zipfg = FileUtil.zip(fg);

                    // A failed zip or a null response skips the pair without saving statistics or
                    // posting a message.
                    if(zipfa == null || zipfg == null) continue;
                    Response<ResponseBody> response = fileUploader.upload( zipfg,zipfa);
                    if (response == null) continue;
                    int httpResponseCode = response.code();
                    if (response.isSuccessful()) {
                        numTries = 0;
                        dataManager.addToUploadedData(zipfa.length() + zipfg.length());
                        dataManager.addToUploadedFileCount(2);

                        fg.delete();
                        fa.delete();
                        zipfa.delete();
                        zipfg.delete();
                    } else if (httpResponseCode == HttpURLConnection.HTTP_BAD_REQUEST)  {
                        // On 400 the raw files go through FileUtil.renameFile; the zips are not
                        // deleted here.
                        Logg.i(TAG, "upload: 400 http error occurred");
                        Logg.i(TAG," gps file 400 error " + fg);
                        Logg.i(TAG," acc file 400 error " + fa);
                        FileUtil.renameFile(fa);
                        FileUtil.renameFile(fg);
                    } else if (HttpURLConnection.HTTP_INTERNAL_ERROR <= httpResponseCode && httpResponseCode < 600 ){
                        // On a 5xx response the pass ends at once, leaving the remaining pairs and
                        // the statistics save for the next retry.
                        Logg.i(TAG, "upload: http response code + " + httpResponseCode);
                        Logg.i(TAG," gps file 500 error " + fg);
                        Logg.i(TAG," acc file 500 error " + fa);
                        return;
                    }
                }
            }  catch (IOException e) {
                e.printStackTrace();
                // Only IOExceptions count toward the retry limit; HTTP error codes do not.
                numTries++;
                Logg.e(TAG, e);
            }
            // Statistics are saved and listeners notified after each pair that reaches this point,
            // including non-400 client errors that changed nothing.
            dataManager.save();
            EventBus.getDefault().post(new FileUploadMessage());

        }
    }

    private boolean isCurrentFile(File fa, File fg) {
        return App.currentWritingFile != null && (App.currentWritingFile.getName().equals(fa.getName()) || App.currentWritingFile.getName().equals(fg.getName()));
    }


}
