/*
 * Two callbacks for one request: onSuccess gets the raw reply body, onError a user-facing message
 * chosen by the sender.
 */
package org.selteza.entejilla.Support;

/**
 * Receives the outcome of a request sent by TokenRequestSender or TokenImageRequestSender. The
 * code given with the request comes back unchanged as the second argument.
 */
public interface ResponseListener {
    void onSuccess(String response, String code);

    void onError(String message, String code);
}
