// Stand-in for the app's server: a small HTTP server on localhost that does the work in memory.
// It is not the real server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * JSON over HTTP under {@link #getBaseUrl()} ("http://127.0.0.1:PORT/api/"). "Authorization:
 * Token T" names the account where one is needed. Errors answer {"message": ...} with a 4xx status.
 * <pre>
 * POST users {user, password} -> {token}         POST login {email, password} -> {user}
 * PUT user {profile fields} (token)              POST password-retrievals {email}
 * POST devices {deviceToken, platform} (token)   DELETE devices {deviceToken} (token)
 * POST recommend-checkups {user, questionnaires, checkups} -> {recommendCheckupGroups}
 * GET messages (token) -> {recommendations}      PUT messages/ID {status} (token)
 * GET checkups (token) -> {checkups}, with soft-deleted ones
 * POST checkups, PUT checkups/ID {checkup fields} (token) -> {checkup}; DELETE checkups/ID (token)
 * GET checkups/ID/page -> HTML                   GET shared-checkups/KEY -> {checkup}
 * POST qrcode-checkups {qrcode, passcode | citizenId} -> {checkup}
 * POST exports {user, questionnaires, checkups} -> {url}; GET exports/KEY -> HTML
 * </pre>
 */
public final class StubServer {

    /** QR texts of this hospital are handed out for the patient's 13-digit citizen id. */
    private static final String WHITELISTED_HOST = "online.rajavithi.go.th";

    private final HttpServer mServer;
    private final String mBaseUrl;
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    /** One counter for accounts, checkups and messages. */
    private int mLastId;
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mCheckups = new HashMap<>();
    private final Map<String, JsonObject> mShared = new HashMap<>();
    /** QR text -> {passcode, checkup} of hospital checkups. */
    private final Map<String, JsonObject> mIssued = new HashMap<>();
    private final Map<String, String> mExports = new HashMap<>();
    private final List<String> mPasswordRetrievals = new ArrayList<>();

    private static final class Account {
        final JsonObject user;
        final String password;
        JsonArray questionnaires = new JsonArray();
        final Set<String> devices = new LinkedHashSet<>();
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> checkups = new ArrayList<>();

        Account(JsonObject user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext("/api/", this::handle);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + getPort() + "/api/";
    }

    /** @param port 0 for a free one */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Issues a hospital checkup as the hospital would.
     *
     * @param passcode 6 characters (null: 6 random digits); 13 digits (a citizen id) issue it
     *                 under the whitelisted hospital's QR text
     * @return the QR text
     */
    public synchronized String issueHospitalCheckup(String hospital, String passcode, String checkedDate,
                                                    Map<Integer, String> results) {
        return str(issue(hospital, passcode, checkedDate, mGson.toJsonTree(results).getAsJsonObject()), "qrcode");
    }

    /** Puts a doctor's message for the account, as the doctor's side would; returns its id. */
    public synchronized int addDoctorMessage(String email, String title, String description) {
        return addMessage(email, title, description, "Doctor", 2);
    }

    public synchronized List<String> getPasswordRetrievals() {
        return new ArrayList<>(mPasswordRetrievals);
    }

