/*
 * Background task that fetches sign data for a StyleSignInView. It clears the view's baseResponse
 * before running and fills it on a worker thread when the network is available. Back on the main
 * thread, it records the sign time if a response arrived and posts message 1300 with that response
 * to the view's handler.
 */
package com.tormelin.zone.style.view.form;

import android.os.AsyncTask;

import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.NdDataHelper;

class SignDataLoadTask extends AsyncTask<String, Void, Boolean> {

    final StyleSignInView signInView;

    SignDataLoadTask(StyleSignInView signInView) {
        super();
        this.signInView = signInView;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return loadSignData(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onSignResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        signInView.baseResponse = null;
    }

    protected Boolean loadSignData(String... params) {

        if (DownloadHelper.isNetworkAvailable()) {
            signInView.baseResponse = NdDataHelper.getSignData();
        }

        // True only when a response arrived; with no network the field stays null from
        // onPreExecute.
        return signInView.baseResponse != null ? true : false;
    }

    protected void onSignResult(Boolean result) {
        super.onPostExecute(result);

        if (result || signInView.baseResponse != null) {
            NdDataHelper.setLastSignTime(System.currentTimeMillis());
        }

        if (signInView.handler != null) {
            signInView.handler.sendMessage(signInView.handler.obtainMessage(1300, signInView.baseResponse));
        }
    }

}
