package org.openapitools.client.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * The model of OrderValidateResponse
 * (orderTokens, vehicleTokens). Its fields are not known from the app and nothing reads them, so
 * it has none: Gson skips every key of the JSON.
 */
@ApiModel(description = "")
public class TokenCollection implements Serializable {
}
