/*
 * Holds the two values of the GET /municipalCardNumberAPE reply. InternalApi passes this class to
 * ApiInvoker as returnType, and ApiInvoker builds the instance from the JSON through JsonUtil on a
 * network thread, then delivers it on the main thread. Keys are matched by SerializedName.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * The reply of GET /municipalCardNumberAPE. It is Serializable because
 * tds.Reservation carries it inside Intent extras. companyId stays null when the key is missing.
 */
@ApiModel(description = "")
public class MunicipalCardNumber implements Serializable {
  
  @SerializedName("cardNumber")
  private String cardNumber = null;

  /**
   * Integer rather than int, so a missing key can be told apart from a real 0.
   */
  @SerializedName("companyId")
  private Integer companyId = null;

   /**
   * Get cardNumber
   * @return cardNumber
  **/
  @ApiModelProperty(value = "")
  public String getCardNumber() {
    return cardNumber;
  }

  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

   /**
   * Get companyId
   * @return companyId
  **/
  @ApiModelProperty(value = "")
  public Integer getCompanyId() {
    return companyId;
  }

  public void setCompanyId(Integer companyId) {
    this.companyId = companyId;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Both fields are compared with Objects.equals, so two nulls count as equal.
    MunicipalCardNumber municipalCardNumber = (MunicipalCardNumber) o;
    return Objects.equals(this.cardNumber, municipalCardNumber.cardNumber) &&
        Objects.equals(this.companyId, municipalCardNumber.companyId);
  }

  @Override
  public int hashCode() {
    // With both fields null this gives 17*31*31 = 16337; a companyId of 5 with a null cardNumber
    // gives 31*527+5 = 16342.
    int result = 17;
    result = 31 * result + (cardNumber == null ? 0 : cardNumber.hashCode());
    result = 31 * result + (companyId == null ? 0 : companyId.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MunicipalCardNumber {\n");
    
    // A null field prints as the text null.
    sb.append("  cardNumber: ").append(cardNumber).append("\n");
    sb.append("  companyId: ").append(companyId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
