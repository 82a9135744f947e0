/*
 * Only three states, unlike the SDK, which also has creating, opening and failed-login states.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states (sign-in can't be had here).
 */
public enum SessionState {
    OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
