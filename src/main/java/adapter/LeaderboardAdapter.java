/*
 * Renders leaderboard entries as ranked rows with rank, country flag, username and chip count. The
 * adapter starts empty over its own list. getView derives the rank from the list position, so
 * entries must be added in leaderboard order. Rows are reused through a holder kept in the view
 * tag.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.model.rpc.leaderboard.LeaderboardEntry;
import com.quataren.poker.model.rpc.leaderboard.LeaderboardUser;

import java.text.NumberFormat;
import java.util.ArrayList;

import app.client.state.CountryFlags;

public class LeaderboardAdapter extends ArrayAdapter<LeaderboardEntry> {
	/**
	 * Chip counts use the app-wide NR_FORMAT instance, which this static field shares across every
	 * adapter instance.
	 */
	private static final NumberFormat numberFormat = QuatarenPoker.NR_FORMAT;

	private LayoutInflater inflater;
	/**
	 * Kept for the CountryFlags lookup, which needs a context to produce each flag bitmap.
	 */
	private Context context;

	public LeaderboardAdapter(Context context) {
		super(context, 0, new ArrayList());
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaderboardHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_leaderboard, null);
			holder = new LeaderboardHolder();
			holder.positionView = (TextView) convertView.findViewById(R.id.txt_position);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
			holder.chipsView = (TextView) convertView.findViewById(R.id.txt_chips);
			holder.flagView = convertView.findViewById(R.id.flag);

			convertView.setTag(holder);
		}

		if (holder == null) {
			holder = (LeaderboardHolder) convertView.getTag();
		}

		LeaderboardEntry leaderBoardEntry = getItem(position);

		final LeaderboardUser leaderBoardUser = leaderBoardEntry.getUser();

		// The rank is the zero-based position plus one, so the first row reads 1 and the tenth
		// reads 10.
		holder.positionView.setText(Integer.toString(position + 1));
		// Builds a new BitmapDrawable on every bind from the bitmap CountryFlags returns for the
		// user's country id.
		holder.flagView.setBackgroundDrawable(new BitmapDrawable(CountryFlags.getInstance().getFlagBitmap(context, leaderBoardUser.getCountryId())));
		holder.nameView.setText(leaderBoardUser.getUsername());
		holder.chipsView.setText(numberFormat.format(leaderBoardUser.getChips()));

		return convertView;
	}

	static class LeaderboardHolder {
		public TextView positionView;
		public TextView nameView;
		public TextView chipsView;
		public View flagView;
	}
}
