/*
 * Binds leaderboard players to list rows that show the rank, the country flag, the name and the
 * formatted chip count. Rows reuse a holder stored in the view's tag.
 */
package com.quataren.poker.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.database.CountryDao;
import com.quataren.poker.net.messages.LeaderboardMessage.PlayerInfo;

import java.text.NumberFormat;
import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<PlayerInfo> {

    /**
     * Uses the app-wide number format, so chip counts look the same as elsewhere in the app.
     */
    private NumberFormat mNumberFormat = QuatarenPoker.NR_FORMAT;
    private LayoutInflater mInflater;
    private Context mContext;
    public LeaderboardAdapter(Context context, List<PlayerInfo> objects) {
        super(context, R.layout.list_row_leaderboard, objects);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_row_leaderboard, null);
            holder = new Holder();
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.flag = (ImageView) convertView.findViewById(R.id.flag);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.chips = (TextView) convertView.findViewById(R.id.chips);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        final PlayerInfo player = getItem(position);
        // The rank comes from the list position alone, so the list must already be in rank order;
        // position 0 shows "1".
        holder.rank.setText(new StringBuilder().append(position + 1).toString());
        // The flag bitmap is looked up by countryId through CountryDao on every bind, including
        // when a row is recycled.
        holder.flag.setImageBitmap(CountryDao.getInstance().getFlag(mContext, player.countryId));
        holder.name.setText(player.name);
        holder.chips.setText(mNumberFormat.format(player.chips));

        return convertView;
    }

    static class Holder {
        public TextView rank;
        public ImageView flag;
        public TextView name;
        public TextView chips;
    }
}
