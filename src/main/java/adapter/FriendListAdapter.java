/*
 * Lists friend entries with a name, an optional table text, and a remove and an info button on
 * each row. Every button shares the one click listener given to the constructor. Each bind stores
 * the row's entry as the button tag, so the listener can tell which friend was clicked from the
 * view it receives. setFriends replaces the content and refreshes the list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quataren.poker.R;

import java.util.ArrayList;

import packet.EntryListMessage.Entry;

public class FriendListAdapter extends ArrayAdapter<Entry> {
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;

	public FriendListAdapter(Context context, View.OnClickListener clickListener) {
		super(context, 0);
		inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
	}

	public void setFriends(ArrayList<Entry> friendList) {
		clear();
		for (Entry friend : friendList) {
			add(friend);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_friend, null);
			holder = new FriendHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
			holder.tableView = (TextView) convertView.findViewById(R.id.txt_table);

			// The button fields are set and read only through the holder's static accessors.
			// Listeners are attached once, when the row is inflated, not on every bind.
			FriendHolder.setRemoveButton(holder, convertView.findViewById(R.id.btn_remove));
			FriendHolder.setInfoButton(holder, convertView.findViewById(R.id.btn_info));

			FriendHolder.getRemoveButton(holder).setOnClickListener(clickListener);
			FriendHolder.getInfoButton(holder).setOnClickListener(clickListener);

			convertView.setTag(holder);
		}

		if (holder == null) {
			holder = (FriendHolder) convertView.getTag();
		}

		Entry entry = getItem(position);
		// A null entry blanks both texts and returns before the button tags are updated.
		if (entry == null) {
			holder.nameView.setText("");
			holder.tableView.setText("");
			return convertView;
		}

		holder.nameView.setText(entry.label);
		// Without a payload the table text is blanked, so a recycled row does not keep the
		// previous friend's table.
		if (entry.hasPayload()) {
			holder.tableView.setText(entry.extra);
		} else {
			holder.tableView.setText("");
		}

		// Tags are rewritten on every bind because a row can be reused for another position.
		// Without this, a click would report the entry the row showed before.
		FriendHolder.getRemoveButton(holder).setTag(entry);
		FriendHolder.getInfoButton(holder).setTag(entry);
		return convertView;
	}

	static class FriendHolder {
		public TextView nameView;
		public TextView tableView;
		private View removeButton;
		private View infoButton;

		static View getInfoButton(FriendHolder holder) {
			return holder.infoButton;
		}

		static View getRemoveButton(FriendHolder holder) {
			return holder.removeButton;
		}

		static void setInfoButton(FriendHolder holder, View view) {
			holder.infoButton = view;
		}

		static void setRemoveButton(FriendHolder holder, View view) {
			holder.removeButton = view;
		}
	}
}
