/*
 * Permissions start empty and grow with each request; the state moves from OPENED to
 * OPENED_TOKEN_UPDATED and never back to CLOSED.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's sign-in session, which can't be had here: it opens at once,
 * without a login screen, and grants every permission asked of it. As in the SDK, callbacks
 * arrive later on the main thread.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {

        private final List<String> permissions;
        private StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CLOSED;

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        session.state = SessionState.OPENED;
        session.notify(callback);
        return session;
    }

    public boolean isOpened() {
        return state != SessionState.CLOSED;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // Names are appended without removing duplicates, so asking for the same permission twice
        // lists it twice.
        permissions.addAll(request.permissions);
        state = SessionState.OPENED_TOKEN_UPDATED;
        notify(request.callback);
    }

    private void notify(final StatusCallback callback) {
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }
}