    public synchronized Set<String> getDeviceTokens(String email) {
        Account account = mAccounts.get(email.toLowerCase(Locale.ROOT));
        return account == null ? new HashSet<String>() : new LinkedHashSet<>(account.devices);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
            String text = read(exchange.getRequestBody());
            JsonObject in = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, in,
                        auth == null ? null : auth.replaceFirst("^Token ", ""));
            }
        } catch (Refusal e) {
            status = e.status;
            answer = reply(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = reply("Bad request: " + e);
        }
        boolean html = answer instanceof String;
        byte[] out = (html ? (String) answer : mGson.toJson((JsonElement) answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private Object route(String method, String[] p, JsonObject in, String token) {
        String route = method + " " + p[0] + (p.length > 1 ? "/*" : "") + (p.length > 2 ? "/" + p[2] : "");
        JsonObject r;
        Account account;
        JsonObject checkup;
        switch (route) {
            case "POST users": {
                JsonObject user = obj(in, "user").deepCopy();
                String email = str(user, "email").toLowerCase(Locale.ROOT);
                if (email.isEmpty() || str(in, "password").isEmpty()) {
                    throw new Refusal(400, "An email and a password are needed.");
                }
                if (mAccounts.containsKey(email)) {
                    throw new Refusal(409, "This email is already registered.");
                }
                user.remove("questionnaires");
                user.remove("checkups");
                user.addProperty("id", ++mLastId);
                user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                mAccounts.put(email, new Account(user, str(in, "password")));
                r = reply("Registered.");
                r.add("token", user.get("token"));
                return r;
            }
            case "POST login": {
                account = mAccounts.get(str(in, "email").toLowerCase(Locale.ROOT));
                if (account == null || !account.password.equals(str(in, "password"))) {
                    throw new Refusal(401, "Wrong email or password.");
                }
                JsonObject user = account.user.deepCopy();
                user.add("questionnaires", account.questionnaires.deepCopy());
                JsonArray checkups = new JsonArray();
                for (JsonObject c : account.checkups) {
                    if (!deleted(c)) {
                        checkups.add(c.deepCopy());
                    }
                }
                user.add("checkups", checkups);
                r = reply("Logged in.");
                r.add("user", user);
                return r;
            }
            case "PUT user":
                account = account(token);
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (!Arrays.asList("id", "email", "token", "questionnaires", "checkups").contains(e.getKey())) {
                        account.user.add(e.getKey(), e.getValue());
                    }
                }
                return reply("Profile saved.");
            case "POST password-retrievals":
                if (!mAccounts.containsKey(str(in, "email").toLowerCase(Locale.ROOT))) {
                    throw new Refusal(404, "No account uses this email.");
                }
                mPasswordRetrievals.add(str(in, "email"));
                return reply("A link to set a new password was sent to " + str(in, "email") + ".");
            case "POST devices":
                if (str(in, "deviceToken").isEmpty()) {
                    throw new Refusal(400, "No device token.");
                }
                account(token).devices.add(str(in, "deviceToken"));
                return reply("Device registered.");
            case "DELETE devices":
                if (!account(token).devices.remove(str(in, "deviceToken"))) {
                    throw new Refusal(404, "This device is not registered.");
                }
                return reply("Device unregistered.");
            case "POST recommend-checkups":
                return recommend(in);
            case "GET messages": {
                JsonArray messages = new JsonArray();
                for (JsonObject m : account(token).messages) {
                    if (m.get("status").getAsInt() != 2) {
                        messages.add(m.deepCopy());
                    }
                }
                r = reply("OK");
                r.add("recommendations", messages);
                return r;
            }
            case "PUT messages/*":
                for (JsonObject m : account(token).messages) {
                    if (str(m, "id").equals(p[1])) {
                        m.addProperty("status", in.get("status").getAsInt());
                        return reply("Status saved.");
                    }
                }
                throw new Refusal(404, "No such message.");
            case "GET checkups": {
                JsonArray checkups = new JsonArray();
                for (JsonObject c : account(token).checkups) {
                    checkups.add(c.deepCopy());
                }
                r = reply("OK");
                r.add("checkups", checkups);
                return r;
            }
            case "POST checkups":
                account = account(token);
                checkup = in.deepCopy();
                checkup.addProperty("checkupId", ++mLastId);
                checkup.addProperty("url", mBaseUrl + "checkups/" + mLastId + "/page");
                String key = newKey();
                checkup.addProperty("qrcode", mBaseUrl + "shared-checkups/" + key);
                checkup.addProperty("softDeleted", false);
                mShared.put(key, checkup);
                mCheckups.put(mLastId, checkup);
                account.checkups.add(checkup);
                r = reply("Checkup added.");
                r.add("checkup", checkup.deepCopy());
                return r;
            case "PUT checkups/*":
                checkup = own(account(token), p[1]);
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (!Arrays.asList("checkupId", "url", "qrcode", "softDeleted").contains(e.getKey())) {
                        checkup.add(e.getKey(), e.getValue());
                    }
                }
                r = reply("Checkup saved.");
                r.add("checkup", checkup.deepCopy());
                return r;
            case "DELETE checkups/*":
                own(account(token), p[1]).addProperty("softDeleted", true);
                return reply("Checkup deleted.");
            case "GET checkups/*/page":
                checkup = mCheckups.get(Integer.valueOf(p[1]));
                if (checkup == null || deleted(checkup)) {
                    throw new Refusal(404, "No such checkup.");
                }
                return page("Checkup", checkupHtml(checkup));
            case "GET shared-checkups/*":
                checkup = mShared.get(p[1]);
                if (checkup == null || deleted(checkup)) {
                    throw new Refusal(404, "No checkup is shared under this code.");
                }
                r = reply("OK");
                r.add("checkup", checkup.deepCopy());
                return r;
            case "POST qrcode-checkups": {
                JsonObject issued = mIssued.get(str(in, "qrcode"));
                if (issued == null) {
                    throw new Refusal(404, "No checkup was issued under this QR code.");
                }
                String given = in.has("citizenId") ? str(in, "citizenId") : str(in, "passcode");
                if (!given.equals(str(issued, "passcode"))) {
                    throw new Refusal(403, "Wrong passcode.");
                }
                r = reply("OK");
                r.add("checkup", issued.get("checkup").deepCopy());
                return r;
            }
            case "POST exports": {
                StringBuilder html = new StringBuilder();
                for (JsonElement c : arr(in, "checkups")) {
                    html.append(checkupHtml(c.getAsJsonObject()));
                }
                String exportKey = newKey();
                mExports.put(exportKey, page("Checkups of " + str(obj(in, "user"), "name"), html.toString()));
                r = reply("Exported.");
                r.addProperty("url", mBaseUrl + "exports/" + exportKey);
                return r;
            }
            case "GET exports/*":
                if (!mExports.containsKey(p[1])) {
                    throw new Refusal(404, "No such export.");
                }
                return mExports.get(p[1]);
            default:
                throw new Refusal(404, "Not found: " + method + " " + String.join("/", p));
        }
    }

    /** Groups from the rule table; with a known token the answers are kept for the account. */
    private JsonObject recommend(JsonObject in) {
        JsonObject user = obj(in, "user");
        Set<String> answers = new HashSet<>();
        for (JsonElement q : arr(in, "questionnaires")) {
            for (JsonElement answer : arr(q.getAsJsonObject(), "ans")) {
                answers.add(str(q.getAsJsonObject(), "id") + ":" + str(answer.getAsJsonObject(), "str"));
            }
        }
        int age = str(user, "dob").isEmpty() ? 0
                : Period.between(LocalDate.parse(str(user, "dob")), LocalDate.now()).getYears();
        JsonArray groups = new JsonArray();
        for (Object[] group : RecommendRules.groupsFor(age, str(user, "gender"), answers)) {
            JsonObject g = new JsonObject();
            g.addProperty("id", (Integer) group[0]);
            g.addProperty("name", (String) group[1]);
            JsonArray items = new JsonArray();
            for (String item : (String[]) group[2]) {
                JsonObject s = new JsonObject();
                s.addProperty("str", item);
                items.add(s);
            }
            g.add("items", items);
            groups.add(g);
        }
        for (Account account : mAccounts.values()) {
            if (str(account.user, "token").equals(str(user, "token"))) {
                account.questionnaires = arr(in, "questionnaires").deepCopy();
            }
        }
        JsonObject r = reply("OK");
        r.add("recommendCheckupGroups", groups);
        return r;
    }

    private JsonObject issue(String hospital, String passcode, String checkedDate, JsonObject results) {
        if (passcode == null || passcode.isEmpty()) {
            passcode = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000));
        }
        String key = newKey();
        String qrcode = passcode.matches("\\d{13}") ? "https://" + WHITELISTED_HOST + "/checkup/" + key
                : mBaseUrl + "hospital-checkups/" + key;
        JsonObject checkup = new JsonObject();
        checkup.addProperty("checkupId", ++mLastId);
        checkup.addProperty("hospital", hospital);
        checkup.addProperty("checkedDate", checkedDate);
        checkup.addProperty("note", "");
        checkup.addProperty("url", mBaseUrl + "checkups/" + mLastId + "/page");
        checkup.addProperty("qrcode", qrcode);
        JsonArray itemResults = new JsonArray();
        for (Map.Entry<String, JsonElement> e : results.entrySet()) {
            JsonObject itemResult = new JsonObject();
            itemResult.addProperty("itemId", Integer.valueOf(e.getKey()));
            itemResult.add("value", e.getValue());
            itemResults.add(itemResult);
        }
        checkup.add("itemResults", itemResults);
        mCheckups.put(mLastId, checkup);
        JsonObject issued = new JsonObject();
        issued.addProperty("passcode", passcode);
        issued.add("checkup", checkup);
        mIssued.put(qrcode, issued);
        JsonObject r = reply("Issued.");
        r.addProperty("qrcode", qrcode);
        r.addProperty("passcode", passcode);
        r.addProperty("checkupId", mLastId);
        return r;
    }

    private int addMessage(String email, String title, String description, String from, int type) {
        Account account = mAccounts.get(email.toLowerCase(Locale.ROOT));
        if (account == null) {
            throw new Refusal(404, "No account uses this email.");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", ++mLastId);
        m.addProperty("title", title);
        m.addProperty("from", from);
        m.addProperty("date", LocalDate.now().toString());
        m.addProperty("description", description);
        m.addProperty("status", 0);
        m.addProperty("type", type);
        account.messages.add(m);
        return mLastId;
    }

    private Account account(String token) {
        for (Account account : mAccounts.values()) {
            if (token != null && token.equals(str(account.user, "token"))) {
                return account;
            }
        }
        throw new Refusal(401, "Please log in again.");
    }

    private static JsonObject own(Account account, String checkupId) {
        for (JsonObject c : account.checkups) {
            if (str(c, "checkupId").equals(checkupId) && !deleted(c)) {
                return c;
            }
        }
        throw new Refusal(404, "No such checkup.");
    }

    private static String checkupHtml(JsonObject c) {
        StringBuilder html = new StringBuilder("<h2>").append(esc(str(c, "hospital"))).append(" ")
                .append(esc(str(c, "checkedDate"))).append("</h2><p>").append(esc(str(c, "note")))
                .append("</p><table border=\"1\"><tr><th>Item</th><th>Result</th><th>Normal range</th></tr>");
        for (JsonElement e : arr(c, "itemResults")) {
            JsonObject result = e.getAsJsonObject();
            JsonObject item = obj(result, "item");
            String name = str(item, "item").isEmpty() ? "Item " + str(result, "itemId") : str(item, "item");
            html.append("<tr><td>").append(esc(name)).append("</td><td>")
                    .append(esc((str(result, "value") + " " + str(item, "units")).trim())).append("</td><td>")
                    .append(esc(str(result, "normalRange"))).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean deleted(JsonObject c) {
        return c.has("softDeleted") && c.get("softDeleted").getAsBoolean();
    }

    private static JsonObject reply(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("message", message);
        return r;
    }

    private static String str(JsonObject o, String name) {
        return o == null || !o.has(name) || o.get(name).isJsonNull() ? "" : o.get(name).getAsString();
    }

    private static JsonObject obj(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonObject() ? o.getAsJsonObject(name) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private String newKey() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
