package org.openapitools.client.api;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.openapitools.client.ApiInvoker;
import org.openapitools.client.model.InlineObject5;
import org.openapitools.client.model.VehicleToken;

/**
 * The AuthenticationApi of the taxi server's REST client (openapi-generator,
 * android/volley flavour), with the one operation the app calls. The call returns at once; exactly
 * one of the two listeners is called later, on the main thread.
 */
public class AuthenticationApi {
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
   * POST /vehicle/authentication/alternate with the credentials as JSON body; the reply is the
   * vehicle's token.
   */
  public void vehicleAuthenticationAlternatePost(InlineObject5 inlineObject5, final Response.Listener<VehicleToken> responseListener, final Response.ErrorListener errorListener) {
    ApiInvoker.invokeAPI(Request.Method.POST, basePath, "/vehicle/authentication/alternate", null, headerParams,
        inlineObject5, VehicleToken.class, responseListener, errorListener);
  }
}
