package in.ac.lorretix.cse.carts.safestreet2.logger;

import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggTest {

    @Test
    public void theAppLogIsRotatedPastOneMegabyteAndOldLogsArePruned() throws Exception {
        File appLog = FileUtil.getCustomLogFile();
        Logg.i("Ride", "started");
        assertTrue(read(appLog).matches("\\d\\d-\\w+-\\d{4} [\\d:.]+ \\d+:\\d+ Ride: started\\n"));

        Files.write(appLog.toPath(), new byte[1024 * 1024 + 1]);
        Logg.i("Ride", "rotated");

        File[] rotated = FileUtil.getCustomLogDirectory().listFiles((dir, name) -> name.startsWith("customlog"));
        assertEquals(1, rotated.length);
        assertEquals(1024 * 1024 + 1, rotated[0].length());
        assertTrue(read(appLog).endsWith(" Ride: rotated\n"));
        assertFalse(new File(FileUtil.getLogDirectory(), "applog.txt").exists());
        assertEquals(rotated[0].toString(), FileUtil.getLatestLogFileName());

        for (int i = 0; i < 11; i++) {
            new File(FileUtil.getCustomLogDirectory(), "customlog.0." + i + ".txt").createNewFile();
        }
        FileUtil.deleteOlderLogs();
        assertEquals(10, FileUtil.getCustomLogDirectory().list((dir, name) -> name.startsWith("customlog")).length);
        assertTrue(Arrays.asList(FileUtil.getCustomLogDirectory().list()).contains("applog.txt"));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
