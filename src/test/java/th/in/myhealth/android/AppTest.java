package th.in.myhealth.android;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.TokenResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the stand-in server on a free local port with the app's server setting
 * pointed at it, and an empty store after each test (the store lives as long as the process).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String EMAIL = "somchai@example.com";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("myhealth.host", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The store and LocalBroadcastManager are process-wide: the receivers that screens of earlier
     * tests registered would otherwise get this test's broadcasts.
     */
    @After
    public void stopServer() throws Exception {
        DatabaseManager.getInstance(app).clearUserData();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        server.stop();
    }

    /**
     * An account on the server, made as RegisterActivity makes it; returns its token.
     */
    protected String createAccount(String email, String password) throws Exception {
        User user = new User(0, email, "Somchai Jaidee", "M", "1101700203450",
                new GregorianCalendar(1980, 0, 15).getTime(), 70, 170, 80, null);
        final String[] token = new String[1];
        new APIManager().createUser(user, password, new ResponseCallback<TokenResponse>() {
            @Override
            public void success(TokenResponse response) {
                token[0] = response.getToken();
            }

            @Override
            public void failure(String message) {
                token[0] = "failed: " + message;
            }
        });
        await(() -> token[0] != null);
        return token[0];
    }

    /**
     * A stored user: logged in (mode 1, with an account on the server; returns its token) or
     * offline (mode 2, no token).
     */
    protected String storeUser(boolean online) throws Exception {
        String token = online ? createAccount(EMAIL, "secret123") : null;
        db().saveUser(new User(1, EMAIL, "Somchai Jaidee", "M", "1101700203450", null, 70, 170, 80, token));
        new PreferencesManager(app).setUsingMode(online ? 1 : 2);
        return token;
    }

    protected DatabaseManager db() {
        return DatabaseManager.getInstance(app);
    }

    /**
     * Runs the main looper until the condition holds: server answers arrive on other threads and
     * are posted to the main thread.
     */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** An answer that notes a success; a failure is passed over, so await times out on it. */
    public static class Answer<T> implements ResponseCallback<T> {
        public boolean succeeded;

        @Override
        public void success(T response) {
            succeeded = true;
        }

        @Override
        public void failure(String message) {
        }
    }

    /** Points the requests the app makes from now on at a server that has stopped: they fail to connect. */
    protected void serverGoneForLaterRequests() {
        StubServer gone = StubServer.start(0);
        gone.stop();
        System.setProperty("myhealth.host", gone.getBaseUrl());
    }

    /** Waits, up to the given time, for a server answer to be queued on the main thread (and not run). */
    protected boolean answerQueued(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }
}
