package org.openapitools.client.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * The model of DriverShift.travels. Its fields
 * are not known from the app and nothing reads them, so it has none: Gson skips every key of the
 * JSON, and any two instances are equal.
 */
@ApiModel(description = "")
public class DriverShiftTravel implements Serializable {

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 17;
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftTravel {\n");
    
    sb.append("}\n");
    return sb.toString();
  }

}
