/*
 * Builds a Volley POST StringRequest from a map of form fields and adds it to the app-wide queue
 * held by AppController, tagged with the caller's code. Replies and errors come back through one
 * listener, each with that code, so a listener serving several requests can tell them apart.
 * postToken and sendRequest are the same call, and send is shared with TokenImageRequestSender.
 */
package org.selteza.entejilla.Support;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts an encrypted body as the form field "token" with Volley. The reply body goes unchanged to
 * the listener given at construction, on the main thread, together with the request's code.
 */
public class TokenRequestSender {
    /**
     * Package-private so the anonymous callbacks in send and the subclass can reach it.
     */
    final ResponseListener listener;

    public TokenRequestSender(ResponseListener listener, Context context) {
        this.listener = listener;
    }

    public void postToken(String url, String body, String code) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("token", body);
        send(url, fields, code);
    }

    public void sendRequest(String url, String body, String code) {
        postToken(url, body, code);
    }

    /**
     * Needs AppController.onCreate to have run, because the queue is reached through getInstance.
     */
    void send(String url, final Map<String, String> fields, final String code) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response, code);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only NoConnectionError gets the connection message. Timeouts, server errors and
                // parse errors all get the generic text, and the VolleyError details are not
                // passed on.
                if (error instanceof NoConnectionError) {
                    listener.onError("No internet Access, Check your internet connection.", code);
                } else {
                    listener.onError("No Result. Check your details and try again", code);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads the fields here when it encodes the body, which may be after send
                // returns, so the caller's map must not change meanwhile.
                return fields;
            }
        };
        // Volley would otherwise cache a POST reply under its URL alone.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, code);
    }
}
