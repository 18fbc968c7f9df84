/*
 * Feeds a two-page tabbed pager: a mailbox page at position 0, built with the constructor's flag,
 * and a phonebook page at position 1.
 */
package fi.dallatra.ape.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fi.dallatra.ape.MailboxFragment;
import fi.dallatra.ape.PhonebookFragment;

public class MailboxTabsPagerAdapter extends FragmentPagerAdapter { 

	private FragmentManager fm;
	private boolean autoExpandNewest = false;

	public MailboxTabsPagerAdapter(FragmentManager fm, boolean autoExpandNewest) {
		super(fm);
		this.fm = fm;
		this.autoExpandNewest = autoExpandNewest;
	}
	
	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			// The flag goes into the fragment's arguments and is read when the pager first creates
			// this page.
			Bundle args = new Bundle();
			args.putBoolean("autoExpandNewest", autoExpandNewest);
			return MailboxFragment.newInstance(args);
		case 1:
			return new PhonebookFragment();
		}
		// Not reached while getCount returns 2.
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
