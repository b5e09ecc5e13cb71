/*
 * Everything this server knows lives in its own fields. Users, sessions, codes, meetings, chats
 * and the rest start empty with each instance and are gone once it is dropped, because nothing is
 * written anywhere.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's backend (not available): an in-memory server on 127.0.0.1 (okhttp's
 * MockWebServer with a dispatcher) that answers the endpoints the app calls, each answer worked out
 * from the request and the stored users, one-time codes and sessions, and keeps the app's socket
 * ("socket", a WebSocket) through which it hears presence and sends events. Error bodies take the backend's shapes: 400 {"errors":"..."} and
 * 412 {"errors":[{"error":[{"message":"..."}]}]}.
 */
public class BackendServer {
    public static class User {
        public final String userId = UUID.randomUUID().toString();
        public volatile String name;
        public final String email;
        public final String phone;
        public volatile String lname = "";
        public volatile String password = "";
        public volatile boolean corporate;
        public final JsonObject details = new JsonObject();
        public volatile byte[] profilePic;
        /** The personal room: its meeting id (10 digits) and PIN ("" for none), and its settings. */
        public final String personalMeetingId;
        public volatile String roomPin = "";
        public final JsonObject roomSettings = new JsonObject();
        /** Meeting ids of the rooms this user started. */
        public final List<String> startedMeetings = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final JsonObject settings = new JsonObject();
        public final List<String> devices = new ArrayList<>();
        public final Set<User> connections = ConcurrentHashMap.newKeySet();
        /** Favourites: {favouriteId, type ("contact", "vc", "group"), id of the item}. */
        public final List<String[]> favourites = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Emails or phone numbers of people not registered whom the user asked to connect. */
        public final List<String> candidates = new java.util.concurrent.CopyOnWriteArrayList<>();
        public volatile String presence = "offline";
        final List<WebSocket> sockets = new java.util.concurrent.CopyOnWriteArrayList<>();

        User(String name, String email, String phone, String personalMeetingId) {
            this.personalMeetingId = personalMeetingId;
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
    public final List<JsonObject> reports = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Scheduled meetings by meetingId, as their details. */
    public final Map<String, JsonObject> meetings = new ConcurrentHashMap<>();
    /** Features the app config turns on (flags the app keeps under these names). */
    public final JsonObject features = gson.fromJson("{\"isInviteParticipantEnabled\":true,\"isRepeatMeetingEnabled\":true,"
            + "\"canEditMeetings\":true,\"restrictedMeetingEnabled\":true,\"enableScheduleMeetingInvite\":true,"
            + "\"isVideoConferenceEnabled\":true,\"isGroupAdmin\":false}", JsonObject.class);
    private int latestVersionCode = 1;
    private String latestVersionName = "2.30.1.1";
    private boolean forceUpdate;
    /** The addresses a dial-out may reach lie between these (the app config lists them). */
    public final Map<String, String> ipLimits = new ConcurrentHashMap<>(Map.of("ip_minimum_restricted", "1.0.0.0", "ip_max_limit", "223.255.255.255"));
    /** Phone numbers (last ten digits) whose users may not change their name; the app config lists them. */
    public final Set<String> blockedNumbers = ConcurrentHashMap.newKeySet();
    /** How many people a meeting may invite (the app config gives it). */
    public volatile int maxParticipants = 100;
    private final MockWebServer server = new MockWebServer();

    /** A request to connect: from, to, and "pending", "accepted" or "declined". */
    public static class ContactRequest {
        public final String id = UUID.randomUUID().toString();
        public final User from;
        public final User to;
        public volatile String status = "pending";

        ContactRequest(User from, User to) {
            this.from = from;
            this.to = to;
        }
    }

    /** A chat group: its owner (who created it) and members (the owner among them). */
    public static class Group {
        public final String id = UUID.randomUUID().toString();
        public volatile String name;
        public final User owner;
        public final Set<User> members = ConcurrentHashMap.newKeySet();

        Group(String name, User owner) {
            this.name = name;
            this.owner = owner;
        }
    }

    /** A room system of the organisation, reached at its SIP address. */
    public static class Room {
        public final String id = UUID.randomUUID().toString();
        public final String title;
        public final User owner;

        Room(String title, User owner) {
            this.title = title;
            this.owner = owner;
        }
    }

    public final List<ContactRequest> contactRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final Map<String, Group> groups = new ConcurrentHashMap<>();
    public final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /**
     * A conversation: its members, and its messages, oldest first; the page offsets the apps asked
     * for, and how often an app asked to create it (or get it).
     */
    public static class Chat {
        public final String id = UUID.randomUUID().toString();
        public final String context;
        public final String name;
        public final User createdBy;
        public final Set<User> members = new java.util.LinkedHashSet<>();
        public final List<JsonObject> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final List<Integer> offsetsAsked = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final java.util.concurrent.atomic.AtomicInteger creates = new java.util.concurrent.atomic.AtomicInteger();
        /** Who read up to which message. */
        public final Map<User, String> readUpTo = new ConcurrentHashMap<>();

        Chat(String context, String name, User createdBy) {
            this.context = context;
            this.name = name;
            this.createdBy = createdBy;
        }
    }

    public final Map<String, Chat> chats = new ConcurrentHashMap<>();
    private long lastMessageTime;

    /** Address ranges the backend will not dial out to. */
    public final List<List<String>> blockedIpRanges = new java.util.concurrent.CopyOnWriteArrayList<>(
            List.of(List.of("224.0.0.0", "255.255.255.255")));
    /** Room systems dialled out to: {userId, type, ip, meetingId}. */
    public final List<JsonObject> dialOuts = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** One request being answered: what came in and, once set, the answer. */
    static class Exchange {
        final RecordedRequest request;
        MockResponse response;

        Exchange(RecordedRequest request) {
            this.request = request;
        }
    }

    /**
     * Port 0 lets the system pick a free port on each start, so the address is only known
     * afterwards, through baseUrl. The server also answers on the loopback interface alone, not on
     * the device's network.
     */
    public BackendServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Exchange exchange = new Exchange(request);
                handle(exchange);
                return exchange.response;
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
        return this;
    }

