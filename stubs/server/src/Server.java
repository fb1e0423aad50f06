// Stand-in replacement for the app's backend and the outside web services it calls: an HTTPS server
// (JDK HttpsServer + Gson) that answers every host name the app and the library stand-ins use, routed
// by the Host header. start.sh compiles and starts it; it exits when the watched process exits.
// Usage: java Server <bind-ip> <watch-pid> <dir with keystore, log, ready file> <seed.json>
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers HTTPS requests on port 443 for every host the app calls, using a PKCS12 keystore from
 * the given directory. Each exchange becomes a Req that is passed to route while holding a lock on
 * the shared Store, so handlers run one at a time even though eight pool threads take requests.
 * route picks a handler from the Host header, with its port stripped and lowercased: /api/v1/
 * paths on the app hosts go to Api and always get status 200, other known hosts go to Outside, and
 * anything unmatched gets a 404 JSON error. A Json.Fail thrown by a handler becomes its status and
 * body, and any other exception becomes a 500. Each answer closes the connection and is logged
 * with its time and, when not 200, with the first 200 characters of the body. main writes the
 * ready file with the server's pid only after the listener has started, and exits when the watched
 * process ends, or at once if that pid is not running.
 */
public class Server {
    static PrintStream log = System.out;

    static synchronized void log(String line) {
        log.println(Instant.now() + " " + line);
        log.flush();
    }

    /** A request as the handlers see it. */
    static class Req {
        String method, host, path, raw, remote;
        Map<String, String> query;
        com.sun.net.httpserver.Headers headers;

        String header(String name) {
            return headers.getFirst(name);
        }

        JsonObject json() {
            if (raw.trim().isEmpty()) return new JsonObject();
            JsonElement e;
            try {
                e = new JsonParser().parse(raw);
            } catch (RuntimeException ex) {
                throw Json.fail(400, 3, "the body is not valid JSON");
            }
            if (!e.isJsonObject()) throw Json.fail(400, 3, "the body must be a JSON object");
            return e.getAsJsonObject();
        }

        Map<String, String> form() {
            return parseQuery(raw);
        }
    }

    /** An answer: status, content type and body. */
    static class Res {
        final int status;
        final String type, body;

        Res(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(int status, JsonElement body) {
            return new Res(status, "application/json; charset=utf-8", body.toString());
        }

        static Res html(int status, String body) {
            return new Res(status, "text/html; charset=utf-8", body);
        }
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    final Store store;
    final Api api;
    final Outside outside;

    Server(Store store) {
        this.store = store;
        Calc calc = new Calc(store);
        this.api = new Api(store, calc);
        this.outside = new Outside(store, calc);
    }

    Res route(Req r) {
        switch (r.host) {
            case "app.powerco.example":
            case "app.energy-provider.example":
            case "app.energy-service.example":
            case "app.energyservice.example":
                if (r.path.startsWith("/api/v1/")) return Res.json(200, api.handle(r, r.path.substring(8)));
                if (r.path.startsWith("/sup/")) return outside.export(r);
                break;
            case "static.powerco.example":
                return outside.demo(r);
            case "app.energy-portal.example":
                return outside.usagePage(r);
            case "maps.googleapis.com":
                return outside.places(r);
            case "app.referralsaasquatch.com":
                return outside.referral(r);
            case "api.darksky.net":
                return outside.weather(r);
            case "api.stripe.com":
                return outside.stripe(r);
            case "m.stripe.com":
            case "q.stripe.com":
                return Res.json(200, new JsonObject()); // Stripe's fingerprint and analytics beacons
            case "api.iterable.com":
                return outside.iterable(r);
            case "www.voltmart.example":
            case "www.terms.example":
            case "www.voltora.example":
                return outside.legal(r);
        }
        return Res.json(404, Json.obj("error", "not found", "code", 5, "message", "not found"));
    }

    void handle(HttpExchange ex) {
        long t0 = System.nanoTime();
        Req r = new Req();
        Res res;
        try (InputStream in = ex.getRequestBody()) {
            r.method = ex.getRequestMethod();
            r.headers = ex.getRequestHeaders();
            String host = r.header("Host") == null ? "" : r.header("Host");
            r.host = host.replaceFirst(":\\d+$", "").toLowerCase();
            r.path = ex.getRequestURI().getPath();
            r.query = parseQuery(ex.getRequestURI().getRawQuery());
            r.raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            synchronized (store) {
                res = route(r);
            }
        } catch (Json.Fail f) {
            res = new Res(f.status, "application/json; charset=utf-8", f.body);
        } catch (Exception e) {
            e.printStackTrace(log);
            res = new Res(500, "application/json; charset=utf-8", Json.error(13, "internal error: " + e));
        }
        try {
            byte[] body = res.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", res.type);
            // One request a connection: the server closes idle kept-alive connections, and a client that
            // reuses one it closed (OkHttp without retries) gets "unexpected end of stream".
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            log("answer not sent: " + e);
        } finally {
            ex.close();
        }
        log(String.format("%s %s%s -> %d (%d ms)%s", r.method, r.host, r.path, res.status, (System.nanoTime() - t0) / 1000000,
                res.status == 200 ? "" : " " + res.body.substring(0, Math.min(200, res.body.length()))));
    }

    public static void main(String[] args) throws Exception {
        String ip = args[0];
        long watch = Long.parseLong(args[1]);
        Path dir = Paths.get(args[2]);
        log = new PrintStream(new java.io.FileOutputStream(dir.resolve("server.log").toFile(), true), true, "UTF-8");
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8)).getAsJsonObject();
        Server server = new Server(new Store(seed));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("keystore").toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        log("listening on " + ip + ":443, watching pid " + watch);
        ProcessHandle.of(watch).map(ProcessHandle::onExit).orElse(CompletableFuture.completedFuture(null)).thenRun(() -> {
            log("watched pid " + watch + " exited; stopping");
            System.exit(0);
        });
        Files.write(dir.resolve("ready"), String.valueOf(ProcessHandle.current().pid()).getBytes());
    }
}

/** JSON helpers: objects that leave out null values, field readers, and the error answers. */
class Json {
    static class Fail extends RuntimeException {
        final int status;
        final String body;

        Fail(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }
    }

    /** The error body the screens read: a space after each colon, as in {"error": "..", "code": 7, "message": ".."}. */
    static String error(int code, String text) {
        String q = new com.google.gson.JsonPrimitive(text).toString();
        return "{\"error\": " + q + ", \"code\": " + code + ", \"message\": " + q + "}";
    }

    static Fail fail(int status, int code, String text) {
        return new Fail(status, error(code, text));
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e instanceof JsonNull || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String k, boolean dflt) {
        String s = str(o, k);
        return s == null ? dflt : Boolean.parseBoolean(s);
    }

    static int num(JsonObject o, String k, int dflt) {
        try {
            String s = str(o, k);
            return s == null ? dflt : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw fail(400, 3, k + " must be a number");
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
