/* Stand-in backend for tests and local runs: answers the app's fixed https hosts on this machine. */
package backend;

import backend.Http.Reply;
import backend.Http.Request;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on 127.0.0.1 for every backend host the app calls (the hosts file maps their
 * names here). Usage: {@code BackendServer <port> <keystore.p12> <password> <seed.json>}. With the
 * system property backend.parentPid set, it exits when that process ends.
 */
public final class BackendServer {

    /** Name of the session cookie. */
    static final String COOKIE = "session";

    /** The hosts that share the session cookie (see AccountApi's session hops). */
    static final List<String> HOSTS = List.of("portal.example", "tenant.video-platform.example",
            "portal.video-platform.example", "video-portal.example");

    static int port;

    private BackendServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: BackendServer <port> <keystore.p12> <password> <seed.json>");
            System.exit(2);
        }
        port = Integer.parseInt(args[0]);
        char[] password = args[2].toCharArray();
        Store store = new Store(Path.of(args[3]));
        store.load();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        Router router = new Router(store);
        router.open("POST", "/__stub/reset", r -> {
            store.load();
            return Reply.done();
        });
        AccountApi.register(router, store);
        CameraApi.register(router, store);
        VideoApi.register(router, store);
        PlayerApi.register(router, store);
        ChatApi.register(router, store);
        HistoryApi.register(router, store);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1")), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> handle(exchange, store, router));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("backend listening on " + System.getProperty("backend.address", "127.0.0.1") + ":" + port + " with seed " + args[3]);

        String parent = System.getProperty("backend.parentPid");
        if (parent != null) {
            ProcessHandle.of(Long.parseLong(parent)).ifPresentOrElse(
                    p -> p.onExit().thenRun(() -> System.exit(0)), () -> System.exit(0));
        }
    }

    private static void handle(HttpExchange exchange, Store store, Router router) {
        try {
            Reply reply;
            Integer delay = null;
            String line = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
            try {
                Request request = new Request(exchange);
                synchronized (store) {
                    reply = router.dispatch(request);
                    delay = store.delays.remove(request.path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.error(500, "Internal Server Error");
            }
            // A slow reply waits outside the lock, so later calls can answer first.
            if (delay != null) Thread.sleep(delay);
            System.out.println(line + " -> " + reply.status);
            reply.send(exchange);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** "https://host" plus the port when it is not 443. */
    static String origin(String host) {
        return "https://" + host + (port == 443 ? "" : ":" + port);
    }
}
