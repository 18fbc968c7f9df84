/*
 * Keeps an in-memory list of messages, newest first, and serves it to an expandable list in which
 * each message is a group with exactly one child row. The constructor seeds a help message,
 * registers a handler on every comm in AppGlobals.Comm and loads a notification sound. Incoming
 * messages and createMessage both build an IMsgEntry and then, on the UI thread, insert it at
 * index 0, raise the unread count and notify the list. If auto-show is on and the mailbox screen
 * is not open, they also show a popup in the activity given to setActiveActivity. Child rows let
 * the user send a reply through the comm the message came from, or print the text, and
 * closePopup(long) dismisses the popup once its configured display time has passed.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.util.ApeUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Viestilaatikko ja sen popup-ikkuna.
 */
public class Mailbox extends BaseExpandableListAdapter {

    /**
     * Marks a chat message: such messages are dropped while chatOn is false, and otherwise shown
     * with the prefix replaced by "<CHAT> ".
     */
    private static final String APECHAT = "{APECHAT}";
    /**
     * Set to true by showMailbox and read before auto-showing a popup, so no popup appears while
     * the mailbox screen is flagged open.
     */
    public boolean IsCurrentlyOpen = false;
    /**
     * Becomes true in the SoundPool load-complete callback; playSound stays silent until then.
     */
    boolean soundPoolLoaded = false;
    private Logger log = Logger.getLogger("Mailbox");
    private Activity mActivity;
    /**
     * Ordered newest first: index 0 is the latest message, and list group positions index straight
     * into this vector.
     */
    private Vector<IMsgEntry> messages;
    /**
     * Source of MsgId values; the help message takes 1, and every later entry takes the next
     * value.
     */
    private long counter = 1;
    /**
     * Reused for each reply field's watcher; the watcher in effect for a view is the one stored in
     * that EditText's tag.
     */
    private TextWatcher tw = null;
    private DateFormat dateFormat;
    /**
     * Starts at 1 for the help message and grows for each unread incoming or created message;
     * within this class it is lowered only through setNewMessageCount.
     */
    private int newMessageCount = 0;
    // popup-ikkunan referenssi
    private PopupWindow popUp = null;
    /**
     * Activity that hosts popups; while it is null, showMessage records the time but shows
     * nothing.
     */
    private Activity activeActivity = null;
    private SharedPreferences appSettings;
    /**
     * Popup display time in seconds, reread from settings (default 5) on every closePopup(long)
     * call.
     */
    private int messageTime;
    /**
     * Wall-clock milliseconds of the latest showMessage call; closePopup(long) measures the
     * display time from it.
     */
    private long popupTime;
    private SoundPool soundPool;
    /**
     * Sample ID returned by SoundPool.load, passed to play in playSound.
     */
    private int soundID;

    // viestin automaattauksennäyttäminen
    private boolean autoShow;
    // APE chatin näyttäminen
    private boolean chatOn;

