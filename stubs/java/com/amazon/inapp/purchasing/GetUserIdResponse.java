/*
 * Stand-in for Amazon In-App Purchasing v1 (see PurchasingManager): the answer to a user id request.
 */
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse {
    private final String userId;

    GetUserIdResponse(String userId) {
        this.userId = userId;
    }

    /** Null when no Amazon user is signed in. */
    public String getUserId() {
        return userId;
    }
}
