/*
 * Holds one main category of a checklist as a mutable data object that Gson maps to and from JSON
 * by the keys in @SerializedName, with Swagger annotations describing it for API docs. It carries
 * an id, a checklistId, a title and a list of ChecklistSubCategory entries, so one instance and
 * its list form a two-level tree. equals, hashCode and toString all cover the same four fields in
 * the same order.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class ChecklistMainCategory implements Serializable {
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("checklistId")
  private Integer checklistId = null;

  @SerializedName("title")
  private String title = null;

  @SerializedName("subCategories")
  private List<ChecklistSubCategory> subCategories = null;

  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }
  public void setId(Integer id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public Integer getChecklistId() {
    return checklistId;
  }
  public void setChecklistId(Integer checklistId) {
    this.checklistId = checklistId;
  }

  @ApiModelProperty(value = "")
  public String getTitle() {
    return title;
  }
  public void setTitle(String title) {
    this.title = title;
  }

  @ApiModelProperty(value = "")
  public List<ChecklistSubCategory> getSubCategories() {
    return subCategories;
  }
  /**
   * Stores the caller's list reference as is, so later changes to that list show up here and
   * change equals and hashCode; mutating it while this object sits in a hash-based collection can
   * make the object unfindable there.
   */
  public void setSubCategories(List<ChecklistSubCategory> subCategories) {
    this.subCategories = subCategories;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChecklistMainCategory checklistMainCategory = (ChecklistMainCategory) o;
    // Each field is compared null-safely, so two nulls match and one null fails; the list follows
    // List.equals, so the same sub-categories in a different order are not equal, and a null list
    // never equals an empty one.
    return (this.id == null ? checklistMainCategory.id == null : this.id.equals(checklistMainCategory.id)) &&
        (this.checklistId == null ? checklistMainCategory.checklistId == null : this.checklistId.equals(checklistMainCategory.checklistId)) &&
        (this.title == null ? checklistMainCategory.title == null : this.title.equals(checklistMainCategory.title)) &&
        (this.subCategories == null ? checklistMainCategory.subCategories == null : this.subCategories.equals(checklistMainCategory.subCategories));
  }

  @Override
  public int hashCode() {
    // Folds fields in the same order as equals, each null counting as 0; with all four fields null
    // the result runs 17, 527, 16337, 506447, 15699857.
    int result = 17;
    result = 31 * result + (id == null ? 0: this.id.hashCode());
    result = 31 * result + (checklistId == null ? 0: this.checklistId.hashCode());
    result = 31 * result + (title == null ? 0: this.title.hashCode());
    result = 31 * result + (subCategories == null ? 0: this.subCategories.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChecklistMainCategory {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  checklistId: ").append(checklistId).append("\n");
    sb.append("  title: ").append(title).append("\n");
    sb.append("  subCategories: ").append(subCategories).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
