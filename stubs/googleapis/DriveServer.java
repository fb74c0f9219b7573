/*
 * Stands in for Google's Drive server (www.googleapis.com, Drive REST v3), which can't be had here.
 * A small working server on 127.0.0.1: it keeps files and folders in memory and answers the calls
 * the app's Drive client makes: files list (q with and-ed terms: mimeType/name/trashed/createdTime
 * with = != < > and contains, 'id' in parents; orderBy; pageSize/pageToken), create (metadata only,
 * or with media as a multipart or a resumable upload), get (metadata, or the content with
 * alt=media), update (the trashed flag) and delete. Requests need a bearer token this server
 * issued (issueToken).
 * The client reaches it as an HTTPS proxy: point the JVM's https.proxyHost/https.proxyPort at
 * getProxyPort() and make the client trust the SSLContext's certificate; the proxy (localtls.TunnelProxy)
 * tunnels every CONNECT to the server, which speaks TLS with that certificate.
 */
package googleapis;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import localtls.Exchanges;
import localtls.TunnelProxy;

public class DriveServer {

    /** One file or folder. */
    public static class DriveFile {
        public String id;
        public String name;
        public String mimeType;
        public List<String> parents = new ArrayList<>();
        public String createdTime;
        public boolean trashed;
        public byte[] content = new byte[0];
    }

    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Resumable uploads in progress: upload id -> metadata and the bytes received so far. */
    private final Map<String, DriveFile> uploads = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> uploadBytes = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpsServer server;
    private final TunnelProxy proxy;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private Instant lastCreated = Instant.EPOCH;

