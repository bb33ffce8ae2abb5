/*
 * Runs the upload service against a loopback HTTP server started once for the class. Two acc and
 * gps log pairs are written before each test. A round creates and starts the service and drains
 * its private handler thread. The tests then check the recorded requests, the DataManager
 * counters, the remaining .txt files and whether the service stopped itself. The static code field
 * picks the server's answer per test: success, rejection, server error or a dropped connection.
 */
package in.ac.lorretix.cse.carts.safestreet2.service;

import android.os.HandlerThread;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import in.ac.lorretix.cse.carts.safestreet2.app.App;
import in.ac.lorretix.cse.carts.safestreet2.messages.FileUploadMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.DataManager;
import in.ac.lorretix.cse.carts.safestreet2.model.User;
import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;
import in.ac.lorretix.cse.carts.safestreet2.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUploadServiceTest {

    /** Answers every POST with {@link #code}; -1 drops the connection without an answer. */
    static final List<String> requests = new ArrayList<>();
    /**
     * Volatile because the server thread reads it while the test thread sets it.
     */
    static volatile int code;

    static {
        try {
            // Port 0 lets the system pick a free port; the base URL property then points the app's
            // API at this server for the whole class.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                try (InputStream body = exchange.getRequestBody()) {
                    // Each record is path, Authorization header and body joined by newlines;
                    // ISO-8859-1 maps every byte to one character, so binary zip parts decode
                    // without loss.
                    requests.add(exchange.getRequestURI().getPath() + "\n" + exchange.getRequestHeaders().getFirst("Authorization")
                            + "\n" + new String(body.readAllBytes(), StandardCharsets.ISO_8859_1));
                    if (code > 0) {
                        // Length -1 sends headers with no body. When code is zero or below,
                        // nothing is sent, and closing the exchange drops the connection
                        // unanswered.
                        exchange.sendResponseHeaders(code, -1);
                    }
                }
                exchange.close();
            });
            server.start();
            System.setProperty("safestreet.api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    DataManager dataManager = DataManager.getInstance();
    List<FileUploadMessage> uploads = new ArrayList<>();
    ServiceController<FileUploadService> controller;

    @Before
    public void signedInWithPendingLogs() throws IOException {
        // requests is static and shared by every test, so it is emptied here.
        requests.clear();
        User.getInstance().setEmail("asha@example.org");
        User.getInstance().save();
        dataManager.setUploadedFileCount(0);
        dataManager.setUploadedDataInBytes(0);
        log("acc.car.1.txt");
        log("gps.car.1.txt");
        // acc.car.2.txt is marked as the file being written, and the tests show pair 2 then stays
        // out of the round, leaving pair 1 as the only candidate.
        App.currentWritingFile = log("acc.car.2.txt");
        log("gps.car.2.txt");
    }

    @Test
    public void aPendingPairIsZippedUploadedCountedAndDeleted() throws Exception {
        code = 201;
        EventBus.getDefault().register(this);
        uploadRound();

        assertEquals(1, requests.size());
        String request = requests.get(0);
        assertTrue(request.startsWith("/api/rides/\nBasic "));
        assertTrue(request.contains("name=\"rider\"") && request.contains("asha@example.org"));
        assertTrue(request.contains("name=\"gps_log\"; filename=\"gps.car.1.zip\""));
        assertTrue(request.contains("name=\"acc_log\"; filename=\"acc.car.1.zip\""));
        // One count per file of the pair; each source log is 20 × 27 = 540 bytes.
        assertEquals(2, dataManager.getUploadedFileCount());
        assertTrue(dataManager.getUploadedDataInBytes() > 200);
        assertEquals(Arrays.asList("acc.car.2.txt", "gps.car.2.txt"), files());
        assertTrue(PreferenceHelper.getInstance().getObject(DataManager.class.getName()).contains("\"uploadedFileCount\":2"));
        assertFalse(uploads.isEmpty());
    }

    @Test
    public void aRejectedPairIsMarkedUploaded() throws Exception {
        code = 400;
        uploadRound();

        assertEquals(0, dataManager.getUploadedFileCount());
        // A 400 answer leaves the counters at zero and renames pair 1 with a "u." prefix instead
        // of deleting it.
        assertTrue(files().containsAll(Arrays.asList("u.acc.car.1.txt", "u.gps.car.1.txt")));
    }

    @Test
    public void aServerErrorEndsTheRound() throws Exception {
        code = 503;
        // With no file marked as being written both pairs are eligible, yet the 503 ends the round
        // after one request and all four logs stay.
        App.currentWritingFile = null;
        uploadRound();

        assertEquals(1, requests.size());
        assertTrue(files().containsAll(Arrays.asList("acc.car.1.txt", "gps.car.1.txt", "acc.car.2.txt", "gps.car.2.txt")));
    }

    @Test
    public void threeFailedTriesStopTheService() throws Exception {
        // -1 makes the server close without answering. Each loop moves the clock 20 s and drains
        // the handler thread to run one retry, and the service stops itself only after the third.
        code = -1;
        uploadRound();
        for (int i = 0; i < 3; i++) {
            assertFalse(shadowOf(controller.get()).isStoppedBySelf());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            shadowOf(handlerThread().getLooper()).idle();
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void withNothingPendingItStopsItself() throws Exception {
        // With an empty app directory there is no pair to send, so no request is made and the
        // service stops itself at once.
        for (File f : FileUtil.getAppDirectory().listFiles()) {
            f.delete();
        }
        uploadRound();
        assertTrue(requests.isEmpty());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aLogThatCannotBeReadLeavesNoZipBehind() throws Exception {
        File gps = new File(FileUtil.getAppDirectory(), "gps.car.3.txt");
        // zip returns null while the log does not exist; once written, the archive holds one entry
        // named after the .txt file.
        assertNull(FileUtil.zip(gps));
        log(gps.getName());
        try (ZipFile zip = new ZipFile(FileUtil.zip(gps))) {
            assertEquals(gps.getName(), zip.entries().nextElement().getName());
        }
    }

    @Subscribe
    public void onUpload(FileUploadMessage message) {
        uploads.add(message);
    }

    void uploadRound() throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1 after create; the upload work runs when
        // the service's private handler thread is drained.
        controller = Robolectric.buildService(FileUploadService.class).create().startCommand(0, 1);
        shadowOf(handlerThread().getLooper()).idle();
    }

    HandlerThread handlerThread() throws ReflectiveOperationException {
        Field field = FileUploadService.class.getDeclaredField("handlerThread");
        field.setAccessible(true);
        return (HandlerThread) field.get(controller.get());
    }

    static File log(String name) throws IOException {
        File file = new File(FileUtil.getAppDirectory(), name);
        // Twenty copies of a 13-byte header and the file's own name line, so each log's content
        // shows which file it came from.
        Files.write(file.toPath(), ("time,lat,lon\n" + name + "\n").repeat(20).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static List<String> files() {
        // Sorted so lists compare in a fixed order.
        String[] names = FileUtil.getAppDirectory().list((dir, name) -> name.endsWith(".txt"));
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
