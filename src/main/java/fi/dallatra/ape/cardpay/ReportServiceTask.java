/*
 * Makes one HTTP GET in the background to the URL given as the first execute argument and hands
 * the response body, whatever the status code, to the optional handler on the worker thread. Any
 * exception ends the task with false, whether it comes from the request, from reading the body or
 * from the handler itself. There is no retry, and the client's connections are shut down in every
 * case.
 */
package fi.dallatra.ape.cardpay;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class ReportServiceTask extends AsyncTask<String, Void, Boolean> {

    private String url;
    private IResponseHandler responseHandler = null; // provided by caller

    public void setResponseHandler(IResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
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
        String responseContent;
        HttpClient httpclient = new DefaultHttpClient();
        try {
            url = params[0];
            Log.d("ReportServiceTask", "Sending request: " + url);
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpget);
            Log.d("ReportServiceTask", "HTTP response "+response.getStatusLine().getStatusCode());
            responseContent = EntityUtils.toString(response.getEntity());
            // Unlike in the POST task, an exception from the handler here turns the result into
            // false.
            if (responseHandler != null)
                responseHandler.handleResponse(responseContent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return true;
    }

    interface IResponseHandler {
        public void handleResponse(String response);
    }
}
