/*
 * Holds one checklist item: id, title, comment and an answer that stays null until marked passed
 * or failed.
 */
package fi.dallatra.ape;

class ChecklistSubCategory {
    String mSubtitle;
    Boolean mChecked;
    int mId;
    String mTitle;
    String mComment;

    public ChecklistSubCategory(int id, String title, Boolean passed, String comment) {
        this.mId = id;
        this.mTitle = title;
        this.mChecked = passed;
        this.mComment = comment;
    }
}
