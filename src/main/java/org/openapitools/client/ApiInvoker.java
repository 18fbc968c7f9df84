package org.openapitools.client;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The runtime of the REST client (openapi-generator, android/volley
 * flavour): the one Volley queue the api classes share, and the request they send through it.
 * Nothing in the app initialises a client and no Context reaches the api classes, so the queue is
 * made on first use without a Context: no disk cache, HttpURLConnection as transport. Volley hands
 * every reply to the listeners on the main thread.
 */
public class ApiInvoker {

    private static RequestQueue requestQueue;

    /**
     * Created and started on the first call; every later call gets the same queue.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * Percent-encodes one path or query value (UTF-8), with a space as %20.
     */
    public static String escapeString(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Queues one request. body, when not null, is sent as JSON written by JsonUtil; the reply is
     * read with JsonUtil into returnType, or passed on as it stands when returnType is String.
     * Query parameters whose value is null are left out. Exactly one of the two listeners is
     * called: an HTTP status outside 2xx, a network failure, a timeout or an unreadable reply
     * reaches errorListener through Volley, and a failure while the request is being built reaches
     * it at once.
     */
    public static <T> void invokeAPI(int method, String basePath, String path, Map<String, String> queryParams,
                                     Map<String, String> headerParams, Object body, Class<T> returnType,
                                     Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        try {
            StringBuilder url = new StringBuilder(basePath).append(path);
            if (queryParams != null) {
                String separator = "?";
                for (Map.Entry<String, String> param : queryParams.entrySet()) {
                    if (param.getValue() != null) {
                        url.append(separator).append(escapeString(param.getKey())).append("=").append(escapeString(param.getValue()));
                        separator = "&";
                    }
                }
            }
            // The body is written now, so later changes to the caller's object are not sent.
            String json = body == null ? null : JsonUtil.serialize(body);
            getRequestQueue().add(new ApiRequest<>(method, url.toString(), new HashMap<>(headerParams), json,
                    returnType, responseListener, errorListener));
        } catch (RuntimeException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }

    private static class ApiRequest<T> extends Request<T> {

        private final Map<String, String> headers;
        private final String body;
        private final Class<T> returnType;
        private final Response.Listener<T> responseListener;

        ApiRequest(int method, String url, Map<String, String> headers, String body, Class<T> returnType,
                   Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.headers = headers;
            this.body = body;
            this.returnType = returnType;
            this.responseListener = responseListener;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }

        /**
         * Runs on a network thread. An empty reply gives null for a model type. Anything thrown
         * here (a JSON value of the wrong shape included) is turned into an error by Volley.
         */
        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            String text;
            try {
                text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                text = new String(response.data, StandardCharsets.UTF_8);
            }
            try {
                T result = String.class.equals(returnType) ? returnType.cast(text)
                        : returnType.cast(JsonUtil.deserializeToObject(text, returnType));
                return Response.success(result, null);
            } catch (JsonParseException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            responseListener.onResponse(response);
        }
    }
}
