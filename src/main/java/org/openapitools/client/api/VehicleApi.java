package org.openapitools.client.api;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.openapitools.client.ApiInvoker;
import org.openapitools.client.model.VehicleAvailabilityPost;

/**
 * The VehicleApi of the taxi server's REST client (openapi-generator,
 * android/volley flavour), with the one operation the app calls. The call returns at once; exactly
 * one of the two listeners is called later, on the main thread.
 */
public class VehicleApi {
  private String basePath = "https://taxiserver.example";
  private final Map<String, String> headerParams = new HashMap<>();

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  /**
   * Sent with every later request of this instance.
   */
  public void addHeader(String key, String value) {
    headerParams.put(key, value);
  }

  /**
   * POST /vehicle/postNextEstimatedAvailability with the estimate as JSON body. The reply is
   * passed on as the raw text, unread.
   */
  public void vehiclePostNextEstimatedAvailabilityPost(VehicleAvailabilityPost vehicleAvailabilityPost, final Response.Listener<String> responseListener, final Response.ErrorListener errorListener) {
    ApiInvoker.invokeAPI(Request.Method.POST, basePath, "/vehicle/postNextEstimatedAvailability", null, headerParams,
        vehicleAvailabilityPost, String.class, responseListener, errorListener);
  }
}
