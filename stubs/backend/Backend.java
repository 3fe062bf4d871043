/*
 * Stand-in for the reader's backend (the sign-in, library and Kodiak form server), a small
 * JDK-only program: java stubs/backend/Backend.java [port] [data folder]
 * It checks users against users.properties (name=password, or name=password;bypass), keeps the
 * tokens it issues in tokens.properties, serves library.json (to bypass sign-ins too) and each
 * signed-in user's awards.properties, and lets the register form add users. All its state
 * lives in the data folder's files.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public final class Backend {
    private final Path data;

    private Backend(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data");
        start(port, data);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/ with data in " + data.toAbsolutePath());
    }

    /** Serves the API on 127.0.0.1:port from the data folder. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Backend(data)::handle);
        server.start();
        return server;
    }

    private synchronized Properties load(String name) throws IOException {
        Properties properties = new Properties();
        Path file = data.resolve(name);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        }
        return properties;
    }

    private synchronized void store(String name, String key, String value) throws IOException {
        Properties properties = load(name);
        properties.setProperty(key, value);
        try (Writer writer = Files.newBufferedWriter(data.resolve(name), StandardCharsets.UTF_8)) {
            properties.store(writer, null);
        }
    }

    private static Map<String, String> form(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static String json(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private String issueToken(String user) throws IOException {
        String token = UUID.randomUUID().toString();
        store("tokens.properties", token, user);
        return token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> fields = form(body.isEmpty() ? exchange.getRequestURI().getRawQuery() : body);
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        String user = token == null ? null : load("tokens.properties").getProperty(token);
        int status = 200;
        String type = "application/json";
        String answer;
        if (path.equals("/xp-register")) {
            String entry = load("users.properties").getProperty(fields.getOrDefault("user_name", ""));
            String name = fields.get("user_name");
            if (entry == null || !entry.split(";")[0].equals(fields.get("password"))) {
                status = 403;
                answer = "{\"error\": \"rejected\"}";
            } else if (entry.endsWith(";bypass")) {
                answer = "{\"bypass\": true, \"user_identifier\": " + json(name) + "}";
            } else {
                answer = "{\"token\": " + json(issueToken(name)) + ", \"user_identifier\": " + json(name) + "}";
            }
        } else if (path.startsWith("/kodiak/")) {
            type = "text/html";
            String page = path.substring("/kodiak/".length());
            if (page.equals("register") && fields.containsKey("user_name")) {
                store("users.properties", fields.get("user_name"), fields.get("password"));
                exchange.getResponseHeaders().add("Location", "/kodiak/done?token=" + encode(issueToken(fields.get("user_name")))
                        + "&user_identifier=" + encode(fields.get("user_name")) + "&action=use_code");
                status = 302;
                answer = "";
            } else if (user != null || !page.matches("(activation-code|account|password)/.*")) {
                answer = "<html><body><h1>" + page + "</h1><form method=\"post\"><input name=\"user_name\">"
                        + "<input name=\"password\" type=\"password\"><button>Send</button></form>"
                        + "<a href=\"/kodiak/done\">Done</a></body></html>";
            } else {
                status = 401;
                answer = "<html><body>Not signed in</body></html>";
            }
        } else if (path.equals("/publications")) {
            answer = new String(Files.readAllBytes(data.resolve("library.json")), StandardCharsets.UTF_8);
        } else if (user == null) {
            status = 401;
            answer = "{\"error\": \"not signed in\"}";
        } else if (path.equals("/awards")) {
            StringBuilder awards = new StringBuilder();
            for (String award : load("awards.properties").getProperty(user, "").split(",")) {
                if (!award.isBlank()) {
                    awards.append(awards.length() == 0 ? "" : ", ").append(json(award.trim()));
                }
            }
            answer = "{\"awards\": [" + awards + "]}";
        } else {
            status = 404;
            answer = "{\"error\": \"not found\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
