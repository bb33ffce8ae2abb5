/*
 * Manages the app folder under the public Downloads directory and the GPS and acceleration log
 * files in it. Pending logs are recognised by their K prefixes and log extension. renameFile
 * prepends the uploaded flag and separator, which moves a file from the pending listings to the
 * uploaded one. Counts and sizes are recomputed from a fresh listing on each call, and the pending
 * byte total is kept in a shared static field. Single files are zipped beside their source, and
 * the custom log folder is pruned by name order.
 */
package in.ac.lorretix.cse.carts.safestreet2.util;

import android.os.Environment;
import android.util.Log;

import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

public class FileUtil {

    public final static String TAG = FileUtil.class.getSimpleName();

    //    total size in bytes of the pending data files, updated by getCountOfPendingFiles
    static long sizeOfDataRemaining = 0L;

    public static File getLogDirectory() {
        return makeDir("log");
    }

    /**
     * mkdir creates only the last path level, which is why createDirectoryInsideDownloadDir is
     * asked to make the app folder first; FilenameUtils.concat joins the two paths.
     */
    public static File makeDir(String dirname) {
        File appDirectory = FileUtil.createDirectoryInsideDownloadDir(K.APP_DIRECTORY_NAME);
        String newDirName = FilenameUtils.concat(appDirectory.getAbsolutePath(), dirname);
        File logDirectory = new File(newDirName);
        if (!logDirectory.exists()){
            logDirectory.mkdir();
        }
        return logDirectory;
    }

    public static File createDirectoryInsideDownloadDir(String filename) {
        // Get the directory inside the user's public downloads directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), filename);
        // mkdirs also creates missing parents and returns false when the folder already exists, so
        // its result does not separate failure from success, and the File is returned in either
        // case.
        if (!file.mkdirs()) {
        }
        return file;
    }

    /**
     * A null listing, as from a missing or unreadable folder, counts as zero.
     */
    public static int getCountOfUploadedFiles() {
        File[] files = getUploadedFiles();
        if (files == null) {
            return 0;
        }
        return files.length;
    }

    public static File[] getUploadedFiles() {
        File logDirectory = getAppDirectory();
        if (logDirectory == null) {
            Logg.d(TAG, K.APP_DIRECTORY_NAME+" directory doesn't exist ");
            return null;
        }
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Names are matched by prefix only (flag, separator, then the GPS or acceleration
                // prefix) with no extension check, so a renamed file of either kind matches
                // whatever its extension.
                return name.startsWith(K.FILE_UPLOADED_PREFIX_FLAG + K.FILE_NAME_SEPARATOR + K.GPS_LOG_FILE_NAME_PREFIX)
                        || name.startsWith(K.FILE_UPLOADED_PREFIX_FLAG + K.FILE_NAME_SEPARATOR + K.ACCELERATION_LOG_FILE_NAME_PREFIX);
            }
        };