    public DriveServer(SSLContext sslContext) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        proxy = new TunnelProxy(server.getAddress().getPort(), pool);
    }

    public int getProxyPort() {
        return proxy.getPort();
    }

    public void stop() {
        server.stop(0);
        proxy.close();
        pool.shutdownNow();
    }

    /** A new access token for the account; the sign-in side hands it to the client. */
    public synchronized String issueToken(String accountName) {
        String token = "token-" + UUID.randomUUID();
        tokens.put(token, accountName);
        return token;
    }

    public synchronized List<DriveFile> getFiles() {
        return new ArrayList<>(files.values());
    }

    public synchronized DriveFile getFile(String id) {
        return files.get(id);
    }

    /** Adds a file as another device's upload would; returns it. */
    public synchronized DriveFile putFile(String name, String mimeType, String parent, byte[] content) {
        DriveFile file = newFile(name, mimeType, parent == null ? null : List.of(parent));
        file.content = content;
        return file;
    }

    /** Makes a file look created at the given time (RFC 3339). */
    public synchronized void setCreatedTime(String id, String createdTime) {
        files.get(id).createdTime = createdTime;
    }

    // -------------------------------------------------------------------------------------
    // CONNECT tunnel: every tunnel ends at the HTTPS server
    // -------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------
    // Drive v3
    // -------------------------------------------------------------------------------------
    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7))) {
                    send(ex, 401, error(401, "Invalid Credentials"));
                    return;
                }
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = Exchanges.query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            if (encoding != null && encoding.contains("gzip") && body.length > 0) {
                body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
            }
            String method = ex.getRequestMethod();
            synchronized (this) {
                if (path.equals("/drive/v3/files") && method.equals("GET")) {
                    send(ex, 200, list(query));
                } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                    DriveFile file = fromMetadata(new String(body, StandardCharsets.UTF_8));
                    send(ex, 200, toJson(file));
                } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
                    upload(ex, query, body);
                } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT")) {
                    resume(ex, query, body);
                } else if (path.startsWith("/drive/v3/files/")) {
                    DriveFile file = files.get(path.substring("/drive/v3/files/".length()));
                    if (file == null) {
                        send(ex, 404, error(404, "File not found"));
                    } else if (method.equals("DELETE")) {
                        files.remove(file.id);
                        ex.sendResponseHeaders(204, -1);
                    } else if (method.equals("PATCH") || "PATCH".equals(ex.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) {
                        JsonObject update = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                        if (update.has("trashed")) {
                            file.trashed = update.get("trashed").getAsBoolean();
                        }
                        send(ex, 200, toJson(file));
                    } else if ("media".equals(query.get("alt"))) {
                        ex.getResponseHeaders().set("Content-Type", file.mimeType);
                        ex.sendResponseHeaders(200, file.content.length == 0 ? -1 : file.content.length);
                        ex.getResponseBody().write(file.content);
                    } else {
                        send(ex, 200, toJson(file));
                    }
                } else {
                    send(ex, 404, error(404, "Not found"));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
        String type = query.get("uploadType");
        if ("resumable".equals(type)) {
            DriveFile pending = metadata(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
            if (pending.mimeType == null) {
                pending.mimeType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
            }
            String uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, pending);
            uploadBytes.put(uploadId, new ByteArrayOutputStream());
            String host = ex.getRequestHeaders().getFirst("Host");
            ex.getResponseHeaders().set("Location", "https://" + host + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            ex.sendResponseHeaders(200, -1);
        } else if ("multipart".equals(type)) {
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            List<byte[]> parts = multipartParts(body, boundary);
            DriveFile pending = metadata(new String(partBody(parts.get(0)), StandardCharsets.UTF_8));
            if (pending.mimeType == null) {
                pending.mimeType = partHeader(parts.get(1), "content-type");
            }
            DriveFile file = newFile(pending.name, pending.mimeType, pending.parents);
            file.content = partBody(parts.get(1));
            send(ex, 200, toJson(file));
        } else {
            DriveFile file = newFile("Untitled", ex.getRequestHeaders().getFirst("Content-Type"), null);
            file.content = body;
            send(ex, 200, toJson(file));
        }
    }

    /** A chunk of a resumable upload (Content-Range bytes a-b/total); the last one makes the file. */
    private void resume(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
        String uploadId = query.get("upload_id");
        DriveFile pending = uploads.get(uploadId);
        if (pending == null) {
            send(ex, 404, error(404, "No such upload"));
            return;
        }
        ByteArrayOutputStream received = uploadBytes.get(uploadId);
        received.write(body);
        long total = received.size();
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        if (range != null && range.contains("/") && !range.endsWith("/*")) {
            total = Long.parseLong(range.substring(range.indexOf('/') + 1));
        }
        if (received.size() < total || (range != null && range.endsWith("/*"))) {
            if (received.size() > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (received.size() - 1));
            }
            ex.sendResponseHeaders(308, -1);
            return;
        }
        uploads.remove(uploadId);
        uploadBytes.remove(uploadId);
        DriveFile file = newFile(pending.name, pending.mimeType, pending.parents);
        file.content = received.toByteArray();
        send(ex, 200, toJson(file));
    }

    private DriveFile fromMetadata(String json) {
        DriveFile pending = metadata(json);
        return newFile(pending.name, pending.mimeType, pending.parents);
    }

    private DriveFile metadata(String json) {
        JsonObject object = gson.fromJson(json, JsonObject.class);
        DriveFile file = new DriveFile();
        file.name = object.has("name") ? object.get("name").getAsString() : "Untitled";
        file.mimeType = object.has("mimeType") ? object.get("mimeType").getAsString() : null;
        if (object.has("parents")) {
            for (int i = 0; i < object.getAsJsonArray("parents").size(); i++) {
                file.parents.add(object.getAsJsonArray("parents").get(i).getAsString());
            }
        }
        return file;
    }

    private DriveFile newFile(String name, String mimeType, List<String> parents) {
        DriveFile file = new DriveFile();
        file.id = UUID.randomUUID().toString().replace("-", "");
        file.name = name;
        file.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        if (parents != null) {
            file.parents.addAll(parents);
        }
        // Creation times are kept strictly increasing, so "createdTime desc" has one order.
        Instant now = Instant.now();
        lastCreated = now.isAfter(lastCreated) ? now : lastCreated.plusMillis(1);
        file.createdTime = lastCreated.toString();
        files.put(file.id, file);
        return file;
    }

    private String list(Map<String, String> query) {
        List<DriveFile> result = new ArrayList<>();
        String q = query.get("q");
        for (DriveFile file : files.values()) {
            if (q == null ? !file.trashed : matches(file, q)) {
                result.add(file);
            }
        }
        String orderBy = query.get("orderBy");
        if (orderBy != null) {
            Comparator<DriveFile> order = null;
            for (String key : orderBy.split(",")) {
                String[] words = key.trim().split("\\s+");
                Comparator<DriveFile> one = Comparator.comparing(f -> field(f, words[0]));
                if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                    one = one.reversed();
                }
                order = order == null ? one : order.thenComparing(one);
            }
            result.sort(order);
        }
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int size = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 100;
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#fileList");
        JsonArray array = new JsonArray();
        for (int i = start; i < Math.min(result.size(), start + size); i++) {
            array.add(toJsonObject(result.get(i)));
        }
        if (start + size < result.size()) {
            json.addProperty("nextPageToken", String.valueOf(start + size));
        }
        json.add("files", array);
        return json.toString();
    }

    /** The terms of q joined by "and"; each is "'id' in parents" or "field op value". */
    private boolean matches(DriveFile file, String q) {
        for (String term : q.split("(?i)\\s+and\\s+")) {
            term = term.trim();
            if (term.isEmpty()) {
                continue;
            }
            if (term.matches("(?i)'[^']*'\\s+in\\s+parents")) {
                if (!file.parents.contains(term.substring(1, term.indexOf('\'', 1)))) {
                    return false;
                }
                continue;
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)\\s*(!=|=|<=|>=|<|>|contains)\\s*(.+)").matcher(term);
            if (!m.matches()) {
                throw new IllegalArgumentException("Invalid query: " + term);
            }
            String actual = field(file, m.group(1));
            String value = m.group(3).trim();
            if (value.startsWith("'")) {
                value = value.substring(1, value.length() - 1).replace("\\'", "'");
            }
            if (m.group(1).endsWith("Time")) {
                actual = utc(actual);
                value = utc(value);
            }
            int c = actual.compareTo(value);
            boolean ok;
            switch (m.group(2)) {
                case "=": ok = c == 0; break;
                case "!=": ok = c != 0; break;
                case "<": ok = c < 0; break;
                case ">": ok = c > 0; break;
                case "<=": ok = c <= 0; break;
                case ">=": ok = c >= 0; break;
                default: ok = actual.contains(value);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** RFC 3339 to a comparable UTC instant text; a time without a zone is UTC. */
    private static String utc(String time) {
        if (!time.endsWith("Z") && !time.matches(".*[+-]\\d\\d:\\d\\d$")) {
            time = time + "Z";
        }
        return java.time.OffsetDateTime.parse(time).toInstant().toString();
    }

    private static String field(DriveFile file, String name) {
        switch (name) {
            case "name": return file.name;
            case "mimeType": return file.mimeType;
            case "trashed": return String.valueOf(file.trashed);
            case "createdTime":
            case "modifiedTime": return file.createdTime;
            default: throw new IllegalArgumentException("Invalid field: " + name);
        }
    }

    private JsonObject toJsonObject(DriveFile file) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", file.id);
        json.addProperty("name", file.name);
        json.addProperty("mimeType", file.mimeType);
        JsonArray parents = new JsonArray();
        file.parents.forEach(parents::add);
        json.add("parents", parents);
        json.addProperty("createdTime", file.createdTime);
        json.addProperty("trashed", file.trashed);
        return json;
    }

    private String toJson(DriveFile file) {
        return toJsonObject(file).toString();
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\",\"errors\":[{\"message\":\"" + message + "\"}]}}";
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        Exchanges.send(ex, code, "application/json", json);
    }

    // multipart/related: parts between "--boundary" lines, each with headers, a blank line, a body
    private static List<byte[]> multipartParts(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') {
                break;
            }
            from += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, from);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            byte[] part = new byte[Math.max(0, end - from)];
            System.arraycopy(body, from, part, 0, part.length);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int headerEnd(byte[] part) {
        return indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), 0);
    }

    private static byte[] partBody(byte[] part) {
        int i = headerEnd(part) + 4;
        byte[] body = new byte[part.length - i];
        System.arraycopy(part, i, body, 0, body.length);
        return body;
    }

    private static String partHeader(byte[] part, String name) {
        for (String line : new String(part, 0, headerEnd(part), StandardCharsets.ISO_8859_1).split("\r\n")) {
            int i = line.indexOf(':');
            if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase(name)) {
                return line.substring(i + 1).trim();
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
