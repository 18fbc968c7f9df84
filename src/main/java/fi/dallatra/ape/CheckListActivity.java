/*
 * Shows a checklist of categories and sub-items fetched from the server, lets the user answer each
 * item, and posts it back. onCreate wires the buttons and calls getCheckList, whose success
 * callback stores the API Checklist in the view model. It then mirrors that Checklist into
 * CheckListCategory and ChecklistSubCategory objects with every answer unset, and builds a
 * ChecklistAdapter over both structures. The adapter writes answers into both; pressing send runs
 * checkVariables, which validates the local list and only then calls saveChecklist with the API
 * model. The saveCheckListPressed flag blocks repeated sends until a failure path clears it, and
 * success finishes the activity.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import fi.dallatra.ape.models.DallatraVehicleJwtModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openapitools.client.model.Checklist;
import org.openapitools.client.model.ChecklistMainCategory;

public class CheckListActivity extends Activity {
    /**
     * Intent extra passed unchanged to getChecklist; getStringExtra gives null when the extra is
     * absent, which replaces this empty default.
     */
    String type = "";
    Button SendAndEndActivity;

    Button checkListRefresh;

    TextView messageContent;

    ChecklistAdapter checkListAdapter;

    CheckListViewModel checkListViewModel;

    DallatraVehicleJwtModel dallatraVehicleJwtModel;

    /**
     * Set by addMessageError and reset by the dismiss button, together with the message text
     * below.
     */
    Boolean checklistLoginErrorBoolean = false;

    String checklistLoginErrorMessage = "";

    /**
     * True from the first send press until a retry path resets it; after a successful post the
     * activity finishes with it still set, so no second post can start.
     */
    Boolean saveCheckListPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist);
        checkListViewModel = new CheckListViewModel();
        type = getIntent().getStringExtra("type");
        Button dismissMessageButton = (Button) findViewById(R.id.dismissMessageButton);
        SendAndEndActivity = (Button) findViewById(R.id.start_or_end_shift_send);
        checkListRefresh = (Button) findViewById(R.id.getCheckListRefresh);
        messageContent = (TextView) findViewById(R.id.messageContent);
        final View messageContainer = findViewById(R.id.messageContainerCheckList);
        // The refresh button re-runs the fetch; it is hidden once a checklist arrives and shown
        // again when send is pressed without one.
        checkListRefresh.setOnClickListener(v -> {
            getCheckList();
        });
        dismissMessageButton.setOnClickListener(v -> {
            messageContent.setText("");
            messageContainer.setVisibility(View.GONE);
            checklistLoginErrorBoolean = false;
            checklistLoginErrorMessage = "";
        });
        // guard against sending the checklist twice
        SendAndEndActivity.setOnClickListener(v -> {
            if (!saveCheckListPressed) {
                saveCheckListPressed = true;
                checkVariables();
            }
        });
        dallatraVehicleJwtModel = DallatraVehicleJwtModel.getJwtTokenVariables();
        // Reuses a checklist already held by the view model; otherwise it is fetched from the
        // server.
        if (checkListViewModel != null && checkListViewModel.checklist != null) {
            startCheckListAdapter();
        } else {
            getCheckList();
        }
    }

    /**
     * Requests the checklist for the current type with the current JWT values; the result comes
     * back through the callback, not as a return value. Exceptions thrown while starting the
     * request and errors reported to the callback are only logged.
     */
    private void getCheckList() {
        try {
            ShiftApiService shiftApiService = new ShiftApiService();
            DallatraVehicleJwtModel dallatraVehicleJwtModel = DallatraVehicleJwtModel.getJwtTokenVariables();
            shiftApiService.getChecklist(new ShiftApiService.GetCheckListCallback() {
                @Override
                public void onSuccess(Checklist result) {
                    Log.wtf("hey Orders", "here are the $result");
                    // A null result changes nothing, so the list and the refresh button stay as
                    // they were.
                    if (result != null) {
                        checkListRefresh.setVisibility(View.GONE);
                        checkListViewModel.checklist = result;
                        addChecklistToCheckListItems(checkListViewModel.checklist);
                    }
                }

                @Override
                public void onError(Exception error) {
                    Log.wtf("Checklist error", error.toString());
                }
            }, dallatraVehicleJwtModel, type);
        } catch (Exception ex) {
            Log.i("error", "Exception in getting start checklist => " +ex);
        }
    }

    /**
     * Rebuilds the local list from the API model in the same order, so group i and child j address
     * the same sub-category in both structures, which the adapter's listeners rely on. Every item
     * starts with no answer and no comment. For example, two categories with three and one
     * sub-categories give two CheckListCategory objects holding three and one children. Ends by
     * recreating the adapter over the new list.
     */
    public void addChecklistToCheckListItems(Checklist checklistModel) {
        checkListViewModel.checklistItems = new ArrayList<>();
        for (int categoryIndex = 0; categoryIndex < checklistModel.getCategories().size(); categoryIndex++) {
            List<ChecklistSubCategory> categoryChildren = new ArrayList<>();
            for (int subCategoryIndex = 0; subCategoryIndex < checklistModel.getCategories().get(categoryIndex).getSubCategories().size(); subCategoryIndex++) {
                categoryChildren.add(
                    new ChecklistSubCategory(
                    checklistModel.getCategories().get(categoryIndex).getSubCategories().get(subCategoryIndex).getId().intValue(),
                    checklistModel.getCategories().get(categoryIndex).getSubCategories().get(subCategoryIndex).getTitle(),
                    null, null
                    )
                );
            }
            checkListViewModel.checklistItems.add(
                new CheckListCategory(
                checklistModel.getCategories().get(categoryIndex).getId().intValue(),
                checklistModel.getCategories().get(categoryIndex).getTitle(),
                categoryChildren
                )
            );
        }
        startCheckListAdapter();
    }

    /**
     * Validates before posting: with no checklist or adapter yet, it only re-enables sending after
     * one second and shows refresh; otherwise every sub-item must have a non-null answer.
     */
    private void checkVariables() {
        if (
                checkListViewModel == null ||
                checkListViewModel.checklist == null ||
                checkListAdapter == null
        ) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveCheckListPressed = false;
                    checkListRefresh.setVisibility(View.VISIBLE);
                    resetCheckListProgress();
                }
            }, 1000);
        } else {
            // The adapter holds the list that its row widgets edit, so validation reads the
            // current answers from there.
            checkListViewModel.checklistItems = ChecklistAdapter.getFullList(checkListAdapter);
            boolean allDone = true;
            for (CheckListCategory checkList : checkListViewModel.checklistItems) {
                    for (ChecklistSubCategory category: checkList.mSubCategories) {
                        // Each unanswered item adds its own line; e.g. a category with answers
                        // true, null and false yields one message and blocks the save, since a
                        // failed (false) answer counts as done.
                        if (category.mChecked == null) {
                            addMessageError("Tarkista kategoria " + category.mTitle + " ennen tarkistuslistan tallentamista");
                            allDone = false;
                        }
                    }
            }
            if (allDone) {
                saveChecklist();
            } else {
                // For one second after a failed check, further presses are still ignored, because
                // the flag is reset only when this runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveCheckListPressed = false;
                        resetCheckListProgress();
                    }
                }, 1000);
            }

            Log.wtf("TEST", "check "+allDone);
        }
    }

    /**
     * Posts the API model, which the adapter has been updating in place with answers and comments,
     * rather than the local list.
     */
    public void saveChecklist() {
        ShiftApiService shiftApiService = new ShiftApiService();
        shiftApiService.postChecklist(
            new ShiftApiService.PostCheckListCallback() {
                @Override
                public void onSuccess(Checklist result) {
                    // finish() is called only here and back presses are ignored, so a successful
                    // post is how this screen closes.
                    finish();
                }

                @Override
                public void onError(Exception error) {
                    // After one second, restores the button label, allows another send and appends
                    // a connection error message.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetCheckListProgress();
                            saveCheckListPressed = false;
                            addMessageError("Ongelma tarkistulistan lähetyksessä. Tarkista internet yhteys ja yritä uudelleen.");
                        }
                    }, 1000);
                }
            },
            checkListViewModel.checklist
        );
    }

    /**
     * Shows the message area and appends the text on a new line, so messages from one validation
     * pass stack up until the dismiss button clears them. The parameter shadows the field, hence
     * the explicit this.
     */
    public void addMessageError(String checklistLoginErrorMessage) {
        findViewById(R.id.messageContainerCheckList).setVisibility(View.VISIBLE);
        if (messageContent.getText() != null) {
            messageContent.setText(messageContent.getText() + "\n" + checklistLoginErrorMessage);
        } else {
            messageContent.setText(checklistLoginErrorMessage);
        }
        checklistLoginErrorBoolean = true;
        this.checklistLoginErrorMessage = checklistLoginErrorMessage;
    }

    /**
     * Creates a new adapter on every call, handing it the view model's own list and API model by
     * reference, so the rows edit them directly.
     */
    private void startCheckListAdapter() {
        ExpandableListView customExpandableListView = (ExpandableListView) findViewById(R.id.expandable_check_list_view);
        checkListAdapter = new ChecklistAdapter()
                .CheckListAdapter(this, checkListViewModel.checklistItems, checkListViewModel.checklist);
        customExpandableListView.setAdapter(
                checkListAdapter
        );
    }

    /**
     * Restores the send button's label; each retry path calls it.
     */
    public void resetCheckListProgress() {
        SendAndEndActivity.setText("Lähetä");
    }

    /**
     * Left empty so the back button cannot leave the checklist.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
}
