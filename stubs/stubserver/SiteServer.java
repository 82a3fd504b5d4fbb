/* Stub server standing in for the app's web site (tests and the start command run it in-process):
 * serves stubs/site and records what the app sends to /upload, /location and /wxlogin. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SiteServer {
    private static final String[] HEADERS = {"user_id", "token", "version_name", "version_code"};
    private static HttpServer server;

    // Records and answers live in the system properties, as Strings, so that copies of this class
    // loaded by other class loaders (test sandboxes) share them with the one running server.
    private static final String RECORDS = "stubserver.records", ANSWER = "stubserver.answer.";

    private static void record(String line) {
        synchronized (System.getProperties()) {
            String old = System.getProperty(RECORDS);
            System.setProperty(RECORDS, old == null ? line : old + "\n" + line);
        }
    }

    public static synchronized String start(int port) {
        String base = "http://127.0.0.1:" + port;
        if (server != null) return base;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", ex -> {
                try {
                    handle(ex, base);
                } catch (Throwable t) {
                    t.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
                }
            });
            s.start();
            server = s;
        } catch (BindException e) {
            // already served, by a copy of this class from another class loader
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return base;
    }

    public static List<String> records() {
        String all = System.getProperty(RECORDS);
        return all == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(all.split("\n")));
    }

    public static void answer(String path, int status, String body) {
        System.setProperty(ANSWER + path, status + "\n" + (body == null ? "" : body));
    }

    public static void reset() {
        synchronized (System.getProperties()) {
            System.clearProperty(RECORDS);
            for (String k : System.getProperties().stringPropertyNames()) {
                if (k.startsWith(ANSWER)) System.clearProperty(k);
            }
        }
    }

    private static void handle(HttpExchange ex, String base) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String json = null;
        if (path.equals("/upload") && "POST".equals(ex.getRequestMethod())) {
            record(upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
            json = "{\"res\":1,\"url\":\"" + base + "/uploaded.html\"}";
        } else if (path.equals("/location") || path.equals("/wxlogin")) {
            String fields = path.equals("/location") ? decode(new String(body, StandardCharsets.UTF_8))
                    : ex.getRequestURI().getQuery();
            StringBuilder line = new StringBuilder(path.substring(1)).append(' ').append(fields);
            for (String h : HEADERS) {
                String v = ex.getRequestHeaders().getFirst(h);
                if (v != null) line.append(' ').append(h).append('=').append(v);
            }
            record(line.toString());
            json = "{\"code\":200}";
        }
        String override = System.getProperty(ANSWER + path);
        if (override != null) {
            int nl = override.indexOf('\n');
            send(ex, Integer.parseInt(override.substring(0, nl)), "application/json; charset=utf-8",
                    override.substring(nl + 1).getBytes(StandardCharsets.UTF_8));
        } else if (json != null) {
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } else {
            File f = new File("stubs/site", path.equals("/") ? "index.html" : path.substring(1));
            if (f.isFile()) {
                send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // Takes the first part with a filename out of a multipart body, stores it, returns the record.
    private static String upload(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        int at = raw.indexOf("filename=\"");
        if (at < 0) return "upload (no file) 0";
        String name = raw.substring(at + 10, raw.indexOf('"', at + 10));
        name = new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        int start = raw.indexOf("\r\n\r\n", at) + 4;
        int end = raw.indexOf("\r\n" + boundary, start);
        byte[] data = Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
        File dir = new File(System.getProperty("java.io.tmpdir"), "stubserver-uploads");
        dir.mkdirs();
        Files.write(new File(dir, new File(name).getName()).toPath(), data);
        return "upload " + name + " " + data.length;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "html": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "png": return "image/png";
            case "pdf": return "application/pdf";
            case "apk": return "application/vnd.android.package-archive";
            case "js": return "application/javascript; charset=utf-8";
            case "css": return "text/css; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
