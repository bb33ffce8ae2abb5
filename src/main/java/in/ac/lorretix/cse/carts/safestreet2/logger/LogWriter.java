/*
 * Writes text lines to one file in the app directory whose name is fixed at construction, and
 * reports the file's life on the event bus. startLogging creates and opens the file, makes it
 * App.currentWritingFile, posts NewFileMessage and writes the header. write appends through a
 * buffer and counts each successful call, and stopLogging closes the file and posts
 * FileUploadMessage. Subclasses set the header in their constructor, before startLogging writes
 * it.
 */
package in.ac.lorretix.cse.carts.safestreet2.logger;

import android.os.Build;

import in.ac.lorretix.cse.carts.safestreet2.app.App;
import in.ac.lorretix.cse.carts.safestreet2.config.AppConfig;
import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.messages.FileUploadMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.NewFileMessage;
import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;
import in.ac.lorretix.cse.carts.safestreet2.util.Strings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class LogWriter {
    private static final String TAG = LogWriter.class.getSimpleName();
    protected String header = "";

    /**
     * Counts successful write calls, the header included.
     */
    Long numberOfWrites = Long.valueOf(0);
    protected BufferedWriter bufferedWriter;
    protected String fileName;
    protected String fileNamePrefix;

    protected File loggerDirectory;
    protected File logFile;

    public LogWriter(String fileNamePrefix) {
        this.fileNamePrefix = fileNamePrefix;
        numberOfWrites = 0l;
            // Combines the prefix, Build.SERIAL, the construction time in milliseconds,
            // AppConfig.APP_VERSION and the extension, so loggers built at different moments get
            // different files.
            fileName = Strings.join(K.FILE_NAME_SEPARATOR, this.fileNamePrefix, Build.SERIAL, String.valueOf(System.currentTimeMillis()), AppConfig.APP_VERSION, K.LOG_FILE_NAME_EXTENSION);
    }

    public Long getNumberOfWrites() {
        return numberOfWrites;
    }

    public void setHeader(String msg) {
        this.header = msg;
    }

    public void startLogging() {
        // The file must exist before the header is written; if creation fails, bufferedWriter
        // stays null and every later write is skipped.
        createFile();
        writeHeader();
    }

    private void createFile() {
        loggerDirectory = FileUtil.getAppDirectory();
        logFile = new File(loggerDirectory, fileName);
        try {
            // Returns false if the file already exists, and the FileWriter below then truncates
            // it.
            logFile.createNewFile();
            Logg.i(TAG, "createFile: creating new file = " + logFile);
            bufferedWriter = new BufferedWriter(new FileWriter(logFile));
            // The current file and NewFileMessage are set only after the writer has opened.
            App.currentWritingFile = logFile;
            EventBus.getDefault().post(new NewFileMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Logg.e(TAG, e);
        }
    }

    protected void writeHeader() {
        write(header + K.NEWLINE);
    }

    public void write(String msg) {
        if (bufferedWriter == null) {
            return;
        }
        try {
            // Text stays in the buffer until it fills or close runs, so the file on disk may lag
            // behind numberOfWrites.
            bufferedWriter.write(msg);
            numberOfWrites++;
        } catch (IOException e) {
            e.printStackTrace();
            Logg.e(TAG, e);
        }
    }

    public void stopLogging() {
        close();
    }

    public void close() {
        try {
           if (bufferedWriter != null) {
                bufferedWriter.close();
                Logg.i(TAG, "close: closing file + " + logFile);
                // Posted only after close has flushed and closed the file without error.
                EventBus.getDefault().post(new FileUploadMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logg.e(TAG, e);
        }
    }
}
