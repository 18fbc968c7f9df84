/*
 * Shows a phone book received from the comm layer as a multi-choice list that can be narrowed by a
 * search text, and sends the typed message as a broadcast, a multicast to the checked entries, or
 * a chat broadcast. onCreateView wires the buttons, registers a phone book handler and only then
 * requests the book; the handler builds the list and adapter. Three lists are shared:
 * phoneBookNames holds every entry, filteredNames holds what each list position currently shows,
 * and checkedNames holds the selected entries regardless of the filter. Each filter result
 * replaces filteredNames and the check marks are rebuilt from checkedNames.
 */
package fi.dallatra.ape;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.comm.IApeCommHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PhonebookFragment extends Fragment {

    private EditText messageField;
    private EditText searchField;

    private Button sendButton;
    private Button sendChatButton;
    private ListView phoneBookListView;
    /**
     * Every entry of the last received phone book, one line each; the filter always searches this
     * full list.
     */
    private ArrayList<String> phoneBookNames;
    /**
     * List positions index into this; it starts as the same list object as phoneBookNames and is
     * replaced by each filter result.
     */
    private ArrayList<String> filteredNames;
    // The checked entries themselves: a filter changes what each list position shows.
    private final List<String> checkedNames = new ArrayList<String>();

    /**
     * Stays null until the phone book arrives, so the search listener must check it.
     */
    private CustomAdapter adapter;

    private Logger log;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_phonebook, container, false);

        sendButton = (Button) v.findViewById(R.id.phonebook_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendMessageClicked();
            }
        });

        sendChatButton = (Button) v.findViewById(R.id.phonebook_sendchat_button);
        sendChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendChatMessageClicked();
            }
        });

        phoneBookListView = (ListView) v.findViewById(R.id.phonebook_listview);
        // In multiple choice mode the list flips an item's checked state before the click listener
        // runs, so isItemChecked already gives the new state.
        phoneBookListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        log = Logger.getLogger("PhoneBook");

        phoneBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry is read from filteredNames because position i refers to the filtered
                // view, not the full book.
                if(phoneBookListView.isItemChecked(i))
                    checkedNames.add(filteredNames.get(i));
                else
                    checkedNames.remove(filteredNames.get(i));
                // Chat only goes out as a broadcast, so it is disabled while any recipient is
                // checked, matching the check in onSendChatMessageClicked.
                if(checkedNames.size() > 0) {
                    sendChatButton.setEnabled(false);
                }
                else {
                    sendChatButton.setEnabled(true);
                }
            }
        });

        messageField = (EditText) v.findViewById(R.id.phonebook_edittext);
        searchField = (EditText) v.findViewById(R.id.phonebook_searchfield);
        addSearchListener();

        // The handler is registered before getPhoneBook is called so that the reply has somewhere
        // to go.
        AppGlobals.Comm.get("apecomm0").setPhoneBookHandler(new IApeCommHandler() {
            @Override
            public void handlePhoneBook(String book) {
                // Each line of the reply becomes one entry.
                nameHelper = book.split("\n");
                if (nameHelper != null) {
                    phoneBookNames = new ArrayList<String>();
                    filteredNames = new ArrayList<String>();
                    for(int i = 0; i < nameHelper.length; i++) {
                        phoneBookNames.add(nameHelper[i]);
                    }

                    // From here both fields refer to the same list, so with no filter every entry
                    // is shown.
                    filteredNames = phoneBookNames;

                    // getView and getCount read the filteredNames field rather than this list, so
                    // later filter results show without rebuilding the adapter.
                    adapter = new CustomAdapter(phoneBookListView.getContext().getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, filteredNames);

                    // setAdapter is posted to the list's message queue so the view is changed on
                    // the UI thread.
                    phoneBookListView.post(new Runnable() {
                        @Override
                        public void run() {
                            phoneBookListView.setAdapter(adapter);
                        }
                    });
                }
            }
        });
        try {
            // If the request throws, it is only logged; adapter stays null and the list stays
            // empty.
            AppGlobals.Comm.get("apecomm0").getPhoneBook();
        }
        catch (Exception e) {
            log.error("getPhoneBook", e);
        }

        return v;
    }

    private String[] nameHelper;

    /**
     * A blank message is refused, no checked entries means a plain broadcast, otherwise a
     * multicast; the activity closes only after a send that did not throw.
     */
    private void onSendMessageClicked() {
        if (messageField.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_empty), Toast.LENGTH_SHORT).show();
        } else if(checkedNames.isEmpty()) {
            try {
                AppGlobals.Comm.get("apecomm0").sendMsg(messageField.getText().toString());
                getActivity().finish();
            }
            catch (Exception e) {
                log.error("sendBroadcastMsg", e);
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_sending_data), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Log.d("testiii", "checked items: " + checkedNames.size());
            List<String> tmp = new ArrayList<String>();
            // Every checked entry is a recipient, shown by the current filter or not.
            for(String name : checkedNames) {
                // The id sits in columns 2 to 5 of each entry; for "1 42   Alice" substring(2,6)
                // is "42  ", trimmed to "42".
                tmp.add(name.substring(2,6).trim());
            }
            // The sender's own short id is added to the recipients, so it is one more than the
            // number of checked entries.
            tmp.add(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId));
            String[] ids = tmp.toArray(new String[tmp.size()]);
            try {
                AppGlobals.Comm.get("apecomm0").sendMulticastMsg(ids, messageField.getText().toString());
                getActivity().finish();
            }
            catch (Exception e) {
                log.error("sendMulticastMsg", e);
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_sending_data), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Chat text is marked with the {APECHAT} prefix and is only sent as a broadcast, so it is
     * refused while entries are checked.
     */
    public void onSendChatMessageClicked() {
        if (messageField.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_empty), Toast.LENGTH_SHORT).show();
        }
        else if(!checkedNames.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.chat_message_error), Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                AppGlobals.Comm.get("apecomm0").sendMsg("{APECHAT}" + messageField.getText().toString());
                getActivity().finish();
            }
            catch (Exception e) {
                log.error("sendBroadcastMsg", e);
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_sending_data), Toast.LENGTH_SHORT).show();
            }
        }
    }




    private void addSearchListener() {
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // the adapter exists only once the phone book has arrived
                if (adapter != null) {
                    // Filtering runs on a worker thread; the result is published later on the UI
                    // thread.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Rows and count come from the outer filteredNames field, which the filter replaces, not from
     * the list given to the constructor.
     */
    private class CustomAdapter extends ArrayAdapter<String> implements Filterable{

        public CustomAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);

        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    Log.d("testiii", "result count: " + results.count);
                    // From now on list positions index into this result.
                    filteredNames = (ArrayList<String>) results.values;
                    Log.d("testiii",filteredNames.toString());
                    notifyDataSetChanged();
                    // The check marks follow the entries to their new positions.
                    phoneBookListView.clearChoices();
                    for (int i = 0; i < filteredNames.size(); i++)
                        phoneBookListView.setItemChecked(i, checkedNames.contains(filteredNames.get(i)));
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<String> FilteredArray = new ArrayList<String>();
                    // The match is case-insensitive and over the whole line, status and id
                    // included; "AL" finds "1 42   Alice", and an empty search keeps every entry.
                    constraint = constraint.toString().toLowerCase();
                    Log.d("testiii", "filtering by: " + constraint.toString());
                    for (int i = 0; i < phoneBookNames.size(); i++) {
                        String data = phoneBookNames.get(i);
                        if (data.toLowerCase().contains(constraint.toString())) {
                            FilteredArray.add(phoneBookNames.get(i));
                            Log.d("testiii", "hit: " + data);
                        }
                    }

                    // set the Filtered result to return
                    results.count = FilteredArray.size();
                    results.values = FilteredArray;
                    Log.e("VALUES", results.values.toString());
                    return results;
                }
            };
            return filter;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View v = view;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Recycled row views are reused; a new one is inflated only when none is passed
                // in.
                v = inflater.inflate(android.R.layout.select_dialog_multichoice, parent, false);
            }

            // The first space-separated token is the entry's status: "0" shows the name in red,
            // anything else in dark green.
            String[] tmp = filteredNames.get(position).split(" ");


            TextView tv = (TextView)v.findViewById(android.R.id.text1);
            // Only the text from column 7 on is shown, so the status and id columns stay hidden;
            // "1 42   Alice" shows "Alice".
            tv.setText(filteredNames.get(position).substring(7));

            if(tmp[0].equals("0")) {
                tv.setTextColor(Color.RED);
            }
            else {
                tv.setTextColor(getResources().getColor(R.color.apeDarkGreen));
            }
            return tv;
        }

        @Override
        public int getCount() {
            // The count follows the current filter result, not the full book.
            return filteredNames.size();
        }
    }
}
