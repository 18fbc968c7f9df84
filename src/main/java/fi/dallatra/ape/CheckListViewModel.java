/*
 * Keeps the fetched API checklist and its local list mirror together.
 */
package fi.dallatra.ape;

import java.util.List;

import org.openapitools.client.model.Checklist;

public class CheckListViewModel {
    List<CheckListCategory> checklistItems;

    public Checklist checklist;
}
