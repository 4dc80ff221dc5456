/*
 * Keeps one Launcher for the whole process. It is initialized in onCreate, released in
 * onTerminate, and handed out bound to an activity. getLicensedLauncher also loads it on first
 * use, with full access only when the levelplay_lvl resource flag is set and the license check
 * passes.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.app.Application;

import com.evrivo.lvl.LVLChecker;

public class EvriVoApplication extends Application {
    private Launcher launcher = new Launcher();

    public final Launcher getLauncher(){
        return launcher;
    }

    public final Launcher launcherFor(Activity activity){
        return launcher.attachActivity(activity);
    }

    public final Launcher getLicensedLauncher(Activity activity){
        Launcher l = launcherFor(activity);
        if(!l.isLoaded()){
            boolean fullAccess = Utils.getBooleanResource(this, R.string.levelplay_lvl) && (new LVLChecker(this)).isLicensed();
            // A failed load makes this return null, so callers must check the result.
            if(!l.load(fullAccess, true)){
                l = null;
            }
        }
        return l;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        launcher.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if(launcher!=null){
            launcher.release();
        }
    }
}
