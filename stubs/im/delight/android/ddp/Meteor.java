/*
 * Stand-in for the unserved Android-DDP library (im.delight.android.ddp): a Meteor client speaking DDP over a
 * WebSocket (Java-WebSocket). It connects, calls methods, logs in with email and password (sent as a SHA-256
 * digest, as Meteor's accounts expect), registers, logs out, subscribes (documents go into the InMemoryDatabase)
 * and answers pings. Calls made while connecting wait for the connection. Listeners and callbacks run on the main
 * looper. The system property "meteor.url" points it at another server than the URL the app passes.
 */
package im.delight.android.ddp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import im.delight.android.ddp.db.Database;
import im.delight.android.ddp.db.memory.InMemoryDatabase;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

public class Meteor {

    /** The system property that points the client at another server. */
    public static final String SERVER_URL_PROPERTY = "meteor.url";

    private static final JsonSerializer<Object> RAW_JSON =
            (src, type, context) -> new JsonParser().parse(src.toString());
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, RAW_JSON)
            .registerTypeAdapter(JSONArray.class, RAW_JSON)
            .create();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String serverUri;
    private final InMemoryDatabase database;
    private final List<MeteorCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, ResultListener> methodListeners = new HashMap<>();
    private final Map<String, SubscribeListener> subscribeListeners = new HashMap<>();
    private final List<String> waiting = new ArrayList<>();
    private WebSocketClient socket;
    private boolean connected;
    private long lastId;
    private String userId;
    private String token;

    /**
     * The Context is ignored here, so the login token lives only in this object and a resume works
     * only within the running process, whereas the real library keeps the token in the app's
     * shared preferences.
     */
    protected Meteor(Context context, String serverUri, InMemoryDatabase database) {
        // The "meteor.url" system property has no counterpart in the real library, which always
        // connects to the URL it is given.
        String setting = System.getProperty(SERVER_URL_PROPERTY);
        this.serverUri = setting == null || setting.isEmpty() ? serverUri : setting;
        this.database = database;
    }

    public void addCallback(MeteorCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(MeteorCallback callback) {
        callbacks.removeAll(Collections.singleton(callback));
    }

    public void removeCallbacks() {
        callbacks.clear();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** Opens the connection unless one is open or opening. */
    public synchronized void connect() {
        if (socket != null) {
            return;
        }
        final WebSocketClient client = new WebSocketClient(URI.create(serverUri)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send("{\"msg\":\"connect\",\"version\":\"1\",\"support\":[\"1\"]}");
            }

            @Override
            public void onMessage(String message) {
                receive(this, message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                closed(this);
            }

            @Override
            public void onError(final Exception e) {
                for (final MeteorCallback callback : callbacks) {
                    mainHandler.post(() -> callback.onException(e));
                }
            }
        };
        socket = client;
        client.connect();
    }

    public void reconnect() {
        connect();
    }

    public void disconnect() {
        WebSocketClient client;
        synchronized (this) {
            client = socket;
        }
        if (client != null) {
            client.close();
        }
    }

    public void call(String methodName, Object[] params, ResultListener listener) {
        String id;
        synchronized (this) {
            id = String.valueOf(++lastId);
            if (listener != null) {
                methodListeners.put(id, listener);
            }
        }
        JsonObject message = new JsonObject();
        message.addProperty("msg", "method");
        message.addProperty("method", methodName);
        message.add("params", GSON.toJsonTree(params == null ? new Object[0] : params));
        message.addProperty("id", id);
        send(message.toString());
    }

    public void loginWithEmail(String email, String password, ResultListener listener) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("email", email);
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("user", user);
        login.put("password", passwordDigest(password));
        call("login", new Object[]{login}, loginListener(listener));
    }

    public void registerAndLogin(String username, String email, String password, ResultListener listener) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("username", username);
        account.put("email", email);
        account.put("password", passwordDigest(password));
        call("createUser", new Object[]{account}, loginListener(listener));
    }

    public void logout() {
        synchronized (this) {
            userId = null;
            token = null;
        }
        call("logout", new Object[0], null);
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized boolean isLoggedIn() {
        return token != null;
    }

    public String subscribe(String subscriptionName, Object[] params, SubscribeListener listener) {
        String id;
        synchronized (this) {
            id = String.valueOf(++lastId);
            if (listener != null) {
                subscribeListeners.put(id, listener);
            }
        }
        JsonObject message = new JsonObject();
        message.addProperty("msg", "sub");
        message.addProperty("id", id);
        message.addProperty("name", subscriptionName);
        message.add("params", GSON.toJsonTree(params == null ? new Object[0] : params));
        send(message.toString());
        return id;
    }

    public Database getDatabase() {
        return database;
    }

    /** Sends at once when connected, else when the connection is made; opens it when none is opening. */
    private void send(String message) {
        synchronized (this) {
            if (!connected) {
                waiting.add(message);
                connect();
                return;
            }
        }
        socket.send(message);
    }

    private ResultListener loginListener(final ResultListener listener) {
        return new ResultListener() {
            @Override
            public void onSuccess(String result) {
                JsonObject login = new JsonParser().parse(result).getAsJsonObject();
                synchronized (Meteor.this) {
                    userId = login.get("id").getAsString();
                    token = login.get("token").getAsString();
                }
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(String error, String reason, String details) {
                if (listener != null) {
                    listener.onError(error, reason, details);
                }
            }
        };
    }

    private static Map<String, Object> passwordDigest(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            Map<String, Object> digest = new LinkedHashMap<>();
            digest.put("digest", String.format("%064x", new BigInteger(1, hash)));
            digest.put("algorithm", "sha-256");
            return digest;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void receive(WebSocketClient client, String text) {
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        String type = message.has("msg") ? message.get("msg").getAsString() : "";
        switch (type) {
            case "connected":
                connected(client);
                break;
            case "ping":
                JsonObject pong = new JsonObject();
                pong.addProperty("msg", "pong");
                if (message.has("id")) {
                    pong.add("id", message.get("id"));
                }
                client.send(pong.toString());
                break;
            case "result":
                result(message);
                break;
            case "added":
                database.onDataAdded(string(message, "collection"), string(message, "id"), fields(message));
                dataEvent(message, type);
                break;
            case "changed":
                List<String> cleared = new ArrayList<>();
                if (message.has("cleared")) {
                    for (JsonElement name : message.getAsJsonArray("cleared")) {
                        cleared.add(name.getAsString());
                    }
                }
                database.onDataChanged(string(message, "collection"), string(message, "id"), fields(message), cleared);
                dataEvent(message, type);
                break;
            case "removed":
                database.onDataRemoved(string(message, "collection"), string(message, "id"));
                dataEvent(message, type);
                break;
            case "ready":
                for (JsonElement id : message.getAsJsonArray("subs")) {
                    final SubscribeListener listener = takeSubscribeListener(id.getAsString());
                    if (listener != null) {
                        mainHandler.post(listener::onSuccess);
                    }
                }
                break;
            case "nosub":
                final SubscribeListener listener = takeSubscribeListener(string(message, "id"));
                if (listener != null) {
                    final String[] error = error(message);
                    mainHandler.post(() -> listener.onError(error[0], error[1], error[2]));
                }
                break;
            default:
                break;
        }
    }

    private void connected(WebSocketClient client) {
        List<String> messages;
        final boolean resumed;
        synchronized (this) {
            connected = true;
            resumed = token != null;
            if (resumed) {
                JsonObject resume = new JsonObject();
                resume.addProperty("resume", token);
                JsonArray params = new JsonArray();
                params.add(resume);
                JsonObject login = new JsonObject();
                login.addProperty("msg", "method");
                login.addProperty("method", "login");
                login.add("params", params);
                login.addProperty("id", String.valueOf(++lastId));
                waiting.add(0, login.toString());
            }
            messages = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (String message : messages) {
            client.send(message);
        }
        for (final MeteorCallback callback : callbacks) {
            mainHandler.post(() -> callback.onConnect(resumed));
        }
    }

    private void closed(WebSocketClient client) {
        synchronized (this) {
            if (socket != client) {
                return;
            }
            socket = null;
            connected = false;
        }
        for (final MeteorCallback callback : callbacks) {
            mainHandler.post(callback::onDisconnect);
        }
    }

    private void result(JsonObject message) {
        final ResultListener listener;
        synchronized (this) {
            listener = methodListeners.remove(string(message, "id"));
        }
        if (listener == null) {
            return;
        }
        if (message.has("error")) {
            final String[] error = error(message);
            mainHandler.post(() -> listener.onError(error[0], error[1], error[2]));
        } else {
            JsonElement result = message.get("result");
            final String json = result == null || result.isJsonNull() ? null : result.toString();
            mainHandler.post(() -> listener.onSuccess(json));
        }
    }

    private void dataEvent(JsonObject message, final String type) {
        final String collection = string(message, "collection");
        final String id = string(message, "id");
        final String fields = message.has("fields") ? message.get("fields").toString() : null;
        final String cleared = message.has("cleared") ? message.get("cleared").toString() : null;
        for (final MeteorCallback callback : callbacks) {
            mainHandler.post(() -> {
                if (type.equals("added")) {
                    callback.onDataAdded(collection, id, fields);
                } else if (type.equals("changed")) {
                    callback.onDataChanged(collection, id, fields, cleared);
                } else {
                    callback.onDataRemoved(collection, id);
                }
            });
        }
    }

    private synchronized SubscribeListener takeSubscribeListener(String id) {
        return subscribeListeners.remove(id);
    }

    private static String string(JsonObject message, String name) {
        JsonElement value = message.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String[] error(JsonObject message) {
        JsonObject error = message.has("error") ? message.getAsJsonObject("error") : new JsonObject();
        return new String[]{string(error, "error"), string(error, "reason"), string(error, "details")};
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(JsonObject message) {
        Object fields = message.has("fields") ? decode(message.get("fields")) : null;
        return fields instanceof Map ? (Map<String, Object>) fields : new LinkedHashMap<String, Object>();
    }

    /** JSON to LinkedHashMap, ArrayList, String, Boolean, and Integer, Long or Double for numbers. */
    private static Object decode(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), decode(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(decode(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        double number = primitive.getAsDouble();
        if (number == Math.rint(number) && !primitive.getAsString().contains(".")) {
            long whole = primitive.getAsLong();
            return whole == (int) whole ? (Object) (int) whole : (Object) whole;
        }
        return number;
    }
}
