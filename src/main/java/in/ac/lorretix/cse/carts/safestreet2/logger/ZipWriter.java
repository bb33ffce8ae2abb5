/*
 * Writes text lines into a single entry of a zip archive in the app directory, with the same life
 * cycle as LogWriter. startLogging creates the archive, makes it App.currentWritingFile, posts
 * NewFileMessage and writes the header. write adds bytes and counts calls, and stopLogging
 * finishes the entry, closes the archive and posts FileUploadMessage. The entry carries the text
 * file name, and the archive uses the same name with K.ZIP_EXTENSION.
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;

public class ZipWriter {
    private static final String TAG = ZipWriter.class.getSimpleName();
    protected String header = "";

    /**
     * Counts successful write calls, the header included; setNumberOfWrites lets a caller replace
     * the count.
     */
    Long numberOfWrites = Long.valueOf(0);
    protected ZipOutputStream zipOutputStream;
    protected String fileName;
    protected String fileNamePrefix;

    protected File loggerDirectory = null;
    protected File logFile = null;


    public ZipWriter(String fileNamePrefix) {
        this.fileNamePrefix = fileNamePrefix;
        numberOfWrites = 0l;
        // Named like LogWriter's file: prefix, Build.SERIAL, construction time in milliseconds,
        // AppConfig.APP_VERSION and the log extension; createFile swaps only the extension for the
        // archive.
        fileName = Strings.join(K.FILE_NAME_SEPARATOR, this.fileNamePrefix, Build.SERIAL, String.valueOf(System.currentTimeMillis()), AppConfig.APP_VERSION, K.LOG_FILE_NAME_EXTENSION);
    }

    public String getFileName() {
        return fileName;
    }
    public Long getNumberOfWrites() {
        return numberOfWrites;
    }

    public void setNumberOfWrites(Long numberOfWrites) {
        this.numberOfWrites = numberOfWrites;
    }

    /**
     * Must be set before startLogging, which writes the header as the entry's first line.
     */
    public void setHeader(String msg) {
        this.header = msg;
    }

    public void startLogging() {
        createFile();
        writeHeader();
    }

    protected void writeHeader() {
        write(header + K.NEWLINE);
    }

    private void createFile() {
        loggerDirectory = FileUtil.getAppDirectory();

        String zipFileName = FileUtil.changeFileExtension(fileName, K.ZIP_EXTENSION);
        logFile = new File(loggerDirectory, zipFileName);
        Logg.i(TAG, "createFile: creating new file = " + logFile);
        try {
            logFile.createNewFile();
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(logFile)));
            // The entry must be open before any write, since ZipOutputStream rejects data when no
            // entry is open.
            zipOutputStream.putNextEntry(new ZipEntry(fileName));
            App.currentWritingFile = logFile;
            EventBus.getDefault().post(new NewFileMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Logg.e(TAG, e);
        }
    }

    public void stopLogging() {
        close();
    }

    /**
     * If the archive never opened, both steps are skipped and no upload message is posted.
     */
    public void close() {
        try {
            if (zipOutputStream != null) {
                // Closing the entry finishes its data; the finally block then closes the archive
                // even if this fails.
                zipOutputStream.closeEntry();
                Logg.i(TAG, "close: closing file + " + logFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logg.e(TAG, e);
        }finally {
            try {
                if (zipOutputStream != null) {
                    // close() writes the zip's central directory; without it the archive cannot be
                    // read, so the upload message goes out only after it.
                    zipOutputStream.close();
                    EventBus.getDefault().post(new FileUploadMessage());
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logg.e(TAG, e);
            }
        }
    }

    public void write(String msg) {
        // The archive may have failed to open in createFile; then nothing is written.
        if (zipOutputStream == null) {
            return;
        }
        try {
            // getBytes encodes with the platform's default charset.
            zipOutputStream.write(msg.getBytes());
            numberOfWrites++;
        } catch (IOException e) {
            e.printStackTrace();
            Logg.e(TAG, e);
        }
    }

}
