package org.openapitools.client.api;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.openapitools.client.ApiInvoker;
import org.openapitools.client.model.Checklist;
import org.openapitools.client.model.DriverShiftTravelCollection;

/**
 * The DriverShiftApi of the taxi server's REST client (openapi-generator,
 * android/volley flavour), with the operations the app calls. Each call returns at once; exactly
 * one of the two listeners is called later, on the main thread.
 */
public class DriverShiftApi {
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
   * POST /driverShift/{id}/travel, no body.
   */
  public void driverShiftIdTravelPost(Integer id, final Response.Listener<DriverShiftTravelCollection> responseListener, final Response.ErrorListener errorListener) {
    String path = "/driverShift/" + ApiInvoker.escapeString(String.valueOf(id)) + "/travel";
    ApiInvoker.invokeAPI(Request.Method.POST, basePath, path, null, headerParams,
        null, DriverShiftTravelCollection.class, responseListener, errorListener);
  }

  /**
   * GET /driverShift/checklist?type=..., the checklist of that type (start or end). A null type
   * leaves the parameter out.
   */
  public void driverShiftChecklistGet(String type, final Response.Listener<Checklist> responseListener, final Response.ErrorListener errorListener) {
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("type", type);
    ApiInvoker.invokeAPI(Request.Method.GET, basePath, "/driverShift/checklist", queryParams, headerParams,
        null, Checklist.class, responseListener, errorListener);
  }

  /**
   * POST /driverShift/{id}/checklist with the answered checklist as JSON body.
   */
  public void driverShiftIdChecklistPost(Integer id, Checklist checklist, final Response.Listener<Checklist> responseListener, final Response.ErrorListener errorListener) {
    String path = "/driverShift/" + ApiInvoker.escapeString(String.valueOf(id)) + "/checklist";
    ApiInvoker.invokeAPI(Request.Method.POST, basePath, path, null, headerParams,
        checklist, Checklist.class, responseListener, errorListener);
  }
}
