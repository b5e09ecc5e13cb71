package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (not available): an in-memory server on 127.0.0.1 that answers
 * the endpoints the app calls, each answer worked out from the request and the stored users,
 * one-time codes and sessions. Error bodies take the backend's shapes: 400 {"errors":"..."} and
 * 412 {"errors":[{"error":[{"message":"..."}]}]}.
 */
public class BackendServer {
    public static class User {
        public final String userId = UUID.randomUUID().toString();
        public final String name;
        public final String email;
        public final String phone;

        User(String name, String email, String phone) {
            this.name = name;
            this.email = email;
            this.phone = phone;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    public final List<String> resetEmails = new ArrayList<>();
    public final List<String> feedback = new ArrayList<>();
    private int latestVersionCode = 1;
    private String latestVersionName = "2.30.1.1";
    private boolean forceUpdate;
    private HttpServer server;

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public User addUser(String name, String email, String phone) {
        User user = new User(name, email, phone);
        users.put(email.toLowerCase(), user);
        users.put(phone, user);
        return user;
    }

    /** Makes a version the latest; with force, every older version must update to it. */
    public void release(int versionCode, String versionName, boolean force) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        forceUpdate = force;
    }

    /** The one-time code last sent to an email or phone, as the user would read it. */
    public String codeSentTo(String identity) {
        return codes.get(identity.toLowerCase());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = "POST".equals(exchange.getRequestMethod())
                ? gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                : null;
        if (body == null) {
            body = new JsonObject();
        }
        switch (path) {
            case "/api/auth/otp": sendCode(exchange, body); break;
            case "/api/auth/otp/verify": verifyCode(exchange, body); break;
            case "/api/auth/email/check": checkEmail(exchange, body); break;
            case "/api/auth/password/reset": resetPassword(exchange, body); break;
            case "/api/app/config": appConfig(exchange); break;
            case "/api/feedback": saveFeedback(exchange, body); break;
            default: error400(exchange, 404, "No such endpoint: " + path);
        }
    }

    private void sendCode(HttpExchange exchange, JsonObject body) throws IOException {
        String identity = text(body, "identity").toLowerCase();
        if (!users.containsKey(identity)) {
            error412(exchange, "This email or phone number is not registered");
            return;
        }
        codes.put(identity, String.format("%06d", random.nextInt(1_000_000)));
        JsonObject answer = new JsonObject();
        answer.addProperty("sent", true);
        send(exchange, 200, answer);
    }

    private void verifyCode(HttpExchange exchange, JsonObject body) throws IOException {
        String identity = text(body, "identity").toLowerCase();
        String code = codes.get(identity);
        if (code == null || !code.equals(text(body, "otp"))) {
            error400(exchange, 400, "Invalid OTP");
            return;
        }
        codes.remove(identity);
        User user = users.get(identity);
        String jwt = UUID.randomUUID().toString();
        sessions.put(jwt, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("jwt", jwt);
        answer.addProperty("userId", user.userId);
        answer.addProperty("name", user.name);
        answer.addProperty("email", user.email);
        answer.addProperty("phone", user.phone);
        send(exchange, 200, answer);
    }

    private void checkEmail(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("registered", users.containsKey(text(body, "email").toLowerCase()));
        send(exchange, 200, answer);
    }

    private void resetPassword(HttpExchange exchange, JsonObject body) throws IOException {
        String email = text(body, "email").toLowerCase();
        if (!users.containsKey(email)) {
            error412(exchange, "Email not registered");
            return;
        }
        synchronized (resetEmails) {
            resetEmails.add(email);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "sent");
        send(exchange, 200, answer);
    }

    private void appConfig(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String version = query != null && query.startsWith("version=") ? query.substring(8) : "";
        JsonObject invitation = new JsonObject();
        invitation.addProperty("subject", "Meet invitation");
        invitation.addProperty("body", "Meet with me on video: " + baseUrl() + "download/" + latestVersionName);
        JsonObject answer = new JsonObject();
        answer.addProperty("versionCode", latestVersionCode);
        answer.addProperty("versionName", latestVersionName);
        answer.addProperty("updateUrl", baseUrl() + "download/" + latestVersionName);
        answer.addProperty("isForceUpdate", forceUpdate && !version.equals(latestVersionName));
        answer.add("invitationInfo", invitation);
        send(exchange, 200, answer);
    }

    private void saveFeedback(HttpExchange exchange, JsonObject body) throws IOException {
        if (text(body, "feedback").isEmpty()) {
            error400(exchange, 400, "Feedback is empty");
            return;
        }
        synchronized (feedback) {
            feedback.add(text(body, "feedback"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "received");
        send(exchange, 200, answer);
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString().trim() : "";
    }

    private void error400(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("errors", message);
        send(exchange, status, answer);
    }

    private void error412(HttpExchange exchange, String message) throws IOException {
        send(exchange, 412, gson.fromJson("{\"errors\":[{\"error\":[{\"message\":" + gson.toJson(message) + "}]}]}", JsonObject.class));
    }

    private void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
