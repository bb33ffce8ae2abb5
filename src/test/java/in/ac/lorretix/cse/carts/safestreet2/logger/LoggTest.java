/*
 * Exercises the file logger and ZipWriter. A log line goes to the custom log file with a
 * timestamped prefix, and the file is rotated once it exceeds a megabyte. Rotated logs are pruned
 * to ten, and a log directory that cannot be used is tolerated. A ZipWriter's FileUploadMessage
 * arrives when its archive can already be read.
 */
package in.ac.lorretix.cse.carts.safestreet2.logger;

import in.ac.lorretix.cse.carts.safestreet2.app.App;
import in.ac.lorretix.cse.carts.safestreet2.messages.FileUploadMessage;
import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggTest {

    /**
     * Set by onUpload to the first zip entry's text, showing what was readable when the message
     * arrived.
     */
    String announced;

    @Test
    public void theAppLogIsRotatedPastOneMegabyteAndOldLogsArePruned() throws Exception {
        File appLog = FileUtil.getCustomLogFile();
        Logg.i("Ride", "started");
        // Expected shape: a date with a word month, a time, two colon-joined numbers, then "tag:
        // message" and a newline.
        assertTrue(read(appLog).matches("\\d\\d-\\w+-\\d{4} [\\d:.]+ \\d+:\\d+ Ride: started\\n"));

        // Zeroes grow the file to 1,048,577 bytes, one past a megabyte, so the next write rotates
        // it.
        Files.write(appLog.toPath(), new byte[1024 * 1024 + 1]);
        Logg.i("Ride", "rotated");

        File[] rotated = FileUtil.getCustomLogDirectory().listFiles((dir, name) -> name.startsWith("customlog"));
        assertEquals(1, rotated.length);
        // The rotated file keeps the full oversized content, while applog.txt restarts with only
        // the new line.
        assertEquals(1024 * 1024 + 1, rotated[0].length());
        assertTrue(read(appLog).endsWith(" Ride: rotated\n"));
        assertFalse(new File(FileUtil.getLogDirectory(), "applog.txt").exists());
        assertEquals(rotated[0].toString(), FileUtil.getLatestLogFileName());

        // Eleven more customlog files plus the rotated one make twelve. Pruning must leave ten,
        // keep the rotated file and drop customlog.0.0.txt. It must also leave applog.txt, which
        // lacks the prefix.
        for (int i = 0; i < 11; i++) {
            new File(FileUtil.getCustomLogDirectory(), "customlog.0." + i + ".txt").createNewFile();
        }
        FileUtil.deleteOlderLogs();
        assertEquals(10, FileUtil.getCustomLogDirectory().list((dir, name) -> name.startsWith("customlog")).length);
        assertTrue(rotated[0].exists());
        assertFalse(new File(FileUtil.getCustomLogDirectory(), "customlog.0.0.txt").exists());
        assertTrue(Arrays.asList(FileUtil.getCustomLogDirectory().list()).contains("applog.txt"));
    }

    @Test
    public void aLogFileThatCannotBeCreatedIsSkipped() throws Exception {
        File logDirectory = FileUtil.getCustomLogDirectory();
        // The directory is replaced by a plain file of the same name, so no log file can be made
        // there; Logg.e must return without throwing and leave that file as it is.
        logDirectory.delete();
        logDirectory.createNewFile();
        Logg.e("Ride", "no log file");
        assertTrue(logDirectory.isFile());
    }

    @Test
    public void aZipLogIsAnnouncedOnceItsArchiveCanBeRead() {
        ZipWriter writer = new ZipWriter("acc");
        writer.startLogging();
        writer.write("1,2,3\n");
        // Registering only after the write means the one message seen is the one stopLogging
        // posts.
        EventBus.getDefault().register(this);
        writer.stopLogging();
        assertEquals("\n1,2,3\n", announced);
    }

    @Subscribe
    public void onUpload(FileUploadMessage message) throws Exception {
        try (ZipFile zip = new ZipFile(App.currentWritingFile)) {
            announced = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes());
        }
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
