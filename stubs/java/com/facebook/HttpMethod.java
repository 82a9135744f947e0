package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API request methods.
 */
public enum HttpMethod {
    /**
     * The SDK's HttpMethod also has DELETE; this stub does not.
     */
    GET, POST
}
