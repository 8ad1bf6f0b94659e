/*
 * Stand-in for the app's own REST backend (MigraineService.url, ResponseInterceptor.url and the
 * other base URLs of com/garbenor/service/migraine/messages.properties), which can't be had.
 * A small HTTP server on 127.0.0.1 that serves the account and diary endpoints the REST clients
 * in services.migraine.rest.client call, keeps what is posted in memory and answers from it, in
 * the clients' wire format: the {result, error} envelope, {entity, entityType, attributeErrors}
 * for validated entities, dates as epoch milliseconds. A missing, wrong or expired X-AUTH-TOKEN
 * gets a 401; POST /v37/authTokens/refresh trades a known token for a new one.
 *
 * Start: stubs/backend/run.sh [port]   (or java -cp <classes:jackson> backend.BackendStandIn [port])
 * From a test: BackendStandIn server = BackendStandIn.start(0); ... server.stop();
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

/**
 * Serves each request from process memory: handle answers GET /exports/... files and GET profile
 * images as raw bytes with no session, and passes every other request to route, whose JSON becomes
 * the body, while a thrown Failure gives its status and error envelope and any other exception a
 * 500. route answers the calls that need no session first, then takes the account of the
 * X-AUTH-TOKEN session and hands the path to patientCall, notificationCall, ouraCall,
 * healthLogCall or a helper object. Accounts and sessions sit in concurrent maps, and ids come
 * from one counter that starts at 1000. stamp records each store time in storedTimes, which
 * inRange reads, so a sync returns only records stored after the client's last syncTime.
 */
public final class BackendStandIn {

