/*
 * Holds one checklist category for the list: its id, title and the sub-items shown as its
 * children.
 */
package fi.dallatra.ape;

import java.util.List;

class CheckListCategory {
    int mId;
    String mTitle;
    List<ChecklistSubCategory> mSubCategories;

    public CheckListCategory(int id, String title, List<ChecklistSubCategory> subCategories) {
        this.mId = id;
        this.mTitle = title;
        this.mSubCategories = subCategories;
    }
}
