package th.in.myhealth.android.rules;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.GregorianCalendar;

import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.BaseResponse;
import th.in.myhealth.android.managers.api.responsemodels.CheckupsResponse;
import th.in.myhealth.android.managers.api.responsemodels.LoginResponse;
import th.in.myhealth.android.managers.api.responsemodels.QrCodeCheckupResponse;
import th.in.myhealth.android.managers.api.responsemodels.TokenResponse;
import th.in.myhealth.android.models.Checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ApiRulesTest extends AppTest {

    /** One answer of a call; every answer must arrive on the main (test) thread. */
    private static class Answer<T> implements ResponseCallback<T> {
        T value;
        String error;
        Thread thread;

        @Override
        public void success(T response) {
            value = response;
            thread = Thread.currentThread();
        }

        @Override
        public void failure(String message) {
            error = message == null ? "(null)" : message;
            thread = Thread.currentThread();
        }
    }

    private <T> Answer<T> answered(Answer<T> answer) throws Exception {
        await(() -> answer.thread != null);
        assertSame(Thread.currentThread(), answer.thread);
        return answer;
    }

    private String refused(Answer<?> answer) throws Exception {
        answered(answer);
        assertNull(answer.value);
        return answer.error;
    }

    /** Login, register and password retrieval refuse with the server's own message. */
    @Test
    public void accountCallsRefusedWithServerMessage() throws Exception {
        createAccount("somchai@example.com", "secret123");
        APIManager api = new APIManager(true);

        Answer<LoginResponse> wrong = new Answer<>();
        api.login("somchai@example.com", "wrong-password", wrong);
        assertEquals("Wrong email or password.", refused(wrong));

        Answer<LoginResponse> right = new Answer<>();
        api.login("somchai@example.com", "secret123", right);
        assertEquals("Somchai Jaidee", answered(right).value.getUser().getName());
        assertEquals(new GregorianCalendar(1980, 0, 15).getTime(), right.value.getUser().getDob());

        Answer<TokenResponse> again = new Answer<>();
        api.createUser(right.value.getUser(), "other-password", again);
        assertEquals("This email is already registered.", refused(again));

        Answer<BaseResponse> retrieval = new Answer<>();
        api.retrievePassword("nobody@example.com", retrieval);
        assertEquals("No account uses this email.", refused(retrieval));
        assertTrue(server.getPasswordRetrievals().isEmpty());

        Answer<CheckupsResponse> badToken = new Answer<>();
        api.getCheckups("not-a-token", badToken);
        assertEquals("Please log in again.", refused(badToken));
    }

    /** A hospital's checkup is handed out only for its passcode. */
    @Test
    public void qrImportNeedsThePasscode() throws Exception {
        String qr = server.issueHospitalCheckup("City Hospital", "A1B2C3", "2024-01-10",
                Collections.singletonMap(2, "128"));
        APIManager api = new APIManager(true);

        Answer<QrCodeCheckupResponse> wrong = new Answer<>();
        api.getCheckupFromQrCode(qr, "ZZZZZZ", wrong);
        assertEquals("Wrong passcode.", refused(wrong));

        Answer<QrCodeCheckupResponse> right = new Answer<>();
        api.getCheckupFromQrCode(qr, "A1B2C3", right);
        Checkup checkup = answered(right).value.getCheckup();
        assertEquals("City Hospital", checkup.getHospital());
        assertEquals(new GregorianCalendar(2024, 0, 10).getTime(), checkup.getCheckedDate());
        assertEquals(2, checkup.getItemResults().get(0).getItemId());
        assertEquals("128", checkup.getItemResults().get(0).getValue());
    }

    /** With no server answering, the call fails with the error instead of hanging or crashing. */
    @Test
    public void noServerFailsWithTheError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("myhealth.host", "http://127.0.0.1:" + port + "/api/");

        Answer<LoginResponse> answer = new Answer<>();
        new APIManager().login("somchai@example.com", "secret123", answer);
        String error = refused(answer);
        assertTrue(error, error.contains(String.valueOf(port)));
    }
}
