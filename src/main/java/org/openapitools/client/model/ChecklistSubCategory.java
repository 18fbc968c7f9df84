/*
 * Holds one checklist item as a mutable data object that Gson maps to and from JSON by the keys
 * given in @SerializedName, with Swagger annotations for API docs. Besides two ids and a title it
 * carries two text fields and three Boolean flags, two of which start as false instead of null.
 * The getters and setters do no checks, so any field, including those flags, may be set to null.
 * equals, hashCode and toString all cover the same eight fields in the same order, so equal
 * objects always get equal hashes.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class ChecklistSubCategory implements Serializable {
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("mainCategoryId")
  private Integer mainCategoryId = null;

  @SerializedName("title")
  private String title = null;

  @SerializedName("isRequired")
  private Boolean isRequired = null;

  /**
   * Starts as false, unlike isRequired, so an instance made with new, or by Gson through the
   * implicit no-argument constructor, reads false here when the JSON has no hasAlarm key.
   */
  @SerializedName("hasAlarm")
  private Boolean hasAlarm = false;

  @SerializedName("managementComment")
  private String managementComment = null;

  /**
   * Has the same false default as hasAlarm; equals treats false as different from null, so an
   * object left at the default does not equal one whose flag was set to null.
   */
  @SerializedName("isChecked")
  private Boolean isChecked = false;

  @SerializedName("comment")
  private String comment = null;

  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }
  public void setId(Integer id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public Integer getMainCategoryId() {
    return mainCategoryId;
  }
  public void setMainCategoryId(Integer mainCategoryId) {
    this.mainCategoryId = mainCategoryId;
  }

  @ApiModelProperty(value = "")
  public String getTitle() {
    return title;
  }
  public void setTitle(String title) {
    this.title = title;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsRequired() {
    return isRequired;
  }
  public void setIsRequired(Boolean isRequired) {
    this.isRequired = isRequired;
  }

  @ApiModelProperty(value = "")
  public Boolean getHasAlarm() {
    return hasAlarm;
  }
  public void setHasAlarm(Boolean hasAlarm) {
    this.hasAlarm = hasAlarm;
  }

  @ApiModelProperty(value = "")
  public String getManagementComment() {
    return managementComment;
  }
  public void setManagementComment(String managementComment) {
    this.managementComment = managementComment;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsChecked() {
    return isChecked;
  }
  public void setIsChecked(Boolean isChecked) {
    this.isChecked = isChecked;
  }

  @ApiModelProperty(value = "")
  public String getComment() {
    return comment;
  }
  public void setComment(String comment) {
    this.comment = comment;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChecklistSubCategory checklistSubCategory = (ChecklistSubCategory) o;
    // Null-safe field-by-field comparison; the Boolean flags compare by value through
    // Boolean.equals, so two separately boxed false values still match.
    return (this.id == null ? checklistSubCategory.id == null : this.id.equals(checklistSubCategory.id)) &&
        (this.mainCategoryId == null ? checklistSubCategory.mainCategoryId == null : this.mainCategoryId.equals(checklistSubCategory.mainCategoryId)) &&
        (this.title == null ? checklistSubCategory.title == null : this.title.equals(checklistSubCategory.title)) &&
        (this.isRequired == null ? checklistSubCategory.isRequired == null : this.isRequired.equals(checklistSubCategory.isRequired)) &&
        (this.hasAlarm == null ? checklistSubCategory.hasAlarm == null : this.hasAlarm.equals(checklistSubCategory.hasAlarm)) &&
        (this.managementComment == null ? checklistSubCategory.managementComment == null : this.managementComment.equals(checklistSubCategory.managementComment)) &&
        (this.isChecked == null ? checklistSubCategory.isChecked == null : this.isChecked.equals(checklistSubCategory.isChecked)) &&
        (this.comment == null ? checklistSubCategory.comment == null : this.comment.equals(checklistSubCategory.comment));
  }

  @Override
  public int hashCode() {
    // For a fresh instance six fields are null and add 0, while hasAlarm and isChecked each add
    // Boolean.FALSE.hashCode(), 1237, at their positions, so a new object hashes differently from
    // one whose two flags were set to null.
    int result = 17;
    result = 31 * result + (id == null ? 0: this.id.hashCode());
    result = 31 * result + (mainCategoryId == null ? 0: this.mainCategoryId.hashCode());
    result = 31 * result + (title == null ? 0: this.title.hashCode());
    result = 31 * result + (isRequired == null ? 0: this.isRequired.hashCode());
    result = 31 * result + (hasAlarm == null ? 0: this.hasAlarm.hashCode());
    result = 31 * result + (managementComment == null ? 0: this.managementComment.hashCode());
    result = 31 * result + (isChecked == null ? 0: this.isChecked.hashCode());
    result = 31 * result + (comment == null ? 0: this.comment.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    // Nulls print as the text null through StringBuilder.append, so an unset field and a field
    // holding the string "null" look the same in this output.
    StringBuilder sb = new StringBuilder();
    sb.append("class ChecklistSubCategory {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  mainCategoryId: ").append(mainCategoryId).append("\n");
    sb.append("  title: ").append(title).append("\n");
    sb.append("  isRequired: ").append(isRequired).append("\n");
    sb.append("  hasAlarm: ").append(hasAlarm).append("\n");
    sb.append("  managementComment: ").append(managementComment).append("\n");
    sb.append("  isChecked: ").append(isChecked).append("\n");
    sb.append("  comment: ").append(comment).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
