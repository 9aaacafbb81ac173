/*
 * Wraps each server endpoint in a method that fixes the HTTP method, path, token and JSON body,
 * then passes them to send. send builds an OkHttp request, enqueues it, turns the answer into a
 * typed object or a message, and posts the matching ResponseCallback call to the main looper's
 * Handler. Paths are joined to mBaseUrl by plain string concatenation, except for the
 * shared-checkup lookup, which takes a full URL. All instances share one OkHttpClient, while each
 * keeps its own Gson set up by the constructor.
 */
package th.in.myhealth.android.managers.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.managers.api.converters.RealmExclusionStrategy;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.BaseResponse;
import th.in.myhealth.android.managers.api.responsemodels.CheckupResponse;
import th.in.myhealth.android.managers.api.responsemodels.CheckupsResponse;
import th.in.myhealth.android.managers.api.responsemodels.ExportCheckupResponse;
import th.in.myhealth.android.managers.api.responsemodels.LoginResponse;
import th.in.myhealth.android.managers.api.responsemodels.MessagesResponse;
import th.in.myhealth.android.managers.api.responsemodels.QrCodeCheckupResponse;
import th.in.myhealth.android.managers.api.responsemodels.RecommendCheckupResponse;
import th.in.myhealth.android.managers.api.responsemodels.RegisterNotificationResponse;
import th.in.myhealth.android.managers.api.responsemodels.TokenResponse;
import th.in.myhealth.android.managers.api.responsemodels.UnRegisterNotificationResponse;
import th.in.myhealth.android.managers.api.responsemodels.UpdateMessageStatusResponse;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.User;

/**
 * Calls the app's server. Every call is asynchronous and answers on the main thread: success with
 * the parsed JSON, or failure with the server's message (or the error when no answer came).
 * The server address is the system property "myhealth.host", else Constants.HOSTING.
 */
public class APIManager {

    /**
     * The media type of every request body. RequestBody.create encodes the Gson string with its
     * charset, UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Static, so every APIManager shares one client and its connection pool and threads.
     */
    private static final OkHttpClient mClient = new OkHttpClient();

    private final Gson mGson;
    /**
     * Read once per instance; setting the property later affects only managers built afterwards.
     */
    private final String mBaseUrl = System.getProperty("myhealth.host", Constants.HOSTING);
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever OkHttp thread
     * gets the answer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public APIManager() {
        this(false);
    }

    /**
     * @param realmModels true for calls whose JSON carries stored models: Gson then leaves out
     *                    the store's own classes and fields.
     */
    public APIManager(boolean realmModels) {
        // Dates are written and parsed with Constants.DATE_FORMATTER_VALUE, so the server's dates
        // have to follow that same pattern.
        GsonBuilder builder = new GsonBuilder().setDateFormat(Constants.DATE_FORMATTER_VALUE);
        if (realmModels) {
            builder.setExclusionStrategies(new RealmExclusionStrategy());
        }
        mGson = builder.create();
    }

    public void login(String email, String password, ResponseCallback<LoginResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        // Sends no token; the login answer is what carries the account's credentials.
        send("POST", mBaseUrl + "login", null, body, LoginResponse.class, callback);
    }

    public void createUser(User user, String password, ResponseCallback<TokenResponse> callback) {
        JsonObject body = new JsonObject();
        body.add("user", mGson.toJsonTree(user));
        body.addProperty("password", password);
        // The password sits beside the "user" object, not inside it.
        send("POST", mBaseUrl + "users", null, body, TokenResponse.class, callback);
    }

    public void editUser(User user, ResponseCallback<BaseResponse> callback) {
        // The user object itself is the body, sent with that user's own token.
        send("PUT", mBaseUrl + "user", user.getToken(), mGson.toJsonTree(user), BaseResponse.class, callback);
    }

    public void retrievePassword(String email, ResponseCallback<BaseResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        send("POST", mBaseUrl + "password-retrievals", null, body, BaseResponse.class, callback);
    }

    public void registerNotification(String accessToken, String deviceToken, String platform,
                                     ResponseCallback<RegisterNotificationResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("deviceToken", deviceToken);
        body.addProperty("platform", platform);
        send("POST", mBaseUrl + "devices", accessToken, body, RegisterNotificationResponse.class, callback);
    }

    public void unRegisterNotification(String accessToken, String deviceToken,
                                       ResponseCallback<UnRegisterNotificationResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("deviceToken", deviceToken);
        // A DELETE with a JSON body, which OkHttp accepts.
        send("DELETE", mBaseUrl + "devices", accessToken, body, UnRegisterNotificationResponse.class, callback);
    }

    /**
     * The groups are worked out from the user and the answers sent; with a known token the
     * server also keeps the answers for the account.
     */
    public void recommendCheckup(User user, List<Questionnaire> questionnaires, List<Checkup> checkups,
                                 ResponseCallback<RecommendCheckupResponse> callback) {
        // The body comes from userData and no token is sent.
        send("POST", mBaseUrl + "recommend-checkups", null, userData(user, questionnaires, checkups),
                RecommendCheckupResponse.class, callback);
    }

    public void getMessages(String token, ResponseCallback<MessagesResponse> callback) {
        send("GET", mBaseUrl + "messages", token, null, MessagesResponse.class, callback);
    }

