package dev.ttx.api.listener;

/**
 * Result of one API call made through ApiRequester. Exactly one method is called, on the main
 * thread.
 */
public interface ResponseAsyncListener<T> {

    /** The envelope's data converted to the requested class; null when there is no data. */
    void OnSuccess(T data);

    /** The error the server reported (a code or a message); never null. */
    void OnError(String message);

    /** The request or the conversion failed; the message is never null. */
    void OnFailure(String message, Throwable t);
}
