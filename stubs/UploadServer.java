/*
 * Stand-in for the SafeStreet upload server (not available here), for runs on this machine.
 * Run: java stubs/UploadServer.java PORT FOLDER   (JDK only, listens on 127.0.0.1)
 * POST <any base>/rides/ as multipart/form-data with the parts rider, gps_log and acc_log:
 * 401 without a Basic Authorization header, 400 when a part is missing, otherwise the two files
 * are stored under their file names in FOLDER/<rider>/ and the answer is 201.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("upload server on http://127.0.0.1:" + server.getAddress().getPort() + "/api/ storing in " + folder);
    }

    static void handle(HttpExchange exchange, Path folder) throws IOException {
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().endsWith("/rides/")) {
            answer(exchange, 404, "{\"detail\":\"not found\"}");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            answer(exchange, 401, "{\"detail\":\"authentication required\"}");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        Map<String, String[]> parts = boundary.find()
                ? parts(exchange.getRequestBody().readAllBytes(), boundary.group(1)) : new HashMap<>();
        for (String name : new String[]{"rider", "gps_log", "acc_log"}) {
            if (!parts.containsKey(name)) {
                answer(exchange, 400, "{\"" + name + "\":\"this part is required\"}");
                return;
            }
        }
        String rider = parts.get("rider")[1];
        Path riderFolder = Files.createDirectories(folder.resolve(Paths.get(rider).getFileName()));
        for (String name : new String[]{"gps_log", "acc_log"}) {
            String[] part = parts.get(name);
            Files.write(riderFolder.resolve(Paths.get(part[0]).getFileName()), part[1].getBytes(StandardCharsets.ISO_8859_1));
        }
        answer(exchange, 201, "{\"rider\":\"" + rider + "\",\"gps_log\":\"" + parts.get("gps_log")[0]
                + "\",\"acc_log\":\"" + parts.get("acc_log")[0] + "\"}");
    }

    /** Part name to {file name, content}; the content keeps its bytes as ISO-8859-1 characters. */
    static Map<String, String[]> parts(byte[] body, String boundary) {
        Map<String, String[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                parts.put(name.group(1), new String[]{fileName.find() ? fileName.group(1) : "", content});
            }
        }
        return parts;
    }

    static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
