package org.openapitools.client.api;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.openapitools.client.ApiInvoker;
import org.openapitools.client.model.MunicipalCardNumber;
import org.openapitools.client.model.MunicipalOrderAmountTable;

/**
 * The InternalApi of the taxi server's REST client (openapi-generator,
 * android/volley flavour), with the operations the app calls. Each call returns at once; exactly
 * one of the two listeners is called later, on the main thread.
 */
public class InternalApi {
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
   * GET /municipalCardNumberAPE?customerId=..., the customer's municipal card number.
   */
  public void municipalCardNumberAPEGet(String customerId, final Response.Listener<MunicipalCardNumber> responseListener, final Response.ErrorListener errorListener) {
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("customerId", customerId);
    ApiInvoker.invokeAPI(Request.Method.GET, basePath, "/municipalCardNumberAPE", queryParams, headerParams,
        null, MunicipalCardNumber.class, responseListener, errorListener);
  }

  /**
   * GET /municipalOrderAmountForAPE?customerId=..., the customer's order counts for this month
   * and next month.
   */
  public void municipalOrderAmountForAPEGet(String customerId, final Response.Listener<MunicipalOrderAmountTable> responseListener, final Response.ErrorListener errorListener) {
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("customerId", customerId);
    ApiInvoker.invokeAPI(Request.Method.GET, basePath, "/municipalOrderAmountForAPE", queryParams, headerParams,
        null, MunicipalOrderAmountTable.class, responseListener, errorListener);
  }
}
