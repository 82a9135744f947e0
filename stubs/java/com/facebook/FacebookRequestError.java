/*
 * Keeps only the message, unlike the SDK's error, which also carries codes and an error type.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API error.
 */
public class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
