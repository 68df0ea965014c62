// Stand-in for the app's back ends, not the real servers. It runs on this machine only, on the
// loopback address, as the HTTP proxy that the app's JVM is pointed at (http(s).proxyHost/Port):
// plain-HTTP requests arrive with absolute URIs and go to an internal HttpServer; "CONNECT host:443"
// is answered with 200 and tunnelled to an internal HttpsServer whose certificate (stubs/standin.p12)
// names every host of the app's https URLs. Both route by path: the lender's API (Api), the partner
// portal, the GPS and error-log collectors and the version server (here). It prints every request
// it handles and its answer code.
//
// Start from the project folder: java -cp <classes>:<gson jar> stubs.StandIn [port [data file [key store]]]
// or with -Dstandin.port=, -Dstandin.data=, -Dstandin.keystore= (defaults 18089, stubs/data.json,
// stubs/standin.p12; the key store's password is "standin").
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Accepts proxy connections on the front port and gives each its own thread: a CONNECT request has
 * its header lines read and dropped, gets a 200 reply, and then has its bytes copied both ways to
 * the TLS server, while any other request has its first line forwarded and the rest piped to the
 * plain server. Both internal servers share one handler, which parses the exchange into a Call and
 * routes it by path or by the r query parameter under this object's lock, so Data and Api see one
 * request at a time. A RuntimeException becomes a 500 answer, and every call is logged with its
 * code.
 */
public class StandIn {

    static final String KEY_STORE_PASSWORD = "standin";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /** One request as the app sent it. */
    static class Call {
        String method;
        String url;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        String body;
    }

    /** One answer: code, content type and body. */
    static class Answer {
        final int code;
        final String type;
        final String body;

        Answer(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Answer json(int code, JsonElement body) {
            return new Answer(code, "application/json; charset=UTF-8", body.toString());
        }
    }

    private final Data data;
    private final Api api;

