/*
 * Builds the purchase page address by formatting the buy_url string resource with a product id,
 * and opens addresses through an ACTION_VIEW activity.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class WindowBuy {

    private WindowBuy() {
    }

    public static String getBuyUrl(Context context) {
        return context.getString(R.string.buy_url, getProductId(context));
    }

    static String getProductId(Context context) {
        return context.getString(R.string.buy_product_id);
    }

    static void openBuyPage(Activity activity, String productId) {
        // Uses the product id given by the caller rather than the buy_product_id resource.
        openUrl(activity, activity.getString(R.string.buy_url, productId));
    }

    static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