    public void updateMessageStatus(String token, int messageId, int status,
                                    ResponseCallback<UpdateMessageStatusResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        // The message id goes in the path and the new status in the body.
        send("PUT", mBaseUrl + "messages/" + messageId, token, body, UpdateMessageStatusResponse.class, callback);
    }

    public void exportCheckup(User user, List<Questionnaire> questionnaires, List<Checkup> checkups,
                              ResponseCallback<ExportCheckupResponse> callback) {
        send("POST", mBaseUrl + "exports", null, userData(user, questionnaires, checkups),
                ExportCheckupResponse.class, callback);
    }

    /**
     * A hospital's checkup issued under a QR text, handed out for its 6-character passcode.
     */
    public void getCheckupFromQrCode(String qrCode, String passcode,
                                     ResponseCallback<QrCodeCheckupResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("qrcode", qrCode);
        body.addProperty("passcode", passcode);
        send("POST", mBaseUrl + "qrcode-checkups", null, body, QrCodeCheckupResponse.class, callback);
    }

    /**
     * The whitelisted hospital's QR text, handed out for the patient's 13-digit citizen id.
     */
    public void getCheckupFromRajvithiQrCode(String qrCode, String citizenId,
                                             ResponseCallback<QrCodeCheckupResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("qrcode", qrCode);
        body.addProperty("citizenId", citizenId);
        // Same endpoint and "qrcode" field as the passcode lookup; only the second field differs,
        // citizenId in place of passcode.
        send("POST", mBaseUrl + "qrcode-checkups", null, body, QrCodeCheckupResponse.class, callback);
    }

    /**
     * The scanned QR text of a shared checkup is itself the address that answers with it.
     */
    public void getCheckupFromQrCode(String url, ResponseCallback<QrCodeCheckupResponse> callback) {
        // The URL is used as given, not joined to mBaseUrl. A malformed one makes the builder in
        // send throw, and that comes back as a failure.
        send("GET", url, null, null, QrCodeCheckupResponse.class, callback);
    }

    public void getCheckups(String token, ResponseCallback<CheckupsResponse> callback) {
        send("GET", mBaseUrl + "checkups", token, null, CheckupsResponse.class, callback);
    }

    public void addCheckup(String token, Checkup checkup, ResponseCallback<CheckupResponse> callback) {
        send("POST", mBaseUrl + "checkups", token, mGson.toJsonTree(checkup), CheckupResponse.class, callback);
    }

    public void editCheckup(String token, Checkup checkup, ResponseCallback<CheckupResponse> callback) {
        // The path uses the server's checkupId, not the local id.
        send("PUT", mBaseUrl + "checkups/" + checkup.getCheckupId(), token, mGson.toJsonTree(checkup),
                CheckupResponse.class, callback);
    }

    public void deleteCheckup(String token, int checkupId, ResponseCallback<BaseResponse> callback) {
        send("DELETE", mBaseUrl + "checkups/" + checkupId, token, null, BaseResponse.class, callback);
    }

    /**
     * Shared by recommendCheckup and exportCheckup, so both send the same three keys: user,
     * questionnaires, checkups.
     */
    private JsonObject userData(User user, List<Questionnaire> questionnaires, List<Checkup> checkups) {
        JsonObject body = new JsonObject();
        body.add("user", mGson.toJsonTree(user));
        body.add("questionnaires", mGson.toJsonTree(questionnaires));
        body.add("checkups", mGson.toJsonTree(checkups));
        return body;
    }

    /**
     * @param token the account's token, sent as "Authorization: Token ..." when not null
     */
    private <T> void send(String method, String url, String token, Object body,
                          final Class<T> responseClass, final ResponseCallback<T> callback) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .method(method, body == null ? null : RequestBody.create(mGson.toJson(body), JSON));
            if (token != null) {
                builder.header("Authorization", "Token " + token);
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            // Posted rather than called directly, so the callback always runs on the main thread
            // and never before send returns.
            postFailure(callback, e.getMessage());
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Some IOExceptions have no message; toString then gives at least the exception
                // class.
                postFailure(callback, e.getMessage() != null ? e.getMessage() : e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, which frees the connection for
                // reuse.
                try (ResponseBody responseBody = response.body()) {
                    String text = responseBody.string();
                    if (response.isSuccessful()) {
                        // Gson returns null for an empty body, so success can be called with null.
                        final T result = mGson.fromJson(text, responseClass);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.success(result);
                            }
                        });
                        // Returning here keeps a successful call from also reaching the failure
                        // path.
                        return;
                    }
                    String message = null;
                    try {
                        // The server's message is used when the body parses and carries one. For
                        // example, a 401 with an empty body parses to null, so the failure reads
                        // "401" plus the reason phrase.
                        BaseResponse error = mGson.fromJson(text, BaseResponse.class);
                        message = error == null ? null : error.getMessage();
                    } catch (JsonParseException e) {
                        // Not JSON: fall back to the HTTP status below.
                    }
                    postFailure(callback, message != null ? message
                            : response.code() + " " + response.message());
                } catch (IOException | JsonParseException e) {
                    // Covers a body that cannot be read and a success body that does not parse
                    // into responseClass.
                    postFailure(callback, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        });
    }

    /**
     * Always posts, so failures reach the callback on the main thread just as successes do.
     */
    private void postFailure(final ResponseCallback<?> callback, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.failure(message);
            }
        });
    }
}
