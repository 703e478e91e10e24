package request;

import android.content.Context;
import android.net.Uri;

import com.quataren.poker.model.rpc.PasswordResetResponse;

import app.data.remote.Callbacks;
import app.data.remote.RpcClient;

/**
 * Asks the server to mail a new password to the address; the answer is a PasswordResetResponse.
 */
public class PasswordResetRequest {
    public static <T extends Context & Callbacks.ProductsCallback> void requestReset(T caller, String email) {
        RpcClient.fetch(caller, "password_reset", "email=" + Uri.encode(email), PasswordResetResponse.class, caller, null);
    }
}
