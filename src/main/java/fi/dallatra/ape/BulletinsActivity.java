/*
 * Shows the bulletins fetched through the "apecomm0" connection and lets the user hide or delete
 * each one. getBulletins registers a reply handler before sending the request. The handler parses
 * the XML reply into Bulletin objects on its own and swaps the finished list onto the UI thread
 * for BulletinsAdapter. Per-bulletin state lives in AppGlobals.bulletinPrefs, keyed by the
 * bulletin id: 1 removes the hide button and 2 leaves the bulletin out of the next parse. The
 * revert menu item clears that state and fetches again.
 */
package fi.dallatra.ape;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeFormat;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BulletinsActivity extends BaseActivity
{
	/**
	 * Read on every adapter call, so replacing this reference and calling notifyDataSetChanged is
	 * enough to redraw the list.
	 */
	public ArrayList<Bulletin> bulletins;
	private ListView bulletinsList;
	BulletinsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulletins);

		bulletins = new ArrayList<Bulletin>();
		adapter = new BulletinsAdapter();

		bulletinsList = (ListView) findViewById(R.id.bulletins_listview);
		bulletinsList.setAdapter(adapter);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getBulletins();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_bulletins, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_bulletins_revert)
		{
			// Clearing every key wipes both the hidden (1) and deleted (2) marks, so the refetch
			// below shows all bulletins again.
			SharedPreferences.Editor editor = AppGlobals.bulletinPrefs.edit();
			editor.clear();
			editor.commit();

			getBulletins();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void getBulletins()
	{
		// Cancelable, so the user can close the spinner if the handler is never called; otherwise
		// only the handler dismisses it.
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setCancelable(true);
		progress.setMessage(getString(R.string.wait_a_moment));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();

		// The handler has to be in place before the request at the end of this method, because the
		// reply is delivered to it.
		AppGlobals.Comm.get("apecomm0").setBulletinsHandler(new IApeCommHandler() {

			@Override
			public void handleBulletins(String message)
			{
				// Dismissed before parsing, so the spinner closes even when parsing throws.
				progress.dismiss();

				try
				{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();

					Document xmlMessage = AppGlobals.AFS.readXmlDocument(message);
					NodeList nodes = xmlMessage.getElementsByTagName("Bulletin");

					// Filled here and swapped into the field on the UI thread, where the adapter
					// reads it, so replacing the list needs no new adapter. If parsing fails
					// partway, the shown list stays as it was and no refresh is posted.
					final ArrayList<BulletinsActivity.Bulletin> parsed = new ArrayList<BulletinsActivity.Bulletin>();

					// Walks the nodes backwards, so the last bulletin in the XML is first in the
					// list: ids 1, 2, 3 in the reply show as 3, 2, 1.
					for (int i = nodes.getLength() - 1; i > -1; i--)
					{
						// Each node is copied into its own document, so the tag lookups below see
						// only this bulletin's children, and item(0) is its own value.
						Document tmp = db.newDocument();
						Node impNode = tmp.adoptNode(nodes.item(i).cloneNode(true));
						tmp.appendChild(impNode);

						// A missing tag or a date that won't parse throws here, and the catch
						// below abandons the whole reply. Both dates are reparsed from the SQL
						// datetime format into the display date format.
						Bulletin bulletin = new Bulletin(
								Integer.valueOf(tmp.getElementsByTagName("id").item(0).getTextContent()),
								tmp.getElementsByTagName("message").item(0).getTextContent(),
								ApeFormat.dateFormat().format(
										ApeFormat.sqlDateTimeFormat().parse(
												tmp.getElementsByTagName("start_time").item(0).getTextContent()
										)
								),
								ApeFormat.dateFormat().format(
										ApeFormat.sqlDateTimeFormat().parse(
												tmp.getElementsByTagName("expire_time").item(0).getTextContent()
										)
								)
						);

						// Skips bulletins the user deleted; ids with no stored state read as 0 and
						// are kept.
						if (AppGlobals.bulletinPrefs.getInt(String.valueOf(bulletin.id), 0) == 2)
							continue;

						parsed.add(bulletin);
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							bulletins = parsed;
							adapter.notifyDataSetChanged();

						}
					});
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});

		try
		{
			AppGlobals.Comm.get("apecomm0").getStatusBulletins();
		}
		catch (ApeCommException e)
		{
			// Only printed; the spinner then stays until the user cancels it.
			e.printStackTrace();
		}
	}

	class Bulletin
	{
		public int id;
		public String message;
		public String startTime;
		public String expireTime;

		public Bulletin(int id, String message, String startTime, String expireTime)
		{
			this.id = id;
			this.message = message;
			this.startTime = startTime;
			this.expireTime = expireTime;
		}
	}

	/**
	 * Has no data of its own; every method reads the outer bulletins field.
	 */
	class BulletinsAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return bulletins.size();
		}

		@Override
		public Object getItem(int position)
		{
			return bulletins.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The bulletin id serves as the row's item id.
			return bulletins.get(position).id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final Bulletin bulletin = bulletins.get(position);
			// One editor per bound row, shared by both click handlers below.
			final SharedPreferences.Editor editor = AppGlobals.bulletinPrefs.edit();

			// Recycled rows are reused, so every visibility is set again below rather than relying
			// on the old row's state.
			if (convertView == null)
				convertView = LayoutInflater.from(BulletinsActivity.this).inflate(R.layout.bulletin, null);

			final TextView time = (TextView) convertView.findViewById(R.id.bulletins_time);
			final TextView message = (TextView) convertView.findViewById(R.id.bulletins_message);
			Button hide = (Button) convertView.findViewById(R.id.bulletins_hide);
			Button delete = (Button) convertView.findViewById(R.id.bulletins_delete);

			// State 1 removes only the hide button; the bulletin itself stays listed.
			if (AppGlobals.bulletinPrefs.getInt(String.valueOf(bulletin.id), 0) == 1)
				hide.setVisibility(View.GONE);
			else
				hide.setVisibility(View.VISIBLE);

			time.setText(bulletins.get(position).startTime);
			message.setText(bulletins.get(position).message);

			hide.setOnClickListener(v -> {
				editor.putInt(String.valueOf(bulletin.id), 1);
				editor.commit();

				v.setVisibility(View.GONE);
			});
			// The configured company name overrides the state above; INVISIBLE keeps the button's
			// space in the layout.
			if (AppGlobals.Conf.optString("cCompanyName", "").equals("Sample Cab Co"))
				hide.setVisibility(View.INVISIBLE);

			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(v -> {
				// State 2 makes the next parse skip this id, which is why revert is the only way
				// back.
				editor.putInt(String.valueOf(bulletin.id), 2);
				editor.commit();

				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// position was captured when the row was bound; notifyDataSetChanged
						// rebinds the rows, so later handlers capture the shifted positions.
						bulletins.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
			});
			if (AppGlobals.Conf.optString("cCompanyName", "").equals("Sample Cab Co"))
				delete.setVisibility(View.INVISIBLE);

			return convertView;
		}

	}
}
