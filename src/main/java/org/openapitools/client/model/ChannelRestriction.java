/*
 * Holds one channel restriction entry, an id, a channel reference and a start and end Date, which
 * Gson fills from the matching JSON keys. All five fields start null. equals, hashCode and
 * toString use the same five fields in declaration order, so two entries with equal values behave
 * as the same key in hash-based sets and maps as long as neither is changed afterwards.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * ChannelRestriction
 */
@ApiModel(description = "")
public class ChannelRestriction implements Serializable {
  
  @SerializedName("id")
  private Integer id = null;
  /**
   * required = true only feeds the Swagger schema; nothing in this class rejects null, so JSON
   * without this key still yields null here, and the same holds for both Date fields.
   */
  @SerializedName("channelId")
  private Integer channelId = null;
  @SerializedName("channelName")
  private Integer channelName = null;
  /**
   * Nothing here checks that startDatetime comes before endDatetime; both are stored exactly as
   * given.
   */
  @SerializedName("startDatetime")
  private Date startDatetime = null;
  @SerializedName("endDatetime")
  private Date endDatetime = null;
  /**
   * Get id
   * @return id
   **/
  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }
  public void setId(Integer id) {
    this.id = id;
  }


  /**
   * Get channelId
   * @return channelId
   **/
  @ApiModelProperty(required = true, value = "")
  public Integer getChannelId() {
    return channelId;
  }
  public void setChannelId(Integer channelId) {
    this.channelId = channelId;
  }


  /**
   * Get channelName
   * @return channelName
   **/
  @ApiModelProperty(value = "")
  public Integer getChannelName() {
    return channelName;
  }
  public void setChannelName(Integer channelName) {
    this.channelName = channelName;
  }


  /**
   * Get startDatetime
   * @return startDatetime
   **/
  @ApiModelProperty(required = true, value = "")
  public Date getStartDatetime() {
    return startDatetime;
  }
  /**
   * The caller's Date instance is stored, so mutating it later also changes this entry's equality
   * and hash.
   */
  public void setStartDatetime(Date startDatetime) {
    this.startDatetime = startDatetime;
  }


  /**
   * Get endDatetime
   * @return endDatetime
   **/
  @ApiModelProperty(required = true, value = "")
  public Date getEndDatetime() {
    return endDatetime;
  }
  public void setEndDatetime(Date endDatetime) {
    this.endDatetime = endDatetime;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChannelRestriction channelRestriction = (ChannelRestriction) o;
    // The Date fields compare by millisecond value through Date.equals, and a null field matches
    // only null.
    return (this.id == null ? channelRestriction.id == null : this.id.equals(channelRestriction.id)) &&
        (this.channelId == null ? channelRestriction.channelId == null : this.channelId.equals(channelRestriction.channelId)) &&
        (this.channelName == null ? channelRestriction.channelName == null : this.channelName.equals(channelRestriction.channelName)) &&
        (this.startDatetime == null ? channelRestriction.startDatetime == null : this.startDatetime.equals(channelRestriction.startDatetime)) &&
        (this.endDatetime == null ? channelRestriction.endDatetime == null : this.endDatetime.equals(channelRestriction.endDatetime));
  }

  @Override
  public int hashCode() {
    // With every field null, the result is 17 multiplied by 31 five times, which is 486695567.
    int result = 17;
    result = 31 * result + (this.id == null ? 0 : this.id.hashCode());
    result = 31 * result + (this.channelId == null ? 0 : this.channelId.hashCode());
    result = 31 * result + (this.channelName == null ? 0 : this.channelName.hashCode());
    result = 31 * result + (this.startDatetime == null ? 0 : this.startDatetime.hashCode());
    result = 31 * result + (this.endDatetime == null ? 0 : this.endDatetime.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChannelRestriction {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  channelId: ").append(channelId).append("\n");
    sb.append("  channelName: ").append(channelName).append("\n");
    // Both Dates print via Date.toString in the JVM's default time zone.
    sb.append("  startDatetime: ").append(startDatetime).append("\n");
    sb.append("  endDatetime: ").append(endDatetime).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
