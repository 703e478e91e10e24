/*
 * Shows one mixed list for a multi-table tournament, with table slots, players and section headers
 * in the same backing list. getItemViewType sorts each item by its class, and getView sends it to
 * the matching bind method. Each bind method has its own layout and holder, so a recycled row only
 * comes back for the same kind of item. The setters for position offset, chip visibility and
 * maximum players change how later binds render, but they do not refresh the list themselves.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quataren.poker.R;

import java.util.ArrayList;

import app.records.TableRecord.ItemRecord;
import app.records.TableRecord.SlotRecord;
import app.client.state.CountryFlags;
import app.support.NumberFormatter;

public class MttListAdapter extends ArrayAdapter<Object> {
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * The number of list positions before the first player row. It is subtracted so that player
	 * numbering starts at 1 after the headers and tables.
	 */
	private int positionOffset;
	private boolean showChips;
	private int maxPlayers;

	public MttListAdapter(Context context, ArrayList<Object> values) {
		super(context, 0, values);
		this.context = context;

		inflater = LayoutInflater.from(context);
	}

	/**
	 * Section rows show the item's toString, so any item that is neither a SlotRecord nor an
	 * ItemRecord ends up here, whatever its type.
	 */
	private View bindSectionView(int position, View convertView, ViewGroup parent) {
		SectionHolder sectionHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_section_mtt, null);
			sectionHolder = new SectionHolder();
			sectionHolder.titleView = (TextView) convertView.findViewById(R.id.txt_title);

			convertView.setTag(sectionHolder);
		}

		if (sectionHolder == null) {
			sectionHolder = (SectionHolder) convertView.getTag();
		}

		String name = getItem(position).toString();
		sectionHolder.titleView.setText(name);

		return convertView;
	}

	private View bindTableView(int position, View convertView, ViewGroup parent) {
		TableHolder tableHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_mtt_table, null);
			tableHolder = new TableHolder();
			tableHolder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
			tableHolder.playersView = (TextView) convertView.findViewById(R.id.txt_players);

			convertView.setTag(tableHolder);
		}

		if (tableHolder == null) {
			tableHolder = (TableHolder) convertView.getTag();
		}

		// Bind data
		SlotRecord tableSlot = (SlotRecord) getItem(position);
		// Shows the slot's value after the word Table, and its kind over maxPlayers. For example,
		// kind 6 with maxPlayers 9 reads 6/9. maxPlayers stays 0 until setMaxPlayers is called.
		tableHolder.nameView.setText("Table " + tableSlot.value);

		tableHolder.playersView.setText(tableSlot.kind + "/" + maxPlayers);

		return convertView;
	}

	private View bindPlayerView(int position, View convertView, ViewGroup parent) {
		PlayerHolder playerHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_mtt_player, null);
			playerHolder = new PlayerHolder();
			playerHolder.positionView = (TextView) convertView.findViewById(R.id.txt_position);
			playerHolder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
			playerHolder.chipsView = (TextView) convertView.findViewById(R.id.txt_chips);
			playerHolder.flagView = convertView.findViewById(R.id.flag);

			convertView.setTag(playerHolder);
		}

		if (playerHolder == null) {
			playerHolder = (PlayerHolder) convertView.getTag();
		}

		ItemRecord item = (ItemRecord) getItem(position);
		// A non-negative index marks the player as eliminated, which grays the row and hides the
		// chip count.
		boolean eliminated = item.index >= 0;

		// With a positionOffset of 3, the item at list position 3 is numbered 1 and the item at
		// position 7 is numbered 5.
		playerHolder.positionView.setText(Integer.toString(position - positionOffset + 1));
		playerHolder.flagView.setBackgroundDrawable(new BitmapDrawable(CountryFlags.getInstance().getFlagBitmap(context, item.kind)));
		playerHolder.nameView.setText(item.label);
		// Chips are shown only for players still in play, and only when showChips is set.
		// Otherwise the text is blanked, so a recycled row drops the old amount.
		playerHolder.chipsView.setText(eliminated || !showChips ? "" : NumberFormatter.getInstance().formatAmount(item.time, 1));

		// Colors are set on every bind, not only for eliminated players, so a reused row does not
		// stay gray from an earlier item.
		int color = eliminated ? Color.GRAY : Color.WHITE;
		playerHolder.positionView.setTextColor(color);
		playerHolder.nameView.setTextColor(color);
		playerHolder.chipsView.setTextColor(color);

		return convertView;
	}

	public void setPositionOffset(int positionOffset) {
		this.positionOffset = positionOffset;
	}

	public void setShowChips(boolean showChips) {
		this.showChips = showChips;
	}

	public void setMaxPlayers(int maxPlayers) {
		this.maxPlayers = maxPlayers;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three values getItemViewType can return (0, 1 and 2), so that the list
		// keeps a separate recycle pool for each layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		if (item instanceof SlotRecord) {
			return 0;
		}
		if (item instanceof ItemRecord) {
			return 1;
		}
		return 2;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		int viewType = getItemViewType(i);
		switch (viewType) {
			case 0:
				return bindTableView(i, convertView, viewGroup);
			case 1:
				return bindPlayerView(i, convertView, viewGroup);
		}
		return bindSectionView(i, convertView, viewGroup);
	}

	static class PlayerHolder {
		public TextView positionView;
		public TextView nameView;
		public TextView chipsView;
		public View flagView;
	}

	static class TableHolder {
		public TextView nameView;
		public TextView playersView;
	}

	static class SectionHolder {
		public TextView titleView;
	}
}
