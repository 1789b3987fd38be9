// Stand-in for the SDK's servers that the cloud part and Activation call: registration (REG_URL),
// user tags (REG_USERTAG_URL), attribute sync (CLOUD_ATTRIBUTE_URL) and file sync (CLOUD_FILE_URL).
// It serves, on loopback, what the data files in its data directory hold, read on every request:
// attributes.txt (modules, attributes and the experiment catalog, encoded with MessageWriter),
// files.txt and files/ (the cloud files). The format of the data files is in the README.
package org.cloud.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServerStub {

    public static final String DEFAULT_DATA_DIR = "stubs/org/cloud/server/data";

    private static final Pattern STRING_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final File dataDir;
    /** Registered installs: client id to app key. */
    private final Map<String, String> registered = new ConcurrentHashMap<>();
    /** The last user-tag data sent for each registered client id. */
    private final Map<String, String> userTags = new ConcurrentHashMap<>();
    private HttpServer server;

    public CloudServerStub(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1 at port (0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/reg", this::register);
        server.createContext("/usertag", this::userTag);
        server.createContext("/attributes", this::attributes);
        server.createContext("/files", this::files);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The URL of a path on this server, e.g. url("/attributes"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public boolean isRegistered(String clientId) {
        return registered.containsKey(clientId);
    }

    public String userTagsOf(String clientId) {
        return userTags.get(clientId);
    }

    /** Accepts an install with an app key and a client id. */
    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> fields = stringFields(readBody(exchange));
        String appKey = fields.get("app_key");
        String clientId = fields.get("client_id");
        if (!"POST".equals(exchange.getRequestMethod()) || isEmpty(appKey) || isEmpty(clientId)) {
            send(exchange, 400, "text/plain", "app_key and client_id required");
            return;
        }
        registered.put(clientId, appKey);
        send(exchange, 200, "application/json", "{\"registered\":true}");
    }

    /** Keeps the data of a registered client id. */
    private void userTag(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        String clientId = stringFields(body).get("client_id");
        if (isEmpty(clientId) || !registered.containsKey(clientId)) {
            send(exchange, 403, "text/plain", "not registered");
            return;
        }
        userTags.put(clientId, body);
        send(exchange, 200, "application/json", "{}");
    }

    /** Answers an attribute sync with the message built from attributes.txt. */
    private void attributes(HttpExchange exchange) throws IOException {
        readBody(exchange);
        File data = new File(dataDir, "attributes.txt");
        if (!data.isFile()) {
            send(exchange, 404, "text/plain", "no attribute data");
            return;
        }
        byte[] message;
        try {
            message = encode(Files.readAllLines(data.toPath(), StandardCharsets.UTF_8), System.currentTimeMillis());
        } catch (IllegalArgumentException e) {
            send(exchange, 500, "text/plain", e.getMessage());
            return;
        }
        send(exchange, 200, "application/octet-stream", message);
    }

    /** /files: the list from files.txt; /files/NAME: the body of files/NAME. */
    private void files(HttpExchange exchange) throws IOException {
        readBody(exchange);
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/files") || path.equals("/files/")) {
            File list = new File(dataDir, "files.txt");
            StringBuilder json = new StringBuilder("{\"files\":[");
            if (list.isFile()) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
                boolean first = true;
                for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                        continue;
                    }
                    String[] f = line.trim().split("\\s+");
                    json.append(first ? "" : ",").append("{\"name\":").append(quote(f[0]))
                            .append(",\"version\":").append(Integer.parseInt(f[1]))
                            .append(",\"url\":").append(quote(base + f[0])).append('}');
                    first = false;
                }
            }
            send(exchange, 200, "application/json", json.append("]}").toString());
            return;
        }
        String name = path.substring("/files/".length());
        File file = new File(new File(dataDir, "files"), name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "no such file");
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /**
     * Encodes attribute data lines as a cloud message: one "message" line, then "module" lines
     * each followed by its "set", "delete" and "list" lines, and "experiment" lines anywhere.
     */
    public static byte[] encode(List<String> lines, long serverTime) {
        String[] head = null;
        List<String[]> modules = new ArrayList<>();
        List<List<String[]>> attributes = new ArrayList<>();
        List<String[]> experiments = new ArrayList<>();
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 3);
            switch (f[0]) {
                case "message":
                    head = line.split("\\s+", 5);
                    break;
                case "module":
                    modules.add(line.split("\\s+"));
                    attributes.add(new ArrayList<>());
                    break;
                case "set":
                case "delete":
                case "list":
                    if (modules.isEmpty()) {
                        throw new IllegalArgumentException("attribute before any module: " + line);
                    }
                    attributes.get(attributes.size() - 1).add(f);
                    break;
                case "experiment":
                    experiments.add(line.split("\\s+"));
                    break;
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
        }
        if (head == null || head.length < 5) {
            throw new IllegalArgumentException("no message line");
        }
        MessageWriter w = new MessageWriter().header(Integer.parseInt(head[1]));
        w.writeShort(Integer.parseInt(head[2])).writeInt(Integer.parseInt(head[3]))
                .writeInt(modules.size()).writeLong(serverTime).writeString(head[4]);
        for (int i = 0; i < modules.size(); i++) {
            String[] m = modules.get(i);
            w.writeString(m[1]).writeInt(Integer.parseInt(m[2])).writeLong(Long.parseLong(m[3]));
            w.writeInt(attributes.get(i).size());
            for (String[] a : attributes.get(i)) {
                int type = a[0].equals("set") ? 0 : a[0].equals("delete") ? 1 : -1;
                w.writeByte(type).writeString(a[1]).writeString(a.length > 2 ? a[2] : null);
            }
        }
        w.writeInt(experiments.size());
        for (String[] e : experiments) {
            // experiment NAME VERSION HASH EXPIRES_AT FLAGS TAG,TAG
            w.writeString(e[1]).writeString(e[2]).writeString(e[3]);
            String[] tags = e.length > 6 ? e[6].split(",") : new String[0];
            w.writeInt(tags.length);
            for (String tag : tags) {
                w.writeString(tag);
            }
            w.writeLong(Long.parseLong(e[4])).writeInt(Integer.parseInt(e[5]));
        }
        return w.toByteArray();
    }

    private static Map<String, String> stringFields(String json) {
        Map<String, String> fields = new ConcurrentHashMap<>();
        Matcher m = STRING_FIELD.matcher(json);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        return fields;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs until stopped: args [port (0: any free port)] [data directory]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        CloudServerStub stub = new CloudServerStub(data);
        stub.start(port);
        System.out.println("cloud server stand-in serving " + data.getAbsolutePath());
        System.out.println("REG_URL=" + stub.url("/reg"));
        System.out.println("REG_USERTAG_URL=" + stub.url("/usertag"));
        System.out.println("CLOUD_ATTRIBUTE_URL=" + stub.url("/attributes"));
        System.out.println("CLOUD_FILE_URL=" + stub.url("/files"));
    }
}