    /** Closes the apps' sockets (waiting up to 2 s for them to go), then stops. */
    public void stop() throws IOException {
        users.values().forEach(user -> user.sockets.forEach(socket -> socket.close(1001, "server stops")));
        long end = System.currentTimeMillis() + 2000;
        while (users.values().stream().anyMatch(user -> !user.sockets.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
        try {
            server.shutdown();
        } catch (IOException e) {
            // A connection still being served after 5 s only keeps its thread; the port is closed.
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Sends an event over the socket to each of the user's connected apps. */
    public void emit(User user, String event, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        message.add("data", data);
        user.sockets.forEach(socket -> socket.send(gson.toJson(message)));
    }

    /** Whether one of the user's apps holds an open socket. */
    public boolean isConnected(User user) {
        return !user.sockets.isEmpty();
    }

    private MockResponse upgrade(User user) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                user.sockets.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject message = gson.fromJson(text, JsonObject.class);
                if ("presence".equals(text(message, "event"))) {
                    user.presence = text(message.getAsJsonObject("data"), "status");
                } else if ("isonline".equals(text(message, "event"))) {
                    com.google.gson.JsonArray statuses = new com.google.gson.JsonArray();
                    for (com.google.gson.JsonElement id : message.getAsJsonObject("data").getAsJsonArray("userIds")) {
                        User asked = userById(id.getAsString());
                        JsonObject status = new JsonObject();
                        status.addProperty("userId", id.getAsString());
                        status.addProperty("status", asked == null ? "offline" : asked.presence);
                        statuses.add(status);
                    }
                    JsonObject data = new JsonObject();
                    data.add("users", statuses);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("event", "isonline");
                    answer.add("data", data);
                    webSocket.send(gson.toJson(answer));
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                user.sockets.remove(webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                user.sockets.remove(webSocket);
            }
        });
    }

    public User addUser(String name, String email, String phone) {
        User user = new User(name, email, phone, meetingId());
        users.put(email.toLowerCase(), user);
        if (phone != null) {
            users.put(phone, user);
        }
        return user;
    }

    public Group addGroup(String name, User owner, User... members) {
        Group group = new Group(name, owner);
        group.members.add(owner);
        group.members.addAll(List.of(members));
        groups.put(group.id, group);
        return group;
    }

    /** One user asks another to connect, as the app's add-contact does. */
    public ContactRequest askToConnect(User from, User to) {
        ContactRequest request = new ContactRequest(from, to);
        contactRequests.add(request);
        return request;
    }

    public Room addRoom(String title, User owner) {
        Room room = new Room(title, owner);
        rooms.put(room.id, room);
        return room;
    }

    /** Makes a version the latest; with force, every older version must update to it. */
    public void release(int versionCode, String versionName, boolean force) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        forceUpdate = force;
    }

    /** Makes two users each other's contacts. */
    public void connect(User a, User b) {
        a.connections.add(b);
        b.connections.add(a);
    }

    /** Opens a session for the user as signing in does, and returns its token. */
    public String startSession(User user) {
        // The token is just a random UUID kept in sessions. The sign-in answer calls it jwt, but
        // it holds no claims or signature, and handle accepts a request only when its
        // Authorization header equals the token exactly.
        String jwt = UUID.randomUUID().toString();
        sessions.put(jwt, user);
        return jwt;
    }

    /** Ends every session of a user, as signing out elsewhere or an expired token does. */
    public void endSessions(User user) {
        sessions.values().removeIf(user::equals);
    }

    /** The one-time code last sent to an email or phone, as the user would read it. */
    public String codeSentTo(String identity) {
        return codes.get(identity.toLowerCase());
    }

    private void handle(Exchange exchange) {
        String path = exchange.request.getRequestUrl().encodedPath();
        JsonObject body = String.valueOf(exchange.request.getHeader("Content-Type")).startsWith("application/json")
                ? gson.fromJson(exchange.request.getBody().readUtf8(), JsonObject.class)
                : null;
        if (body == null) {
            body = new JsonObject();
        }
        User user = sessions.get(String.valueOf(exchange.request.getHeader("Authorization")));
        if (user == null && !path.startsWith("/api/auth/") && !path.equals("/api/app/config") && !path.equals("/api/feedback")
                && !path.startsWith("/api/shorturl/") && !path.startsWith("/api/captcha/") && !path.equals("/api/stopwaiting")
                || user == null && path.equals("/api/auth/session")) {
            error400(exchange, 403, "Your session has expired. Please sign in again.");
            return;
        }
        switch (path) {
            case "/socket": exchange.response = upgrade(user); break;
            case "/api/auth/session": send(exchange, 200, gson.toJsonTree(Map.of("valid", true)).getAsJsonObject()); break;
            case "/api/my_profile": profile(exchange, user, body); break;
            case "/api/my_profile/settings": body.entrySet().forEach(e -> user.settings.add(e.getKey(), e.getValue())); send(exchange, 200, user.settings); break;
            case "/api/favourites": send(exchange, 200, favourites(user)); break;
            case "/api/contacts/connections": send(exchange, 200, list("connections", user.connections)); break;
            case "/api/contacts/sync": send(exchange, 200, jsonList("contacts", page(exchange, sameTenant(user), this::describe))); break;
            case "/api/contacts/requests": contactRequests(exchange, user, body); break;
            case "/api/contacts/phonebook": phoneBook(exchange, body); break;
            case "/api/groups": send(exchange, 200, jsonList("groups", page(exchange, groupsOf(user), this::describe))); break;
            case "/api/vcrooms": send(exchange, 200, jsonList("rooms", page(exchange, rooms.values(), this::describe))); break;
            case "/api/vcrooms/members": roomMembers(exchange, body); break;
            case "/api/search": search(exchange, user); break;
            case "/api/dialout/rooms": send(exchange, 200, gson.toJsonTree(Map.of("blockedIpRanges", blockedIpRanges)).getAsJsonObject()); break;
            case "/api/dialout": dialOut(exchange, user, body); break;
            case "/api/my_profile/details": body.entrySet().forEach(e -> user.details.add(e.getKey(), e.getValue())); send(exchange, 200, describe(user)); break;
            case "/api/my_profile/profilepic": user.profilePic = null; send(exchange, 200, describe(user)); break;
            case "/api/my_profile/uploadPic": uploadPic(exchange, user); break;
            case "/api/my_profile/password": changePassword(exchange, user, body); break;
            case "/api/call/status": send(exchange, 200, callStatus(user)); break;
            case "/api/getroom": getRoom(exchange, user, body); break;
            case "/api/shorturl/roomdetails": case "/api/shorturl/roomdetails/host": roomDetails(exchange, user, body); break;
            case "/api/captcha/verify": verifyCaptcha(exchange, body); break;
            case "/api/captcha/refresh": send(exchange, 200, newCaptcha()); break;
            case "/api/stopwaiting": stopWaiting(exchange, body); break;
            case "/api/my_profile/room_settings": body.entrySet().forEach(e -> user.roomSettings.add(e.getKey(), e.getValue())); send(exchange, 200, user.roomSettings); break;
            case "/api/my_profile/room_pin": roomPin(exchange, user, body); break;
            case "/api/report": report(exchange, user, body); break;
            case "/api/devices": registerDevice(exchange, user, body); break;
            // Links this server hands out (invite, join, room, webinar and download links) point
            // at paths that handle does not route. Following one here gets 404 "No such endpoint",
            // or 403 without a session.
            case "/api/invite_link": send(exchange, 200, gson.toJsonTree(Map.of("link", baseUrl() + "invite/" + user.userId)).getAsJsonObject()); break;
            case "/api/meetings/upcoming": upcoming(exchange, user); break;
            case "/api/meeting": createMeeting(exchange, user, body); break;
            case "/api/meeting/join": joinMeeting(exchange, user, body); break;
            case "/api/auth/otp": sendCode(exchange, body); break;
            case "/api/auth/otp/verify": verifyCode(exchange, body); break;
            case "/api/auth/email/check": checkEmail(exchange, body); break;
            case "/api/auth/password/reset": resetPassword(exchange, body); break;
            case "/api/app/config": appConfig(exchange); break;
            case "/api/feedback": saveFeedback(exchange, body); break;
            default:
                if (path.startsWith("/api/contacts/requests/")) {
                    answerRequest(exchange, user, path.substring("/api/contacts/requests/".length()), body);
                } else if (path.startsWith("/api/groups/")) {
                    changeGroup(exchange, user, path.substring("/api/groups/".length()).split("/"), body);
                } else if (path.startsWith("/api/favourites/")) {
                    changeFavourite(exchange, user, path.substring("/api/favourites/".length()).split("/"), body);
                } else if (path.startsWith("/api/profilepic/")) {
                    profilePic(exchange, userById(path.substring("/api/profilepic/".length())));
                } else if (path.startsWith("/api/chat/thread")) {
                    chat(exchange, user, path.substring("/api/chat/thread".length()).split("/"), body);
                } else if (path.startsWith("/api/meeting/")) {
                    meeting(exchange, user, path.substring("/api/meeting/".length()), body);
                } else {
                    error400(exchange, 404, "No such endpoint: " + path);
                }
        }
    }

    private void sendCode(Exchange exchange, JsonObject body) {
        String identity = text(body, "identity").toLowerCase();
        if (!users.containsKey(identity)) {
            error412(exchange, "This email or phone number is not registered");
            return;
        }
        // The answer says the code was sent, but nothing reaches the email or phone. The six-digit
        // code only waits in codes, where codeSentTo reads it.
        codes.put(identity, String.format("%06d", random.nextInt(1_000_000)));
        JsonObject answer = new JsonObject();
        answer.addProperty("sent", true);
        send(exchange, 200, answer);
    }

    private void verifyCode(Exchange exchange, JsonObject body) {
        String identity = text(body, "identity").toLowerCase();
        String code = codes.get(identity);
        if (code == null || !code.equals(text(body, "otp"))) {
            error400(exchange, 400, "Invalid OTP");
            return;
        }
        codes.remove(identity);
        User user = users.get(identity);
        String jwt = startSession(user);
        JsonObject answer = new JsonObject();
        answer.addProperty("jwt", jwt);
        answer.addProperty("userId", user.userId);
        answer.addProperty("name", user.name);
        answer.addProperty("email", user.email);
        answer.addProperty("phone", user.phone);
        send(exchange, 200, answer);
    }

    private void checkEmail(Exchange exchange, JsonObject body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("registered", users.containsKey(text(body, "email").toLowerCase()));
        send(exchange, 200, answer);
    }

    private void resetPassword(Exchange exchange, JsonObject body) {
        String email = text(body, "email").toLowerCase();
        if (!users.containsKey(email)) {
            error412(exchange, "Email not registered");
            return;
        }
        // No message is mailed here. The address is only appended to resetEmails, and the user's
        // stored password stays as it was.
        synchronized (resetEmails) {
            resetEmails.add(email);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "sent");
        send(exchange, 200, answer);
    }

    private JsonObject describe(User user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", user.userId);
        answer.addProperty("name", user.name);
        answer.addProperty("lname", user.lname);
        answer.addProperty("email", user.email);
        answer.addProperty("phone", user.phone);
        answer.addProperty("isCorporate", user.corporate);
        answer.add("details", user.details);
        answer.addProperty("personalMeetingId", user.personalMeetingId);
        answer.addProperty("roomPIN", user.roomPin);
        if (user.profilePic != null) {
            JsonObject picture = new JsonObject();
            picture.addProperty("picKey", user.userId);
            picture.addProperty("imageName", user.userId + ".png");
            answer.add("profilePicMetaData", picture);
        }
        return answer;
    }

    private JsonObject list(String name, Iterable<User> users) {
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        users.forEach(user -> array.add(describe(user)));
        JsonObject answer = new JsonObject();
        answer.add(name, array);
        return answer;
    }

    /** The other users whose email has the same domain as the user's. */
    private Set<User> sameTenant(User user) {
        String domain = user.email.substring(user.email.indexOf('@'));
        Set<User> tenant = new java.util.LinkedHashSet<>();
        users.values().stream().filter(other -> other != user && other.email.endsWith(domain)).forEach(tenant::add);
        return tenant;
    }

    /** GET: the profile; PUT: new first and last names ("name", "lname"), both required. */
    private void profile(Exchange exchange, User user, JsonObject body) {
        if ("PUT".equals(exchange.request.getMethod())) {
            if (text(body, "name").isEmpty() || text(body, "lname").isEmpty()) {
                error400(exchange, 400, "First and last name are required");
                return;
            }
            user.name = text(body, "name");
            user.lname = text(body, "lname");
        }
        send(exchange, 200, describe(user));
    }

    /** Keeps the uploaded photo: the body of the multipart request's part "file". */
    private void uploadPic(Exchange exchange, User user) {
        byte[] body = exchange.request.getBody().readByteArray();
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\""));
        int end = text.lastIndexOf("\r\n--");
        if (start < 0 || end < start) {
            error400(exchange, 400, "No file in the upload");
            return;
        }
        user.profilePic = java.util.Arrays.copyOfRange(body, start + 4, end);
        send(exchange, 200, gson.toJsonTree(Map.of("url", baseUrl() + "api/profilepic/" + user.userId)).getAsJsonObject());
    }

