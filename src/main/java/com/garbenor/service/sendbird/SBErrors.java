/*
 * Names one numeric error code constant, for an invalid access token.
 */
package com.garbenor.service.sendbird;

public class SBErrors {
    public static final Integer INVALID_ACCESS_TOKEN = 400302;
}