    StandIn(Data data) throws Exception {
        this.data = data;
        this.api = new Api(data);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(setting(args, 0, "standin.port", "18089"));
        Path dataFile = Path.of(setting(args, 1, "standin.data", "stubs/data.json"));
        Path keyStore = Path.of(setting(args, 2, "standin.keystore", "stubs/standin.p12"));

        StandIn standIn = new StandIn(Data.load(dataFile));
        HttpServer plain = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
        for (HttpServer server : List.of(plain, tls)) {
            server.createContext("/", standIn::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        int plainPort = plain.getAddress().getPort();
        int tlsPort = tls.getAddress().getPort();

        ServerSocket front = new ServerSocket(port, 50, LOOPBACK);
        System.out.println("stand-in: proxy on " + LOOPBACK.getHostAddress() + ":" + port + " (data " + dataFile + ", key store " + keyStore + ")");
        System.out.flush();
        while (true) {
            Socket client = front.accept();
            new Thread(() -> proxy(client, plainPort, tlsPort)).start();
        }
    }

    private static String setting(String[] args, int index, String property, String fallback) {
        return args.length > index ? args[index] : System.getProperty(property, fallback);
    }

    private static SSLContext sslContext(Path keyStore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, KEY_STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    // ---- the proxy port ----

    /** CONNECT is answered and tunnelled to the HttpsServer; any other request goes whole to the HttpServer. */
    private static void proxy(Socket client, int plainPort, int tlsPort) {
        try (client) {
            InputStream in = client.getInputStream();
            byte[] requestLine = readLine(in);
            if (new String(requestLine, StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                while (readLine(in).length > 2) {
                    // the CONNECT request's headers, up to the empty line
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                try (Socket server = new Socket(LOOPBACK, tlsPort)) {
                    pipe(client, server);
                }
            } else {
                try (Socket server = new Socket(LOOPBACK, plainPort)) {
                    server.getOutputStream().write(requestLine);
                    pipe(client, server);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the connection is over
        }
    }

    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            line.write(b);
            if (b == '\n') {
                break;
            }
        }
        return line.toByteArray();
    }

    private static void pipe(Socket a, Socket b) throws InterruptedException {
        Thread back = new Thread(() -> copy(b, a));
        back.start();
        copy(a, b);
        back.join();
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // one side closed
        }
        try {
            to.shutdownOutput();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        call.url = uri.isAbsolute() ? uri.toString() : "https://" + exchange.getRequestHeaders().getFirst("Host") + uri;
        call.path = uri.getPath();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                call.query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        call.body = new String(exchange.getRequestBody().readAllBytes(), charset(exchange.getRequestHeaders().getFirst("Content-Type")));

        Answer answer;
        try {
            synchronized (this) {
                answer = route(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Api.error(500, "error.msg.stand.in.failure", "Stand-in failure: " + e);
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        String body = call.body.isEmpty() ? "" : " " + call.body.replaceAll("\\s*\\n\\s*", " ");
        System.out.println(call.method + " " + call.url + body + " -> " + answer.code);
        System.out.flush();
    }

    /** The app's own connections send no charset and write UTF-8, JSON's own encoding; OkHttp names UTF-8. */
    private static Charset charset(String contentType) {
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            return Charset.forName(contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).trim());
        }
        return StandardCharsets.UTF_8;
    }

    private Answer route(Call call) {
        String path = call.path;
        if (path.startsWith("/fineract-provider/api/")) {
            return api.handle(call);
        }
        if (path.endsWith("/api_search_ticket_allocation_new.php")) {
            return call.method.equals("GET") ? receiptRange(call) : refused(405, call.method + " is not supported here");
        }
        if (path.endsWith("/api_ticket_allocation_save.php")) {
            return submission(call, "api_ticket_allocation_save", "true");
        }
        if (path.endsWith("/overdue_test/index.php")) {
            return submission(call, "overdue_test", "true");
        }
        if (path.endsWith("/overdue/index.php")) {
            return submission(call, "overdue", "true");
        }
        if (path.equals("/locations")) {
            return call.method.equals("POST") ? location(call) : refused(405, call.method + " is not supported here");
        }
        if ("error-log/error-log-submit-data".equals(call.query.get("r"))) {
            return submission(call, "error-log", "ok");
        }
        if ("versions/get-version".equals(call.query.get("r"))) {
            // The app's version check opens an output stream, which makes its GET a POST.
            return new Answer(200, "text/plain; charset=UTF-8", data.version);
        }
        return refused(404, "Nothing is served at " + call.url);
    }

    // ---- partner portal and collectors ----

    /** The receipt series and six-digit range allocated to a staff member. */
    private Answer receiptRange(Call call) {
        Data.Staff staff = null;
        try {
            staff = data.staff(Integer.valueOf(call.query.get("staffId")));
        } catch (NumberFormatException e) {
            // no such staff member
        }
        JsonObject range = new JsonObject();
        JsonObject answer = new JsonObject();
        if (staff == null || staff.receipts == null) {
            answer.addProperty("status", "false");
            answer.addProperty("message", "No receipt range is allocated to staff " + call.query.get("staffId"));
        } else {
            range.addProperty("series", staff.receipts.series);
            range.addProperty("from_val", staff.receipts.from);
            range.addProperty("to_val", staff.receipts.to);
            answer.addProperty("status", "true");
        }
        answer.add("data", range);
        return Answer.json(200, answer);
    }

    /** Stores a posted JSON object under its kind and answers with its number there. */
    private Answer submission(Call call, String kind, String okStatus) {
        if (!call.method.equals("POST")) {
            return refused(405, call.method + " is not supported here");
        }
        JsonObject posted = jsonObject(call.body);
        if (posted == null) {
            return refused(400, "The body is not a JSON object");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", okStatus);
        answer.addProperty("id", data.submit(kind, posted));
        return Answer.json(200, answer);
    }

    /** The GPS collector: the body is "{" then key=value pairs joined by "&&". */
    private Answer location(Call call) {
        JsonObject position = new JsonObject();
        for (String pair : call.body.replaceFirst("^\\s*\\{\\s*", "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                position.addProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        if (!position.has("gps_lat") || !position.has("gps_long")) {
            return refused(400, "gps_lat and gps_long are required");
        }
        data.submit("locations", position);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "true");
        return Answer.json(200, answer);
    }

    private static Answer refused(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "false");
        answer.addProperty("message", message);
        return Answer.json(code, answer);
    }

    /** The body as a JSON object, or null when it is not one. */
    static JsonObject jsonObject(String body) {
        try {
            JsonElement element = new Gson().fromJson(body, JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