    private void changePassword(Exchange exchange, User user, JsonObject body) {
        if (!user.password.equals(text(body, "oldPassword"))) {
            error412(exchange, "The current password is not correct");
            return;
        }
        user.password = text(body, "newPassword");
        send(exchange, 200, gson.toJsonTree(Map.of("status", "changed")).getAsJsonObject());
    }

    private String meetingId() {
        return String.valueOf(1_000_000_000L + (random.nextLong() & Long.MAX_VALUE) % 9_000_000_000L);
    }

    /** The personal room ({"usePersonal":true}) or a new room, for the user to start a meeting in. */
    private void getRoom(Exchange exchange, User user, JsonObject body) {
        boolean personal = body.has("usePersonal") && body.get("usePersonal").getAsBoolean();
        String meetingId = personal ? user.personalMeetingId : meetingId();
        user.startedMeetings.add(meetingId);
        // The answer takes the app's room model's JSON form.
        org.galsavik.meet.myroom.model.RoomCorpModel room = new org.galsavik.meet.myroom.model.RoomCorpModel(
                Math.abs(meetingId.hashCode()), UUID.randomUUID().toString(), baseUrl() + "room/" + meetingId,
                personal ? user.roomPin : "", Long.parseLong(meetingId.substring(0, 6)), "127.0.0.1", "", "",
                meetingId, meetingId.substring(6), "active", null);
        send(exchange, 200, gson.toJsonTree(room).getAsJsonObject());
    }

    private JsonObject person(User user) {
        JsonObject person = new JsonObject();
        person.addProperty("userId", user.userId);
        person.addProperty("name", user.name);
        person.addProperty("lastName", user.lname);
        person.addProperty("email", user.email);
        person.addProperty("phoneNo", user.phone);
        return person;
    }

    private User userById(String userId) {
        return users.values().stream().filter(u -> u.userId.equals(userId)).findFirst().orElse(null);
    }

