package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * The reply of POST /vehicle/authentication/alternate. jwt is the token
 * text the app stores in its prefs and later sends as the api_key header.
 */
@ApiModel(description = "")
public class VehicleToken implements Serializable {
  
  @SerializedName("jwt")
  private String jwt = null;

   /**
   * Get jwt
   * @return jwt
  **/
  @ApiModelProperty(value = "")
  public String getJwt() {
    return jwt;
  }

  public void setJwt(String jwt) {
    this.jwt = jwt;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VehicleToken vehicleToken = (VehicleToken) o;
    return Objects.equals(this.jwt, vehicleToken.jwt);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (jwt == null ? 0 : jwt.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class VehicleToken {\n");
    
    sb.append("  jwt: ").append(jwt).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
