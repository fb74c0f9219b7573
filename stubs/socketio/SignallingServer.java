package socketio;

/*
 * Stands in for the baby monitor's signalling server (the socket.io host the webrtccall
 * SignallingClient* classes connect to). A small working socket.io server on 127.0.0.1: Engine.IO
 * v4 over HTTP long-polling (it offers no upgrade, so the client stays on polling) carrying
 * Socket.IO v5 packets on the default namespace. Rooms hold two members: "create or join" answers
 * "created" to the first, "join" to the room and "joined" to the second, "full" past two;
 * "message" goes to the other member of the sender's room; "bye" and a member leaving tell the
 * other member "bye". A held poll ends with a ping before the client's read timeout (PING_INTERVAL),
 * so a lone member stays in its room until the other end comes.
 *
 * The client reaches it as an HTTPS proxy: point the JVM's https.proxyHost/https.proxyPort at
 * getProxyPort() and make the client trust the SSLContext's certificate; the proxy (localtls.TunnelProxy)
 * tunnels a CONNECT to any of the given host names to the server and refuses other hosts.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import localtls.Exchanges;
import localtls.TunnelProxy;

public class SignallingServer {
    /**
     * A poll is held at most this long and then answered with a ping. It stays under OkHttp's default
     * 10 s read timeout, which the app's clients keep: a poll held longer fails on the client, which
     * closes its session (leaving its room) and comes back in a new one that has no room, so a member
     * waiting for the other end was gone when it came. (Over the websocket a real server upgrades to,
     * no read timeout applies.)
     */
    private static final long PING_INTERVAL = 5000;
    private static final char SEPARATOR = '\u001e';

    /** One Engine.IO connection and its socket.io socket. */
    private static class Session {
        final String sid = UUID.randomUUID().toString();
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        String room;
        boolean closed;
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<Session>> rooms = new HashMap<>();
    /** Every event the server answered or relayed, as "event:room" (for a look from the outside). */
    private final List<String> log = new ArrayList<>();
    private final HttpsServer server;
    private final TunnelProxy proxy;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public SignallingServer(SSLContext sslContext, String... hostNames) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/socket.io/", this::handle);
        server.setExecutor(pool);
        server.start();
        proxy = new TunnelProxy(server.getAddress().getPort(), pool, hostNames);
    }

    public int getProxyPort() {
        return proxy.getPort();
    }

    public void stop() {
        server.stop(0);
        proxy.close();
        pool.shutdownNow();
    }

    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    public synchronized int members(String room) {
        List<Session> list = rooms.get(room);
        return list == null ? 0 : list.size();
    }

    // -------------------------------------------------------------------------------------
    // Engine.IO v4, polling
    // -------------------------------------------------------------------------------------
    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = Exchanges.query(ex.getRequestURI().getRawQuery());
            String sid = query.get("sid");
            if (!"polling".equals(query.get("transport"))) {
                send(ex, 400, "{\"code\":0,\"message\":\"Transport unknown\"}");
                return;
            }
            if (sid == null) {
                Session session = new Session();
                synchronized (this) {
                    sessions.put(session.sid, session);
                }
                send(ex, 200, "0{\"sid\":\"" + session.sid + "\",\"upgrades\":[],\"pingInterval\":" + PING_INTERVAL
                        + ",\"pingTimeout\":60000,\"maxPayload\":1000000}");
                return;
            }
            Session session;
            synchronized (this) {
                session = sessions.get(sid);
            }
            if (session == null || session.closed) {
                send(ex, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}");
                return;
            }
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String packet : body.split(String.valueOf(SEPARATOR))) {
                    onEnginePacket(session, packet);
                }
                send(ex, 200, "ok");
            } else {
                String first = session.out.poll(PING_INTERVAL, TimeUnit.MILLISECONDS);
                StringBuilder payload = new StringBuilder(first == null ? "2" : first);
                String next;
                while ((next = session.out.poll()) != null) {
                    payload.append(SEPARATOR).append(next);
                }
                send(ex, 200, payload.toString());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private void onEnginePacket(Session session, String packet) {
        if (packet.isEmpty()) {
            return;
        }
        switch (packet.charAt(0)) {
            case '1': // close
                leave(session);
                session.closed = true;
                session.out.add("6");
                break;
            case '3': // pong: the client answered a held poll's ping and is still there
                synchronized (this) {
                    log.add("pong:" + (session.room == null ? "" : session.room));
                }
                break;
            case '4': // message: a socket.io packet
                onSocketPacket(session, packet.substring(1));
                break;
            default: // noop
                break;
        }
    }

    // -------------------------------------------------------------------------------------
    // Socket.IO v5, namespace "/"
    // -------------------------------------------------------------------------------------
    private void onSocketPacket(Session session, String packet) {
        if (packet.isEmpty()) {
            return;
        }
        char type = packet.charAt(0);
        if (type == '0') { // CONNECT
            session.out.add("40{\"sid\":\"" + UUID.randomUUID() + "\"}");
        } else if (type == '1') { // DISCONNECT
            leave(session);
        } else if (type == '2') { // EVENT, with an optional ack id before the array
            int start = packet.indexOf('[');
            if (start < 0) {
                return;
            }
            JsonArray data = JsonParser.parseString(packet.substring(start)).getAsJsonArray();
            String event = data.get(0).getAsString();
            List<JsonElement> args = new ArrayList<>();
            for (int i = 1; i < data.size(); i++) {
                args.add(data.get(i));
            }
            onEvent(session, event, args);
        }
    }

    private synchronized void onEvent(Session session, String event, List<JsonElement> args) {
        if (event.equals("create or join") && !args.isEmpty()) {
            String room = args.get(0).getAsString();
            List<Session> members = rooms.computeIfAbsent(room, r -> new ArrayList<>());
            if (members.contains(session)) {
                return;
            }
            JsonPrimitive name = new JsonPrimitive(room);
            if (members.isEmpty()) {
                leave(session);
                members.add(session);
                session.room = room;
                emit(session, "created", name, new JsonPrimitive(session.sid));
            } else if (members.size() == 1) {
                leave(session);
                emit(members.get(0), "join", name);
                members.add(session);
                session.room = room;
                emit(session, "joined", name, new JsonPrimitive(session.sid));
            } else {
                emit(session, "full", name);
            }
        } else if (event.equals("message") && !args.isEmpty()) {
            for (Session other : others(session)) {
                emit(other, "message", args.get(0));
            }
        } else if (event.equals("bye")) {
            for (Session other : others(session)) {
                emit(other, "bye", new JsonPrimitive(session.room));
            }
        }
    }

    private List<Session> others(Session session) {
        List<Session> list = new ArrayList<>();
        if (session.room != null) {
            for (Session member : rooms.get(session.room)) {
                if (member != session) {
                    list.add(member);
                }
            }
        }
        return list;
    }

    private synchronized void leave(Session session) {
        if (session.room == null) {
            return;
        }
        List<Session> members = rooms.get(session.room);
        members.remove(session);
        for (Session other : members) {
            emit(other, "bye", new JsonPrimitive(session.room));
        }
        if (members.isEmpty()) {
            rooms.remove(session.room);
        }
        session.room = null;
    }

    private void emit(Session to, String event, JsonElement... args) {
        JsonArray data = new JsonArray();
        data.add(event);
        for (JsonElement arg : args) {
            data.add(arg);
        }
        String room = args.length > 0 && args[0].isJsonPrimitive() ? args[0].getAsString() : (args.length > 0 && args[0].isJsonObject() ? type(args[0].getAsJsonObject()) : "");
        log.add(event + ":" + room);
        to.out.add("42" + data);
    }

    private static String type(JsonObject message) {
        return message.has("type") ? message.get("type").getAsString() : "";
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        Exchanges.send(ex, code, "text/plain", text);
    }
}
