package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request; no network is used. A photo POST made with
 * an open session is answered with its new id, and with a post_id only once the session holds
 * publish_actions, as the Graph API does.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private static int lastId;

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * The SDK runs the request off the main thread and returns its task; this stub runs it on the
     * calling thread, returns nothing and posts only the callback.
     */
    public void executeAsync() {
        final Response response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("No open session"));
        }
        if (httpMethod != HttpMethod.POST || !graphPath.endsWith("/photos") || parameters.getParcelable("picture") == null) {
            return new Response(null, new FacebookRequestError("Unsupported request: " + httpMethod + " " + graphPath));
        }
        try {
            JSONObject json = new JSONObject().put("id", String.valueOf(nextId()));
            if (session.getPermissions().contains("publish_actions")) {
                json.put("post_id", "me_" + nextId());
            }
            return new Response(json, null);
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
    }

    private static synchronized int nextId() {
        return ++lastId;
    }
}
