/*
 * Stand-in for the vendor's web server at https://api.example (it can't be had here). An HTTPS
 * server on 127.0.0.1:443 that records the payments posted to it and answers from them, and serves
 * the privacy and agreement texts of privapi/ URL-encoded. The tests' JVM resolves api.example
 * through stubs/hosts and trusts the certificate that the build makes (see pom.xml).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    private static final String STARTED = "api.server.started";
    private static final Path TEXTS = Paths.get("stubs", "server", "privapi");
    private static final Pattern FIELD = Pattern.compile("(\\w+)\\s*:\\s*'([^']*)'");
    private static final Set<String> paidPackages = ConcurrentHashMap.newKeySet();
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    /** Starts the server unless this JVM already has (test classes may live in several class loaders). */
    public static synchronized void startOnce() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("api.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/user_login.jsp", ApiServer::userLogin);
        server.createContext("/songpriv/privapi/", ApiServer::privText);
        server.start();
        System.setProperty(STARTED, "true");
    }

    private static void userLogin(HttpExchange exchange) throws IOException {
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = new HashMap<>();
        Matcher m = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            body.put(m.group(1), m.group(2));
        }
        String action = query.getOrDefault("Action", "");
        String answer;
        if ("payok".equals(action)) {
            paidPackages.add(body.get("pkg") + "|" + body.get("deviceid"));
            paidOrders.add(body.get("deviceid") + "|" + body.get("orderid"));
            answer = "1";
        } else if ("getstatus".equals(action)) {
            answer = paidPackages.contains(query.get("pkg") + "|" + query.get("deviceid")) ? "1" : "0";
        } else if ("payqry".equals(action)) {
            answer = paidOrders.contains(body.get("deviceid") + "|" + body.get("orderid")) ? "1" : "0";
        } else {
            send(exchange, 400, "unknown Action");
            return;
        }
        send(exchange, 200, answer);
    }

    private static void privText(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/songpriv/privapi/".length());
        Path file = TEXTS.resolve(name);
        if (!name.matches("[\\w.]+") || !Files.isRegularFile(file)) {
            send(exchange, 404, "not found");
            return;
        }
        send(exchange, 200, URLEncoder.encode(Files.readString(file), "UTF-8"));
    }

    private static Map<String, String> fields(String query) {
        Map<String, String> out = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