    /**
     * Viestilaatikon alustus.
     * @param activity aktiivinen activity.
     */
    public Mailbox(Activity activity) {
        // Mode 0 is Context.MODE_PRIVATE; the keys read from these settings are messageTime and
        // messageSound.
        appSettings = activity.getSharedPreferences("appSettings", 0);

        mActivity = activity;
        autoShow = true;
        chatOn = true;
        dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        messages = new Vector<>();

        // lisätään ohjeviesti
        final IMsgEntry msg = new IMsgEntry();
        // The help message takes ID 1, cannot be replied to because replyOn is false, and counts
        // as unread.
        msg.MsgId = counter++;
        msg.MessageBody = mActivity.getApplicationContext().getString(R.string.mailbox_help);
        msg.SenderName = "APE";
        msg.Timestamp = new java.util.Date();
        msg.SenderUid = "0001";
        msg.replyText = "";
        msg.msgRead = false;
        msg.replyOn = false;
        messages.add(msg);

        // Counts the help message, so a new mailbox reports one new message.
        newMessageCount += 1;

        // Only the comms present in AppGlobals.Comm at this point get a handler.
        setIMsgHandler();
        log.debug("Mailbox initialized.");
        // popUp is still null here, so this call dismisses nothing.
        closePopup();

        // Asetetaan soundPooli
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPoolLoaded = true;
            }
        });
        // Loading is asynchronous; playSound skips playback until the listener has set
        // soundPoolLoaded.
        soundID = soundPool.load(mActivity, R.raw.aiwha_ding, 1);
    }

    /**
     * IMsg Handler
     */
    private void setIMsgHandler() {
        // Each handler captures its own comm, so a message records the name of the comm it came
        // from, and a reply goes back through that comm.
        for (final ApeComm comm : AppGlobals.Comm.values()) {
            comm.setImsgHandler(new IApeCommHandler() {
                                    @Override
                                    public void handleIMsg(boolean ack, final String senderUid, final String senderName, final String msg) {

                                        // jos on piilotettava chatit
                                        if (!chatOn && msg.startsWith(APECHAT)) {
                                            return;
                                        }

                                        final IMsgEntry me = new IMsgEntry();
                                        final String msgString;

                                        // replace changes every occurrence of the prefix, not only
                                        // the leading one; for example, "{APECHAT}hi" becomes
                                        // "<CHAT> hi".
                                        if (msg.startsWith(APECHAT)) {
                                            // korvataan viestin alku
                                            msgString = msg.replace(APECHAT, "<CHAT> ");
                                        }
                                        else msgString = msg;
                                        me.Timestamp = new java.util.Date();
                                        me.MessageBody = msgString;
                                        me.SenderName = senderName;
                                        me.SenderUid = senderUid;
                                        me.RequireAck = ack;
                                        me.MsgId = counter++;
                                        me.replyText = "";
                                        me.apecomm = comm.getCommName();
                                        // Incoming messages can be answered, unlike the help
                                        // message and messages from createMessage.
                                        me.replyOn = true;

                                        // A message whose sender ID equals the local user's short
                                        // ID on apecomm0 starts as read and is not counted as new;
                                        // SenderUid must parse as an integer, or valueOf throws
                                        // NumberFormatException.
                                        if (Integer.valueOf(me.SenderUid) != AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId) {
                                            me.msgRead = false;
                                        }
                                        else me.msgRead = true;

                                        // The sound plays here, on the handler's thread and before
                                        // the message is listed, even when the mailbox screen is
                                        // open.
                                        if (autoShow) playSound();

                                        // The vector, the count, the adapter notification and the
                                        // popup are all changed on the UI thread.
                                        mActivity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (!me.msgRead) newMessageCount += 1;
                                                // Inserting at 0 keeps group 0 as the latest
                                                // message.
                                                messages.insertElementAt(me, 0);
                                                log.trace("notifyDataSetChanged");
                                                notifyDataSetChanged();

                                                if (autoShow) {
                                                    // Reads the flag from the instance held in
                                                    // AppGlobals.Mailbox.
                                                    if (!AppGlobals.Mailbox.IsCurrentlyOpen) {
                                                        showMessage(me);
                                                    } else {
                                                        Log.d("Mailbox", "Not showing because already open");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
            );

        }
    }

    /**
     * Pysäyttää viestilaatikon ja poistaa viestien käsittelijät.
     */
    public void stop() {
        // Detaches handlers from every comm now in AppGlobals.Comm; with mActivity null,
        // showMailbox then logs and returns early.
        for (final ApeComm comm : AppGlobals.Comm.values()) comm.setImsgHandler(null);
        mActivity = null;
        log.debug("Mailbox stopped.");
    }

    public boolean isAutoShowNewMessage() {
        return autoShow;
    }

    /**
     * Asettaa viestien automaattisen näyttämisen
     * @param autoshow boolean
     */
    public void setAutoShowNewMessage(boolean autoshow) {
        autoShow = autoshow;
    }

    /**
     * Asettaa APE Chatin näyttämisen
     * @param chatOn boolean
     */
    public void setApeChat(boolean chatOn) {
        this.chatOn = chatOn;
    }

    /**
     * Kertoo onko APE Chat käytössä
     * @return boolean
     */
    public boolean isChatOn() {
        return this.chatOn;
    }

    /**
     * Näyttää viestilaatikon
     */
    public void showMailbox(boolean attachPrintNetsMenuOnBack) {
        if (mActivity == null) {
            log.error("Eh? mActivity == null");
            return;
        }

        log.trace("start MailboxActivity");
        Intent i = new Intent(mActivity.getApplicationContext(), MailboxActivity.class);
        // The argument travels as the autoExpandNewest extra; a popup tap passes true.
        i.putExtra("autoExpandNewest", attachPrintNetsMenuOnBack);
        // SINGLE_TOP reuses a MailboxActivity that is already on top instead of stacking another
        // one.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mActivity.startActivity(i);
        // Flagged open as soon as the start is requested, which stops further auto popups.
        AppGlobals.Mailbox.IsCurrentlyOpen = true;
    }

    /**
     * Näyttää automaattisen pop-up ikkunan viestin saapuessa
     * @param msg IMsgEntry
     */
    public void showMessage(final IMsgEntry msg) {
        try {
            // Only one popup exists at a time: the earlier one is dismissed before a new one is
            // built.
            if (popUp != null && popUp.isShowing()) {
                popUp.dismiss();
            }

            // Otetaan talteen tämän viestin näyttöaika
            popupTime = System.currentTimeMillis();

            // Without an active activity nothing is shown, although popupTime has already been
            // updated.
            if (activeActivity != null) {
                LayoutInflater layoutInflater

                        = (LayoutInflater) activeActivity.getBaseContext()
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                final View popupView;
                // Ladataan viestin yksilöity ulkoasu teeman mukaan
                if (ApeUtil.getTheme() == 1)
                    popupView = layoutInflater.inflate(R.layout.popup_mailbox_message, null);
                else
                    popupView = layoutInflater.inflate(R.layout.popup_mailbox_message_day, null);

                // Luodaan popupwindow
                popUp = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);
                // The last constructor argument, false, makes the popup non-focusable, and outside
                // touches can dismiss it, so the screen beneath keeps its input.
                popUp.setOutsideTouchable(true);
                popUp.setContentView(popupView);

                // laitetaan viesti näkymään
                TextView msgTxt = (TextView) popupView.findViewById(R.id.message_popup);

                // Shows the sender name in bold, then the body, both parsed as HTML; for example,
                // sender "Base" and body "Hi" render as "Base: Hi" with "Base:" in bold.
                msgTxt.setText(Html.fromHtml("<b>" + msg.SenderName + ":</b> " + msg.MessageBody));

                // Määritetlään viestin painallus
                msgTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap dismisses the popup and opens the mailbox with autoExpandNewest
                        // set to true.
                        activeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popUp.dismiss();
                                showMailbox(true);

                            }
                        });
                    }
                });

                // Näytetään viesti ankkuroidusta näkymästä
                activeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops down below the mailbox_message_anchor view of the active activity
                        // with no offset, posted to that activity's UI thread.
                        popUp.showAsDropDown(activeActivity.findViewById(R.id.mailbox_message_anchor), 0, 0);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while building or showing the popup is only logged and does not reach
            // the caller.
            log.error(e);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Each group has one child, the message itself, so the child position is ignored.
        return messages.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All children share ID 1; hasStableIds returns false, so these IDs are not declared
        // stable.
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        final IMsgEntry msg = (IMsgEntry) getGroup(groupPosition);
        LayoutInflater layoutInflater;

        // A recycled view keeps the listeners from its last bind; the click listeners below are
        // replaced on every bind, and the TextWatcher is swapped through the tag.
        if (convertView == null) {
            layoutInflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (ApeUtil.getTheme() == 1)
                convertView = layoutInflater.inflate(R.layout.list_item, null);
            else
                convertView = layoutInflater.inflate(R.layout.list_item_day, null);
        }

        final TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        Button replyButton = (Button) convertView.findViewById(R.id.mailbox_reply_button);
        final EditText replyText = (EditText) convertView.findViewById(R.id.mailbox_reply_field);
        final TextView emptyReplyText = (TextView) convertView.findViewById(R.id.mailbox_emptyreply_button);

        // Näkyvätkö replyn asetukset?
        if (msg.replyOn) {
            replyButton.setVisibility(View.VISIBLE);
            replyText.setVisibility(View.VISIBLE);
            emptyReplyText.setVisibility(View.VISIBLE);

            // kikkailua, jotta replyText.setText() ei liipaise syntyneeseen textwatcheriin
            replyText.removeTextChangedListener((TextWatcher) replyText.getTag());
            // Copies every change into msg.replyText, so a draft survives scrolling and view
            // recycling.
            tw = new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    msg.replyText = s.toString();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            };
            // The draft is restored after the old watcher is removed and before the new one is
            // added; this stops the old watcher from writing this text into the message the view
            // was last bound to.
            replyText.setText(msg.replyText);
            replyText.addTextChangedListener(tw);
            // Kept in the tag so the next bind can remove this watcher.
            replyText.setTag(tw);

            emptyReplyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing fires the watcher, which resets msg.replyText to "".
                    replyText.setText("");
                }
            });

            final View finalConvertView = convertView;
            replyButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      // Blank or whitespace-only replies are refused with a toast.
                      if (replyText.getText().toString().trim().equals("")) {
                          Toast.makeText(mActivity.getApplicationContext(),
                                  mActivity.getString(R.string.message_empty),
                                  Toast.LENGTH_SHORT).show();
                      } else {
                          try {
                              // Sent through the comm named in msg.apecomm to two IDs: the
                              // original sender and the local user's short ID from apecomm0.
                              AppGlobals.Comm.get(msg.apecomm).sendMulticastMsg(
                                      new String[]{msg.SenderUid,
                                              String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId)},
                                      replyText.getText().toString());

                              InputMethodManager imm = (InputMethodManager) parent.getContext().getSystemService(
                                      Context.INPUT_METHOD_SERVICE);

                              // Hides the keyboard; clearing the field then also clears the draft
                              // through the watcher.
                              imm.hideSoftInputFromWindow(finalConvertView.getWindowToken(), 0);
                              replyText.setText("");
                          } catch (Exception e) {
                              // Any send failure, including an unknown comm name, is logged and
                              // shown as a toast, and the typed text stays in the field.
                              log.error("replyMessage", e);
                              Toast.makeText(mActivity, R.string.imsg_error_sendfailed, Toast.LENGTH_LONG).show();
                          }
                      }
                  }
              }

            );

        } else {
            // INVISIBLE keeps the layout space, so rows with and without reply controls take the
            // same room.
            replyButton.setVisibility(View.INVISIBLE);
            replyText.setVisibility(View.INVISIBLE);
            emptyReplyText.setVisibility(View.INVISIBLE);
        }

        final ImageView wPrint = (ImageView) convertView.findViewById(R.id.mailbox_printer_icon);

        wPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The formatter is chosen by the printer model in the BT.Printer.Model
                    // configuration option.
                    ReceiptFormatter rf = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
                    rf.enableBigFont(true);

                    // Prints the text the child row shows, that is the message body, in the big
                    // font with 3 feed lines, then sends it to both printer targets held in
                    // AppGlobals.
                    rf.load(txtListChild.getText().toString());
                    rf.feed(3);
                    rf.sendToPrinter(AppGlobals.Printer);
                    rf.sendToNetsPrinter(AppGlobals.NetsPCI);

                } catch (IOException e) {
                    // Only an IOException is caught here; the user then sees the Bluetooth printer
                    // error toast.
                    log.error("PrintReceipt", e);
                    Toast.makeText(mActivity.getApplicationContext(), R.string.printer_bt_error, Toast.LENGTH_LONG).show();
                }
                Log.d("testi", txtListChild.getText().toString());
            }
        });

        txtListChild.setText(msg.MessageBody);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every message has exactly one child, holding its body and reply controls.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return messages.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return messages.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group IDs come from MsgId and never repeat within one mailbox, because the counter only
        // grows.
        return messages.get(groupPosition).MsgId;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final IMsgEntry msg = (IMsgEntry) getGroup(groupPosition);
        LayoutInflater layoutInflater;

        if (convertView == null) {
            layoutInflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (ApeUtil.getTheme() == 1)
                convertView = layoutInflater.inflate(R.layout.list_group, null);
            else
                convertView = layoutInflater.inflate(R.layout.list_group_day, null);
        }

        // Aseta lähettäjän nimi
        TextView lblListAck = (TextView) convertView.findViewById(R.id.lblListHeader);

        lblListAck.setText(msg.SenderName);

        TextView lblListHeaderTime = (TextView) convertView.findViewById(R.id.lblListHeaderTime);
        lblListHeaderTime.setTypeface(null, Typeface.BOLD);
        // laitetaan näkyviin aikaleima
        lblListHeaderTime.setText(dateFormat.format(msg.Timestamp));

        TextView lblListHeaderExtra = (TextView) convertView.findViewById(R.id.lblListHeaderExtra);

        ImageView customerIcon = (ImageView) convertView.findViewById(R.id.customer_status_image);

        // The envelope image is always set; only its visibility separates unread from read.
        customerIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.mail_unread));

        if (!msg.msgRead) {
            // Jos ei ole luettu, näytetään lukemattoman viestin kirjekuori
            customerIcon.setVisibility(View.VISIBLE);
        } else {
            customerIcon.setVisibility(View.INVISIBLE);
        }

        if (isExpanded) {
            if (!msg.msgRead) {
                // Kun viesti avataan, asetetaan se luetuksi
                msg.msgRead = true;
                customerIcon.setVisibility(View.INVISIBLE);
            }
            // viesti on valittu, laitetaan näkyvä tausta
            convertView.setBackgroundColor(mActivity.getResources().getColor(
                            ApeUtil.getTheme() == 1 ?
                                    R.color.apeLVItemBackgroundBright :
                                    R.color.apeLVItemBackgroundBright_Day
                    )
            );
            // An expanded header shows an arrow, while a collapsed header previews the whole body.
            lblListHeaderExtra.setText("\u2207"); // down arrow
        } else {
            // viesti ei ole valittuna, palautetaan tavallinen tausta
            convertView.setBackgroundColor(mActivity.getResources().getColor(
                            ApeUtil.getTheme() == 1 ?
                                    R.color.apeLVItemBackground :
                                    R.color.apeLVItemBackground_Day
                    )
            );
            lblListHeaderExtra.setText(msg.MessageBody);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Viestin sisäinen esitys.
     */
    class IMsgEntry {

        /**
         * Unique ID number for this message.
         */
        public long MsgId;
        /**
         * Time the message was received or created.
         */
        public Date Timestamp;
        /**
         * Unique ID of the sender.
         */
        public String SenderUid;
        public String SenderName;
        /**
         * Message text.
         */
        public String MessageBody;

        /**
         * Draft reply typed in the child row; "" means no draft.
         */
        public String replyText;

        public boolean RequireAck;

        /**
         * Drives the unread envelope in the group header.
         */
        public boolean msgRead;

        /**
         * Shows the reply controls; true only for messages that came from a comm.
         */
        public boolean replyOn;

        /**
         * Name of the comm the message came from, used to find the reply channel; never set for
         * the help message or created messages.
         */
        public String apecomm;

    }

    /**
     * Adds a local message from "APE" with sender ID "0001" that cannot be answered; it always
     * counts as unread, and the sound plays only when its popup is shown.
     */
    public void createMessage(final String text) {
        final IMsgEntry msg = new IMsgEntry();
        msg.MsgId = counter++;
        msg.MessageBody = text;
        msg.SenderName = "APE";
        msg.Timestamp = new java.util.Date();
        msg.SenderUid = "0001";
        msg.replyText = "";
        msg.msgRead = false;
        msg.replyOn = false;

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Inserted at 0, like incoming messages, so it becomes group 0.
                messages.add(0, msg);
                newMessageCount += 1;
                notifyDataSetChanged();

                if (autoShow) {
                    if (!AppGlobals.Mailbox.IsCurrentlyOpen) {
                        showMessage(msg);
                        playSound();
                    } else {
                        Log.d("Mailbox", "Not showing because already open");
                    }
                }
            }
        });
    }

    public interface NewMailEventListener {
        /**
         * The callback to be called when a new message has been received.
         */
        void newIMsgReceived(IMsgEntry alert);
    }

    /**
     * Getteri viestien määrälle
     * @return integer
     */
    public int getNewMessageCount() {
        return newMessageCount;
    }

    /**
     * Setteri viestien määrälle
     * @param nmc int integer messageCountille
     */
    public void setNewMessageCount(int nmc) {
        // Sets the count directly; the list itself never lowers it.
        newMessageCount = nmc;
    }

    /**
     * Getteri viesteille
     */
    public Vector<IMsgEntry> getMessages() {
        // Returns the live vector that the adapter reads, not a copy, so a caller's changes appear
        // in the list after the next notify.
        return messages;
    }

    /**
     * Setteri aktiiviselle näkymälle
     * @param activity Activity active activity
     */
    public void setActiveActivity(Activity activity) {
        activeActivity = activity;
    }

    /**
     * Sulkee viestin popup ruutu.
     * @param now systemin nykyhetki, millisekunteina SinceEpoch
     */
    public void closePopup(long now) {
        // Elapsed time is compared in whole seconds: a popup at 10.9 s checked at 16.0 s gives 16
        // - 10 = 6 > 5 and closes after only 5.1 s, while a check at 15.9 s gives 15 - 10 = 5,
        // which is not over 5.
        messageTime = appSettings.getInt("messageTime", 5);
        if (popUp != null && popUp.isShowing()) {
            if (TimeUnit.MILLISECONDS.toSeconds(now) - TimeUnit.MILLISECONDS.toSeconds(popupTime) > messageTime) {
                popUp.dismiss();
            }
        }
    }

    /**
     * Sulkee viestin popup ruutu.
     */
    public void closePopup() {
        // Closes at once, whatever the elapsed time.
        if (popUp != null && popUp.isShowing()) {
            popUp.dismiss();
        }
    }

    private void playSound() {
        // Sound is on unless messageSound is set to false.
        if (appSettings.getBoolean("messageSound", true)) {
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Plays at the current music volume as a fraction of the maximum; for example, 6 of 15
            // gives 0.4 for both channels.
            float streamVolume = currentVolume / maxVolume;

            // Priority 1, no loop and normal rate.
            if (soundPoolLoaded)
                soundPool.play(soundID, streamVolume, streamVolume, 1, 0, 1f);
        }
    }
}
