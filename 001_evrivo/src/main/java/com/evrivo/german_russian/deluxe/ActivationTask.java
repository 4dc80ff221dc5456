/*
 * Checks for base updates and re-activation, then loads the dictionary base, with a progress
 * dialog shown meanwhile. onPreExecute builds the dialog and posts ProgressDialogShower, either at
 * once or after a delay. doInBackground takes the result handler and chooses a path: if the app
 * was updated and base updates exist, open LoadBase; if this is the full version and re-activation
 * is due, send a request; otherwise call complete. complete loads through Launcher and reports
 * success to the result handler, or opens LoadBase.
 */
package com.evrivo.german_russian.deluxe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evrivo.guard.Helper;
import com.evrivo.lvl.LVLChecker;

final class ActivationTask extends AsyncTask
{
	final Launcher launcher;
    /**
     * Receives the reply to the re-activation request that doInBackground sends through
     * Helper.sendRequest.
     */
    private Handler activationHandler = new ActivationHandler(this);
    private LVLChecker lvlChecker;
    ProgressDialog progressDialog;
    /**
     * Taken from the first execute argument in doInBackground; complete posts what=1 to it, so
     * complete must not run before doInBackground has set it.
     */
    private Handler resultHandler;
    private boolean forceLoad = false;
    private boolean delayDialog;
    /**
     * The pending show of the dialog; dismissProgress removes it so a dialog that has not appeared
     * yet never does.
     */
    private Runnable hideRunnable;
    
    public ActivationTask(Launcher launcher, boolean delayDialog, boolean forceLoad)
    {
    	this.launcher = launcher;
    	this.delayDialog = delayDialog;
        this.forceLoad = forceLoad;
    }
    
    private void retryLoad()
    {
        complete(forceLoad);
    }

    /**
     * On a successful load, sends message 1 to the result handler; on failure, opens LoadBase with
     * request code 1. Either way the progress dialog is then removed.
     */
    final void complete(boolean forceLoad)
    {
        if(lvlChecker != null)
            lvlChecker.release();
        if(launcher.load(false, forceLoad))
        {
            Message.obtain(resultHandler, 1).sendToTarget();
        } else
        {
            openLoadBase();
        }
        dismissProgress();
    }

    private void openLoadBase()
    {
        Intent intent = new Intent(launcher.activity, com.evrivo.german_russian.deluxe.LoadBase.class);
        launcher.activity.startActivityForResult(intent, 1);
    }

    private void dismissProgress()
    {
        launcher.getHandler().removeCallbacks(hideRunnable);
        progressDialog.dismiss();
    }

	protected final Object doInBackground(Object params[])
    {
        resultHandler = (Handler) params[0];
        UpdateBase updateBase = new UpdateBase(launcher.context);
        if(updateBase.checkAppUpdated() && updateBase.hasBaseUpdates())
        {
            launcher.dictionaryLoader.cancel();
            openLoadBase();
            dismissProgress();
        } 
        else 
        if(Utils.isFullVersion(launcher.context))
        {
            Context context = launcher.context;
            boolean update = false;
            // re-activate when the last activation is older than 90 days
            if ((Start.getStartPreferences(context).getString("sn", null) != null) &&
                    (System.currentTimeMillis() - Start.getStartPreferences(context).getLong("lastActivation", 0L) > 7776000000L)) {
                // With no lastActivation stored the default 0 makes the age equal to the current
                // time, so a stored sn alone triggers re-activation.
                update = true;
            }
            if(update)
            {
                String sn = Start.getStartPreferences(launcher.context).getString("sn", null);
                // This branch neither loads nor dismisses the progress dialog.
                Helper.sendRequest(launcher.context, sn, activationHandler);
            } else
            {
                retryLoad();
            }
        } else
        {
            retryLoad();
        }
        return null;
    }

	protected final void onPreExecute()
    {
        super.onPreExecute();
        ProgressDialog progressDialog = new ProgressDialog(launcher.activity);
        progressDialog.setTitle(null);
        progressDialog.setMessage(launcher.context.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        this.progressDialog = progressDialog;
        hideRunnable = new ProgressDialogShower(this);
        // A 1000 ms delay when delayDialog is set lets a quick load finish before the dialog ever
        // shows.
        launcher.getHandler().postDelayed(hideRunnable, delayDialog ? 1000L : 0);
        
    }
}
