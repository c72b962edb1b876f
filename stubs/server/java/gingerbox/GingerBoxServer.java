/*
 * Stands in for three services the app talks to that cannot be had: the GingerBox back end (every
 * RestApi call, the ResetDateTime RT post and the SRCM city geosearch), the lumenpath sign-in service
 * (the OAuth authorize, sign-out and sign-up pages behind GetAccessToken) and the donation gateway
 * that Payment posts to (it answers unpaid unless a test switches it to paid).
 * It works from its inputs on state kept in memory and listens on the loopback interface only.
 */
package gingerbox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class GingerBoxServer {

    static final String PREFECT_PREFIX = "PRC", ABHYASI_PREFIX = "ABH", SEEKER_PREFIX = "SKR";
    static final int PREFECT = 2, ABHYASI = 3, SEEKER = 4;
    static final int OPEN = 0, STARTED = 1, ENDED = 2, NOT_TAKEN = 3;
    static final long TAKE_WITHIN_MS = 10 * 60 * 1000L;
    static final long WEEK_MS = 7 * 24 * 60 * 60 * 1000L;
    static final String PASS = "GBox set as ";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    // ---- state ----
    private final Map<String, User> users = new LinkedHashMap<>();      // every app id, old ones included
    private final Map<String, Integer> lastIdOfRole = new HashMap<>();
    private final Map<Integer, Req> requests = new LinkedHashMap<>();
    private final Map<Integer, FeedbackThread> threads = new LinkedHashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();          // sign-in code -> app id
    private final Map<Integer, JsonObject> slots = new LinkedHashMap<>();
    private final List<JsonObject> payments = new ArrayList<>();
    private final List<String[]> places = new ArrayList<>();
    private int lastRequestId, lastThreadId, lastHistoryId, lastMessageId, lastSlotId;
    private long clockOffset;
    private boolean gatewayPays;

    static final class User {
        String appId, password, gcmId;
        int role;
        boolean available, loggedIn, introComplete;
        JsonObject profile = new JsonObject();   // Name, Email, MobileNo, Street.., City, State, Country, ids
        JsonObject token;
        final List<String> donations = new ArrayList<>();

        String name() { return str(profile, "Name", appId); }
        String email() { return str(profile, "Email", ""); }
    }

    static final class Req {
        int id, priority, isFinal = -1, state = OPEN;
        String requester, preceptor, sittingType, noOfAbhyasi, requestedOn;
        boolean seeker;
        long createdAt, startedAt, endedAt;
    }

    static final class FeedbackThread {
        int id, requestId;
        final List<Entry> entries = new ArrayList<>();
    }

    static final class Entry {
        int historyId;
        String appId, fromPreceptor, text, on;
    }

    static final class Msg {
        int id;
        String appId, body;
        boolean delivered;
    }

    private GingerBoxServer(int port) throws IOException {
        loadPlaces();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gingerbox");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the given port (0: any free port). */
    public static GingerBoxServer start(int port) {
        try {
            return new GingerBoxServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Moves the server's clock forward (requests waiting too long, sittings on another day). */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** Makes the donation gateway answer paid (true) or unpaid (false, the default). */
    public synchronized void setGatewayPays(boolean pays) {
        gatewayPays = pays;
    }

    /** The donations recorded for an app id through SendDonationInfo ("<type> <date>" each). */
    public synchronized List<String> donations(String appId) {
        User u = users.get(appId);
        return u == null ? new ArrayList<>() : new ArrayList<>(u.donations);
    }

    /** Whether the user is logged in, as UpdateLoginStatus left it. */
    public synchronized boolean loggedIn(String appId) {
        User u = users.get(appId);
        return u != null && u.loggedIn;
    }

    /** The push token the phone registered through SendGCMRegnId. */
    public synchronized String gcmId(String appId) {
        User u = users.get(appId);
        return u == null ? null : u.gcmId;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        GingerBoxServer server = start(port);
        System.out.println("GingerBox stand-in listening on " + server.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            if (path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
            } else if (path.equals("/o/authorize")) {
                authorize(ex, q, body);
            } else if (path.equals("/accounts/logout")) {
                logout(ex, q);
            } else if (path.equals("/accounts/signup")) {
                signup(ex, q, body);
            } else if (path.equals("/gateway/pay")) {
                pay(ex, body);
            } else if (path.startsWith("/api/")) {
                Object reply;
                synchronized (this) {
                    expireWaitingRequests();
                    reply = api(path.substring(5), q, body, host(ex));
                }
                if (reply == null) {
                    send(ex, 404, "application/json", "null");
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
                }
            } else {
                send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "bad request: " + e);
        } finally {
            ex.close();
        }
    }

    private Object api(String action, Map<String, String> q, String body, String host) {
        switch (action) {
            case "Account/RegisterUser": return registerUser(json(body));
            case "Account/UserAuthentication": return authenticate(json(body));
            case "Account/ValidateUser": return validateUser(q.get("code"), host);
            case "Account/UpdateLoginStatus": return updateLoginStatus(q.get("appId"), q.get("isLogin"));
            case "Account/UpdateAccessToken": return updateAccessToken(json(body));
            case "Preceptor/GetAvailability": return availability(q.get("appId"));
            case "Preceptor/SetPreceptorAvailable": return setAvailable(json(body));
            case "Preceptor/GetNoOfPrefect": return String.valueOf(availablePreceptors(q.get("appId")).size());
            case "Preceptor/GetNoOfRequests": return requestCounts(q.get("appId"));
            case "Preceptor/CheckSittingsAvailable": return checkSittingsAvailable(q.get("appId"));
            case "Preceptor/PreceptorRequest": return preceptorRequest(json(body), host);
            case "Preceptor/PreceptorResponce": return preceptorResponce(json(body));
            case "Preceptor/GetPreceptorData": return timeSlot(json(body));
            case "Preceptor/GetPreceptorInfo": return personOfRequest(q.get("requestId"), true, host);
            case "Sitting/RequestForSitting": return requestForSitting(json(body));
            case "Sitting/UpdateFinalSitting": return updateFinalSitting(JsonParser.parseString(body).getAsJsonArray());
            case "Sitting/CheckRequestStatus": return checkRequestStatus(q.get("appId"), q.get("isStarted"));
            case "Sitting/GetImagePath": return personOfRequest(q.get("requestId"), false, host);
            case "Seeker/CheckSeekerStatus": return seekerStatus(q.get("appId"));
            case "Seeker/SeekerPastSittingsByAppId": return pastSittings(q.get("appId"));
            case "Seeker/GetSittingCountAfterFinal": return sittingCountAfterFinal(q.get("appId"));
            case "Seeker/GetSeekerInfo": return person(users.get(q.get("appId")), host);
            case "Feedback/SendFeedback": return sendFeedback(json(body));
            case "Feedback/GetFeedbackHstry": return feedbackHistory(q.get("feedbackId"), q.get("historyId"));
            case "Feedback/GetFeedbacks": return feedbacks(q.get("appId"), q.get("feedbackId"));
            case "Feedback/GetFeedbackByAbhyashi": return feedbackByAbhyasi(q.get("appId"));
            case "Profile/GetProfileInfo": return profile(users.get(q.get("appId")), host);
            case "Profile/UpdateProfile": return updateProfile(json(body), host);
            case "Profile/CreateAspirant": return createAspirant(json(body), host);
            case "Message/SendGCMRegnId": return sendGcmRegnId(json(body));
            case "Message/GetPendingSMS": return pendingMessage(q.get("appId"));
            case "Message/SendGCMAck": return ack(q.get("messageId"));
            case "Donation/SendDonationInfo": return donationInfo(q.get("appId"), q.get("type"));
            case "ResetDateTime/RT": return format(now());
            case "cities/geosearch": return geosearch(json(body));
            default: return null;
        }
    }

    // ------------------------------------------------------------------ accounts

    private User newUser(int role, String name, String email, String password, String mobile, String city) {
        String prefix = role == PREFECT ? PREFECT_PREFIX : role == SEEKER ? SEEKER_PREFIX : ABHYASI_PREFIX;
        int n = lastIdOfRole.merge(prefix, 1, Integer::sum);
        User u = new User();
        u.appId = prefix + "-" + n;
        u.role = role;
        u.password = password;
        u.profile.addProperty("Name", name);
        u.profile.addProperty("Email", email);
        u.profile.addProperty("MobileNo", mobile);
        if (city != null) {
            u.profile.addProperty("City", city);
        }
        users.put(u.appId, u);
        return u;
    }

    private User byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : new LinkedHashSet<>(users.values())) {
            if (u.email().equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private JsonObject registerUser(JsonObject m) {
        String email = str(m, "Email", "").trim();
        String password = str(m, "Password", "");
        int role = m.has("RoleID") ? m.get("RoleID").getAsInt() : 0;
        JsonObject info = new JsonObject();
        if (byEmail(email) != null) {
            info.addProperty("AppID", "");
            info.addProperty("Result", -1);
        } else if (email.isEmpty() || password.isEmpty() || role < PREFECT || role > SEEKER) {
            info.addProperty("AppID", "");
            info.addProperty("Result", 0);
        } else {
            User u = newUser(role, str(m, "Name", ""), email, password, str(m, "MobileNo", ""), str(m, "City", null));
            return userInfo(u);
        }
        return info;
    }

    private JsonObject userInfo(User u) {
        JsonObject info = new JsonObject();
        info.addProperty("AppID", u.appId);
        info.addProperty("RoleID", u.role);
        info.addProperty("IsAvailable", u.available ? "1" : "0");
        info.addProperty("Result", 1);
        return info;
    }

    private JsonObject authenticate(JsonObject m) {
        User u = byEmail(str(m, "EmailID", null));
        if (u == null || !u.password.equals(str(m, "Password", null))) {
            return null;
        }
        return userInfo(u);
    }

    private JsonObject validateUser(String code, String host) {
        String appId = code == null ? null : codes.remove(code);
        return appId == null ? null : profile(users.get(appId), host);
    }

    private String updateLoginStatus(String appId, String isLogin) {
        User u = users.get(appId);
        if (u == null) {
            return "-1";
        }
        if ("0".equals(isLogin)) {
            if (openRequestOf(u) != null) {
                return "2";
            }
            u.loggedIn = false;
            u.available = false;
        } else {
            u.loggedIn = true;
        }
        return "1";
    }

    private String updateAccessToken(JsonObject m) {
        User u = users.get(str(m, "AppID", null));
        if (u == null) {
            return "-1";
        }
        u.token = m;
        return "1";
    }

    private String sendGcmRegnId(JsonObject m) {
        User u = users.get(str(m, "AppID", null));
        if (u == null) {
            return "-1";
        }
        u.gcmId = str(m, "GCMRegID", "");
        return "1";
    }

    private String donationInfo(String appId, String type) {
        User u = users.get(appId);
        if (u == null) {
            return "-1";
        }
        u.donations.add(type + " " + format(now()));
        return "1";
    }

    // ------------------------------------------------------------------ availability and counts

    private String availability(String appId) {
        User u = users.get(appId);
        if (u == null || u.role != PREFECT) {
            return "0";
        }
        if (openRequestOf(u) != null) {
            return "2";
        }
        return u.available ? "1" : "0";
    }

    private String setAvailable(JsonObject m) {
        User u = users.get(str(m, "AppID", null));
        if (u == null || u.role != PREFECT) {
            return "0";
        }
        boolean wants = m.has("IsAvailable") && m.get("IsAvailable").getAsInt() == 1;
        if (wants && openRequestOf(u) != null) {
            return "2";
        }
        u.available = wants;
        return "1";
    }

    private List<User> availablePreceptors(String exceptAppId) {
        User except = users.get(exceptAppId);
        List<User> list = new ArrayList<>();
        for (User u : new LinkedHashSet<>(users.values())) {
            if (u.role == PREFECT && u.available && u != except) {
                list.add(u);
            }
        }
        return list;
    }

    private List<Req> openRequests(String exceptAppId, Boolean seekers) {
        User except = users.get(exceptAppId);
        List<Req> list = new ArrayList<>();
        for (Req r : requests.values()) {
            if (r.state == OPEN && users.get(r.requester) != except && (seekers == null || r.seeker == seekers)) {
                list.add(r);
            }
        }
        return list;
    }

    private JsonObject requestCounts(String appId) {
        JsonObject c = new JsonObject();
        c.addProperty("Abhyashi", openRequests(appId, false).size());
        c.addProperty("Seeker", openRequests(appId, true).size());
        return c;
    }

    private String checkSittingsAvailable(String appId) {
        return String.valueOf(openRequests(appId, null).size());
    }

    // ------------------------------------------------------------------ requests and sittings

    private Req openRequestOf(User u) {
        for (Req r : requests.values()) {
            if (r.state == OPEN && users.get(r.requester) == u) {
                return r;
            }
        }
        return null;
    }

    private List<Req> requestsOf(User u) {
        List<Req> list = new ArrayList<>();
        for (Req r : requests.values()) {
            if (u != null && users.get(r.requester) == u) {
                list.add(r);
            }
        }
        return list;
    }

    private String requestForSitting(JsonObject m) {
        User u = users.get(str(m, "AppID", null));
        if (u == null) {
            return "-1,";
        }
        if (openRequestOf(u) != null) {
            return "-3,";
        }
        String today = day(now());
        for (Req r : requestsOf(u)) {
            if (r.startedAt != 0 && day(r.startedAt).equals(today)) {
                return "-4,";
            }
        }
        // after the introduction, a seeker sits once a week
        if (u.role == SEEKER && requestsOf(u).stream().anyMatch(r -> r.isFinal == 1)
                && requestsOf(u).stream().anyMatch(r -> r.startedAt != 0 && now() - r.startedAt < WEEK_MS)) {
            return "-2,";
        }
        List<User> preceptors = availablePreceptors(u.appId);
        if (preceptors.isEmpty()) {
            return "0,";
        }
        Req r = new Req();
        r.id = ++lastRequestId;
        r.requester = u.appId;
        r.seeker = u.role == SEEKER;
        r.sittingType = str(m, "SittingType", "");
        r.noOfAbhyasi = digits(str(m, "NoOfAbhyashi", ""));
        r.priority = m.has("Priority") ? m.get("Priority").getAsInt() : 0;
        r.createdAt = now();
        String on = str(m, "RequestedOn", "");
        r.requestedOn = parse(on) != null ? on : format(r.createdAt);
        requests.put(r.id, r);
        for (User p : preceptors) {
            queue(p, "UP6 " + r.id + "$" + r.requestedOn + "$" + r.sittingType + "$" + r.noOfAbhyasi + "$"
                    + (r.seeker ? 1 : 0) + "$" + u.name() + "~$");
        }
        return r.id + ",";
    }

    /** A request nobody took within ten minutes goes back to its requester. */
    private void expireWaitingRequests() {
        long now = now();
        for (Req r : requests.values()) {
            if (r.state == OPEN && now - r.createdAt > TAKE_WITHIN_MS) {
                r.state = NOT_TAKEN;
                queue(users.get(r.requester), "UP3 " + r.id + "~$");
                for (User p : availablePreceptors(r.requester)) {
                    queue(p, "UP4 " + r.id + "~$");
                }
            }
        }
    }

    private void start(Req r, User preceptor) {
        r.state = STARTED;
        r.preceptor = preceptor.appId;
        r.startedAt = now();
        queue(users.get(r.requester), "UP2 " + r.id + "$0$" + (r.seeker ? 0 : 1) + "$" + preceptor.name() + "~$");
    }

    private void toldTaken(User preceptor, List<Integer> ids) {
        if (ids.isEmpty()) {
            return;
        }
        StringBuilder list = new StringBuilder();
        for (Integer id : ids) {
            list.append(list.length() == 0 ? "" : ",").append(id);
        }
        for (User p : availablePreceptors(preceptor.appId)) {
            queue(p, "UP4 " + list + "~$");
        }
    }

    private JsonArray preceptorRequest(JsonObject m, String host) {
        JsonArray taken = new JsonArray();
        User p = users.get(str(m, "AppID", null));
        if (p == null || p.role != PREFECT) {
            return taken;
        }
        int wanted = m.has("NoOfMembers") ? m.get("NoOfMembers").getAsInt() : 0;
        boolean seekers = m.has("IsAbhyashi") && m.get("IsAbhyashi").getAsInt() == 0;
        List<Integer> ids = new ArrayList<>();
        for (Req r : openRequests(p.appId, seekers)) {
            if (ids.size() >= wanted) {
                break;
            }
            start(r, p);
            ids.add(r.id);
            User asker = users.get(r.requester);
            JsonObject s = new JsonObject();
            s.addProperty("AbhyashiName", asker.name());
            s.addProperty("AppID", r.requester);
            s.addProperty("SittingType", r.sittingType);
            s.addProperty("RequestedOn", r.requestedOn);
            s.addProperty("NoOfAbhyashi", r.noOfAbhyasi);
            s.addProperty("ServerImagePath", imageUrl(host, asker));
            s.addProperty("RequestID", r.id);
            s.addProperty("isSeeker", r.seeker ? 1 : 0);
            taken.add(s);
        }
        toldTaken(p, ids);
        return taken;
    }

    private JsonArray preceptorResponce(JsonObject m) {
        JsonArray result = new JsonArray();
        User p = users.get(str(m, "AppID", null));
        if (p == null || p.role != PREFECT) {
            return result;
        }
        boolean end = m.has("IsForSitting") && m.get("IsForSitting").getAsInt() == 1;
        List<Integer> started = new ArrayList<>();
        JsonArray ids = m.has("RequestIDs") ? m.getAsJsonArray("RequestIDs") : new JsonArray();
        for (JsonElement e : ids) {
            Req r = requests.get(e.getAsInt());
            if (end) {
                if (r != null && r.state == STARTED && p.appId.equals(r.preceptor)) {
                    r.state = ENDED;
                    r.endedAt = now();
                    queue(users.get(r.requester), "UP2 " + r.id + "$1$" + (r.seeker ? 0 : 1) + "$" + p.name() + "~$");
                    result.add(r.id);
                }
            } else if (r != null && r.state == OPEN && users.get(r.requester) != p) {
                start(r, p);
                started.add(r.id);
                result.add(r.id);
            } else if (r != null && r.state == STARTED && p.appId.equals(r.preceptor)) {
                result.add(r.id);
            } else {
                result.add(0);
            }
        }
        toldTaken(p, started);
        return result;
    }

    private String updateFinalSitting(JsonArray list) {
        int recorded = 0;
        for (JsonElement e : list) {
            JsonObject f = e.getAsJsonObject();
            Req r = requests.get(Integer.parseInt(str(f, "RequestID", "0").trim()));
            if (r == null || !r.seeker || r.state < STARTED || r.state > ENDED) {
                continue;
            }
            r.isFinal = f.has("IsFinal") ? f.get("IsFinal").getAsInt() : 0;
            User seeker = users.get(r.requester);
            if (r.isFinal == 1) {
                seeker.introComplete = true;
            }
            queue(seeker, "UP7 " + r.id + "$" + r.isFinal + "~$");
            recorded++;
        }
        return String.valueOf(recorded);
    }

    private String checkRequestStatus(String appId, String isStarted) {
        Req latest = null;
        for (Req r : requestsOf(users.get(appId))) {
            if (!"1".equals(isStarted) || r.state == STARTED || r.state == ENDED) {
                latest = r;
            }
        }
        return latest == null ? "-1" : String.valueOf(latest.state);
    }

    private JsonObject seekerStatus(String appId) {
        User u = users.get(appId);
        JsonObject s = new JsonObject();
        s.addProperty("RoleID", u == null ? 0 : u.role);
        s.addProperty("Result", u == null ? -1 : u.introComplete ? 1 : 0);
        return s;
    }

    private List<Req> endedSittings(String appId) {
        List<Req> list = new ArrayList<>();
        for (Req r : requestsOf(users.get(appId))) {
            if (r.state == ENDED) {
                list.add(r);
            }
        }
        return list;
    }

    private JsonArray pastSittings(String appId) {
        JsonArray list = new JsonArray();
        for (Req r : endedSittings(appId)) {
            JsonObject s = new JsonObject();
            s.addProperty("PerceptorName", users.get(r.preceptor).name());
            s.addProperty("IsFinalSitting", r.isFinal == 1 ? 1 : 0);
            s.addProperty("RequestedTime", format(r.startedAt));
            list.add(s);
        }
        return list;
    }

    private String sittingCountAfterFinal(String appId) {
        int after = 0;
        boolean finalSeen = false;
        for (Req r : endedSittings(appId)) {
            if (r.isFinal == 1) {
                finalSeen = true;
                after = 0;
            } else if (finalSeen) {
                after++;
            }
        }
        return String.valueOf(after);
    }

    private String timeSlot(JsonObject m) {
        User p = users.get(str(m, "PreceptorAppId", null));
        if (p == null || p.role != PREFECT) {
            return "0";
        }
        if (m.has("IsForDelete") && m.get("IsForDelete").getAsInt() == 1) {
            int id = m.has("TimeSlotId") ? m.get("TimeSlotId").getAsInt() : 0;
            JsonObject slot = slots.get(id);
            if (slot == null || !p.appId.equals(str(slot, "PreceptorAppId", null))) {
                return "0";
            }
            slots.remove(id);
            return "1";
        }
        JsonObject slot = m.deepCopy();
        slot.addProperty("TimeSlotId", ++lastSlotId);
        slots.put(lastSlotId, slot);
        return String.valueOf(lastSlotId);
    }

    // ------------------------------------------------------------------ feedback

    private String sendFeedback(JsonObject m) {
        String parent = str(m, "ParentFeedbackID", "0").trim();
        FeedbackThread t;
        if (parent.isEmpty() || parent.equals("0")) {
            Req r = requests.get(intOr(str(m, "RequestID", ""), -1));
            if (r == null) {
                return "0";
            }
            t = new FeedbackThread();
            t.id = ++lastThreadId;
            t.requestId = r.id;
            threads.put(t.id, t);
        } else {
            t = threads.get(intOr(parent, -1));
            if (t == null) {
                return "0";
            }
        }
        Entry e = new Entry();
        e.historyId = ++lastHistoryId;
        e.appId = str(m, "AppID", "");
        e.fromPreceptor = str(m, "IsFromPerceptor", "0");
        e.text = str(m, "Feedback", "");
        String on = str(m, "LogDateTime", "");
        e.on = parse(on) != null ? on : format(now());
        t.entries.add(e);
        return String.valueOf(t.id);
    }

    private JsonObject feedbackStruct(FeedbackThread t, Entry e) {
        Req r = requests.get(t.requestId);
        JsonObject f = new JsonObject();
        f.addProperty("FeedbackHistoryID", e.historyId);
        f.addProperty("FeedbackID", t.id);
        f.addProperty("RequestID", t.requestId);
        f.addProperty("isFinal", r.isFinal == 1 ? 1 : 0);
        f.addProperty("AbhyashiName", users.get(r.requester).name());
        f.addProperty("PerceptorName", r.preceptor == null ? "" : users.get(r.preceptor).name());
        f.addProperty("FeedbackOn", e.on);
        f.addProperty("isInServer", "1");
        f.addProperty("Feedback", e.text);
        f.addProperty("AbhyashiAppId", r.requester);
        f.addProperty("IsFromPerceptor", e.fromPreceptor);
        f.addProperty("PreceptorAppId", r.preceptor == null ? "" : r.preceptor);
        return f;
    }

    private JsonArray feedbackHistory(String feedbackId, String historyId) {
        JsonArray list = new JsonArray();
        FeedbackThread t = threads.get(intOr(feedbackId, -1));
        int after = intOr(historyId, 0);
        if (t != null) {
            for (Entry e : t.entries) {
                if (e.historyId > after) {
                    list.add(feedbackStruct(t, e));
                }
            }
        }
        return list;
    }

    private boolean takesPart(User u, FeedbackThread t) {
        Req r = requests.get(t.requestId);
        return u != null && (users.get(r.requester) == u || (r.preceptor != null && users.get(r.preceptor) == u));
    }

    private JsonArray feedbacks(String appId, String feedbackId) {
        JsonArray list = new JsonArray();
        User u = users.get(appId);
        int after = intOr(feedbackId, 0);
        for (FeedbackThread t : threads.values()) {
            if (t.id > after && takesPart(u, t)) {
                list.add(feedbackStruct(t, t.entries.get(t.entries.size() - 1)));
            }
        }
        return list;
    }

    private JsonArray feedbackByAbhyasi(String appId) {
        JsonArray list = new JsonArray();
        User u = users.get(appId);
        for (FeedbackThread t : threads.values()) {
            if (u != null && users.get(requests.get(t.requestId).requester) == u) {
                for (Entry e : t.entries) {
                    list.add(feedbackStruct(t, e));
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ profiles and people

    private static String userType(int role) {
        return role == PREFECT ? "Preceptor" : role == SEEKER ? "Seeker" : "Abhyasi";
    }

    private String imageUrl(String host, User u) {
        return "http://" + host + "/images/" + u.appId + ".png";
    }

    private JsonObject profile(User u, String host) {
        if (u == null) {
            return null;
        }
        JsonObject p = u.profile.deepCopy();
        p.addProperty("AppID", u.appId);
        p.addProperty("RoleID", u.role);
        p.addProperty("photo_url", imageUrl(host, u));
        return p;
    }

    private JsonObject person(User u, String host) {
        if (u == null) {
            return null;
        }
        JsonObject s = new JsonObject();
        s.addProperty("Name", u.name());
        s.addProperty("Email", u.email());
        s.addProperty("UserId", u.appId);
        s.addProperty("UserType", userType(u.role));
        s.addProperty("MobileNo", str(u.profile, "MobileNo", ""));
        s.addProperty("City", str(u.profile, "City", ""));
        s.addProperty("State", str(u.profile, "State", ""));
        s.addProperty("Country", str(u.profile, "Country", ""));
        s.addProperty("ImagePath", imageUrl(host, u));
        s.addProperty("UploadationStates", 1);
        return s;
    }

    private JsonObject personOfRequest(String requestId, boolean preceptor, String host) {
        Req r = requests.get(intOr(requestId, -1));
        if (r == null) {
            return null;
        }
        return person(users.get(preceptor ? r.preceptor : r.requester), host);
    }

    private void mergeProfile(User u, JsonObject m) {
        for (Map.Entry<String, JsonElement> e : m.entrySet()) {
            String key = e.getKey();
            if (key.equals("AppID") || key.equals("RoleID") || key.equals("photo_url") || e.getValue().isJsonNull()) {
                continue;
            }
            if (key.equals("Email")) {
                User other = byEmail(e.getValue().getAsString());
                if (e.getValue().getAsString().trim().isEmpty() || (other != null && other != u)) {
                    continue;
                }
            }
            u.profile.add(key, e.getValue());
        }
    }

    private JsonObject updateProfile(JsonObject m, String host) {
        User u = users.get(str(m, "AppID", null));
        if (u == null) {
            return null;
        }
        mergeProfile(u, m);
        return profile(u, host);
    }

    /** A seeker registers as abhyasi: the account gets an ABH- id and role 3 (its old id still finds it). */
    private JsonObject createAspirant(JsonObject m, String host) {
        User u = users.get(str(m, "AppID", null));
        if (u == null) {
            u = byEmail(str(m, "Email", null));
        }
        if (u == null) {
            String email = str(m, "Email", "");
            if (email.trim().isEmpty()) {
                return null;
            }
            u = newUser(ABHYASI, str(m, "Name", ""), email, "", str(m, "MobileNo", ""), null);
        } else if (u.role == SEEKER) {
            int n = lastIdOfRole.merge(ABHYASI_PREFIX, 1, Integer::sum);
            u.appId = ABHYASI_PREFIX + "-" + n;
            u.role = ABHYASI;
            users.put(u.appId, u);
        }
        mergeProfile(u, m);
        return profile(u, host);
    }

    // ------------------------------------------------------------------ messages to the phones

    private void queue(User u, String command) {
        if (u == null) {
            return;
        }
        Msg msg = new Msg();
        msg.id = ++lastMessageId;
        msg.appId = u.appId;
        msg.body = PASS + command;
        messages.add(msg);
    }

    private String pendingMessage(String appId) {
        User u = users.get(appId);
        for (Msg m : messages) {
            if (!m.delivered && u != null && users.get(m.appId) == u) {
                return m.id + m.body;
            }
        }
        return "";
    }

    private String ack(String messageId) {
        int id = intOr(messageId, -1);
        for (Msg m : messages) {
            if (m.id == id) {
                m.delivered = true;
                return "1";
            }
        }
        return "-1";
    }

    // ------------------------------------------------------------------ geosearch

    private void loadPlaces() throws IOException {
        InputStream in = GingerBoxServer.class.getResourceAsStream("places.csv");
        if (in == null) {
            throw new IOException("places.csv not on the class path");
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            r.readLine();
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    places.add(line.split(","));
                }
            }
        }
    }

    private JsonObject geosearch(JsonObject m) {
        String[] parts = str(m, "formatted_address", "").split(",");
        String city = parts.length > 0 ? parts[0].trim() : "";
        String state = parts.length > 1 ? parts[parts.length - 2].trim() : "";
        String country = parts.length > 1 ? parts[parts.length - 1].trim() : "";
        int cityId = 0, stateId = 0, countryId = 0;
        for (String[] p : places) {
            if (p[2].equalsIgnoreCase(country)) {
                countryId = Integer.parseInt(p[5]);
                if (p[1].equalsIgnoreCase(state)) {
                    stateId = Integer.parseInt(p[4]);
                    if (p[0].equalsIgnoreCase(city)) {
                        cityId = Integer.parseInt(p[3]);
                    }
                }
            }
        }
        if (countryId == 0) {
            return null;
        }
        JsonObject placeCodes = new JsonObject();
        placeCodes.addProperty("city_id", cityId);
        placeCodes.addProperty("state_id", stateId);
        placeCodes.addProperty("country_id", countryId);
        return placeCodes;
    }

    // ------------------------------------------------------------------ sign-in pages

    private void authorize(HttpExchange ex, Map<String, String> q, String body) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 200, "text/html; charset=utf-8", loginPage(q.get("state"), q.get("redirect_uri"), q.get("client_id"), ""));
            return;
        }
        Map<String, String> f = form(body);
        String redirect = f.getOrDefault("redirect_uri", "http://localhost");
        String state = f.getOrDefault("state", "");
        String appId = null;
        synchronized (this) {
            User u = byEmail(f.get("email"));
            if (u != null && u.password.equals(f.get("password"))) {
                appId = u.appId;
                String code = Long.toString(Math.abs(random.nextLong()), 36);
                codes.put(code, appId);
                redirect(ex, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code) + "&state=" + enc(state));
            }
        }
        if (appId == null) {
            send(ex, 200, "text/html; charset=utf-8", loginPage(state, redirect, f.get("client_id"),
                    "The e-mail address and/or password you specified are not correct."));
        }
    }

    private String loginPage(String state, String redirect, String clientId, String error) {
        return page("Sign in", (error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/o/authorize/\">"
                + hidden("state", state) + hidden("redirect_uri", redirect) + hidden("client_id", clientId)
                + "<p><label>E-mail <input type=\"email\" name=\"email\"></label></p>"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>"
                + "<p><a href=\"/accounts/signup/?next=" + enc("/o/authorize/?state=" + nz(state) + "&response_type=code&client_id="
                + nz(clientId) + "&redirect_uri=" + nz(redirect)) + "\">Create an account</a></p>");
    }

    private void logout(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (redirect != null && !redirect.isEmpty()) {
            redirect(ex, redirect);
        } else {
            send(ex, 200, "text/html; charset=utf-8", page("Signed out", "<p>You are signed out.</p>"));
        }
    }

    private void signup(HttpExchange ex, Map<String, String> q, String body) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 200, "text/html; charset=utf-8", signupPage(q.get("next"), ""));
            return;
        }
        Map<String, String> f = form(body);
        String email = f.getOrDefault("email", "").trim();
        String password = f.getOrDefault("password", "");
        String error = "";
        User u = null;
        synchronized (this) {
            if (email.isEmpty() || password.isEmpty()) {
                error = "E-mail and password are needed.";
            } else if (byEmail(email) != null) {
                error = "An account with this e-mail address exists already.";
            } else {
                int role = "2".equals(f.get("role")) ? PREFECT : ABHYASI;
                u = newUser(role, f.getOrDefault("name", ""), email, password, f.getOrDefault("mobile", ""), null);
            }
        }
        String next = f.get("next");
        if (u == null) {
            send(ex, 200, "text/html; charset=utf-8", signupPage(next, error));
        } else if (next != null && !next.isEmpty()) {
            redirect(ex, next);
        } else {
            send(ex, 200, "text/html; charset=utf-8", page("Account created",
                    "<p>Account " + esc(u.appId) + " created for " + esc(email) + ".</p>"));
        }
    }

    private String signupPage(String next, String error) {
        return page("Sign up", (error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/accounts/signup/\">" + hidden("next", next)
                + "<p><label>Name <input name=\"name\"></label></p>"
                + "<p><label>E-mail <input type=\"email\" name=\"email\"></label></p>"
                + "<p><label>Mobile <input name=\"mobile\"></label></p>"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                + "<p><label>I am <select name=\"role\"><option value=\"3\">an abhyasi</option>"
                + "<option value=\"2\">a preceptor</option></select></label></p>"
                + "<p><button type=\"submit\">Sign up</button></p></form>");
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + content + "</body></html>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(nz(value)) + "\">";
    }

    // ------------------------------------------------------------------ donation gateway

    private void pay(HttpExchange ex, String body) throws IOException {
        Map<String, String> data = new LinkedHashMap<>();
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(trimmed).getAsJsonObject().entrySet()) {
                data.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            data.putAll(form(body));
        }
        JsonObject answer = new JsonObject();
        synchronized (this) {
            JsonObject payment = gson.toJsonTree(data).getAsJsonObject();
            payment.addProperty("received", format(now()));
            payments.add(payment);
            // Unlike a real payment gateway, this one never charges anything. "paid" only reflects
            // the last setGatewayPays call, and the reference is just the count of posts received,
            // paid or not.
            if (gatewayPays) {
                answer.addProperty("status", "paid");
                answer.addProperty("reference", "PAY-" + payments.size());
                answer.addProperty("amount", data.getOrDefault("amount", ""));
            } else {
                answer.addProperty("status", "unpaid");
                answer.addProperty("reason", "This gateway takes no payments; nothing was charged"
                        + (data.containsKey("amount") ? " (amount " + data.get("amount") + ")" : "") + ".");
            }
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer));
    }

    // ------------------------------------------------------------------ images

    private void image(HttpExchange ex, String name) throws IOException {
        String appId = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        boolean known;
        synchronized (this) {
            known = users.containsKey(appId);
        }
        if (!known) {
            send(ex, 404, "text/plain", "no image " + name);
            return;
        }
        byte[] png = png(appId.hashCode());
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }

    /** A small round avatar, its colour from the seed. */
    static byte[] png(int seed) {
        int size = 48;
        int r = 64 + (seed & 0x7f), g = 64 + ((seed >> 8) & 0x7f), b = 64 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int dx = x - size / 2, dy = y - size / 2;
                boolean inside = dx * dx + dy * dy < (size / 2 - 1) * (size / 2 - 1);
                raw.write(inside ? r : 255);
                raw.write(inside ? g : 255);
                raw.write(inside ? b : 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ------------------------------------------------------------------ helpers

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static SimpleDateFormat dateFormat(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String format(long millis) {
        return dateFormat("dd-MMM-yyyy HH:mm").format(new Date(millis));
    }

    static Date parse(String text) {
        try {
            return text == null || text.isEmpty() ? null : dateFormat("dd-MMM-yyyy HH:mm").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static String day(long millis) {
        return dateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String digits(String s) {
        return s.trim().matches("\\d+") ? s.trim() : "0";
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        return URLEncoder.encode(nz(s), StandardCharsets.UTF_8);
    }

    private JsonObject json(String body) {
        JsonElement e = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