    public static final int DEFAULT_PORT = 8089;
    public static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /** Path segment of an entity list → [SyncResult field, entity class, body wrapper key or null]. */
    private static final Map<String, String[]> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("migraines", new String[]{"migraineEvents", "services.migraine.MigraineEvent", "migraine"});
        KINDS.put("sleep", new String[]{"sleepEvents", "services.sleep.SleepEvent", "sleep"});
        KINDS.put("healthEvents", new String[]{"healthEvents", "services.migraine.health.history.HealthEvent", "event"});
        KINDS.put("reliefActions", new String[]{"painReliefActions", "services.migraine.PainReliefAction", null});
        KINDS.put("auras", new String[]{"patientAuras", "services.migraine.PatientAura", null});
        KINDS.put("reliefMedications", new String[]{"medications", "services.migraine.Medication", null});
        KINDS.put("affectedActivities", new String[]{"patientActivities", "services.migraine.PatientActivity", null});
        KINDS.put("locations", new String[]{"patientLocations", "services.migraine.PatientLocation", null});
        KINDS.put("symptoms", new String[]{"symptoms", "services.migraine.Symptom", null});
        KINDS.put("triggers", new String[]{"painTriggers", "services.migraine.PainTrigger", null});
        KINDS.put("attackTypes", new String[]{"attackTypes", "services.migraine.AttackType", null});
        KINDS.put("dailyPainTriggers", new String[]{"dailyPainTriggers", "services.migraine.DailyPainTrigger", null});
        KINDS.put("preventiveMedications", new String[]{"preventiveMedications", "services.migraine.PreventiveMedicationEntity", null});
    }

    /** The ordering endpoints' path segment → NamedPatientCustomizableType constant. */
    private static final Map<String, String> ORDER_TYPES = new HashMap<>();

    static {
        ORDER_TYPES.put("reliefActions", "PAIN_RELIEF_ACTION");
        ORDER_TYPES.put("auras", "PATIENT_AURA");
        ORDER_TYPES.put("reliefMedications", "MEDICATION");
        ORDER_TYPES.put("affectedActivities", "PATIENT_ACTIVITY");
        ORDER_TYPES.put("locations", "PATIENT_LOCATION");
        ORDER_TYPES.put("symptoms", "SYMPTOM");
        ORDER_TYPES.put("triggers", "PAIN_TRIGGER");
        ORDER_TYPES.put("attackTypes", "ATTACK_TYPE");
    }

    /** The record wizard's steps, in its order (MigraineWizard.initSteps). */
    private static final String[] WIZARD_STEPS = {"DURATION", "ATTACK_TYPE", "PAIN_INTENSITY", "PAIN_LOCATION",
            "MEDICATION", "RELIEFS", "SYMPTOMS", "AURA", "AFFECTED_ACTIVITIES", "LOCATION", "TRIGGERS", "MENSTRUATION", "NOTES"};

    private static final String[] LOG_TYPES = {
            "healthlog.pain_intensity", "healthlog.symptom_intensity",
            "healthlog.medication_intake", "healthlog.relief_action"};

    /** One patient's account and diary. */
    private static final class Account {
        final long id;
        String email;
        String password;
        String accessToken;
        ObjectNode patient;
        ObjectNode sleepHabit;
        final Map<String, Map<Long, ObjectNode>> entities = new HashMap<>();
        final Map<String, ObjectNode> orders = new HashMap<>();
        final Map<String, Map<Long, ObjectNode>> healthLogs = new HashMap<>();
        final Map<String, ObjectNode> devices = new HashMap<>();
        final Map<Long, ObjectNode> subscriptions = new LinkedHashMap<>();
        final Map<Long, ObjectNode> notifications = new LinkedHashMap<>();
        ObjectNode oura;

        Account(long id) {
            this.id = id;
        }

        Map<Long, ObjectNode> of(String kind) {
            return entities.computeIfAbsent(kind, k -> new LinkedHashMap<>());
        }
    }

    private static final class Session {
        final long userId;
        volatile long expiresAt;

        Session(long userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    /** An error reply: HTTP status, message and the app's exception class (or null). */
    static final class Failure extends RuntimeException {
        final int status;
        final String errorId;
        /** The error's data (ErrorSummary's), or null. */
        final ObjectNode data;

        Failure(int status, String message, String errorId) {
            this(status, message, errorId, null);
        }

        Failure(int status, String message, String errorId, ObjectNode data) {
            super(message);
            this.status = status;
            this.errorId = errorId;
            this.data = data;
        }
    }

    private final ObjectMapper json = new ObjectMapper();
    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    /**
     * When the stand-in last stored each record, by server id: what a sync reports after a time. A
     * record keeps the lastModifiedTime its client sent, which may be older (it was edited offline).
     */
    private final Map<Long, Long> storedTimes = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final WeatherReadings weather = new WeatherReadings();
    private final Exports exports = new Exports();
    private final DoctorShares doctorShares = new DoctorShares();
    private final Fitness fitness = new Fitness();
    private final Insights insights = new Insights();
    private final ChatStandIn chat = new ChatStandIn(this);
    private final BranchLinks links = new BranchLinks();

    private BackendStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port (see getPort). */
    public static BackendStandIn start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendStandIn backend = new BackendStandIn(http);
        http.createContext("/", backend::handle);
        http.createContext("/chat/files/", backend.chat::serveFile);
        http.createContext("/branch/", backend.links::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the clients, e.g. http://127.0.0.1:8089/ */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The chat server's store, which the buddy endpoints share. */
    public ChatStandIn chat() {
        return chat;
    }

    /** The Branch link service's links. */
    public BranchLinks links() {
        return links;
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets every token issued so far expire now; a refresh still trades them for new ones. */
    public void expireTokens() {
        for (Session s : sessions.values()) {
            s.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else if (System.getProperty("backend.port") != null) {
            port = Integer.parseInt(System.getProperty("backend.port"));
        }
        BackendStandIn backend = start(port);
        System.out.println("Backend stand-in listening on " + backend.getUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        String[] file = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        if (file.length == 3 && file[0].equals("exports") && exchange.getRequestMethod().equals("GET")) {
            byte[] bytes = exports.file(file[1], file[2]);
            exchange.getResponseHeaders().set("Content-Type", file[2].endsWith(".csv") ? "text/csv" : "text/html");
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes == null ? new byte[0] : bytes);
            }
            return;
        }
        String[] p = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        if (isProfileImage(p) && exchange.getRequestMethod().equals("GET")) {
            // the image itself, as a browser or image loader fetches it: no session
            byte[] image = profileImages.get(Long.parseLong(p[2]));
            exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (image != null) {
                    out.write(image);
                }
            }
            return;
        }
        int status = 200;
        JsonNode reply;
        try {
            reply = route(exchange);
        } catch (Failure f) {
            status = f.status;
            reply = error(f.getMessage(), f.errorId);
            if (f.data != null) {
                ((ObjectNode) reply.get("error")).set("data", f.data);
            }
        } catch (Exception e) {
            status = 500;
            reply = error(String.valueOf(e), null);
        }
        byte[] body = json.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonNode route(HttpExchange ex) throws IOException, InterruptedException {
        String method = ex.getRequestMethod();
        String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (isProfileImage(p)) {
            return profileImage(ex, method, p);
        }
        JsonNode body = readBody(ex);
        String path = String.join("/", p);

        // Calls that need no session.
        if (path.equals("v36/appStatus") && method.equals("GET")) {
            ObjectNode s = nodes.objectNode();
            s.put("serverTime", now());
            s.put("latestAndroidVersion", 0);
            s.put("minSupportedAndroidVersion", 0);
            s.put("latestIOSVersion", 0);
            s.put("minSupportedIOSVersion", 0);
            return ok(s);
        }
        if (path.equals("v37/login") && method.equals("POST")) {
            return ok(login(body));
        }
        if (path.matches("v3[67]/authTokens/refresh") && method.equals("POST")) {
            return ok(refresh(body));
        }
        if (path.equals("v36/login/reset") && method.equals("POST")) {
            return ok(null);
        }
        if (path.equals("v36/patients") && method.equals("POST")) {
            return ok(createPatient(body));
        }
        if (path.equals("stand-in/weather/readings") && method.equals("POST")) {
            return ok(nodes.numberNode(weather.add(body)));
        }

        if (p.length == 3 && p[0].equals("oura") && p[1].equals("authorize") && method.equals("GET")) {
            // The page the connection's URL opens: the user allows the app to read the ring's data.
            Account account = accounts.get(Long.parseLong(p[2]));
            if (account == null || account.oura == null) {
                throw new Failure(404, "No Oura connection pending for " + p[2], null);
            }
            account.oura.put("status", "CONNECTED");
            account.oura.put("connectedAt", java.time.Instant.ofEpochMilli(now()).toString());
            account.oura.putObject("scopes").put("daily", true).put("heartrate", true).put("personal", true);
            return nodes.objectNode().set("data", account.oura);
        }
        if (p[0].equals("chat")) {
            return chat.sdkCall(ex, method, p, q, body);
        }

        Session session = session(ex);
        Account me = accounts.get(session.userId);
        if (me == null) {
            throw new Failure(401, "Unknown account", null);
        }
        if (path.equals("v36/logout") && method.equals("POST")) {
            sessions.remove(ex.getRequestHeaders().getFirst("X-AUTH-TOKEN"));
            return ok(null);
        }
        if (p.length == 3 && p[1].equals("devices") && method.equals("PUT")) {
            ObjectNode device = body.isObject() ? (ObjectNode) body : nodes.objectNode();
            device.put("deviceId", p[2]);
            me.devices.put(p[2], device);
            return validated(device, "services.common.Device");
        }
        if (p.length >= 3 && p[1].equals("weather")) {
            return ok(weather(p, q));
        }
        if (p.length >= 2 && p[0].equals("docbuddy") && p[1].equals("doctor-share-requests")) {
            JsonNode reply = doctorShares.call(method, p, q, body, me.id);
            if (reply == null) {
                throw new Failure(404, "No doctor share request " + method + " /" + path, null);
            }
            return reply;
        }
        if (p.length == 3 && p[1].equals("doctors") && method.equals("GET")) {
            switch (p[2]) {
                case "listAdminAreas":
                    return ok(doctorShares.adminAreas());
                case "findByEmail":
                    return ok(doctorShares.findByEmail(q.getOrDefault("email", "")));
                case "suggestDoctors":
                    return ok(doctorShares.suggest(q.get("name"), q.get("clinic"), q.get("countryCode"),
                            q.get("administrativeAreaLevel1Code")));
                default:
                    break;
            }
        }
        if (p.length == 3 && p[1].equals("suggestions") && method.equals("GET")) {
            return ok(suggestions(p[2], q));
        }
        if (p.length >= 3 && p[0].equals("oura")) {
            return ouraCall(me, method, p);
        }
        if (p.length >= 3 && p[0].equals("fitness")) {
            if (Long.parseLong(p[2]) != me.id) {
                throw new Failure(403, "Not your account", null);
            }
            JsonNode reply = fitness.call(method, p, body, me.id);
            if (reply == null) {
                throw new Failure(404, "No endpoint " + method + " /" + path, null);
            }
            return reply;
        }
        if (p.length >= 4 && p[0].equals("v4")) {
            return notificationCall(me, method, p, q, body);
        }
        if (p[0].equals("sendbird") || path.startsWith("v35/buddies/") || path.startsWith("v35/sendBird/")) {
            return ok(chat.backendCall(me.id, me.patient.path("firstName").asText(me.email), method, p, body));
        }
        if (p.length >= 3 && p[1].equals("json-cards") && method.equals("GET")) {
            return ok(jsonCards(p, q));
        }
        if (p.length >= 3 && p[1].equals("patients")) {
            long patientId = Long.parseLong(p[2]);
            if (patientId != me.id) {
                throw new Failure(403, "Not your account", null);
            }
            return patientCall(me, method, p, q, body);
        }
        throw new Failure(404, "No endpoint " + method + " /" + path, null);
    }

    // ---------------------------------------------------------------- profile image (v38)

    /** Each patient's uploaded photo. */
    private final Map<Long, byte[]> profileImages = new ConcurrentHashMap<>();

    private static boolean isProfileImage(String[] p) {
        return p.length == 4 && p[0].equals("v38") && p[1].equals("patients") && p[3].equals("profile-image");
    }

    /** PUT keeps the multipart body's part as the photo and answers the patient with its URL; DELETE drops it. */
    private JsonNode profileImage(HttpExchange ex, String method, String[] p) throws IOException {
        Account me = accounts.get(session(ex).userId);
        if (me == null || Long.parseLong(p[2]) != me.id) {
            throw new Failure(403, "Not your account", null);
        }
        if (method.equals("DELETE")) {
            profileImages.remove(me.id);
            me.patient.remove("profileImageUrl");
            return ok(null);
        }
        if (!method.equals("PUT")) {
            throw new Failure(404, "No endpoint " + method + " " + String.join("/", p), null);
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        // ISO-8859-1 keeps one char per byte, so the text's indexes are the body's
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < start) {
            throw new Failure(400, "No image part", null);
        }
        profileImages.put(me.id, java.util.Arrays.copyOfRange(body, start, end));
        me.patient.put("profileImageUrl", getUrl() + String.join("/", p));
        return ok(me.patient);
    }

    // ---------------------------------------------------------------- notification inbox (v4)

    /** Puts a notification in a user's inbox, as the notification server sends one; returns its id. */
    public long sendNotification(long userId, String type, String title, String text) {
        ObjectNode n = nodes.objectNode();
        long id = ids.incrementAndGet();
        n.put("id", id);
        n.put("type", type);
        n.put("title", title);
        n.put("text", text);
        n.put("status", "DELIVERED");
        n.put("createdTime", now());
        accounts.get(userId).notifications.put(id, n);
        return id;
    }

    private JsonNode patientCall(Account me, String method, String[] p, Map<String, String> q, JsonNode body) {
        if (p.length == 3) {
            switch (method) {
                case "GET":
                    return ok(me.patient);
                case "PUT":
                    if (body.hasNonNull("newPassword")) {
                        // a password change needs the current password; nothing is stored without it
                        if (me.password == null || !me.password.equals(body.path("currentPassword").asText(null))) {
                            ObjectNode invalid = validated(me.patient, "services.migraine.Patient");
                            ((ObjectNode) invalid.get("result")).putObject("attributeErrors")
                                    .putArray("currentPassword").add("error.current_password_invalid");
                            return invalid;
                        }
                        me.password = body.get("newPassword").asText();
                    }
                    if (body.hasNonNull("patient")) {
                        ObjectNode patient = (ObjectNode) body.get("patient");
                        stamp(patient, me.id, me.id);
                        me.patient = patient;
                        if (patient.hasNonNull("email")) {
                            me.email = patient.get("email").asText();
                        }
                    }
                    return validated(me.patient, "services.migraine.Patient");
                case "DELETE":
                    accounts.remove(me.id);
                    sessions.values().removeIf(s -> s.userId == me.id);
                    return ok(null);
                default:
                    break;
            }
        }
        String what = p[3];
        if (what.equals("config") && method.equals("GET")) {
            return ok(config());
        }
        if (what.equals("activeSubscription") && method.equals("GET")) {
            // No purchase can be made here, so every patient is unpaid.
            ObjectNode status = nodes.objectNode();
            status.put("status", false);
            status.put("userId", me.id);
            return ok(status);
        }
        if (what.equals("marketplace") && p.length == 7 && p[5].equals("category") && method.equals("GET")) {
            ObjectNode reply = nodes.objectNode();
            ArrayNode products = reply.putArray("products");
            for (JsonNode product : catalog("products")) {
                if (product.path("category").asText().equals(p[6])) {
                    products.add(product);
                }
            }
            return ok(reply);
        }
        if (what.equals("playStore") && p.length == 5 && p[4].equals("verifyProducts") && method.equals("POST")) {
            // No store stands behind the stand-in to check a purchase token with: none is paid.
            ObjectNode reply = nodes.objectNode();
            reply.putArray("paidProducts");
            return ok(reply);
        }
        if (what.equals("wizardStepsSetting") && method.equals("PATCH")) {
            me.patient.set("wizardStepSetting", body.get("wizardStepSetting"));
            return ok(body);
        }
        if (what.equals("sync") && method.equals("GET")) {
            long since = longParam(q, "lastSyncTime", 0);
            return ok(syncResult(me, since, Long.MAX_VALUE, -1, since == 0));
        }
        if (what.equals("sync-modified") && method.equals("GET")) {
            long from = longParam(q, "from", 0);
            long to = longParam(q, "to", -1);
            long limit = longParam(q, "limit", -1);
            return ok(syncResult(me, from, to < 0 ? Long.MAX_VALUE : to, limit, false));
        }
        if (what.equals("sync-last-event") && method.equals("GET")) {
            return ok(lastEvent(me));
        }
        if (what.equals("sleepHabit")) {
            if (method.equals("PUT")) {
                ObjectNode habit = unwrap(body, "sleepHabit");
                stamp(habit, me.sleepHabit != null ? me.sleepHabit.path("serverId").asLong() : ids.incrementAndGet(), me.id);
                me.sleepHabit = habit;
                return validated(habit, "services.sleep.SleepHabit");
            }
            if (me.sleepHabit == null) {
                me.sleepHabit = nodes.objectNode();
                stamp(me.sleepHabit, ids.incrementAndGet(), me.id);
            }
            return ok(me.sleepHabit);
        }
        if (what.equals("migraineRisk") && p.length == 7) {
            return ok(weather.risk(Double.parseDouble(p[5]), Double.parseDouble(p[6]),
                    longParam(q, "startTimestamp", now()), longParam(q, "endTimestamp", now())));
        }
        if (what.equals("insights") && p.length == 5 && method.equals("POST")) {
            JsonNode reply = insights.call(p[4], body, me.id);
            if (reply != null) {
                return ok(reply);
            }
        }
        if (what.equals("health-logs")) {
            return healthLogCall(me, method, p, q, body);
        }
        if (what.equals("prediction") && p.length == 5 && (p[4].equals("triggers") || p[4].equals("symptoms"))) {
            return ok(prediction(me, p[4]));
        }
        if (what.equals("migraines") && p.length == 6 && p[4].equals("export") && method.equals("POST")) {
            ObjectNode links = nodes.objectNode();
            exports.export(me.of("migraines").values(), body, getUrl(), links.putObject("links"));
            return ok(links);
        }
        if (what.equals("advancedReports") && method.equals("GET")) {
            ObjectNode reply = nodes.objectNode();
            exports.monthlyReports(me.of("migraines").values(), getUrl(), reply.putArray("reports"));
            return ok(reply);
        }
        String[] kind = KINDS.get(what);
        if (kind == null) {
            throw new Failure(404, "No endpoint " + method + " " + String.join("/", p), null);
        }
        Map<Long, ObjectNode> store = me.of(what);
        if (p.length == 4 && method.equals("POST")) {
            ObjectNode entity = unwrap(body, kind[2]);
            // a migraine is keyed by its client id: posted again, it stays one record
            long id = store.values().stream().filter(m -> what.equals("migraines") && entity.hasNonNull("clientId")
                    && m.path("clientId").equals(entity.get("clientId"))).mapToLong(m -> m.get("serverId").asLong())
                    .findFirst().orElseGet(ids::incrementAndGet);
            stamp(entity, id, me.id);
            store.put(entity.get("serverId").asLong(), entity);
            return validated(entity, kind[1]);
        }
        if (p.length == 5 && p[4].equals("ordering")) {
            String type = ORDER_TYPES.get(what);
            if (method.equals("PUT")) {
                ObjectNode order = (ObjectNode) body;
                order.put("namedPatientCustomizableType", type);
                stamp(order, me.orders.get(type).path("serverId").asLong(), me.id);
                me.orders.put(type, order);
                return validated(order, "services.migraine.NamedPatientCustomizableOrder");
            }
            return ok(me.orders.get(type));
        }
        long id = Long.parseLong(p[4]);
        ObjectNode stored = store.get(id);
        if (stored == null) {
            throw new Failure(404, kind[1] + " " + id + " not found", null);
        }
        if (p.length == 6 && p[5].equals("shareable") && method.equals("PATCH")) {
            stored.put("shareable", true);
            return ok(stored);
        }
        switch (method) {
            case "PUT": {
                ObjectNode entity = unwrap(body, kind[2]);
                if (entity.path("lastModifiedTime").asLong() < stored.path("lastModifiedTime").asLong()) {
                    // The stored copy is newer: it stays, and the merge conflict hands it to the client.
                    ObjectNode data = nodes.objectNode();
                    data.set("serverEntity", stored);
                    throw new Failure(422, kind[1] + " " + id + " changed after this copy",
                            "com.garbenor.javax.ws.rs.MergeConflictException", data);
                }
                stamp(entity, id, me.id);
                store.put(id, entity);
                return validated(entity, kind[1]);
            }
            case "DELETE":
                stored.put("syncState", "DESTROYED");
                stored.put("lastModifiedTime", now());
                storedTimes.put(id, now());
                return what.equals("sleep") ? validated(stored, kind[1]) : ok(null);
            default:
                throw new Failure(405, method + " not allowed here", null);
        }
    }

    /**
     * The notification service (/v4): push subscriptions; the notifications that bulk requests
     * send to their recipients, listed newest first, with their status.
     */
    private JsonNode notificationCall(Account me, String method, String[] p, Map<String, String> q, JsonNode body) {
        if (p.length == 4 && p[1].equals("apps") && p[3].equals("bulkNotificationRequests") && method.equals("POST")) {
            ObjectNode request = unwrap(body, "bulkNotificationRequest");
            long id = ids.incrementAndGet();
            request.put("id", id);
            request.put("senderAppId", p[2]);
            request.put("createdTime", now());
            request.put("status", "COMPLETED");
            JsonNode content = request.path("notificationContent");
            for (JsonNode recipient : request.path("recipients")) {
                Account to = accounts.get(recipient.asLong());
                if (to != null) {
                    ObjectNode n = nodes.objectNode();
                    n.put("id", id);
                    n.set("type", content.get("type"));
                    n.set("title", content.get("title"));
                    n.set("text", content.get("text"));
                    n.put("hasMoreData", false);
                    n.set("extraData", content.get("extraData"));
                    n.put("status", "SENT");
                    n.put("createdTime", request.path("scheduledTime").asLong(now()));
                    n.set("senderAppNotificationId", request.get("senderAppNotiId"));
                    to.notifications.put(id, n);
                }
            }
            return validated(request, "services.notification.BulkNotificationRequest");
        }
        if (!p[1].equals("users") || Long.parseLong(p[2]) != me.id) {
            throw new Failure(403, "Not your account", null);
        }
        if (p[3].equals("subscriptions")) {
            ObjectNode subscription = unwrap(body, "subscription");
            long id = p.length == 5 ? Long.parseLong(p[4]) : ids.incrementAndGet();
            for (ObjectNode old : me.subscriptions.values()) {
                // one subscription per device and app: a new token replaces the device's old one
                if (p.length == 4 && old.path("deviceId").equals(subscription.path("deviceId"))
                        && old.path("appId").equals(subscription.path("appId"))) {
                    id = old.path("id").asLong();
                }
            }
            subscription.put("id", id);
            me.subscriptions.put(id, subscription);
            return validated(subscription, "services.notification.Subscription");
        }
        List<ObjectNode> mine = new ArrayList<>(me.notifications.values());
        mine.sort(Comparator.comparingLong((ObjectNode n) -> n.path("createdTime").asLong()).reversed());
        if (p[3].equals("apps") && method.equals("GET")) {
            if (p.length == 6) {
                boolean unread = Boolean.parseBoolean(q.get("unread"));
                mine.removeIf(n -> unread && n.path("status").asText().equals("READ"));
                if (Boolean.parseBoolean(q.get("countOnly"))) {
                    return ok(nodes.numberNode(mine.size()));
                }
                int size = (int) longParam(q, "pageSize", mine.size());
                // the app counts pages from 1
                int from = Math.min(mine.size(), (int) Math.max(0, longParam(q, "pageIndex", 1) - 1) * size);
                ArrayNode list = nodes.arrayNode();
                mine.subList(from, Math.min(mine.size(), from + size)).forEach(list::add);
                return ok(list);
            }
            for (ObjectNode n : mine) {
                if (p.length == 7 ? n.path("id").asText().equals(p[6])
                        : p[6].equals("external") && n.path("senderAppNotificationId").asText().equals(p[7])) {
                    return ok(n);
                }
            }
            throw new Failure(404, "Notification " + p[p.length - 1] + " not found", null);
        }
        if (p[3].equals("devices") && method.equals("PUT")) {
            String status = body.path("status").asText();
            if (p.length == 10) {
                ObjectNode n = me.notifications.get(Long.parseLong(p[8]));
                if (n == null) {
                    throw new Failure(404, "Notification " + p[8] + " not found", null);
                }
                n.put("status", status);
                ObjectNode ve = nodes.objectNode();
                ve.put("entity", status);
                ve.put("entityType", "services.notification.NotificationStatus");
                ve.putObject("attributeErrors");
                return ok(ve);
            }
            ArrayNode changed = nodes.arrayNode();
            for (ObjectNode n : mine) {
                if (n.path("createdTime").asLong() <= body.path("timestamp").asLong()) {
                    n.put("status", status);
                    changed.add(n.path("id").asLong());
                }
            }
            return ok(changed);
        }
        throw new Failure(404, "No endpoint " + method + " " + String.join("/", p), null);
    }

    /**
     * The Oura connection of the account ({error, data} replies, no envelope): activate and update
     * give the URL where the user allows access (GET /oura/authorize/{p}, which connects it).
     */
    private JsonNode ouraCall(Account me, String method, String[] p) {
        if (Long.parseLong(p[p.length - 1]) != me.id) {
            throw new Failure(403, "Not your account", null);
        }
        if (me.oura == null) {
            me.oura = nodes.objectNode();
            me.oura.put("status", "DISCONNECTED");
            me.oura.putObject("scopes");
        }
        ObjectNode reply = nodes.objectNode();
        if (p.length == 4 && (p[2].equals("activate") && method.equals("POST") || p[2].equals("update") && method.equals("PUT"))) {
            me.oura.put("status", p[2].equals("activate") ? "PENDING" : "PENDING_UPDATE");
            reply.putObject("data").put("url", getUrl() + "oura/authorize/" + me.id);
            return reply;
        }
        if (p.length == 4 && p[2].equals("deactivate") && method.equals("PUT")) {
            me.oura.put("status", "DISCONNECTED");
        } else if (!(p.length == 3 && method.equals("GET"))) {
            throw new Failure(404, "No endpoint " + method + " " + String.join("/", p), null);
        }
        reply.set("data", me.oura);
        return reply;
    }

    private JsonNode healthLogCall(Account me, String method, String[] p, Map<String, String> q, JsonNode body) {
        if (p.length == 5 && p[4].equals("sync") && method.equals("GET")) {
            String name = q.getOrDefault("name", LOG_TYPES[0]);
            ObjectNode reply = nodes.objectNode();
            ArrayNode logs = reply.putArray("healthLogs");
            me.healthLogs.getOrDefault(name, new HashMap<>()).values().forEach(logs::add);
            reply.put("syncTimestamp", now());
            reply.put("totalCount", logs.size());
            return ok(reply);
        }
        if (p.length == 4 && method.equals("POST")) {
            ObjectNode log = (ObjectNode) body;
            stamp(log, ids.incrementAndGet(), me.id);
            me.healthLogs.computeIfAbsent(logType(log), k -> new LinkedHashMap<>()).put(log.get("serverId").asLong(), log);
            return validated(log, "services.migraine.healthlog." + logType(log));
        }
        if (p.length == 5 && method.equals("PUT")) {
            long id = Long.parseLong(p[4]);
            ObjectNode log = (ObjectNode) body;
            stamp(log, id, me.id);
            me.healthLogs.computeIfAbsent(logType(log), k -> new LinkedHashMap<>()).put(id, log);
            return validated(log, "services.migraine.healthlog." + logType(log));
        }
        if (p.length == 6 && method.equals("DELETE")) {
            Map<Long, ObjectNode> logs = me.healthLogs.get(p[4]);
            ObjectNode log = logs == null ? null : logs.get(Long.parseLong(p[5]));
            if (log == null) {
                throw new Failure(404, "Health log " + p[5] + " not found", null);
            }
            log.put("syncState", "DESTROYED");
            log.put("lastModifiedTime", now());
            storedTimes.put(log.get("serverId").asLong(), now());
            return ok(null);
        }
        throw new Failure(404, "No endpoint " + method + " " + String.join("/", p), null);
    }

    /**
     * A RecommendationResult of the triggers or symptoms ("triggers" / "symptoms", the migraine's
     * fields of that name) of the patient's stored migraines, the most often chosen first.
     */
    private ObjectNode prediction(Account me, String feature) {
        Map<String, ObjectNode> items = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (ObjectNode migraine : me.of("migraines").values()) {
            if ("DESTROYED".equals(migraine.path("syncState").asText())) {
                continue;
            }
            for (JsonNode item : migraine.path(feature)) {
                String key = item.path("keyName").asText(item.path("name").asText());
                items.putIfAbsent(key, (ObjectNode) item);
                counts.merge(key, 1, Integer::sum);
            }
        }
        ObjectNode result = nodes.objectNode();
        result.put("userId", me.id);
        result.put("predictedFeature", feature);
        ArrayNode recommendations = result.putArray("recommendations");
        items.keySet().stream().sorted(Comparator.comparing(counts::get).reversed())
                .forEach(key -> recommendations.add(items.get(key)));
        return result;
    }

    /** The four health-log kinds share one path; the body's fields tell them apart. */
    private static String logType(JsonNode log) {
        if (log.hasNonNull("medication")) {
            return LOG_TYPES[2];
        }
        if (log.hasNonNull("reliefAction")) {
            return LOG_TYPES[3];
        }
        if (log.hasNonNull("symptom")) {
            return LOG_TYPES[1];
        }
        return LOG_TYPES[0];
    }

    // ---------------------------------------------------------------- account and session

    private ObjectNode createPatient(JsonNode body) {
        // The app's e-mail sign-up (MigraineServiceImpl.createPatient) sends the e-mail in the patient.
        String email = body.path("email").asText(body.path("patient").path("email").asText(null));
        String token = body.path("accessToken").path("accessToken").asText(null);
        for (Account a : accounts.values()) {
            if ((email != null && email.equalsIgnoreCase(a.email)) || (token != null && token.equals(a.accessToken))) {
                throw new Failure(422, "An account with this e-mail already exists",
                        "services.common.DuplicateEntityException");
            }
        }
        Account account = new Account(ids.incrementAndGet());
        account.email = email;
        account.password = body.path("password").asText(null);
        account.accessToken = token;
        ObjectNode patient = body.hasNonNull("patient") ? (ObjectNode) body.get("patient") : nodes.objectNode();
        stamp(patient, account.id, account.id);
        if (patient.path("clientId").asText("").isEmpty()) {
            // The app stores the returned patient under its client id (MigraineServiceImpl.savePatient).
            patient.put("clientId", String.valueOf(account.id));
        }
        if (email != null) {
            patient.put("email", email);
        }
        patient.put("signupDate", now());
        patient.put("marketingOptOut", body.path("marketingOptOut").asBoolean(false));
        if (!patient.hasNonNull("wizardStepSetting")) {
            // A new patient holds a setting for each step the record wizard shows (MigraineWizard.initSteps), none hidden.
            ArrayNode steps = patient.putArray("wizardStepSetting");
            for (String type : WIZARD_STEPS) {
                steps.addObject().put("type", type).put("hidden", false).put("index", steps.size() - 1);
            }
        }
        account.patient = patient;
        // Like the server, a new account has an empty order of each NamedPatientCustomizableType.
        List<String> orderTypes = new ArrayList<>(ORDER_TYPES.values());
        orderTypes.add("PREVENTIVE_MEDICATION");
        for (String type : orderTypes) {
            ObjectNode order = nodes.objectNode();
            order.put("clientId", UUID.randomUUID().toString());
            order.put("namedPatientCustomizableType", type);
            order.putArray("namedPatientCustomizableIds");
            stamp(order, ids.incrementAndGet(), account.id);
            account.orders.put(type, order);
        }
        accounts.put(account.id, account);
        return patient;
    }

    private ObjectNode login(JsonNode body) {
        String token = body.path("accessToken").path("accessToken").asText(null);
        String email = body.path("email").asText(null);
        String password = body.path("password").asText(null);
        Account found = null;
        for (Account a : accounts.values()) {
            if (token != null ? token.equals(a.accessToken)
                    : email != null && email.equalsIgnoreCase(a.email) && a.password != null && a.password.equals(password)) {
                found = a;
            }
        }
        ObjectNode result = nodes.objectNode();
        if (found == null) {
            result.put("status", "INVALID_CREDENTIALS");
            return result;
        }
        Map.Entry<String, Long> issued = issueToken(found.id);
        result.put("status", "SUCCESS");
        result.put("authenticationToken", issued.getKey());
        result.put("expiresAtMillis", issued.getValue());
        ObjectNode user = result.putObject("user");
        user.put("id", found.id);
        user.put("email", found.email);
        user.put("firstName", found.patient.path("firstName").asText(null));
        user.put("lastName", found.patient.path("lastName").asText(null));
        user.putArray("currentRoles").add("MIGRAINE_PATIENT");
        return result;
    }

    private ObjectNode refresh(JsonNode body) {
        String old = body.isTextual() ? body.asText() : null;
        Session session = old == null ? null : sessions.get(old);
        if (session == null) {
            throw new Failure(401, "Unknown authentication token", null);
        }
        Map.Entry<String, Long> issued = issueToken(session.userId);
        ObjectNode result = nodes.objectNode();
        result.put("authenticationToken", issued.getKey());
        result.put("expiresAtMillis", issued.getValue());
        return result;
    }

    private Map.Entry<String, Long> issueToken(long userId) {
        String token = UUID.randomUUID().toString();
        long expiresAt = now() + TOKEN_LIFETIME_MILLIS;
        sessions.put(token, new Session(userId, expiresAt));
        return Map.entry(token, expiresAt);
    }

    private Session session(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("X-AUTH-TOKEN");
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new Failure(401, "Not authorized", null);
        }
        if (session.expiresAt < now()) {
            throw new Failure(401, "Authentication token expired", null);
        }
        return session;
    }

    // ---------------------------------------------------------------- sync

    private ObjectNode syncResult(Account me, long from, long to, long limit, boolean full) {
        ObjectNode result = nodes.objectNode();
        result.put("isFullSync", full);
        result.set("patient", me.patient);
        if (me.sleepHabit != null && inRange(me.sleepHabit, from, to)) {
            result.set("sleepHabit", me.sleepHabit);
        }
        for (Map.Entry<String, String[]> kind : KINDS.entrySet()) {
            List<ObjectNode> changed = new ArrayList<>();
            for (ObjectNode e : me.of(kind.getKey()).values()) {
                if (inRange(e, from, to)) {
                    changed.add(e);
                }
            }
            boolean paged = kind.getKey().equals("migraines") || kind.getKey().equals("sleep");
            if (paged && limit > 0) {
                // Newest first, one page of `limit`; the client pages on towards older times.
                changed.sort(Comparator.comparingLong((ObjectNode e) -> e.path("lastModifiedTime").asLong()).reversed());
                if (changed.size() > limit) {
                    changed = changed.subList(0, (int) limit);
                }
            }
            ArrayNode list = result.putArray(kind.getValue()[0]);
            changed.forEach(list::add);
        }
        ArrayNode orders = result.putArray("namedPatientCustomizableOrders");
        for (ObjectNode order : me.orders.values()) {
            orders.add(order);
        }
        result.put("syncTime", now());
        return result;
    }

    private ObjectNode lastEvent(Account me) {
        ObjectNode result = syncResult(me, Long.MAX_VALUE, Long.MAX_VALUE, -1, false);
        ObjectNode last = null;
        for (ObjectNode e : me.of("migraines").values()) {
            if (!"DESTROYED".equals(e.path("syncState").asText())
                    && (last == null || e.path("startTime").asLong() > last.path("startTime").asLong())) {
                last = e;
            }
        }
        ArrayNode migraines = result.putArray("migraineEvents");
        if (last != null) {
            migraines.add(last);
        }
        if (me.sleepHabit != null) {
            result.set("sleepHabit", me.sleepHabit);
        }
        return result;
    }

    /**
     * Stored after from (a server time: the syncTime of a sync before) and last modified, by its
     * client's time, no later than to (a first sync pages on by those, newest first).
     */
    private boolean inRange(JsonNode e, long from, long to) {
        return storedTimes.getOrDefault(e.path("serverId").asLong(), 0L) > from && e.path("lastModifiedTime").asLong() <= to;
    }

    // ---------------------------------------------------------------- weather and suggestions

    private JsonNode weather(String[] p, Map<String, String> q) {
        // weather/coords/{lat}/{lon}?timestamp, weather/forecast/{lat}/{lon}?startTimestamp&endTimestamp,
        // weather/pressure/coords/{lat}/{lon}?startTimestamp&endTimestamp: from the nearest place's readings
        boolean pressure = p[2].equals("pressure");
        double lat = Double.parseDouble(p[pressure ? 4 : 3]);
        double lon = Double.parseDouble(p[pressure ? 5 : 4]);
        if (p[2].equals("coords")) {
            ObjectNode w = weather.weatherAt(lat, lon, longParam(q, "timestamp", now()));
            if (w == null) {
                throw new Failure(404, "No weather for " + p[3] + "," + p[4], null);
            }
            return w;
        }
        return weather.series(lat, lon, longParam(q, "startTimestamp", now()), longParam(q, "endTimestamp", now()), pressure);
    }

    private ArrayNode suggestions(String type, Map<String, String> q) {
        String prefix = q.getOrDefault("name", "").toLowerCase();
        int limit = (int) longParam(q, "limit", 10);
        Map<String, Long> counts = new LinkedHashMap<>();
        Map<String, ObjectNode> held = new HashMap<>();
        for (Account a : accounts.values()) {
            for (ObjectNode e : a.of(type).values()) {
                String name = e.path("name").asText("");
                if (!name.isEmpty() && name.toLowerCase().startsWith(prefix)) {
                    counts.merge(name, 1L, Long::sum);
                    held.put(name, e);
                }
            }
        }
        ArrayNode list = nodes.arrayNode();
        counts.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .limit(limit)
                .forEach(en -> {
                    // A NameFrequency: the last entity held of the name gives its category (a medication's form), strength and unit.
                    ObjectNode e = held.get(en.getKey());
                    ObjectNode s = list.addObject().put("name", en.getKey()).put("frequency", en.getValue());
                    s.put("category", e.hasNonNull("category") ? e.get("category").asText() : e.path("form").asText(null));
                    s.set("strength", e.get("strength"));
                    s.set("unit", e.get("unit"));
                });
        return list;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The user config every patient gets: the file named by the system property backend.config
     * (run.sh gives stubs/backend/config.json), else that file from the working directory.
     */
    private JsonNode config() {
        java.io.File file = new java.io.File(System.getProperty("backend.config", "stubs/backend/config.json"));
        try {
            return file.exists() ? json.readTree(file) : nodes.objectNode();
        } catch (IOException e) {
            throw new Failure(500, "Unreadable config " + file + ": " + e, null);
        }
    }

    private ObjectNode unwrap(JsonNode body, String wrapper) {
        JsonNode entity = wrapper != null && body.has(wrapper) ? body.get(wrapper) : body;
        if (!entity.isObject()) {
            throw new Failure(400, "Expected an object body", null);
        }
        return (ObjectNode) entity;
    }

    /** A record the stand-in stores keeps its client's lastModifiedTime; one without gets the server's time. */
    private void stamp(ObjectNode entity, long serverId, long userId) {
        entity.put("serverId", serverId);
        entity.put("userId", userId);
        entity.put("syncState", "UNMODIFIED");
        storedTimes.put(serverId, now());
        if (!entity.hasNonNull("lastModifiedTime")) {
            entity.put("lastModifiedTime", storedTimes.get(serverId));
        }
    }

    /**
     * The cards and products the stand-in holds, from catalog.json in the folder the system
     * property backend.data names (stubs/backend from the project's root by default).
     */
    private JsonNode catalog(String name) {
        File file = new File(System.getProperty("backend.data", "stubs/backend"), "catalog.json");
        try {
            return json.readTree(file).path(name);
        } catch (IOException e) {
            throw new Failure(500, "Can't read " + file + ": " + e, null);
        }
    }

    /**
     * program-details[/{programId}]: the programs' cards (of that program); subscription-carousell:
     * the carousel cards of the asked cardType for the asked sourceName, else its "default" ones.
     */
    private ArrayNode jsonCards(String[] p, Map<String, String> q) {
        ArrayNode cards = nodes.arrayNode();
        if (p[2].equals("program-details")) {
            for (JsonNode card : catalog("programDetails")) {
                if (!card.path("archived").asBoolean() && (p.length == 3 || card.path("programId").asText().equals(p[3]))) {
                    cards.add(card);
                }
            }
            return cards;
        }
        if (p[2].equals("subscription-carousell")) {
            for (String source : new String[]{q.get("sourceName"), "default"}) {
                for (JsonNode card : catalog("subscriptionCarousels")) {
                    if (!card.path("archived").asBoolean() && card.path("cardType").asText().equals(q.get("cardType"))
                            && card.path("sourceName").asText().equals(source)) {
                        cards.add(card);
                    }
                }
                if (cards.size() > 0) {
                    break;
                }
            }
            return cards;
        }
        throw new Failure(404, "No endpoint GET /" + String.join("/", p), null);
    }

    private ObjectNode ok(JsonNode result) {
        ObjectNode envelope = nodes.objectNode();
        envelope.set("result", result == null ? nodes.nullNode() : result);
        return envelope;
    }

    private ObjectNode validated(ObjectNode entity, String type) {
        ObjectNode ve = nodes.objectNode();
        ve.set("entity", entity);
        ve.put("entityType", type);
        ve.putObject("attributeErrors");
        return ok(ve);
    }

    private ObjectNode error(String message, String errorId) {
        ObjectNode envelope = nodes.objectNode();
        envelope.putNull("result");
        ObjectNode error = envelope.putObject("error");
        error.put("message", message);
        if (errorId != null) {
            error.put("errorId", errorId);
        }
        return envelope;
    }

    private JsonNode readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            if (bytes.length == 0) {
                return nodes.objectNode();
            }
            try {
                return json.readTree(bytes);
            } catch (IOException notJson) {
                return nodes.textNode(new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static long longParam(Map<String, String> q, String name, long fallback) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? fallback : Long.parseLong(v);
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
