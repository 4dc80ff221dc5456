/*
 * Stands for the app's wrapper over Google's Licence Verification Library (LVL), outside code that is not
 * available here: the real one asks the Play Store's licensing service and checks the signed answer with
 * the app's public key. This replacement has neither service nor key, so no licence is ever verified:
 * isLicensed() always answers false.
 */
package com.evrivo.lvl;

import android.content.Context;

public class LVLChecker {
    private Context context;

    public LVLChecker(Context context) {
        this.context = context;
    }

    public boolean isLicensed() {
        return false;
    }

    public void release() {
        context = null;
    }
}
