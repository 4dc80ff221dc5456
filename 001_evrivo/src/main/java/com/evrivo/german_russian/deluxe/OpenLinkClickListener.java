/*
 * Dismisses the dialog it was created for and opens a web page for the flash-card app, with the
 * address chosen by boolean string resources.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenLinkClickListener implements DialogInterface.OnClickListener {
    final Start activity;
    final int dialogId;

    OpenLinkClickListener(final Start start, final int dialogId) {
        this.activity = start;
        this.dialogId = dialogId;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.dismissDialog(dialogId);

        // This default link is used when none of the three flags is set.
        String appLink = "http://go.vendor.example/fcgid/go.fcg?prod=4722";

        if (Utils.getBooleanResource(activity, R.string.flash_link_market_1)
                || Utils.getBooleanResource(activity, R.string.flash_link_market_2))
            appLink = "http://market.android.com/search?q=Flash Card Quiz Sample Vendor";

        // This check runs last, so when both this flag and a market flag are set, this link wins.
        if (Utils.getBooleanResource(activity, R.string.flash_link_pdassi))
            appLink = "http://am.pdassi.de/110294";

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
    }
}
