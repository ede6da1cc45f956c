// Stand-in for the app's proxy API (the server behind the string resource api_base_url).
// JDK only: run as `java stubs/server/ProxyApiServer.java [port]` (default port 8085). It serves
// the countries, servers and proxies of proxies.csv beside this file on the loopback address:
//   GET /countries -> [{"name","locale","servers":[{"id","city","latency"}]}] (no credentials)
//   GET /proxy?locale=..&server=..&last=.. -> {"id","address","port","username","password"}
// /proxy picks the given server of the given country, any server of the country when no server
// is given, any server when neither is given, preferring one whose id is not `last`; an unknown
// locale or server gets 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ProxyApiServer {

    static class Server {
        String locale;
        String country;
        int id;
        String city;
        int latency;
        String address;
        int port;
        String username;
        String password;
    }

    // Countries in the order of their first line in the data file, each with its servers.
    private static final Map<String, List<Server>> countries = new LinkedHashMap<>();
    private static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path dataFile = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/server/ProxyApiServer.java"))
                .resolveSibling("proxies.csv");
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            Server s = new Server();
            s.locale = f[0].trim();
            s.country = f[1].trim();
            s.id = Integer.parseInt(f[2].trim());
            s.city = f[3].trim();
            s.latency = Integer.parseInt(f[4].trim());
            s.address = f[5].trim();
            s.port = Integer.parseInt(f[6].trim());
            s.username = f[7].trim();
            s.password = f[8].trim();
            countries.computeIfAbsent(s.locale, k -> new ArrayList<>()).add(s);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/countries", ProxyApiServer::handleCountries);
        server.createContext("/proxy", ProxyApiServer::handleProxy);
        server.start();
        System.out.println("ProxyApiServer on http://127.0.0.1:" + port + "/ with " + dataFile);
    }

    private static void handleCountries(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (List<Server> servers : countries.values()) {
            if (json.length() > 1) {
                json.append(',');
            }
            Server first = servers.get(0);
            json.append("{\"name\":").append(str(first.country))
                    .append(",\"locale\":").append(str(first.locale))
                    .append(",\"servers\":[");
            for (int i = 0; i < servers.size(); i++) {
                Server s = servers.get(i);
                if (i > 0) {
                    json.append(',');
                }
                json.append("{\"id\":").append(s.id)
                        .append(",\"city\":").append(str(s.city))
                        .append(",\"latency\":").append(s.latency)
                        .append('}');
            }
            json.append("]}");
        }
        send(exchange, 200, json.append(']').toString());
    }

    private static void handleProxy(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String locale = query.get("locale");
        String serverId = query.get("server");

        List<Server> candidates = new ArrayList<>();
        if (locale != null) {
            List<Server> servers = countries.get(locale);
            if (servers == null) {
                send(exchange, 404, "{\"error\":\"unknown locale\"}");
                return;
            }
            candidates.addAll(servers);
        } else {
            countries.values().forEach(candidates::addAll);
        }
        if (serverId != null) {
            candidates.removeIf(s -> !String.valueOf(s.id).equals(serverId));
            if (candidates.isEmpty()) {
                send(exchange, 404, "{\"error\":\"unknown server\"}");
                return;
            }
        }

        List<Server> others = new ArrayList<>(candidates);
        others.removeIf(s -> String.valueOf(s.id).equals(query.get("last")));
        List<Server> pick = others.isEmpty() ? candidates : others;
        Server s = pick.get(random.nextInt(pick.size()));
        send(exchange, 200, "{\"id\":" + s.id
                + ",\"address\":" + str(s.address)
                + ",\"port\":" + s.port
                + ",\"username\":" + str(s.username)
                + ",\"password\":" + str(s.password) + "}");
    }

    // Query parameters; an empty value counts as not given.
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && eq < pair.length() - 1) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String str(String value) {
        return "\"" + value + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }
}
