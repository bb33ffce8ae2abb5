/*
 * Static logging helpers that send each message to Android's logcat and, when K.DEBUG is on, also
 * append it to a custom log file with a timestamp, process id and thread id. appendLog is the
 * single place that touches the file. It reopens the file in append mode for every line and
 * rotates it by renaming once it grows past K.LOG_ROTATION_SIZE_IN_BYTES. The d, i, w and e
 * methods ignore any call with a null argument.
 */
package in.ac.lorretix.cse.carts.safestreet2.logger;

import android.util.Log;

import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class Logg {
    final static String TAG = Logg.class.getSimpleName();
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized appendLog.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
    /**
     * buf and logFile are shared by all callers and changed only while appendLog holds the class
     * lock.
     */
    static BufferedWriter buf;
    static File logFile;

    private Logg() {

    }

    /**
     * Puts the view name in front of the tag, both in the file line and in the logcat tag.
     */
    public static void d(String viewName, String tag, String message){
        if(null == viewName || null == message || null == tag)
            return;
        Logg.appendLog(viewName+" "+tag+": " + message);
        Log.d(viewName+" "+tag, message);
    }

    public static synchronized void appendLog(String text)
    {
        if (K.DEBUG) {
            logFile = FileUtil.getCustomLogFile();
            // A missing file is created, and older logs are pruned only at that moment.
            if (!logFile.isFile()) {
                try {
                        logFile.createNewFile();
                        FileUtil.deleteOlderLogs();
                }catch (IOException e) {
                    // Logged to logcat only: Logg.e would call appendLog again and fail the same way.
                    Log.e("FAILED IO applog.txt", String.valueOf(e.getMessage()));
                    return;
                }
            }

            // The full file is renamed to a timestamped name in the log directory, and a new empty
            // file takes its place. The Logg.i call inside re-enters appendLog on the same thread,
            // which the synchronized lock allows because Java monitors are reentrant.
            if (logFile.length() > K.LOG_ROTATION_SIZE_IN_BYTES) {
                String newFileName = FilenameUtils.concat(FileUtil.getCustomLogDirectory().toString(),K.getCustomLogFileNameWithTimestamp());
                Log.i(TAG,"appendLog: newFileName " + newFileName);
                File newFile = new File(newFileName);
                boolean success =false;
                if (newFile != null) {
                    success = logFile.renameTo(newFile);
                }
                Logg.i(TAG,"appendLog: rename success " +success);
                logFile  = FileUtil.getCustomLogFile();
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            try {
                // The file is opened in append mode and closed after every line, so each message
                // reaches the file at once, at the cost of reopening it each time.
                buf = new BufferedWriter(new FileWriter(logFile, true));

                String dateAsString = dateFormat.format(new Date());
                int pid = android.os.Process.myPid();
                int tid = android.os.Process.myTid();
                buf.append(dateAsString + " " + pid + ":" + tid + " " + text);

                buf.newLine();

                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Closes the writer if appending failed after it was opened, so the file handle is
                // released.
                IOUtils.closeQuietly(buf);
            }
        }
    }

    public static void d(String tag, String message){
        if(null == tag || null == message)
            return;
        Logg.appendLog(tag+": " + message);
        Log.d(tag, message);
    }

    public static void i(String tag, String message){
        if(null == tag || null == message)
            return;
        Logg.appendLog(tag+": " + message);
        Log.i(tag, message);
    }

    public static void d(String tag, Exception e){
        if(null == tag || null == e)
            return;
        String errors = getStackTrace(e);
        Logg.appendLog(tag+": " + errors);
        Log.d(tag, errors);
    }

    public static String getStackTrace(Exception e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    public static void w(String tag, String message){
        if(null == tag || null == message)
            return;
        Logg.appendLog(tag+": " + message);
        Log.w(tag, message);
    }

    public static void e(String tag, String message){
        if(null == tag || null == message)
            return;
        Logg.appendLog(tag+": " + message);
        Log.e(tag, message);
    }

    /**
     * Unlike the message overloads, the exception variants of e write only to the custom file, not
     * to logcat.
     */
    public static void e(String tag, Exception e){
        if(null == tag || null == e)
            return;
        String errors = getStackTrace(e);
        Logg.appendLog(tag+" "+errors);
    }

      public static void e(String tag, Throwable e){
        if(null == tag || null == e)
            return;
        String errors = getStackTrace(e);
        Logg.appendLog(tag+" "+errors);
    }

    public static String getStackTrace(Throwable e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }
}