    /** The invited: users by id, anyone else by the email or phone number given. */
    private com.google.gson.JsonArray participants(com.google.gson.JsonArray ids) {
        com.google.gson.JsonArray people = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement id : ids) {
            User invited = userById(id.getAsString());
            JsonObject person = invited != null ? person(invited) : new JsonObject();
            if (invited == null) {
                person.addProperty("userId", "");
                person.addProperty(id.getAsString().contains("@") ? "email" : "phoneNo", id.getAsString());
            }
            people.add(person);
        }
        return people;
    }

    /** Keeps a repeat rule's day flags as the text of their JSON array, as the app reads them. */
    private static JsonObject repeatOptions(JsonObject body) {
        JsonObject repeat = body.has("repeatOptions") ? body.getAsJsonObject("repeatOptions").deepCopy() : new JsonObject();
        for (String flags : new String[]{"daysOfWeek", "weeksInMonth"}) {
            if (repeat.has(flags) && repeat.get(flags).isJsonArray()) {
                repeat.addProperty(flags, repeat.get(flags).toString());
            }
        }
        return repeat;
    }

    private void fillMeeting(JsonObject meeting, JsonObject body) {
        for (String field : new String[]{"topic", "startTime", "endTime", "description"}) {
            if (body.has(field)) {
                meeting.addProperty(field, text(body, field));
            }
        }
        if (body.has("participants")) {
            meeting.add("participants", participants(body.getAsJsonArray("participants")));
        }
        if (body.has("advancedOptions")) {
            meeting.add("advancedOptions", body.getAsJsonObject("advancedOptions"));
        }
        meeting.add("repeatOptions", repeatOptions(body));
        if (body.has("isPinEnabled")) {
            meeting.addProperty("passwordEnabled", body.get("isPinEnabled").getAsBoolean());
        }
        if (body.has("roomPIN")) {
            meeting.addProperty("password", text(body, "roomPIN"));
        }
        if (body.has("webinar")) {
            // A webinar's attendees register, or join directly, through links of the backend.
            JsonObject webinar = body.getAsJsonObject("webinar").deepCopy();
            String link = baseUrl() + "webinar/" + meeting.get("meetingNumber").getAsString();
            webinar.getAsJsonObject("registration").addProperty("url", link + "/register");
            JsonObject activation = new JsonObject();
            activation.addProperty("url", link);
            webinar.add("activation", activation);
            meeting.add("webinar", webinar);
        }
    }

    /** A new meeting needs a topic and an end after its start. */
    private String checkMeeting(JsonObject body) {
        if (text(body, "topic").isEmpty()) {
            return "The topic is required";
        }
        return text(body, "startTime").compareTo(text(body, "endTime")) < 0 ? null : "The meeting must end after it starts";
    }

    private void createMeeting(Exchange exchange, User user, JsonObject body) {
        String problem = checkMeeting(body);
        if (problem != null) {
            error412(exchange, problem);
            return;
        }
        JsonObject meeting = new JsonObject();
        String meetingId = UUID.randomUUID().toString();
        String number = meetingId();
        meeting.addProperty("meetingId", meetingId);
        meeting.addProperty("meetingNumber", number);
        meeting.addProperty("createdBy", user.userId);
        meeting.addProperty("hostName", user.name);
        JsonObject host = new JsonObject();
        host.addProperty("firstName", user.name);
        host.addProperty("lastName", user.lname);
        host.addProperty("email", user.email);
        host.addProperty("userName", user.email);
        meeting.add("hostInfo", host);
        meeting.addProperty("password", newPin());
        meeting.addProperty("joinUrl", baseUrl() + "meeting/" + number);
        meeting.addProperty("meetId", UUID.randomUUID().toString().substring(0, 8));
        fillMeeting(meeting, body);
        meetings.put(meetingId, meeting);
        JsonObject answer = new JsonObject();
        answer.add("meetingJoin", joinInfo(meeting));
        send(exchange, 200, answer);
    }

    /** A meeting's join details: its link (with the meet id), code and PIN. */
    private JsonObject joinInfo(JsonObject meeting) {
        JsonObject join = new JsonObject();
        for (String field : new String[]{"meetingId", "topic", "startTime", "endTime", "hostName", "createdBy", "meetId"}) {
            join.add(field, meeting.get(field));
        }
        join.add("meetingLink", meeting.get("joinUrl"));
        join.add("meetingCode", meeting.get("meetingNumber"));
        join.add("pin", meeting.get("password"));
        join.addProperty("meetingUrl", meeting.get("joinUrl").getAsString() + "?meetId=" + meeting.get("meetId").getAsString());
        join.add("repeatOptions", meeting.get("repeatOptions"));
        join.add("advancedOptions", meeting.get("advancedOptions"));
        return join;
    }

    private boolean isInvited(JsonObject meeting, User user) {
        if (meeting.get("createdBy").getAsString().equals(user.userId)) {
            return true;
        }
        for (com.google.gson.JsonElement person : meeting.getAsJsonArray("participants")) {
            if (user.userId.equals(text(person.getAsJsonObject(), "userId"))) {
                return true;
            }
        }
        return false;
    }

    private void upcoming(Exchange exchange, User user) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        meetings.values().stream().filter(m -> isInvited(m, user))
                .sorted(java.util.Comparator.comparing(m -> m.get("startTime").getAsString())).forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("meetings", list);
        send(exchange, 200, answer);
    }

    /** meetingDetails/{id} (GET, PUT by the host), join/{id}, {id} (DELETE by the host), {id}/participants (PUT). */
    private void meeting(Exchange exchange, User user, String rest, JsonObject body) {
        String[] parts = rest.split("/");
        String meetingId = parts[0].equals("meetingDetails") || parts[0].equals("join") ? parts[parts.length - 1] : parts[0];
        JsonObject meeting = meetings.get(meetingId);
        if (meeting == null || !isInvited(meeting, user)) {
            error400(exchange, 400, "Meeting not found");
            return;
        }
        String method = exchange.request.getMethod();
        boolean host = meeting.get("createdBy").getAsString().equals(user.userId);
        if (!"GET".equals(method) && !host) {
            error412(exchange, "Only the host can change this meeting");
            return;
        }
        if (parts[0].equals("join")) {
            send(exchange, 200, joinInfo(meeting));
        } else if (parts[0].equals("meetingDetails") && "PUT".equals(method)) {
            String problem = checkMeeting(body);
            if (problem != null) {
                error412(exchange, problem);
                return;
            }
            fillMeeting(meeting, body);
            send(exchange, 200, joinInfo(meeting));
        } else if (parts[0].equals("meetingDetails")) {
            send(exchange, 200, meeting);
        } else if (parts.length > 1) {
            meeting.add("participants", participants(body.getAsJsonArray("participants")));
            send(exchange, 200, meeting);
        } else {
            deleteMeeting(exchange, meeting, exchange.request.getRequestUrl().queryParameter("scope"));
        }
    }

    /**
     * "current" of a repeating meeting moves it to its next occurrence; "future", "all" or a
     * meeting that does not repeat removes it.
     */
    private void deleteMeeting(Exchange exchange, JsonObject meeting, String scope) {
        String repeat = meeting.getAsJsonObject("repeatOptions").has("repeat") ? text(meeting.getAsJsonObject("repeatOptions"), "repeat") : "none";
        java.time.temporal.TemporalAmount step = repeat.equals("daily") ? java.time.Period.ofDays(1)
                : repeat.equals("weekly") ? java.time.Period.ofWeeks(1) : repeat.equals("monthly") ? java.time.Period.ofMonths(1) : null;
        if ("current".equals(scope) && step != null) {
            java.time.format.DateTimeFormatter iso = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            for (String field : new String[]{"startTime", "endTime"}) {
                meeting.addProperty(field, java.time.LocalDateTime.parse(text(meeting, field), iso).plus(step).format(iso));
            }
        } else {
            meetings.remove(text(meeting, "meetingId"));
        }
        send(exchange, 200, gson.toJsonTree(Map.of("deleted", scope == null ? "all" : scope)).getAsJsonObject());
    }

    /** Joins a meeting by its number and PIN; the host when it is theirs. */
    private void joinMeeting(Exchange exchange, User user, JsonObject body) {
        JsonObject meeting = meetings.values().stream()
                .filter(m -> text(m, "meetingNumber").equals(text(body, "meetingId"))).findFirst().orElse(null);
        if (meeting == null) {
            error400(exchange, 400, "Meeting not found");
            return;
        }
        if (meeting.get("passwordEnabled").getAsBoolean() && !text(meeting, "password").equals(text(body, "pin"))) {
            error412(exchange, "The PIN is not correct");
            return;
        }
        user.startedMeetings.add(text(meeting, "meetingNumber"));
        JsonObject room = new JsonObject();
        room.addProperty("meetingId", text(meeting, "meetingNumber"));
        room.addProperty("pin", text(meeting, "password"));
        room.addProperty("name", text(body, "name"));
        room.addProperty("isHost", meeting.get("createdBy").getAsString().equals(user.userId));
        send(exchange, 200, room);
    }

    /** In a call once the user has started a meeting here. */
    private JsonObject callStatus(User user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("callStatus", user.startedMeetings.isEmpty() ? "idle" : "in_call");
        answer.addProperty("meetingStatus", user.startedMeetings.isEmpty() ? "none" : "active");
        return answer;
    }

    /** Turns the personal room's PIN on (a valid 5-character PIN) or off. */
    private void roomPin(Exchange exchange, User user, JsonObject body) {
        boolean enabled = body.has("isPinEnabled") && body.get("isPinEnabled").getAsBoolean();
        String pin = text(body, "roomPIN");
        if (enabled && !pin.matches("[1-9A-HJ-NP-Za-hjkm-np-z]{5}")) {
            error412(exchange, "The PIN must have 5 letters or digits");
            return;
        }
        user.roomPin = enabled ? pin : "";
        JsonObject answer = new JsonObject();
        answer.addProperty("isPinEnabled", enabled);
        answer.addProperty("roomPIN", user.roomPin);
        send(exchange, 200, answer);
    }

    /** Keeps a problem report, with who sent it; it needs a feature and a description. */
    private void report(Exchange exchange, User user, JsonObject body) {
        if (text(body, "feature").isEmpty() || text(body, "problemDescription").isEmpty()) {
            error400(exchange, 400, "feature and problemDescription are required");
            return;
        }
        body.addProperty("userId", user.userId);
        reports.add(body);
        // The ticket is just "R-" and the number of reports kept so far, so the first report gets
        // R-1 and the count restarts with each new server.
        send(exchange, 200, gson.toJsonTree(Map.of("ticket", "R-" + reports.size())).getAsJsonObject());
    }

    private void registerDevice(Exchange exchange, User user, JsonObject body) {
        if (text(body, "token").isEmpty()) {
            error400(exchange, 400, "token is required");
            return;
        }
        // The token is only stored and nothing is ever pushed to it. Events reach the app solely
        // through emit, over a socket the app holds open.
        user.devices.add(text(body, "token"));
        send(exchange, 200, gson.toJsonTree(Map.of("registered", true)).getAsJsonObject());
    }

    private void appConfig(Exchange exchange) {
        String version = String.valueOf(exchange.request.getRequestUrl().queryParameter("version"));
        JsonObject invitation = new JsonObject();
        invitation.addProperty("subject", "Meet invitation");
        invitation.addProperty("body", "Meet with me on video: " + baseUrl() + "download/" + latestVersionName);
        JsonObject answer = new JsonObject();
        answer.addProperty("versionCode", latestVersionCode);
        answer.addProperty("versionName", latestVersionName);
        answer.addProperty("updateUrl", baseUrl() + "download/" + latestVersionName);
        answer.addProperty("isForceUpdate", forceUpdate && !version.equals(latestVersionName));
        answer.add("invitationInfo", invitation);
        answer.add("features", features);
        answer.addProperty("maxParticipants", maxParticipants);
        answer.add("blockedNumbers", gson.toJsonTree(blockedNumbers));
        answer.add("ipLimits", gson.toJsonTree(ipLimits));
        send(exchange, 200, answer);
    }

    private void saveFeedback(Exchange exchange, JsonObject body) {
        if (text(body, "feedback").isEmpty()) {
            error400(exchange, 400, "Feedback is empty");
            return;
        }
        synchronized (feedback) {
            feedback.add(text(body, "meetingId").isEmpty() ? text(body, "feedback") : text(body, "meetingId") + ": " + text(body, "feedback"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "received");
        send(exchange, 200, answer);
    }

    private <T> com.google.gson.JsonArray page(Exchange exchange, java.util.Collection<T> items, java.util.function.Function<T, JsonObject> form) {
        String query = String.valueOf(exchange.request.getRequestUrl().queryParameter("query")).toLowerCase();
        String offset = exchange.request.getRequestUrl().queryParameter("offset");
        String limit = exchange.request.getRequestUrl().queryParameter("limit");
        com.google.gson.JsonArray page = new com.google.gson.JsonArray();
        items.stream().map(form).filter(item -> "null".equals(query) || item.toString().toLowerCase().contains(query))
                .skip(offset == null ? 0 : Long.parseLong(offset)).limit(limit == null ? Long.MAX_VALUE : Long.parseLong(limit))
                .forEach(page::add);
        return page;
    }

    private static JsonObject jsonList(String name, com.google.gson.JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.add(name, items);
        return answer;
    }

    private java.util.List<Group> groupsOf(User user) {
        return groups.values().stream().filter(group -> group.members.contains(user)).collect(java.util.stream.Collectors.toList());
    }

    private JsonObject describe(Group group) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", group.id);
        answer.addProperty("name", group.name);
        answer.addProperty("description", "");
        answer.addProperty("owner", group.owner.userId);
        answer.addProperty("ownerName", group.owner.name);
        answer.addProperty("ownerPhone", group.owner.phone);
        answer.addProperty("context", group.id);
        answer.addProperty("createdBy", group.owner.userId);
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        group.members.forEach(member -> members.add(describe(member)));
        answer.add("members", members);
        return answer;
    }

    private JsonObject describe(Room room) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", room.id);
        answer.addProperty("roomName", room.title);
        answer.addProperty("title", room.title);
        answer.addProperty("ownerId", room.owner.userId);
        answer.addProperty("link", baseUrl() + "vcroom/" + room.id);
        answer.addProperty("password", "");
        answer.addProperty("vcEmail", room.id + "@sip." + baseUrl().replaceAll("^http://|:.*$", ""));
        return answer;
    }

    /** A contact request as the other person sees the user: who, the request and its status. */
    private JsonObject describe(ContactRequest request, User other) {
        JsonObject answer = describe(other);
        answer.addProperty("requestId", request.id);
        answer.addProperty("status", request.status);
        return answer;
    }

    /** GET: the user's requests; POST {"identity"}: asks someone (by email or phone) to connect. */
    private void contactRequests(Exchange exchange, User user, JsonObject body) {
        if ("POST".equals(exchange.request.getMethod())) {
            String identity = text(body, "identity").toLowerCase();
            User to = users.get(identity);
            if (identity.isEmpty()) {
                error412(exchange, "Enter an email or phone number");
            } else if (to == null) {
                if (!user.candidates.contains(identity)) {
                    user.candidates.add(identity);
                }
                send(exchange, 200, gson.toJsonTree(Map.of("status", "invited", "identity", identity)).getAsJsonObject());
            } else if (to == user) {
                error412(exchange, "You cannot add yourself");
            } else if (user.connections.contains(to)) {
                error412(exchange, to.name + " is already in your contacts");
            } else if (contactRequests.stream().anyMatch(r -> "pending".equals(r.status)
                    && (r.from == user && r.to == to || r.from == to && r.to == user))) {
                error412(exchange, "A request is already waiting for an answer");
            } else {
                ContactRequest request = new ContactRequest(user, to);
                contactRequests.add(request);
                emit(to, "contactRequest", gson.toJsonTree(Map.of("requestId", request.id)).getAsJsonObject());
                send(exchange, 200, describe(request, to));
            }
            return;
        }
        com.google.gson.JsonArray received = new com.google.gson.JsonArray();
        com.google.gson.JsonArray sent = new com.google.gson.JsonArray();
        com.google.gson.JsonArray pending = new com.google.gson.JsonArray();
        com.google.gson.JsonArray candidates = new com.google.gson.JsonArray();
        for (ContactRequest request : contactRequests) {
            if (request.to == user && "pending".equals(request.status)) {
                received.add(describe(request, request.from));
            } else if (request.from == user) {
                sent.add(describe(request, request.to));
                if ("pending".equals(request.status)) {
                    pending.add(describe(request, request.to));
                }
            }
        }
        user.candidates.forEach(identity -> candidates.add(gson.toJsonTree(Map.of("identity", identity))));
        JsonObject answer = new JsonObject();
        answer.add("received", received);
        answer.add("sent", sent);
        answer.add("pending", pending);
        answer.add("candidates", candidates);
        send(exchange, 200, answer);
    }

    /** PUT {"accept"}: the person asked answers; DELETE: the asker withdraws. Only while pending. */
    private void answerRequest(Exchange exchange, User user, String requestId, JsonObject body) {
        ContactRequest request = contactRequests.stream().filter(r -> r.id.equals(requestId)).findFirst().orElse(null);
        boolean withdraw = "DELETE".equals(exchange.request.getMethod());
        if (request == null || !"pending".equals(request.status) || (withdraw ? request.from : request.to) != user) {
            error412(exchange, "This request cannot be changed");
            return;
        }
        if (withdraw) {
            contactRequests.remove(request);
            send(exchange, 200, gson.toJsonTree(Map.of("cancelled", requestId)).getAsJsonObject());
            return;
        }
        boolean accept = body.has("accept") && body.get("accept").getAsBoolean();
        request.status = accept ? "accepted" : "declined";
        if (accept) {
            connect(request.from, request.to);
        }
        emit(request.from, "contactRequest", gson.toJsonTree(Map.of("requestId", request.id)).getAsJsonObject());
        send(exchange, 200, describe(request, request.from));
    }

    /** PUT {"name"}: renames (a member); PUT .../members {"members"}: sets them; DELETE: removes (the owner). */
    private void changeGroup(Exchange exchange, User user, String[] parts, JsonObject body) {
        Group group = groups.get(parts[0]);
        if (group == null || !group.members.contains(user)) {
            error400(exchange, 400, "Group not found");
            return;
        }
        boolean owner = group.owner == user;
        Set<User> told = new java.util.HashSet<>(group.members);
        if ("DELETE".equals(exchange.request.getMethod())) {
            if (!owner) {
                error412(exchange, "Only the group's owner can delete it");
                return;
            }
            groups.remove(group.id);
            told.forEach(member -> emit(member, "GroupDelete", gson.toJsonTree(Map.of("groupId", group.id)).getAsJsonObject()));
            send(exchange, 200, gson.toJsonTree(Map.of("deleted", group.id)).getAsJsonObject());
            return;
        }
        if (parts.length > 1) {
            if (!owner) {
                error412(exchange, "Only the group's owner can change its members");
                return;
            }
            group.members.clear();
            group.members.add(group.owner);
            body.getAsJsonArray("members").forEach(id -> {
                User member = userById(id.getAsString());
                if (member != null) {
                    group.members.add(member);
                }
            });
        } else if (text(body, "name").isEmpty()) {
            error412(exchange, "The group needs a name");
            return;
        } else {
            group.name = text(body, "name");
        }
        told.addAll(group.members);
        told.forEach(member -> emit(member, "GroupAddOrEdit", gson.toJsonTree(Map.of("groupId", group.id)).getAsJsonObject()));
        send(exchange, 200, describe(group));
    }

    /** The user's favourites of each kind, each item with its favourite id. */
    private JsonObject favourites(User user) {
        com.google.gson.JsonArray contacts = new com.google.gson.JsonArray();
        com.google.gson.JsonArray videoRooms = new com.google.gson.JsonArray();
        com.google.gson.JsonArray groupList = new com.google.gson.JsonArray();
        for (String[] favourite : user.favourites) {
            User contact = "contact".equals(favourite[1]) ? userById(favourite[2]) : null;
            JsonObject item = contact != null ? describe(contact)
                    : "vc".equals(favourite[1]) && rooms.containsKey(favourite[2]) ? describe(rooms.get(favourite[2]))
                    : "group".equals(favourite[1]) && groups.containsKey(favourite[2]) ? describe(groups.get(favourite[2])) : null;
            if (item != null) {
                item.addProperty("favouriteId", favourite[0]);
                ("contact".equals(favourite[1]) ? contacts : "vc".equals(favourite[1]) ? videoRooms : groupList).add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("contacts", contacts);
        answer.add("videoRooms", videoRooms);
        answer.add("groups", groupList);
        return answer;
    }

    /** POST {type} {"id"}: adds the item; DELETE {type}/{favouriteId}: removes the favourite. */
    private void changeFavourite(Exchange exchange, User user, String[] parts, JsonObject body) {
        String type = parts[0].toLowerCase();
        if (!List.of("contact", "vc", "group").contains(type)) {
            error400(exchange, 400, "Unknown kind of favourite: " + parts[0]);
            return;
        }
        if ("DELETE".equals(exchange.request.getMethod())) {
            boolean removed = parts.length > 1 && user.favourites.removeIf(f -> f[0].equals(parts[1]) && f[1].equals(type));
            if (!removed) {
                error412(exchange, "Not a favourite");
                return;
            }
            send(exchange, 200, gson.toJsonTree(Map.of("favourite", false)).getAsJsonObject());
            return;
        }
        String id = text(body, "id");
        if (id.isEmpty() || user.favourites.stream().anyMatch(f -> f[1].equals(type) && f[2].equals(id))) {
            error412(exchange, "Already a favourite");
            return;
        }
        String favouriteId = UUID.randomUUID().toString();
        user.favourites.add(new String[]{favouriteId, type, id});
        send(exchange, 200, gson.toJsonTree(Map.of("favourite", true, "favouriteId", favouriteId)).getAsJsonObject());
    }

    private void profilePic(Exchange exchange, User user) {
        if (user == null || user.profilePic == null) {
            error400(exchange, 404, "No picture");
            return;
        }
        // The picture always goes back as image/png, whatever the uploaded bytes are, since
        // uploadPic keeps them without looking at their type.
        exchange.response = new MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png")
                .setBody(new okio.Buffer().write(user.profilePic));
    }

    /** Contacts (the user's), people (other users) and rooms and groups whose names hold the query. */
    private void search(Exchange exchange, User user) {
        String query = String.valueOf(exchange.request.getRequestUrl().queryParameter("query")).trim().toLowerCase();
        java.util.function.Predicate<String> matches = value -> !query.isEmpty() && value != null && value.toLowerCase().contains(query);
        com.google.gson.JsonArray contacts = new com.google.gson.JsonArray();
        com.google.gson.JsonArray people = new com.google.gson.JsonArray();
        new java.util.LinkedHashSet<>(users.values()).stream()
                .filter(other -> matches.test(other.name + " " + other.lname) || matches.test(other.email) || matches.test(other.phone))
                .forEach(other -> {
                    JsonObject person = new JsonObject();
                    person.addProperty("id", other.userId);
                    person.addProperty("countryCode", "+91");
                    person.addProperty("mobile", other.phone);
                    person.addProperty("email", other.email);
                    person.addProperty("imageUrl", other.profilePic == null ? "" : baseUrl() + "api/profilepic/" + other.userId);
                    person.addProperty("lastName", other.lname);
                    person.addProperty("firstName", other.name);
                    (user.connections.contains(other) ? contacts : people).add(person);
                });
        com.google.gson.JsonArray videoRooms = new com.google.gson.JsonArray();
        rooms.values().stream().filter(room -> matches.test(room.title)).forEach(room -> videoRooms.add(describe(room)));
        com.google.gson.JsonArray groupList = new com.google.gson.JsonArray();
        groupsOf(user).stream().filter(group -> matches.test(group.name)).forEach(group -> groupList.add(describe(group)));
        JsonObject answer = new JsonObject();
        answer.add("contacts", contacts);
        answer.add("people", people);
        answer.add("videoRooms", videoRooms);
        answer.add("groups", groupList);
        send(exchange, 200, answer);
    }

    /** The users among the device's numbers (compared by their last ten digits). */
    private void phoneBook(Exchange exchange, JsonObject body) {
        Set<String> numbers = new java.util.HashSet<>();
        body.getAsJsonArray("numbers").forEach(number -> numbers.add(lastTen(number.getAsString())));
        com.google.gson.JsonArray contacts = new com.google.gson.JsonArray();
        new java.util.LinkedHashSet<>(users.values()).stream().filter(u -> u.phone != null && numbers.contains(lastTen(u.phone)))
                .forEach(u -> contacts.add(describe(u)));
        send(exchange, 200, jsonList("contacts", contacts));
    }

    private static String lastTen(String number) {
        String digits = number.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** Each room's owner, by room id. */
    private void roomMembers(Exchange exchange, JsonObject body) {
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        body.getAsJsonArray("ids").forEach(id -> {
            Room room = rooms.get(id.getAsString());
            if (room != null) {
                JsonObject member = describe(room.owner);
                member.addProperty("roomId", room.id);
                members.add(member);
            }
        });
        send(exchange, 200, jsonList("members", members));
    }

    /**
     * Dials a room system (type "sip" or "h323", by IPv4 address) into the room the user last
     * started; nothing is dialled here, the dial-out is recorded.
     */
    private void dialOut(Exchange exchange, User user, JsonObject body) {
        String type = text(body, "type");
        String ip = text(body, "ip");
        if (!List.of("sip", "h323").contains(type) || !ip.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
            error400(exchange, 400, "A dial-out needs a type (sip or h323) and an IPv4 address");
            return;
        }
        if (user.startedMeetings.isEmpty()) {
            error412(exchange, "Start a meeting first");
            return;
        }
        JsonObject dialOut = new JsonObject();
        dialOut.addProperty("userId", user.userId);
        dialOut.addProperty("type", type);
        dialOut.addProperty("ip", ip);
        dialOut.addProperty("meetingId", user.startedMeetings.get(user.startedMeetings.size() - 1));
        dialOut.addProperty("status", "dialing");
        dialOuts.add(dialOut);
        send(exchange, 200, dialOut);
    }

    /** A new PIN as the app checks them: five letters and digits with a digit, an upper- and a lower-case letter. */
    private String newPin() {
        String[] kinds = {"123456789", "ABCDEFGHJKLMNPQRSTUVWXYZ", "abcdefghjkmnpqrstuvwxyz"};
        StringBuilder pin = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            pin.append(kinds[i % 3].charAt(random.nextInt(kinds[i % 3].length())));
        }
        return pin.toString();
    }

    /** Joiners of a room who wait to be let in (meeting number → user id, or a guest's name → let in). */
    public final Map<String, Map<String, Boolean>> waiting = new ConcurrentHashMap<>();
    /** Waiting guests' names by the device id their requests carry. */
    private final Map<String, String> waitingGuests = new ConcurrentHashMap<>();
    /** Meeting numbers whose host has come in. */
    public final Set<String> startedRooms = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> wrongPins = new ConcurrentHashMap<>();
    /** Captchas by id, with their text; solved ones may be used once. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Set<String> solvedCaptchas = ConcurrentHashMap.newKeySet();

    /** The host lets a waiting joiner in; a signed-in one hears it on the socket. */
    public void admit(String meetingNumber, String who) {
        waiting.computeIfAbsent(meetingNumber, k -> new ConcurrentHashMap<>()).put(who, true);
        User user = userById(who);
        if (user != null) {
            emit(user, "joiningInvitationAccepted", new JsonObject());
        }
    }

    /** The text of a captcha, as the person reads it off its picture. */
    public String captchaText(String captchaId) {
        return captchas.get(captchaId);
    }

    private JsonObject newCaptcha() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        String id = UUID.randomUUID().toString();
        captchas.put(id, text.toString());
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, 120, 40);
        graphics.setColor(java.awt.Color.BLACK);
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 24));
        graphics.drawString(text.toString(), 10, 30);
        graphics.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        JsonObject captcha = new JsonObject();
        captcha.addProperty("captchaId", id);
        captcha.addProperty("image", java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
        return captcha;
    }

    private void verifyCaptcha(Exchange exchange, JsonObject body) {
        String id = text(body, "captchaId");
        if (!text(body, "captchaText").equalsIgnoreCase(captchas.getOrDefault(id, "-"))) {
            error400(exchange, 400, "The characters do not match");
            return;
        }
        captchas.remove(id);
        solvedCaptchas.add(id);
        send(exchange, 200, gson.toJsonTree(Map.of("success", true)).getAsJsonObject());
    }

    private void captchaError(Exchange exchange, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errors", message);
        answer.add("captcha", newCaptcha());
        send(exchange, 428, answer);
    }

    private static boolean flag(JsonObject options, String name) {
        return options != null && options.has(name) && options.get(name).getAsBoolean();
    }

    /**
     * A room for someone joining it: a scheduled meeting (by its number, "meetingId" or
     * "extension", or the meet id of its link, "hash") or a user's personal room. The PIN must
     * match; after three wrong PINs a guest must solve a captcha first. Joiners who are not the host wait while the host has not come in
     * (unless joining before the host is allowed) or while the room has a waiting room.
     */
    private void roomDetails(Exchange exchange, User user, JsonObject body) {
        String number = body.has("meetingId") ? text(body, "meetingId") : text(body, "extension");
        String hash = text(body, "hash");
        JsonObject meeting = meetings.values().stream().filter(m -> !number.isEmpty() && text(m, "meetingNumber").equals(number)
                || !hash.isEmpty() && text(m, "meetId").equals(hash)).findFirst().orElse(null);
        User owner = meeting != null ? userById(text(meeting, "createdBy"))
                : users.values().stream().filter(u -> u.personalMeetingId.equals(number)).findFirst().orElse(null);
        if (owner == null) {
            error400(exchange, 400, "No meeting has this ID");
            return;
        }
        String meetingNumber = meeting != null ? text(meeting, "meetingNumber") : owner.personalMeetingId;
        if (user == null && wrongPins.getOrDefault(meetingNumber, 0) >= 3 && !solvedCaptchas.remove(text(body, "captchaId"))) {
            captchaError(exchange, "Please type the characters shown");
            return;
        }
        String pin = meeting != null ? text(meeting, "password") : owner.roomPin;
        if (!pin.isEmpty() && !pin.equals(text(body, "pin"))) {
            if (wrongPins.merge(meetingNumber, 1, Integer::sum) >= 3 && user == null) {
                captchaError(exchange, "Incorrect meeting PIN");
            } else {
                error400(exchange, 400, "Incorrect meeting PIN");
            }
            return;
        }
        wrongPins.remove(meetingNumber);
        JsonObject options = meeting != null ? meeting.getAsJsonObject("advancedOptions") : owner.roomSettings;
        String who = user != null ? user.userId : text(body, "memberName");
        boolean admitted = true;
        if (user == owner) {
            startedRooms.add(meetingNumber);
        }
        boolean waitForHost = meeting != null && !flag(options, "joinBeforeHost") && !startedRooms.contains(meetingNumber);
        if (user != owner && (waitForHost || flag(options, "waitingRoom"))) {
            Map<String, Boolean> queue = waiting.computeIfAbsent(meetingNumber, k -> new ConcurrentHashMap<>());
            queue.putIfAbsent(who, false);
            if (user == null) {
                waitingGuests.put(String.valueOf(exchange.request.getHeader("deviceId")), who);
            }
            admitted = !waitForHost && queue.get(who);
        }
        JsonObject room = new JsonObject();
        room.addProperty("roomId", "room-" + meetingNumber);
        room.addProperty("roomKey", meetingNumber);
        room.addProperty("roomCode", meetingNumber.substring(6));
        room.addProperty("roomName", meeting != null ? text(meeting, "topic") : owner.name);
        room.addProperty("roomToken", UUID.randomUUID().toString());
        room.addProperty("meetingId", meetingNumber);
        room.addProperty("extension", meetingNumber);
        room.addProperty("pin", pin);
        room.addProperty("isPinEnabled", !pin.isEmpty());
        room.addProperty("password", pin);
        room.addProperty("isPasswordEnabled", !pin.isEmpty());
        room.addProperty("isAuthRequired", flag(options, "loggedInOnly"));
        room.addProperty("topic", meeting != null ? text(meeting, "topic") : "");
        room.addProperty("defaultTopic", owner.name + "'s meeting");
        room.addProperty("isWebinar", meeting != null && meeting.has("webinar"));
        room.addProperty("isWaitingRoom", flag(options, "waitingRoom"));
        room.addProperty("isWaitToJoinHost", waitForHost);
        room.addProperty("startTime", meeting != null ? text(meeting, "startTime") : "");
        JsonObject advance = new JsonObject();
        advance.addProperty("isAudioMuted", options != null && options.has("participantAudio") && !flag(options, "participantAudio"));
        advance.addProperty("isAudioAllowed", true);
        room.add("advanceOptions", advance);
        JsonObject ownerDetails = new JsonObject();
        ownerDetails.addProperty("userId", owner.userId);
        ownerDetails.addProperty("name", owner.name);
        ownerDetails.addProperty("uniqueId", owner.email);
        JsonObject answer = new JsonObject();
        answer.add("roomDetails", room);
        answer.add("ownerDetails", ownerDetails);
        answer.addProperty("meetingId", meetingNumber);
        answer.addProperty("admitted", admitted);
        send(exchange, 200, answer);
    }

    /** Joiners who stop waiting leave the room's queue; a guest (no user id) is known by its device. */
    private void stopWaiting(Exchange exchange, JsonObject body) {
        Map<String, Boolean> queue = waiting.getOrDefault(text(body, "jiomeetId"), Map.of());
        String guest = waitingGuests.getOrDefault(String.valueOf(exchange.request.getHeader("deviceId")), "");
        body.getAsJsonArray("memberIds").forEach(id -> queue.remove(id.getAsString().isEmpty() ? guest : id.getAsString()));
        send(exchange, 200, gson.toJsonTree(Map.of("success", true)).getAsJsonObject());
    }

    /** The conversation of exactly these people, if there is one. */
    public Chat chatOf(User... people) {
        Set<User> wanted = Set.of(people);
        return chats.values().stream().filter(chat -> chat.members.equals(wanted)).findFirst().orElse(null);
    }

    /** A message someone sends in a conversation, with a file when attachment is given. */
    public synchronized JsonObject addMessage(Chat chat, User sender, String text, JsonObject attachment) {
        lastMessageTime = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.ENGLISH);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        JsonObject component = new JsonObject();
        component.addProperty("text", text);
        com.google.gson.JsonArray attachments = new com.google.gson.JsonArray();
        if (attachment != null) {
            attachments.add(attachment);
        }
        component.add("messageAttachments", attachments);
        JsonObject message = new JsonObject();
        message.addProperty("messageId", UUID.randomUUID().toString());
        message.addProperty("conversationId", chat.id);
        message.addProperty("senderId", sender.userId);
        message.addProperty("createdOn", format.format(new java.util.Date(lastMessageTime)));
        message.add("messageComponent", component);
        com.google.gson.JsonArray recipients = new com.google.gson.JsonArray();
        chat.members.forEach(member -> recipients.add(member.userId));
        message.add("recipients", recipients);
        chat.messages.add(message);
        chat.members.stream().filter(member -> member != sender).forEach(member -> emit(member, "chatMessage", message));
        return message;
    }

    private JsonObject describe(Chat chat, User user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", chat.id);
        answer.addProperty("name", chat.name);
        answer.addProperty("context", chat.context);
        answer.addProperty("createdBy", chat.createdBy.userId);
        answer.add("owners", gson.toJsonTree(List.of(chat.createdBy.userId)));
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        chat.members.forEach(member -> members.add(describe(member)));
        answer.add("members", members);
        List<String> ids = chat.messages.stream().map(m -> text(m, "messageId")).collect(java.util.stream.Collectors.toList());
        answer.addProperty("unreadCount", ids.size() - 1 - ids.indexOf(chat.readUpTo.getOrDefault(user, "")));
        return answer;
    }

    /**
     * POST "": creates the conversation of the members (and the user), or answers the one they
     * have. Under "/{id}": GET it; "/messages": GET a page (newest first, by offset and limit), POST
     * a message (the other members hear it over the socket), DELETE {"messageIds"} one's own
     * messages; PUT "/messages/read" {"messageIds"} marks read; GET "/files": the messages with files.
     */
    private void chat(Exchange exchange, User user, String[] parts, JsonObject body) {
        String method = exchange.request.getMethod();
        if (parts.length < 2) {
            if ("POST".equals(method)) {
                Set<User> members = new java.util.LinkedHashSet<>(List.of(user));
                body.getAsJsonArray("members").forEach(id -> {
                    User member = userById(id.getAsString());
                    if (member != null) {
                        members.add(member);
                    }
                });
                Chat chat = chats.values().stream().filter(c -> c.members.equals(members)).findFirst().orElse(null);
                if (chat == null) {
                    chat = new Chat(text(body, "context"), text(body, "name"), user);
                    chat.members.addAll(members);
                    chats.put(chat.id, chat);
                    String id = chat.id;
                    members.stream().filter(member -> member != user)
                            .forEach(member -> emit(member, "conversationCreated", gson.toJsonTree(Map.of("conversationId", id)).getAsJsonObject()));
                }
                chat.creates.incrementAndGet();
                send(exchange, 200, describe(chat, user));
            } else {
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                chats.values().stream().filter(c -> c.members.contains(user)).forEach(c -> list.add(describe(c, user)));
                send(exchange, 200, jsonList("conversations", list));
            }
            return;
        }
        Chat chat = chats.get(parts[1]);
        if (chat == null || !chat.members.contains(user)) {
            error400(exchange, 400, "Conversation not found");
            return;
        }
        String rest = String.join("/", java.util.Arrays.copyOfRange(parts, 2, parts.length));
        List<JsonObject> newestFirst = new ArrayList<>(chat.messages);
        java.util.Collections.reverse(newestFirst);
        if (rest.isEmpty()) {
            send(exchange, 200, describe(chat, user));
        } else if (rest.equals("messages") && "GET".equals(method)) {
            String offsetText = exchange.request.getRequestUrl().queryParameter("offset");
            String limitText = exchange.request.getRequestUrl().queryParameter("limit");
            int offset = offsetText == null ? 0 : Integer.parseInt(offsetText);
            chat.offsetsAsked.add(offset);
            com.google.gson.JsonArray page = new com.google.gson.JsonArray();
            newestFirst.stream().skip(offset).limit(limitText == null ? Long.MAX_VALUE : Long.parseLong(limitText)).forEach(page::add);
            send(exchange, 200, jsonList("messages", page));
        } else if (rest.equals("messages") && "POST".equals(method)) {
            JsonObject component = body.getAsJsonObject("messageComponent");
            com.google.gson.JsonArray attachments = component.getAsJsonArray("messageAttachments");
            send(exchange, 200, addMessage(chat, user, text(component, "text"),
                    attachments == null || attachments.isEmpty() ? null : attachments.get(0).getAsJsonObject()));
        } else if (rest.equals("messages") && "DELETE".equals(method)) {
            Set<String> ids = new java.util.HashSet<>();
            body.getAsJsonArray("messageIds").forEach(id -> ids.add(id.getAsString()));
            if (chat.messages.stream().anyMatch(m -> ids.contains(text(m, "messageId")) && !text(m, "senderId").equals(user.userId))) {
                error412(exchange, "Only the sender can delete a message");
                return;
            }
            chat.messages.removeIf(m -> ids.contains(text(m, "messageId")));
            send(exchange, 200, gson.toJsonTree(Map.of("success", true)).getAsJsonObject());
        } else if (rest.equals("messages/read")) {
            chat.readUpTo.put(user, body.getAsJsonArray("messageIds").get(0).getAsString());
            send(exchange, 200, gson.toJsonTree(Map.of("success", true)).getAsJsonObject());
        } else if (rest.equals("files")) {
            com.google.gson.JsonArray withFiles = new com.google.gson.JsonArray();
            newestFirst.stream().filter(m -> !m.getAsJsonObject("messageComponent").getAsJsonArray("messageAttachments").isEmpty())
                    .forEach(withFiles::add);
            send(exchange, 200, jsonList("messages", withFiles));
        } else {
            error400(exchange, 404, "No such endpoint: " + exchange.request.getRequestUrl().encodedPath());
        }
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString().trim() : "";
    }

    private void error400(Exchange exchange, int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errors", message);
        send(exchange, status, answer);
    }

    private void error412(Exchange exchange, String message) {
        send(exchange, 412, gson.fromJson("{\"errors\":[{\"error\":[{\"message\":" + gson.toJson(message) + "}]}]}", JsonObject.class));
    }

    private void send(Exchange exchange, int status, JsonObject answer) {
        exchange.response = new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json").setBody(gson.toJson(answer));
    }
}
