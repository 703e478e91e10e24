/*
 * Lists poker tables with a name, a seating or tournament-state text, a buy-in, and turbo and VIP
 * badges. When a table carries an EntryRecord, the record supplies the name and seat counts, and
 * for multi-table tournaments also a state. Otherwise the table's own fields are used. Buy-ins
 * above the chip threshold are highlighted. Both setChipThreshold and setTables refresh the list.
 */
package adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.model.GameFormat;

import java.util.ArrayList;

import packet.TableList.Table;
import app.records.TableRecord.EntryRecord;
import app.support.NumberFormatter;
import app.support.TableNameFormatter;

public class TableListAdapter extends ArrayAdapter<Table> {
	private final LayoutInflater inflater;
	private Context context;
	/**
	 * getView compares buy-in plus fee against this value to pick the highlight color.
	 * setChipThreshold changes it and redraws.
	 */
	private long chipThreshold = Integer.MAX_VALUE;
	private final String startedSuffix;
	private final String startingSuffix;
	private final String openSuffix;

	public TableListAdapter(Context context, long chipThreshold) {
		super(context, 0);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.chipThreshold = chipThreshold;
		// Each suffix gets a leading space so it can be appended directly after the seat count, as
		// in 3/6 followed by the open text.
		startedSuffix = " " + context.getString(R.string.table_suffix_tournament_started);
		startingSuffix = " " + context.getString(R.string.table_suffix_tournament_starting);
		openSuffix = " " + context.getString(R.string.table_suffix_tournament_open);
	}

	private String buildTableLabel(int position, Table table) {
		// A record's name takes precedence over the name formatted from the table's own fields.
		if (table.record != null) {
			return getStateLabel(table.record);
		}
		return TableNameFormatter.formatName(context, table.name, table.buyin, table.getFormat(), table.isTurbo(), table.isVip(), table.getVariant(), false);
	}

	/**
	 * Returns the EntryRecord's name, or an empty string for any other type.
	 */
	private static String getStateLabel(Object record) {
		if (record instanceof EntryRecord) {
			EntryRecord entryRecord = (EntryRecord) record;
			return entryRecord.name;
		}
		return "";
	}

	public void setChipThreshold(long chipThreshold) {
		this.chipThreshold = chipThreshold;
		notifyDataSetChanged();
	}

	public void setTables(ArrayList<Table> tableList) {
		clear();
		for (Table table : tableList) {
			add(table);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TableHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_table, null);
			holder = new TableHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
			holder.playersView = (TextView) convertView.findViewById(R.id.txt_players);
			holder.buyinView = (TextView) convertView.findViewById(R.id.txt_buyin);
			holder.turboBadge = convertView.findViewById(R.id.turbo);
			holder.vipBadge = convertView.findViewById(R.id.vip);

			convertView.setTag(holder);
		}

		if (holder == null) {
			holder = (TableHolder) convertView.getTag();
		}

		Table table = getItem(position);
		EntryRecord record = (EntryRecord) table.record;

		// With a record, max comes from its type and seated from getUnusedCount. Without one, they
		// come from the table's maxPlayers and seated.
		int max = record == null ? table.maxPlayers : record.type;
		int seated = record == null ? (int) table.seated : record.getUnusedCount();

		holder.nameView.setText(buildTableLabel(position, table));

		long buyin = table.buyin;
		long fee = 0;
		String playersText;
		boolean tournamentOver = false;

		if (GameFormat.isTournament(table.getFormat())) {
			if (TableNameFormatter.isMttTable(table)) {
				// If reading the state throws, the error is logged under the mtt tag and state
				// stays 0, which falls to the open text.
				int state = 0;
				try {
					state = ((EntryRecord) table.record).getState();
				} catch (Exception err) {
					Log.e("mtt", "bad mttstate", err);
				}

				// 2 shows the started text, 1 the starting text, and 3 marks the tournament as
				// over with a dash. Any other value shows the open text.
				switch (state) {
					case 2:
						playersText = startedSuffix;
						break;
					case 3:
						playersText = "-";
						tournamentOver = true;
						break;
					case 1:
						playersText = startingSuffix;
						break;
					default:
						playersText = openSuffix;
						break;
				}
			} else {
				if (table.isStarted()) {
					playersText = startedSuffix;
				} else if (seated == max) {
					playersText = startingSuffix;
				} else {
					playersText = openSuffix;
				}
			}
			// Only tournaments carry a fee into the buy-in text and the threshold check. Other
			// tables keep a fee of 0.
			fee = table.fee;
		} else {
			playersText = "";
		}

		if (tournamentOver) {
			holder.playersView.setText("-");
			holder.nameView.setTextColor(0xff9e9e9e);
		} else {
			// With max 6 and seated 4 in an open tournament, the text is 4/6 followed by the open
			// suffix. A max of 0 or less drops the /max part.
			if (max > 0) {
				holder.playersView.setText(seated + "/" + max + playersText);
			} else {
				holder.playersView.setText(seated + playersText);
			}
			holder.nameView.setTextColor(0xfffeffff);
		}

		if (tournamentOver) {
			holder.playersView.setTextColor(0xff9e9e9e);
		} else if (table.isStarted() || (max > 0 && seated == max)) {
			holder.playersView.setTextColor(0xffdb6500);
		} else if (seated == 0) {
			holder.playersView.setTextColor(0xff9e9e9e);
		} else {
			holder.playersView.setTextColor(0xfffeffff);
		}

		if (fee != 0) {
			holder.buyinView.setText(NumberFormatter.getInstance().formatAmount(buyin, 1, true) + " + " + NumberFormatter.getInstance().formatAmount(fee, 1, true));
		} else if (table.getVariant() == 3) {
			holder.buyinView.setText(NumberFormatter.getInstance().formatAmount(buyin, 3, true));
		} else {
			holder.buyinView.setText(NumberFormatter.getInstance().formatAmount(buyin, 1, true));
		}

		if (tournamentOver) {
			holder.buyinView.setTextColor(0xff9e9e9e);
		}
		else if (buyin + fee > chipThreshold) {
			holder.buyinView.setTextColor(0xffdb6500);
		}
		else {
			holder.buyinView.setTextColor(0xfffeffff);
		}

		// The turbo badge uses GONE and gives up its space when absent, while the VIP badge uses
		// INVISIBLE and keeps its space.
		holder.turboBadge.setVisibility(table.isTurbo() ? View.VISIBLE : View.GONE);
		holder.vipBadge.setVisibility(table.isVip() ? View.VISIBLE : View.INVISIBLE);

		return convertView;
	}

	static class TableHolder {
		public TextView nameView;
		public TextView playersView;
		public TextView buyinView;
		public View turboBadge;
		public View vipBadge;
	}
}
