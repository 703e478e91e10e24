/*
 * Static builders for the app's alert dialogs. Most set string resources and route button taps to
 * the caller's listener, which tells the buttons apart by the which argument. Some dialogs also
 * act directly: the chat options dialog saves its choice to default shared preferences before
 * calling the listener, and the mute players dialog updates RecentSearches on each checkbox tap.
 * The invite and mute builders show a toast and return null when there is nothing to list, so
 * callers must check for null.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.quataren.poker.R;

import app.client.state.RecentSearches;

import packet.EntryListMessage.Entry;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public abstract class DialogFactory {


    public static Dialog createAcceptFriendDialog(Context context, OnClickListener listener) {

        // Yes and No share one listener; the caller distinguishes them by the button index passed
        // as which.
        return new Builder(context).setTitle("---").setMessage(R.string.dialog_message_accept_as_friend).setPositiveButton(R.string.dialog_btn_yes, listener)
                .setNegativeButton(R.string.dialog_btn_no, listener).create();
    }

    public static Dialog createBillingNotSupportedDialog(Context context, OnClickListener listener) {

        // Not cancelable, so the user has to tap OK, and the listener always receives that tap.
        return new Builder(context).setTitle(R.string.dialog_billing_not_supported_title).setMessage(R.string.dialog_billing_not_supported_message)
                .setNeutralButton(R.string.dialog_btn_ok, listener).setCancelable(false).create();
    }

    /**
     * The dialog preselects one of three options from saved preferences. A tap dismisses the
     * dialog, saves the choice, and then forwards the chosen index to the listener.
     */
    public static Dialog createChatOptionsDialog(Context context, final OnClickListener listener) {
        final CharSequence[] items = {
                context.getString(R.string.chat_option_chat_off),
                context.getString(R.string.chat_option_chat_on_censored),
                context.getString(R.string.chat_option_chat_on_uncensored)};

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // When no values are saved, chat is enabled and censored, so option 1 is preselected.
        boolean disableChat = prefs.getBoolean("disable_chat", false);
        boolean censorChat = prefs.getBoolean("censor_chat", true);

        // disable_chat takes priority over censor_chat. For example, if chat is disabled and
        // censor_chat is false, option 0 is still checked.
        int checkedItem;
        if (disableChat) {
            checkedItem = 0;
        } else {
            checkedItem = (censorChat ? 1 : 2);
        }

        Builder b = new Builder(context);
        b.setCancelable(true);
        b.setSingleChoiceItems(items, checkedItem, new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // selection has been made. Save the selection
                Editor edit = prefs.edit();
                // Choosing 0 leaves censor_chat unchanged, so re-enabling chat later keeps the
                // earlier censor setting. Options 1 and 2 set censor_chat to true and false
                // respectively.
                if (which == 0) {
                    // chat disabled
                    edit.putBoolean("disable_chat", true);
                } else if (which > 0) {
                    // chat enabled
                    edit.putBoolean("disable_chat", false);
                    edit.putBoolean("censor_chat", (which == 1));
                }
                // commit writes synchronously, so the new values are stored before the listener
                // runs.
                edit.commit();

                listener.onClick(dialog, which);
            }
        });

        AlertDialog d = b.create();
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    public static Dialog createShareFacebookDialog(Context context, OnClickListener listener) {

        return new Builder(context).setTitle(R.string.dialog_title_share_ios_facebook).setMessage(R.string.dialog_message_share_ios_facebook)
                .setPositiveButton(R.string.dialog_btn_share, listener).setNegativeButton(R.string.dialog_btn_dismiss, listener)
                .setNeutralButton(R.string.dialog_btn_show_later, listener).create();
    }

    public static Dialog createBadUidDialog(Context context, OnClickListener listener) {
        return new Builder(context).setTitle(R.string.dialog_title_guest_account_bad_uid).setMessage(R.string.dialog_message_guest_account_bad_uid)
                .setPositiveButton(R.string.dialog_btn_register, listener).setNegativeButton(R.string.dialog_btn_cancel, listener).create();
    }

    /**
     * Each invitee must be an Entry; its label is the row text. Returns null after a toast when
     * the list is empty.
     */
    public static Dialog createInviteFriendsDialog(final Context context, final ArrayList invitees, final InviteSelectionListener listener) {
        if (invitees.isEmpty()) {
            Toast.makeText(context, R.string.toast_no_friends_to_invite, Toast.LENGTH_LONG).show();
            return null;
        }
        String[] items = new String[invitees.size()];
        int i = 0;
        for (Object invitee : invitees) {
            items[i++] = ((Entry) invitee).label;
        }

        // Tracks checked rows by index, because setMultiChoiceItems reports each toggle separately
        // and no row starts checked.
        final BitSet selected = new BitSet(items.length);

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.dialog_title_invite);
        b.setCancelable(true);
        b.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selected.set(which, isChecked);
            }
        });
        b.setPositiveButton(R.string.dialog_btn_invite, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ArrayList inviteList = new ArrayList(8);
                // BitSet.length() is one past the highest set bit. For example, rows 0 and 3
                // checked give a length of 4, and invitees 0 and 3 are added in list order. If
                // nothing is checked, the length is 0 and an empty list is passed on.
                for (int i = 0, len = selected.length(); i < len; i++) {
                    if (selected.get(i)) {
                        inviteList.add(invitees.get(i));
                    }
                }

                listener.onSelected(inviteList);
            }
        });
        // A null listener means Cancel only closes the dialog; onSelected is not called.
        b.setNegativeButton(R.string.dialog_btn_cancel, null);
        Dialog ret = b.create();
        ret.setCanceledOnTouchOutside(true);

        return ret;
    }

    /**
     * invitorName and stakesString fill the message's format arguments. Dismiss only closes the
     * dialog; Join and Ignore invites go to the listener.
     */
    public static Dialog createInvitedDialog(Context context, OnClickListener listener, String invitorName, String stakesString) {

        return new Builder(context).setTitle(R.string.dialog_title_invited).setMessage(context.getString(R.string.dialog_message_invited, invitorName, stakesString))
                .setNegativeButton(R.string.dialog_btn_dismiss, null).setPositiveButton(R.string.dialog_btn_join, listener)
                .setNeutralButton(R.string.dialog_btn_ignore_invites, listener).create();
    }

    public static Dialog createJoinTableDialog(Context context, OnClickListener listener, String message) {
        return new Builder(context).setTitle(R.string.dialog_title_join_table).setMessage(message).setNegativeButton(R.string.dialog_btn_no, null)
                .setPositiveButton(R.string.dialog_btn_yes, listener).create();
    }

    /**
     * Returns null after a toast when there are no recent names. Otherwise, rows already known to
     * RecentSearches start checked.
     */
    public static Dialog createMutePlayersDialog(Context context) {
        final String players[] = RecentSearches.getInstance().getRecent();

        if (players.length == 0) {
            Toast.makeText(context, R.string.toast_mute_players_no_players, Toast.LENGTH_LONG).show();
            return null;
        }

        final boolean enabled[] = new boolean[players.length];
        RecentSearches model = RecentSearches.getInstance();
        for (int i = 0; i < players.length; i++) {
            if (model.isKnown(players[i])) {
                enabled[i] = true;
            }
        }

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.dialog_title_mute_players);
        b.setCancelable(true);
        // There is no confirm button: each toggle immediately adds or removes the player from the
        // known set.
        b.setMultiChoiceItems(players, enabled, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                String player = players[which];
                if (isChecked) {
                    RecentSearches.getInstance().addKnown(player);
                } else {
                    RecentSearches.getInstance().removeKnown(player);
                }
            }
        });
        Dialog ret = b.create();
        ret.setCanceledOnTouchOutside(true);

        return ret;
    }

    public static Dialog createNotATableDialog(Context context) {
        return new Builder(context).setTitle("---").setMessage(R.string.dialog_message_currently_not_a_table).setNeutralButton(R.string.dialog_btn_ok, null)
                .create();
    }

    public static Dialog createPaymentThanksDialog(Context context, OnClickListener listener) {
        return new Builder(context).setTitle(R.string.dialog_title_payment_thanks).setMessage(R.string.dialog_message_payment_thanks)
                .setNeutralButton(R.string.dialog_btn_ok, listener).setCancelable(false).create();
    }

    public static Dialog createRateAppDialog(Context context, OnClickListener listener) {
        return new Builder(context).setTitle(R.string.dialog_title_rate_app).setMessage(R.string.dialog_message_rate_app)
                .setPositiveButton(R.string.dialog_btn_rate, listener).setNegativeButton(R.string.dialog_btn_no_thanks, listener)
                .setNeutralButton(R.string.dialog_btn_show_later, listener).create();
    }

    public static Dialog createLogOutThrottleDialog(Context context, OnClickListener listener) {
        return new Builder(context).setTitle(R.string.dialog_title_registration_throttle)
                .setMessage(R.string.dialog_message_registration_throttle_clear_login).setPositiveButton(R.string.dialog_btn_log_out, listener)
                .setNegativeButton(R.string.dialog_btn_cancel, listener).setCancelable(false).create();
    }

    public static Dialog createRegistrationThrottleDialog(Context context, OnClickListener listener) {
        return new Builder(context).setTitle(R.string.dialog_title_registration_throttle)
                .setMessage(R.string.dialog_message_registration_throttle).setPositiveButton(R.string.dialog_btn_login, listener)
                .setNegativeButton(R.string.dialog_btn_cancel, listener).create();
    }

    /**
     * Only Yes reaches the listener; No has a null listener and just closes.
     */
    public static Dialog createYesNoDialog(Context context, OnClickListener listener, int messageId) {
        return new Builder(context).setTitle("---").setMessage(messageId).setNegativeButton(R.string.dialog_btn_no, null)
                .setPositiveButton(R.string.dialog_btn_yes, listener).create();
    }

    public static Dialog createUpgradeAccountDialog(Context context, OnClickListener listener) {
        return new Builder(context).setTitle(R.string.dialog_title_upgrade_account).setMessage(R.string.dialog_message_upgrade_account)
                .setPositiveButton(R.string.dialog_btn_upgrade, listener).setNegativeButton(R.string.dialog_btn_no_thanks, listener).setCancelable(false)
                .create();
    }

    public static Dialog createUpgradeDuelDialog(Context context, OnClickListener listener) {
        return new Builder(context).setTitle(R.string.dialog_title_upgrade_account_duel).setMessage(R.string.dialog_message_upgrade_account_duel)
                .setPositiveButton(R.string.dialog_btn_upgrade, listener).setNegativeButton(R.string.dialog_btn_cancel, listener).setCancelable(false)
                .create();
    }

    public static Dialog createUpgradeMttDialog(Context context) {
        return new Builder(context).setTitle(R.string.dialog_title_upgrade_account_mtt).setMessage(R.string.dialog_message_upgrade_account_mtt)
                .setNeutralButton(R.string.dialog_btn_ok, null).setCancelable(true).create();
    }

    public static Dialog createVipBoughtDialog(Context context) {
        return new Builder(context).setTitle(R.string.dialog_title_vip_bought).setMessage(R.string.dialog_message_vip_bought)
                .setPositiveButton(R.string.dialog_btn_ok, null).create();
    }

    public static Dialog createVipExpiredDialog(Context context, OnClickListener listener) {
        return new Builder(context).setTitle(R.string.dialog_title_vip_expired).setMessage(R.string.dialog_message_vip_expired)
                .setNegativeButton(R.string.dialog_btn_no, listener).setPositiveButton(R.string.dialog_btn_yes, listener).create();
    }

    public static Dialog createVipPurchaseFailedDialog(Context context) {
        return new Builder(context).setTitle(R.string.dialog_title_vip_purchase_failed).setMessage(R.string.dialog_message_vip_purchase_failed)
                .setPositiveButton(R.string.dialog_btn_ok, null).create();
    }

    public interface InviteSelectionListener {

        public void onSelected(List invitees);
    }
}
