/*
 * Data holder for an availability answer: a boxed yes/no flag and a list of suggestion entries,
 * mapped to and from JSON keys through Gson annotations. Equality, hashing and text output all use
 * both fields.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "")

public class Availability implements Serializable {
  
  /**
   * Boxed and null by default, so a missing JSON key stays distinct from false.
   */
  @SerializedName("available")
  private Boolean available = null;

  @SerializedName("suggestions")
  private List<AvailabilitySuggestions> suggestions = null;

   /**
   * Get available
   * @return available
  **/
  @ApiModelProperty(value = "")
  public Boolean getAvailable() {
    return available;
  }

  public void setAvailable(Boolean available) {
    this.available = available;
  }

   /**
   * Get suggestions
   * @return suggestions
  **/
  @ApiModelProperty(value = "")
  public List<AvailabilitySuggestions> getSuggestions() {
    return suggestions;
  }

  public void setSuggestions(List<AvailabilitySuggestions> suggestions) {
    this.suggestions = suggestions;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass rather than instanceof means a subclass instance never equals an
    // Availability.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Availability availability = (Availability) o;
    return Objects.equals(this.available, availability.available) &&
        Objects.equals(this.suggestions, availability.suggestions);
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Null fields hash as 0, so with both fields null the result is 31 * (31 * 17) = 16337. Equal
    // objects always hash alike because the same fields feed both methods.
    result = 31 * result + (available == null ? 0 : available.hashCode());
    result = 31 * result + (suggestions == null ? 0 : suggestions.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Availability {\n");
    
    sb.append("  available: ").append(available).append("\n");
    sb.append("  suggestions: ").append(suggestions).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
