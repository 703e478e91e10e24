/*
 * Reply to a password reset, read from JSON. statusCode holds one of the three codes declared
 * here.
 */
package com.quataren.poker.model.rpc;

import org.codehaus.jackson.annotate.JsonProperty;

public class PasswordResetResponse {
    public static final int STATUS_CODE_ALREADY_RESET = 2;
    public static final int STATUS_CODE_EMAIL_NOT_FOUND = 1;
    public static final int STATUS_CODE_SUCCESS = 0;
    @JsonProperty("statusCode")
    public int statusCode;
}
