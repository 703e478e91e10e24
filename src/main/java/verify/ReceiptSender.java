package verify;

import android.content.Context;
import android.net.Uri;

import app.data.remote.RpcClient;

/**
 * Hands an Amazon purchase receipt to the server, which credits the purchase once it has checked
 * the receipt with Amazon.
 */
public class ReceiptSender {
    public static void sendReceipt(Context context, String amazonUserId, String purchaseToken) {
        RpcClient.fetch(context, "amazon_receipt", "user=" + Uri.encode(amazonUserId) + "&token=" + Uri.encode(purchaseToken),
                Object.class, null, null);
    }
}
