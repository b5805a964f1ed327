/*
 * Stand-in for the app's update server (not reachable here): a small HTTP server on the JDK's
 * built-in com.sun.net.httpserver that answers the app's three checks from one folder:
 *   GET /charger/json/firmwareVersion  FirmwareVersion JSON (firmwareSize, firmwareMd5)
 *   GET /charger/json/appVersion       AppVersion JSON (apkSize, apkMd5)
 *   GET /charger/json/manual           ManualInfo JSON (manualSize, manualMd5)
 *   GET /charger/files/NAME            the file NAME of the folder
 * Each reply is built on request from the folder's settings file, update.properties (read as
 * UTF-8; \n in a notes value separates lines):
 *   firmware.file, firmware.versionCode, firmware.versionName, firmware.notes.en, firmware.notes.zh
 *   app.file, app.versionCode, app.versionName, app.notes.en, app.notes.zh
 *   manual.file, manual.versionCode, manual.versionName, manual.notes
 * and from the named file: its size and MD5 (lower-case hex) are computed from its bytes, and
 * downloadUrl points at /charger/files/NAME on the host the request named. A check whose file is
 * not set or not in the folder answers code 1, updateStatus 1 and a msg.
 * Run: java standin.server.UpdateServer [port [folder]] (port 0, the default, picks a free one;
 * folder defaults to the current one); the app reaches it through -Dupdate.server=BASE_URL.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Properties;

public final class UpdateServer {

    public static final String SETTINGS_FILE = "update.properties";
    public static final String FIRMWARE_PATH = "/charger/json/firmwareVersion";
    public static final String APP_PATH = "/charger/json/appVersion";
    public static final String MANUAL_PATH = "/charger/json/manual";
    public static final String FILES_PATH = "/charger/files/";

    private static HttpServer server;

    private UpdateServer() {
    }

    /** Starts serving folder on 127.0.0.1 (port 0: a free port) and returns the base URL. */
    public static synchronized String start(int port, File folder) throws IOException {
        stop();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(FIRMWARE_PATH, exchange -> answerCheck(exchange, folder, "firmware"));
        http.createContext(APP_PATH, exchange -> answerCheck(exchange, folder, "app"));
        http.createContext(MANUAL_PATH, exchange -> answerCheck(exchange, folder, "manual"));
        http.createContext(FILES_PATH, exchange -> answerFile(exchange, folder));
        http.start();
        server = http;
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File folder = new File(args.length > 1 ? args[1] : ".");
        System.out.println(start(port, folder));
    }

    private static void answerCheck(HttpExchange exchange, File folder, String kind) throws IOException {
        try {
            Properties settings = new Properties();
            File settingsFile = new File(folder, SETTINGS_FILE);
            if (settingsFile.isFile()) {
                try (Reader reader = new InputStreamReader(Files.newInputStream(settingsFile.toPath()), StandardCharsets.UTF_8)) {
                    settings.load(reader);
                }
            }
            String name = settings.getProperty(kind + ".file");
            File file = name == null ? null : new File(folder, name);
            JsonObject reply = new JsonObject();
            if (file == null || !file.isFile()) {
                reply.addProperty("code", 1);
                reply.addProperty("msg", "No " + kind + " release on this server");
                reply.addProperty("updateStatus", 1);
            } else {
                byte[] bytes = Files.readAllBytes(file.toPath());
                reply.addProperty("code", 0);
                reply.addProperty("msg", "ok");
                reply.addProperty("updateStatus", 0);
                reply.addProperty("versionCode", Integer.parseInt(settings.getProperty(kind + ".versionCode", "0").trim()));
                reply.addProperty("versionName", settings.getProperty(kind + ".versionName", ""));
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
                }
                reply.addProperty("downloadUrl", "http://" + host + FILES_PATH
                        + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
                if (kind.equals("manual")) {
                    reply.addProperty("modifyContent", settings.getProperty("manual.notes", ""));
                } else {
                    reply.add("modifyContentEN", lines(settings.getProperty(kind + ".notes.en", "")));
                    reply.add("modifyContentZH", lines(settings.getProperty(kind + ".notes.zh", "")));
                }
                String prefix = kind.equals("app") ? "apk" : kind;
                reply.addProperty(prefix + "Size", bytes.length);
                reply.addProperty(prefix + "Md5", md5(bytes));
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answerFile(HttpExchange exchange, File folder) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(FILES_PATH.length()), "UTF-8");
        File file = new File(folder, name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", ("Not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (InputStream in = Files.newInputStream(file.toPath()); OutputStream out = exchange.getResponseBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonArray lines(String text) {
        JsonArray array = new JsonArray();
        if (!text.isEmpty()) {
            for (String line : text.split("\n")) {
                array.add(line);
            }
        }
        return array;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
