package com.obvelin.t3musicplayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Host stand-in for every web service the app calls: one small HTTP server on loopback, on the
 * port of the app's server_url setting, answering from the catalogue data file
 * (stubs/test/resources/catalogue.json). Started by the tests and runs that need it.
 *
 * Endpoints: "/" (the own server's status page), "/updater" (start-up config),
 * "/redirect/NAME" (redirects to NAME on another host name of this machine),
 * "/files/NAME" (a catalogue file with its length) and "/stream/NAME" (the same without one).
 */
class StandInServer {
    private static StandInServer instance;

    final JSONObject catalogue;
    /** The form fields of the last POST, for the checks of what the app sent. */
    volatile Map<String, String> lastForm = new HashMap<>();
    private final int port;

    private StandInServer(int port) throws Exception {
        this.port = port;
        catalogue = new JSONObject(read(StandInServer.class.getResourceAsStream("/catalogue.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per process on the port of the given server_url. */
    static synchronized StandInServer start(String serverUrl) throws Exception {
        if (instance == null) {
            instance = new StandInServer(URI.create(serverUrl).getPort());
        }
        return instance;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            lastForm = parseForm(read(exchange.getRequestBody()));
        }
        try {
            if (path.equals("/")) {
                send(exchange, 200, "OK", true);
            } else if (path.equals("/updater")) {
                JSONObject config = new JSONObject(catalogue.getJSONObject("updater").toString());
                config.put("str_lithotriptor", "http://localhost:" + port + "/" + config.getString("str_lithotriptor"));
                send(exchange, 200, config.toString(), true);
            } else if (path.startsWith("/redirect/")) {
                exchange.getResponseHeaders().add("Location",
                        "http://127.0.0.1:" + port + "/files/" + path.substring("/redirect/".length()));
                send(exchange, 302, "", true);
            } else if (path.startsWith("/files/") || path.startsWith("/stream/")) {
                String name = path.substring(path.indexOf('/', 1) + 1);
                JSONObject files = catalogue.getJSONObject("files");
                if (files.has(name)) {
                    send(exchange, 200, files.getString(name), path.startsWith("/files/"));
                } else {
                    send(exchange, 404, "", true);
                }
            } else {
                send(exchange, 404, "", true);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e), true);
        }
    }

    private static void send(HttpExchange exchange, int status, String body, boolean withLength) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : (withLength ? bytes.length : 0));
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) body.write(buffer, 0, read);
        in.close();
        return body.toString("UTF-8");
    }
}