        // listFiles returns null when the path is not a readable directory and gives no particular
        // order; byFileName can sort the result.
        return logDirectory.listFiles(filenameFilter);
    }

    /**
     * Every lookup goes through createDirectoryInsideDownloadDir, so each listing first tries to
     * create the folder.
     */
    public static File getAppDirectory() {
        return createDirectoryInsideDownloadDir(K.APP_DIRECTORY_NAME);
    }

    /**
     * Runs the full pending scan first, so the static total reflects the folder now rather than
     * the last count.
     */
    public static long getSizeOfDataRemaining() {
        getCountOfPendingFiles();
        return sizeOfDataRemaining;
    }

    public static int getCountOfPendingFiles() {

        // Reset before listing, so a null listing leaves the total at zero instead of a stale
        // value; each pending file's length in bytes is then added.
        sizeOfDataRemaining = 0;
        File[] files = getPendingFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            sizeOfDataRemaining += f.length();
        }
        return files.length;
    }

    public static File[] getPendingFiles() {
        File logDirectory = getAppDirectory();
        if (logDirectory == null) {
            Logg.d(TAG, K.APP_DIRECTORY_NAME+" directory doesn't exist ");
            return null;
        }
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // && binds tighter than ||, so each prefix is paired with the extension check: a
                // name needs the GPS or acceleration prefix and the log extension.
                return name.startsWith(K.GPS_LOG_FILE_NAME_PREFIX) && name.endsWith(K.LOG_FILE_NAME_EXTENSION)
                        || name.startsWith(K.ACCELERATION_LOG_FILE_NAME_PREFIX) && name.endsWith(K.LOG_FILE_NAME_EXTENSION);
            }
        };

        return logDirectory.listFiles(filenameFilter);
    }


    /**
     * The target is always in the app folder, wherever from sits; a pending GPS log gets flag +
     * separator + its old name, which getUploadedFiles then lists.
     */
    public static void renameFile(File from) {
        File to = new File(FileUtil.getAppDirectory(), K.FILE_UPLOADED_PREFIX_FLAG + K.FILE_NAME_SEPARATOR + from.getName());
        from.renameTo(to);
    }

    public static File[] getPendingGpsLogs() {
        File logDirectory = getAppDirectory();
        if (logDirectory == null)
            return null;
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(K.GPS_LOG_FILE_NAME_PREFIX) && name.endsWith(K.LOG_FILE_NAME_EXTENSION);
            }
        };

        return logDirectory.listFiles(filenameFilter);
    }

    public static File[] getPendingAccLogs() {
        File logDirectory = getAppDirectory();
        if (logDirectory == null)
            return null;
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(K.ACCELERATION_LOG_FILE_NAME_PREFIX) && name.endsWith(K.LOG_FILE_NAME_EXTENSION);
            }
        };

        return logDirectory.listFiles(filenameFilter);

    }

    /**
     * Compares names with String.compareTo, char by char, so "log_10" sorts before "log_9";
     * numbers of unequal width do not sort numerically.
     */
    public static Comparator<File> byFileName() {
        return new Comparator<File>() {

            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        };
    }

    public static String humanReadableByteCount(long bytes) {
        // si is fixed to false, so steps of 1024 and binary prefixes such as KiB are always used.
        boolean si = false;
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the floor of log base 1024: 1536 gives exp 1, prefix "Ki" and "1.5 KiB", while
        // values under 1024 return early as plain bytes; the largest long reaches exp 6, prefix E.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Writes f as one entry, named by its bare file name, into a zip beside it at f's path with
     * the extension replaced; an existing zip at that path is returned unchecked.
     */
    public static File zip(File f) {
        int len;
        byte[] buffer = new byte[1024];
        Log.i(TAG, "zip: original file name " + f);
        String zipFileName = FileUtil.changeFileExtension(f.getAbsolutePath(), K.ZIP_EXTENSION);
        Log.i(TAG, "zip: zipFileName = " + zipFileName);
        File file = new File(zipFileName);
        if (file.exists()) {
            Logg.i(TAG, "zip file already exists " + zipFileName);
            return file;
        }
        // Both streams are closed however the block ends.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
             FileInputStream inputStream = new FileInputStream(f)) {
            ZipEntry zipEntry = new ZipEntry(f.getName());
            zipOutputStream.putNextEntry(zipEntry);
            // read returns -1 at end of stream, ending the loop; each chunk of up to 1024 bytes is
            // written as read.
            while ((len = inputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, len);
            }
            zipOutputStream.closeEntry();
            return new File(zipFileName);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Callers must handle null on failure; the partial zip is deleted so that the exists
            // check above does not return it later.
            file.delete();
            return null;
        }
    }

    /**
     * @param fileName
     * @param newExtension without dot ( . )
     * @return fileName with new extension
     */
    public static String changeFileExtension(String fileName, String newExtension) {
        // Cuts at the last dot in the whole path: "/d/gps_1.txt" with "zip" gives "/d/gps_1.zip",
        // and "a.b.c" gives "a.b.zip".
        int idx = fileName.lastIndexOf(".");
        String newFileName = fileName.substring(0, idx);
        return newFileName+"."+ newExtension;
    }



    /**
     * Only builds the path with the fixed name K.APP_LOG_FILE_NAME; its folder is created but the
     * file itself is not.
     */
    public static File getCustomLogFile() {
        return new File(getCustomLogDirectory(), K.APP_LOG_FILE_NAME);
    }

    public static File getCustomLogDirectory() {
        return makeDir("customlog");
    }

    public static void deleteOlderLogs() {
        File customLogDir = getCustomLogDirectory();
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(K.CUSTOM_LOG_FILE_NAME_PREFIX);
            }
        };
        File[] files = customLogDir.listFiles(filenameFilter);
        if (files == null || files.length == 0) {
            return;
        }
        // After sorting by name, newest first, every file from index 10 upward is deleted, so the
        // ten latest logs are kept.
        Arrays.sort(files, Collections.reverseOrder(FileUtil.byFileName()));
        if (files != null) {
            // Walks from the end down to index K.MAX_NUMBER_OF_CUSTOM_LOG_FILES, so with that many
            // files or fewer nothing runs; with a limit of 10 and 13 files, indexes 12, 11 and 10
            // are deleted.
            for (int i = files.length - 1; i >= K.MAX_NUMBER_OF_CUSTOM_LOG_FILES ; i--) {
                Logg.i(TAG, "deleting older log file " + files[i]);
                files[i].delete();
            }
        }
    }

    private boolean directoryExist() {
        File dir = getAppDirectory();
        return dir != null;
    }


    /**
     * Sorts ascending and returns the greatest name as the File's full path string, not just its
     * name; null when nothing matches or the folder cannot be listed.
     */
    public static String getLatestLogFileName() {
        File customLogDir = getCustomLogDirectory();
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(K.CUSTOM_LOG_FILE_NAME_PREFIX);
            }
        };
        File[] files = customLogDir.listFiles(filenameFilter);
        if(files!=null && files.length>0) {
            Arrays.sort(files, FileUtil.byFileName());
            return files[files.length-1].toString();
        }
        else
            return null;
    }


}
