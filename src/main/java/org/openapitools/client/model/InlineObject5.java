/*
 * Carries four credential strings that AuthenticationApi.vehicleAuthenticationAlternatePost hands
 * to ApiInvoker, which turns the object into the JSON request body through JsonUtil as soon as the
 * call is made, so setters called afterwards change nothing already queued. Each field goes out
 * under the key its SerializedName gives, and equals, hashCode and toString all read the same four
 * fields.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * The request body of POST /vehicle/authentication/alternate: the
 * driver's and vehicle's credentials traded for a token.
 */
@ApiModel(description = "")
public class InlineObject5 implements Serializable {
  
  /**
   * The JSON key comes from the annotation, not the field name, so renaming a field leaves the
   * wire format as it is.
   */
  @SerializedName("username")
  private String username = null;

  @SerializedName("pin")
  private String pin = null;

  @SerializedName("regNumber")
  private String regNumber = null;

  @SerializedName("secret")
  private String secret = null;

   /**
   * Get username
   * @return username
  **/
  @ApiModelProperty(value = "")
  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

   /**
   * Get pin
   * @return pin
  **/
  @ApiModelProperty(value = "")
  public String getPin() {
    return pin;
  }

  public void setPin(String pin) {
    this.pin = pin;
  }

   /**
   * Get regNumber
   * @return regNumber
  **/
  @ApiModelProperty(value = "")
  public String getRegNumber() {
    return regNumber;
  }

  public void setRegNumber(String regNumber) {
    this.regNumber = regNumber;
  }

   /**
   * Get secret
   * @return secret
  **/
  @ApiModelProperty(value = "")
  public String getSecret() {
    return secret;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of a subclass never equals
    // an instance of this class, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InlineObject5 inlineObject5 = (InlineObject5) o;
    return Objects.equals(this.username, inlineObject5.username) &&
        Objects.equals(this.pin, inlineObject5.pin) &&
        Objects.equals(this.regNumber, inlineObject5.regNumber) &&
        Objects.equals(this.secret, inlineObject5.secret);
  }

  @Override
  public int hashCode() {
    // Null fields add 0, so with all four null the result is 17*31^4 = 15699857; larger string
    // hashes wrap silently in int arithmetic.
    int result = 17;
    result = 31 * result + (username == null ? 0 : username.hashCode());
    result = 31 * result + (pin == null ? 0 : pin.hashCode());
    result = 31 * result + (regNumber == null ? 0 : regNumber.hashCode());
    result = 31 * result + (secret == null ? 0 : secret.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // Every field is printed as it stands, one per line, and a null field prints as the text null.
    sb.append("class InlineObject5 {\n");
    
    sb.append("  username: ").append(username).append("\n");
    sb.append("  pin: ").append(pin).append("\n");
    sb.append("  regNumber: ").append(regNumber).append("\n");
    sb.append("  secret: ").append(secret).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
