/*
 * Describes one checklist, made of two ids, a list type of start or end, an active flag and a list
 * of ChecklistMainCategory entries, mapped by Gson from the JSON keys on each field. Every field
 * starts null. equals, hashCode and toString cover all five fields in declaration order, and for
 * categories they defer to the list and its elements.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Checklist
 */
@ApiModel(description = "")
public class Checklist implements Serializable {
  
  /**
   * Gets or Sets listType
   */
  public enum ListTypeEnum {
    start,
    end
  }

  
  @SerializedName("id")
  private Integer id = null;
  @SerializedName("driverShiftId")
  private Integer driverShiftId = null;
  @SerializedName("listType")
  private ListTypeEnum listType = null;
  @SerializedName("isActive")
  private Boolean isActive = null;
  /**
   * Null when the JSON has no categories key; an empty list is a different state that does not
   * compare equal to null.
   */
  @SerializedName("categories")
  private List<ChecklistMainCategory> categories = null;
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
   * Get driverShiftId
   * @return driverShiftId
   **/
  @ApiModelProperty(value = "")
  public Integer getDriverShiftId() {
    return driverShiftId;
  }
  public void setDriverShiftId(Integer driverShiftId) {
    this.driverShiftId = driverShiftId;
  }


  /**
   * Get listType
   * @return listType
   **/
  @ApiModelProperty(value = "")
  public ListTypeEnum getListType() {
    return listType;
  }
  public void setListType(ListTypeEnum listType) {
    this.listType = listType;
  }


  /**
   * Get isActive
   * @return isActive
   **/
  @ApiModelProperty(value = "")
  public Boolean getIsActive() {
    return isActive;
  }
  public void setIsActive(Boolean isActive) {
    this.isActive = isActive;
  }


  /**
   * Get categories
   * @return categories
   **/
  @ApiModelProperty(value = "")
  public List<ChecklistMainCategory> getCategories() {
    // The stored list itself is returned, so changes made through it alter this checklist's
    // equality and hash.
    return categories;
  }
  public void setCategories(List<ChecklistMainCategory> categories) {
    this.categories = categories;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Checklist checklist = (Checklist) o;
    return (this.id == null ? checklist.id == null : this.id.equals(checklist.id)) &&
        (this.driverShiftId == null ? checklist.driverShiftId == null : this.driverShiftId.equals(checklist.driverShiftId)) &&
        (this.listType == null ? checklist.listType == null : this.listType.equals(checklist.listType)) &&
        (this.isActive == null ? checklist.isActive == null : this.isActive.equals(checklist.isActive)) &&
        (this.categories == null ? checklist.categories == null : this.categories.equals(checklist.categories));
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (this.id == null ? 0 : this.id.hashCode());
    result = 31 * result + (this.driverShiftId == null ? 0 : this.driverShiftId.hashCode());
    // Enum.hashCode is the identity hash, so this term, and therefore the whole result, stays the
    // same within one JVM run but can differ between runs for the same data.
    result = 31 * result + (this.listType == null ? 0 : this.listType.hashCode());
    result = 31 * result + (this.isActive == null ? 0 : this.isActive.hashCode());
    result = 31 * result + (this.categories == null ? 0 : this.categories.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Checklist {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  driverShiftId: ").append(driverShiftId).append("\n");
    sb.append("  listType: ").append(listType).append("\n");
    sb.append("  isActive: ").append(isActive).append("\n");
    // The list's own toString supplies the text here, and a null list prints as null.
    sb.append("  categories: ").append(categories).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
