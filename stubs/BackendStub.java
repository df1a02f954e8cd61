/*
 * Stand-in for the app's backend server, which can't be had here: a small in-memory HTTP server on
 * 127.0.0.1 (com.sun.net.httpserver) that the launcher and the tests start in-process. It does the
 * real work of the three user-journey calls:
 *   auth/user-journey/start/   {"phone","referrer"}       -> issues a 4-digit code (printed to the log,
 *                                                             standing in for the SMS), {"process_number"}
 *   auth/user-journey/verify/  {"process_number","code"}  -> {"verified": true|false}
 *   auth/user-journey/process/ {"process_number"}         -> {"process_ref","process_text"}, 404 if unknown
 * process_ref is a page on this server (journey/<process_number>), process_text a button label.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public final class BackendStub {

    /** One started journey: what the phone sent and what was issued for it. */
    public static final class Journey {
        public String phone, referrer, code, processRef, processText;
        public boolean verified;
    }

    private static final Map<String, Journey> journeys = new ConcurrentHashMap<>();
    private static final Map<String, String> numberOfPhone = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;
    private static String base;

    /** Starts the server on a free port, points the app at it (backend.url) and returns its base URL. */
    public static synchronized String start() throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/auth/user-journey/start/", ex -> json(ex, in ->
                new JSONObject().put("process_number", startJourney(in.optString("phone"), in.optString("referrer")))));
        server.createContext("/auth/user-journey/verify/", ex -> json(ex, in -> {
            Journey j = journeys.get(in.optString("process_number"));
            boolean ok = j != null && j.code.equals(in.optString("code"));
            if (ok) j.verified = true;
            return new JSONObject().put("verified", ok);
        }));
        server.createContext("/auth/user-journey/process/", ex -> json(ex, in -> {
            Journey j = journeys.get(in.optString("process_number"));
            return j == null ? null : new JSONObject().put("process_ref", j.processRef).put("process_text", j.processText);
        }));
        server.createContext("/journey/", ex -> {
            Journey j = journeys.get(ex.getRequestURI().getPath().substring("/journey/".length()));
            send(ex, j == null ? 404 : 200, "text/html", j == null ? "Not found"
                    : "<html><body><h1>Journey of " + j.phone + "</h1><p>Verified: " + j.verified + "</p></body></html>");
        });
        server.start();
        System.setProperty("backend.url", base);
        return base;
    }

    /** Stops the server (the backend is then down); the journeys stay in memory. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** What auth/user-journey/start/ does: issues a code for the phone and returns the new process number. */
    public static String startJourney(String phone, String referrer) {
        Journey j = new Journey();
        String number = UUID.randomUUID().toString();
        j.phone = phone;
        j.referrer = referrer;
        j.code = String.format("%04d", random.nextInt(10000));
        j.processRef = base + "journey/" + number;
        j.processText = "Continue as " + phone;
        journeys.put(number, j);
        numberOfPhone.put(phone, number);
        System.out.println("[backend stand-in] SMS to " + phone + ": your code is " + j.code);
        return number;
    }

    /** The journey of a process number, or null if this server never issued it. */
    public static Journey journey(String processNumber) {
        return journeys.get(processNumber);
    }

    /** The journey last started for a phone (as the app sent it), or null if it never registered. */
    public static Journey journeyOfPhone(String phone) {
        String number = numberOfPhone.get(phone);
        return number == null ? null : journeys.get(number);
    }

    private interface Answer { JSONObject apply(JSONObject in) throws Exception; }

    private static void json(HttpExchange ex, Answer answer) throws IOException {
        try {
            JSONObject out = answer.apply(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            send(ex, out == null ? 404 : 200, "application/json", out == null ? "{\"error\":\"unknown process_number\"}" : out.toString());
        } catch (Exception e) {
            send(ex, 400, "application/json", "{\"error\":\"bad request\"}");
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
