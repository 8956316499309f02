/*
 * Runs one HTTP request off the main thread through HttpHelper and hands the outcome to an
 * optional listener back on the main thread. doInBackground records success in a field, and
 * onPostExecute reads that field and passes it on with the returned text.
 */
package com.dorderex.sdk.pay.http;

import android.content.Context;
import android.os.AsyncTask;

import com.dorderex.sdk.common.Log;
import com.dorderex.sdk.pay.DorderexPay;

/**
 * @Descricption 网络请求task
 */
public class HttpTask extends AsyncTask<RequestEntity, Void, String> {
    private Context mContext;
    private boolean isSuccess = false;
    private DorderexPay.OnRequestFinishedListener finishedListener;

    public HttpTask(Context context) {
        this.mContext = context;
    }

    public HttpTask setFinishedListener(DorderexPay.OnRequestFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
        return this;
    }

    @Override
    protected String doInBackground(RequestEntity... params) {
        String result;
        // Only the first entity is executed; any further ones are ignored.
        RequestEntity requestEntity = params[0];
        try {
            result = HttpHelper.execute(requestEntity);
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            // On failure the exception message replaces the response body, so listeners must check
            // the flag before parsing the text, and that message may be null.
            result = e.getMessage();
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.d("result = " + s);
        if (finishedListener != null) {
            finishedListener.onFinished(isSuccess, s);
        }
    }

}
