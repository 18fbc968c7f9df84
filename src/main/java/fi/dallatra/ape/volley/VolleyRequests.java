package fi.dallatra.ape.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Calls to the intranet pages (AJAX, HTTPS). Every page answers a JSON array; the callback gets
 * it on the main thread, or the Volley error (a ParseError when the answer is no JSON array).
 *
 * - getVersionNumber: GET URL_GET_VERSION, e.g. [{"version_code":130,"version_name":"1.130"}]
 * - getCarConf:       GET URL_PREFIX + "getCarConf.php?car_id=<car id of the login>", the car's
 *                     settings, e.g. [{"car_company_name":"…","car_auto_accept":0,…}]
 * - getExtraPar:      GET URL_GET_EXTRAPAR?order_id=<id>, a limo order's reserved hours, km and
 *                     driver's price: [{"tds_extraPar_hours":2,"tds_extraPar_kilometers":0,
 *                     "tds_extraPar_driver_price":120.0}]
 * - updateExtraPar:   POST URL_UPDATE_EXTRAPAR with the form fields order_id, tds_extraPar_hours
 *                     and tds_extraPar_kilometers, the extra hours and km driven: [{"result":1}]
 *                     (0 = not updated)
 */
public class VolleyRequests {

    public interface VolleyCallback {
        void onSuccess(JSONArray result);

        void onError(VolleyError error);
    }

    private static final String URL_GET_CAR_CONF = BuildConfig.URL_PREFIX + "getCarConf.php";

    private static RequestQueue requestQueue = null;

    private static synchronized RequestQueue getRequestQueue(Context ctx) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        return requestQueue;
    }

    public static void getVersionNumber(VolleyCallback callback, Context ctx) {
        send(ctx, Request.Method.GET, BuildConfig.URL_GET_VERSION, null, callback);
    }

    /**
     * The settings of the car logged in on the first connection.
     */
    public static void getCarConf(VolleyCallback callback, Context ctx) {
        int carId = AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId;
        send(ctx, Request.Method.GET, URL_GET_CAR_CONF + "?car_id=" + carId, null, callback);
    }

    public static void getExtraPar(VolleyCallback callback, Context ctx, String orderId) {
        send(ctx, Request.Method.GET, BuildConfig.URL_GET_EXTRAPAR + "?order_id=" + encode(orderId), null, callback);
    }

    public static void updateExtraPar(VolleyCallback callback, Context ctx, String orderId, String hours, String km) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        params.put("tds_extraPar_hours", hours);
        params.put("tds_extraPar_kilometers", km);
        send(ctx, Request.Method.POST, BuildConfig.URL_UPDATE_EXTRAPAR, params, callback);
    }

    private static void send(Context ctx, int method, String url, final Map<String, String> formParams, final VolleyCallback callback) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray result;
                try {
                    result = new JSONArray(response);
                } catch (JSONException e) {
                    callback.onError(new ParseError(e));
                    return;
                }
                callback.onSuccess(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return formParams;
            }

            // JSON is UTF-8 unless the page says otherwise (StringRequest would take ISO-8859-1).
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String text;
                try {
                    text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    text = new String(response.data, StandardCharsets.UTF_8);
                }
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        getRequestQueue(ctx).add(request);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there.
            return value;
        }
    }
}
