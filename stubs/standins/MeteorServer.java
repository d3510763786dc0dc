/*
 * Stand-in for the app's Meteor backend, which can't be had here: a small DDP server on 127.0.0.1 (Java-WebSocket).
 * It answers connect, ping, method and sub messages; the methods and the appSettings publication are Backend's.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Gives each connection its own Backend.Session when it opens and hands that session to every
 * method call. A method reply is a result message followed by an updated message, and any
 * subscription other than appSettings gets nosub.
 */
public class MeteorServer extends WebSocketServer {

    private final Backend backend;
    private final CountDownLatch started = new CountDownLatch(1);

    public MeteorServer(int port, Backend backend) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.backend = backend;
        setReuseAddr(true);
    }

    /** Starts the server and waits until it listens. */
    public void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Backend.Session());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        String type = message.has("msg") ? message.get("msg").getAsString() : "";
        Backend.Session session = conn.getAttachment();
        JsonObject reply = new JsonObject();
        switch (type) {
            case "connect":
                // Replies connected whatever version the client asks for, whereas a DDP server
                // answers failed for a version it does not support.
                reply.addProperty("msg", "connected");
                reply.addProperty("session", UUID.randomUUID().toString());
                conn.send(reply.toString());
                break;
            case "ping":
                reply.addProperty("msg", "pong");
                if (message.has("id")) {
                    reply.add("id", message.get("id"));
                }
                conn.send(reply.toString());
                break;
            case "method":
                String id = message.get("id").getAsString();
                reply.addProperty("msg", "result");
                reply.addProperty("id", id);
                try {
                    JsonArray params = message.has("params") ? message.getAsJsonArray("params") : new JsonArray();
                    JsonElement result = backend.call(session, message.get("method").getAsString(), params);
                    if (result != null) {
                        reply.add("result", result);
                    }
                } catch (Backend.MeteorError e) {
                    reply.add("error", e.toJson());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply.add("error", new Backend.MeteorError("500", "Internal server error").toJson());
                }
                conn.send(reply.toString());
                JsonObject updated = new JsonObject();
                updated.addProperty("msg", "updated");
                JsonArray methods = new JsonArray();
                methods.add(id);
                updated.add("methods", methods);
                conn.send(updated.toString());
                break;
            case "sub":
                subscribe(conn, message);
                break;
            // Other messages, unsub included, get no reply here, whereas a DDP server answers
            // unsub with nosub.
            default:
                break;
        }
    }

    private void subscribe(WebSocket conn, JsonObject message) {
        String id = message.get("id").getAsString();
        String name = message.get("name").getAsString();
        if (!"appSettings".equals(name)) {
            JsonObject nosub = new JsonObject();
            nosub.addProperty("msg", "nosub");
            nosub.addProperty("id", id);
            nosub.add("error", new Backend.MeteorError("404", "Subscription '" + name + "' not found").toJson());
            conn.send(nosub.toString());
            return;
        }
        JsonObject added = new JsonObject();
        added.addProperty("msg", "added");
        added.addProperty("collection", "appSettings");
        added.addProperty("id", "appSettings");
        added.add("fields", backend.appSettings());
        conn.send(added.toString());
        JsonObject ready = new JsonObject();
        ready.addProperty("msg", "ready");
        JsonArray subs = new JsonArray();
        subs.add(id);
        ready.add("subs", subs);
        conn.send(ready.toString());
    }
}
