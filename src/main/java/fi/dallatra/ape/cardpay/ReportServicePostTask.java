/*
 * Sends a form-encoded HTTP POST in the background to the URL given as the first execute argument,
 * using the parameters collected through addPostParam, and makes up to MAX_RETRIES attempts. Set
 * the parameters and the handler before calling execute, because doInBackground reads them on the
 * worker thread. The first attempt that gets any response, whatever its status code, passes the
 * body text to the handler and ends the task with true. Only when every attempt throws does the
 * task end with false.
 */
package fi.dallatra.ape.cardpay;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class ReportServicePostTask extends AsyncTask<String, Void, Boolean> {

    /**
     * This counts attempts, not retries: with 10, the attempt index runs from 0 to 9.
     */
    private final int MAX_RETRIES = 10;
    private String url;
    /**
     * Every attempt reuses this list unchanged, because the body is encoded again from it each
     * time.
     */
    private List<NameValuePair> postParams;
    private IResponseHandler responseHandler = null; // provided by caller

    public ReportServicePostTask() {
        postParams = new ArrayList<NameValuePair>();
    }

    public void setResponseHandler(IResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void addPostParam(String key, String val) {
        postParams.add(new BasicNameValuePair(key, val));
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        Log.d("ReportServiceTask", "Result "+result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Logger log = Logger.getLogger("ReportServicePostTask");
        for (int i = 0; i < MAX_RETRIES; i++){
            // Each attempt gets a fresh client, and the finally block shuts down its connections
            // after a successful return as well as after a failure.
            HttpClient httpclient = new DefaultHttpClient();
            try {
                url = params[0];
                HttpPost httppost = new HttpPost(url);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, "UTF-8");
                log.debug("Sending request: " + url + " "+entity.getContentLength()+"B");
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                log.debug("HTTP response "+response.getStatusLine().getStatusCode());
                String responseContent = EntityUtils.toString(response.getEntity());
                if (responseHandler != null) {
                    try {
                        responseHandler.handleResponse(responseContent);
                    } catch (Exception he) {
                        log.error("Response handler failed", he);
                    }
                }
                // An exception thrown by the handler is logged here and the request is not sent
                // again, so the handler runs at most once.
                return true;
            } catch (Exception e) {
                log.error("HTTPREQ "+i+url, e);
                // wait a little longer after each failed attempt
                try {
                    // The delay is 5000 ms times the index of the failed attempt. The first retry
                    // therefore starts at once and the second after 5 s. After the tenth failure
                    // the task still sleeps 45 s before returning false, so the sleeps add up to
                    // 225 s.
                    Thread.sleep(5000 * i);
                } catch (InterruptedException ie) {}
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return false;
    }

    interface IResponseHandler {
        public void handleResponse(String response);
    }
}
