package fi.dallatra.ape;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import fi.dallatra.ape.util.MailboxTabsPagerAdapter;

/**
 * Mailbox screen: the messages (MailboxFragment) and the phone book (PhonebookFragment) as two
 * pages. Started by Mailbox.showMailbox with the boolean extra "autoExpandNewest" (true when the
 * driver tapped a message popup) and FLAG_ACTIVITY_SINGLE_TOP, so a second start while it is on
 * top comes to onNewIntent.
 */
public class MailboxActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private Button messagesTab;
    private Button phonebookTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox);

        boolean autoExpandNewest = getIntent().getBooleanExtra("autoExpandNewest", false);

        viewPager = (ViewPager) findViewById(R.id.mailbox_pager);
        viewPager.setAdapter(new MailboxTabsPagerAdapter(getSupportFragmentManager(), autoExpandNewest));

        messagesTab = (Button) findViewById(R.id.mailbox_tab_messages);
        phonebookTab = (Button) findViewById(R.id.mailbox_tab_phonebook);
        messagesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        phonebookTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelectedTab(position);
            }
        });
        showSelectedTab(viewPager.getCurrentItem());
    }

    /**
     * A popup tapped while the mailbox is already on top: show the messages with the newest
     * opened.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("autoExpandNewest", false)) {
            viewPager.setCurrentItem(0);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MailboxFragment)
                    ((MailboxFragment) fragment).expandNewest();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this screen is shown, new messages go to the list without a popup.
        if (AppGlobals.Mailbox != null)
            AppGlobals.Mailbox.IsCurrentlyOpen = true;
    }

    @Override
    public void onPause() {
        // Mailbox.showMailbox sets the flag; it is cleared here when the screen is left, so the
        // popups come back.
        if (AppGlobals.Mailbox != null)
            AppGlobals.Mailbox.IsCurrentlyOpen = false;
        super.onPause();
    }

    private void showSelectedTab(int position) {
        messagesTab.setSelected(position == 0);
        messagesTab.setEnabled(position != 0);
        phonebookTab.setSelected(position == 1);
        phonebookTab.setEnabled(position != 1);
    }
}
