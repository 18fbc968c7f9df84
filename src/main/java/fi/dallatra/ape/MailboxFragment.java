package fi.dallatra.ape;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

/**
 * The message list of the mailbox: AppGlobals.Mailbox (newest first, one child per message) in an
 * ExpandableListView. Expanding a message marks it read (Mailbox.getGroupView). While the list is
 * on screen the unread count stays 0, so the "new mail" icon goes off.
 */
public class MailboxFragment extends Fragment {

    private ExpandableListView listView;

    /**
     * Messages that arrive while the list is shown count as seen.
     */
    private DataSetObserver seenObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (AppGlobals.Mailbox != null)
                AppGlobals.Mailbox.setNewMessageCount(0);
        }
    };

    /**
     * @param args "autoExpandNewest": open the newest message when the list is first shown
     */
    public static MailboxFragment newInstance(Bundle args) {
        MailboxFragment fragment = new MailboxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mailbox, container, false);

        listView = (ExpandableListView) v.findViewById(R.id.mailbox_listview);
        // Mailbox is null when the messaging module is off; the list then stays empty.
        if (AppGlobals.Mailbox != null)
            listView.setAdapter(AppGlobals.Mailbox);

        // A restored list keeps the groups the driver had open.
        if (savedInstanceState == null && getArguments() != null
                && getArguments().getBoolean("autoExpandNewest"))
            expandNewest();

        return v;
    }

    /**
     * Opens the newest message (group 0) and scrolls to it.
     */
    public void expandNewest() {
        if (listView == null || AppGlobals.Mailbox == null || AppGlobals.Mailbox.getGroupCount() == 0)
            return;
        listView.expandGroup(0);
        listView.setSelectedGroup(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppGlobals.Mailbox != null) {
            AppGlobals.Mailbox.setNewMessageCount(0);
            AppGlobals.Mailbox.registerDataSetObserver(seenObserver);
        }
    }

    @Override
    public void onPause() {
        if (AppGlobals.Mailbox != null)
            AppGlobals.Mailbox.unregisterDataSetObserver(seenObserver);
        super.onPause();
    }
}
