/*
 * Dialog button handler that opens the purchase page for the product id derived from the dialog
 * owner's activity; the pressed button index is ignored.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class BuyDialogClickListener implements DialogInterface.OnClickListener {
    final DialogUtils utils;

    BuyDialogClickListener(final DialogUtils dialogUtils) {
        this.utils = dialogUtils;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        WindowBuy.openBuyPage(utils.activity, WindowBuy.getProductId(utils.activity));
    }
}
