/*
 * Wraps a Gson-mapped list of VehicleTypeRestriction items, left null when the JSON has no items
 * key. Equality, hashing and the text form depend only on that list.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(
        description = ""
)
public class VehicleTypeRestrictionCollectionAllOf implements Serializable {
    @SerializedName("items")
    private List<VehicleTypeRestriction> items = null;

    public VehicleTypeRestrictionCollectionAllOf() {
    }

    @ApiModelProperty("")
    public List<VehicleTypeRestriction> getItems() {
        return this.items;
    }

    public void setItems(List<VehicleTypeRestriction> items) {
        this.items = items;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            VehicleTypeRestrictionCollectionAllOf vehicleTypeRestrictionCollectionAllOf = (VehicleTypeRestrictionCollectionAllOf) o;
            // List.equals compares elements pairwise in order, so the same restrictions in a
            // different order are not equal.
            return this.items == null ? vehicleTypeRestrictionCollectionAllOf.items == null : this.items.equals(vehicleTypeRestrictionCollectionAllOf.items);
        } else {
            return false;
        }
    }

    public int hashCode() {
        byte result = 17;
        // A null list hashes to 17 * 31 = 527 and an empty list to 527 + 1 = 528, so null and
        // empty stay distinct here as in equals.
        int result1 = result * 31 + (this.items == null ? 0 : this.items.hashCode());
        return result1;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class VehicleTypeRestrictionCollectionAllOf {\n");
        sb.append("  items: ").append(this.items).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
