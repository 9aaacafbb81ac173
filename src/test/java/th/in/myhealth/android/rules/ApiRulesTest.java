/*
 * Checks how APIManager reports a call that cannot reach any server. A free port is found, the
 * host property is pointed at it, and a login must fail with an error naming that port. Answer
 * records the value or the error together with the thread that delivered it, and answered waits
 * for either and asserts that it arrived on the test thread.
 */
package th.in.myhealth.android.rules;

import org.junit.Test;

import java.net.ServerSocket;

import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.LoginResponse;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ApiRulesTest extends AppTest {

    /** One answer of a call; every answer must arrive on the main (test) thread. */
    private static class Answer<T> implements ResponseCallback<T> {
        T value;
        String error;
        /**
         * A non-null thread marks the answer as arrived. Both callbacks set it last, so value or
         * error is already in place when await sees it.
         */
        Thread thread;

        @Override
        public void success(T response) {
            value = response;
            thread = Thread.currentThread();
        }

        @Override
        public void failure(String message) {
            // A null message is stored as "(null)", so a failure always leaves error non-null for
            // refused to return.
            error = message == null ? "(null)" : message;
            thread = Thread.currentThread();
        }
    }

    private <T> Answer<T> answered(Answer<T> answer) throws Exception {
        await(() -> answer.thread != null);
        // Fails if the callback ran on a background thread rather than the thread that made the
        // call.
        assertSame(Thread.currentThread(), answer.thread);
        return answer;
    }

    private String refused(Answer<?> answer) throws Exception {
        answered(answer);
        // A refused call must not also have delivered a value.
        assertNull(answer.value);
        return answer.error;
    }

    /** With no server answering, the call fails with the error instead of hanging or crashing. */
    @Test
    public void noServerFailsWithTheError() throws Exception {
        int port;
        // Port 0 lets the system choose a free port. try-with-resources closes the socket before
        // the login, so nothing listens there and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("myhealth.host", "http://127.0.0.1:" + port + "/api/");

        Answer<LoginResponse> answer = new Answer<>();
        new APIManager().login("somchai@example.com", "secret123", answer);
        String error = refused(answer);
        // The error is also the assertion message, so a failure shows the text that was actually
        // received.
        assertTrue(error, error.contains(String.valueOf(port)));
    }
}
