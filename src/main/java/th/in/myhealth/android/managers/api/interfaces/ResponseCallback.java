package th.in.myhealth.android.managers.api.interfaces;

/**
 * Answer of an APIManager call, delivered on the main thread.
 */
public interface ResponseCallback<T> {

    void success(T response);

    /**
     * @param message the server's message, or the error that stopped the request
     */
    void failure(String message);
}
