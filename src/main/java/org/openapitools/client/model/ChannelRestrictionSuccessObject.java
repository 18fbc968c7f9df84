/*
 * Carries a restriction-check result: a three-state flag plus start and end times kept as raw
 * strings, mapped by Gson from the JSON keys given. All three fields start null. equals, hashCode
 * and toString use the three fields in the same order.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * ChannelRestrictionSuccessObject
 */
@ApiModel(description = "")
public class ChannelRestrictionSuccessObject implements Serializable {
  
  /**
   * Boxed Boolean, so a missing key leaves null, which stays distinct from false.
   */
  @SerializedName("hasRestrictions")
  private Boolean hasRestrictions = null;
  /**
   * Kept as text and never parsed, so two strings naming the same instant in different formats are
   * unequal in equals and hash differently; the same applies to the end time.
   */
  @SerializedName("restrictionStartDatetime")
  private String restrictionStartDatetime = null;
  @SerializedName("restrictionEndDatetime")
  private String restrictionEndDatetime = null;
  /**
   * Get hasRestrictions
   * @return hasRestrictions
   **/
  @ApiModelProperty(value = "")
  public Boolean getHasRestrictions() {
    return hasRestrictions;
  }
  public void setHasRestrictions(Boolean hasRestrictions) {
    this.hasRestrictions = hasRestrictions;
  }


  /**
   * Get restrictionStartDatetime
   * @return restrictionStartDatetime
   **/
  @ApiModelProperty(value = "")
  public String getRestrictionStartDatetime() {
    return restrictionStartDatetime;
  }
  public void setRestrictionStartDatetime(String restrictionStartDatetime) {
    this.restrictionStartDatetime = restrictionStartDatetime;
  }


  /**
   * Get restrictionEndDatetime
   * @return restrictionEndDatetime
   **/
  @ApiModelProperty(value = "")
  public String getRestrictionEndDatetime() {
    return restrictionEndDatetime;
  }
  public void setRestrictionEndDatetime(String restrictionEndDatetime) {
    this.restrictionEndDatetime = restrictionEndDatetime;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChannelRestrictionSuccessObject channelRestrictionSuccessObject = (ChannelRestrictionSuccessObject) o;
    // Compares the flag and then both strings, each null-safe, and stops at the first mismatch.
    return (this.hasRestrictions == null ? channelRestrictionSuccessObject.hasRestrictions == null : this.hasRestrictions.equals(channelRestrictionSuccessObject.hasRestrictions)) &&
        (this.restrictionStartDatetime == null ? channelRestrictionSuccessObject.restrictionStartDatetime == null : this.restrictionStartDatetime.equals(channelRestrictionSuccessObject.restrictionStartDatetime)) &&
        (this.restrictionEndDatetime == null ? channelRestrictionSuccessObject.restrictionEndDatetime == null : this.restrictionEndDatetime.equals(channelRestrictionSuccessObject.restrictionEndDatetime));
  }

  @Override
  public int hashCode() {
    // With all fields null the steps give 527, 16337, then 506447. With hasRestrictions true
    // (Boolean.TRUE hashes to 1231) and both strings null, they give 1758, 54498, then 1689438.
    int result = 17;
    result = 31 * result + (this.hasRestrictions == null ? 0 : this.hasRestrictions.hashCode());
    result = 31 * result + (this.restrictionStartDatetime == null ? 0 : this.restrictionStartDatetime.hashCode());
    result = 31 * result + (this.restrictionEndDatetime == null ? 0 : this.restrictionEndDatetime.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChannelRestrictionSuccessObject {\n");
    
    // A null field prints as the text null through StringBuilder.append(Object).
    sb.append("  hasRestrictions: ").append(hasRestrictions).append("\n");
    sb.append("  restrictionStartDatetime: ").append(restrictionStartDatetime).append("\n");
    sb.append("  restrictionEndDatetime: ").append(restrictionEndDatetime).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
