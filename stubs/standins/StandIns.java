/*
 * Starts the stand-in servers on this machine (the Meteor DDP server and the HTTP services) and sets the settings
 * that point the app at them: the system properties "meteor.url" (read by the DDP client stand-in) and "http.base"
 * (read by the app's HTTP clients). `main` runs them alone; tests and the start command call start().
 */
package standins;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;

public final class StandIns {

    public static final String HTTP_BASE_PROPERTY = "http.base";

    private static MeteorServer meteor;
    private static Backend backend;
    private static HttpServices http;

    private StandIns() {
    }

    /** Starts both servers once per process on free ports (or the given ones) and sets the settings. */
    public static synchronized void start(int meteorPort, int httpPort) throws IOException, InterruptedException {
        if (meteor != null) {
            return;
        }
        http = new HttpServices(httpPort);
        http.start();
        String httpBase = "http://127.0.0.1:" + http.getPort();
        int port = meteorPort > 0 ? meteorPort : freePort();
        backend = new Backend(httpBase);
        meteor = new MeteorServer(port, backend);
        meteor.startAndWait();
        System.setProperty("meteor.url", "ws://127.0.0.1:" + port + "/websocket");
        System.setProperty(HTTP_BASE_PROPERTY, httpBase);
    }

    /** The last link the server mailed to the address (a mail catcher's view), or null. */
    public static String lastMailTo(String address) {
        return backend.lastMailTo(address);
    }

    /** The YouTube channel the user last asked the server to import, or null. */
    public static String importedChannelOf(String email) {
        return backend.importedChannelOf(email);
    }

    /** What the server's last report was about, as a moderator sees it (its contentData), or null. */
    public static JsonObject lastReportedContent() {
        return backend.lastReportedContent();
    }

    public static void start() throws IOException, InterruptedException {
        start(0, 0);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 3000, args.length > 1 ? Integer.parseInt(args[1]) : 3001);
        System.out.println("Meteor (DDP) stand-in: " + System.getProperty("meteor.url"));
        System.out.println("HTTP stand-in:         " + System.getProperty(HTTP_BASE_PROPERTY));
        Thread.currentThread().join();
    }
}
