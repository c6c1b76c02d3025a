/*
 * Receives a request's result: the response text on success, or an error message otherwise.
 */
package com.sybetro.network;

public interface ResultCallback {
    void onSuccess(String response);

    void onError(String error);
}
