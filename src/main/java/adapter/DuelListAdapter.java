/*
 * Lists duels by name and formatted buy-in. setDuels replaces the whole content and refreshes the
 * list, and getView binds each row, reusing rows through a holder kept in the view tag.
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

import packet.DuelState.Duel;
import app.support.NumberFormatter;

public class DuelListAdapter extends ArrayAdapter<Duel> {
    private final LayoutInflater inflater;

    public DuelListAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears the adapter before adding, so passing the same list twice gives no duplicates. An
     * empty list leaves the adapter empty, and a null list throws in the for-each.
     */
    public void setDuels(ArrayList<Duel> duelList) {
        clear();
        for (Duel duel : duelList) {
            add(duel);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DuelHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_duel, null);
            holder = new DuelHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.buyinView = (TextView) convertView.findViewById(R.id.txt_buyin);

            convertView.setTag(holder);
        }

        // Only a recycled row reaches this branch, since a fresh row already has its holder from
        // the block above.
        if (holder == null) {
            holder = (DuelHolder) convertView.getTag();
        }

        Duel duel = getItem(position);

        holder.nameView.setText(duel.name);
        // Formats the buy-in with the shared NumberFormatter using arguments 1 and true, the same
        // call the table list uses for plain buy-ins.
        holder.buyinView.setText(NumberFormatter.getInstance().formatAmount(duel.buyin, 1, true));

        return convertView;
    }

    static class DuelHolder {
        public TextView nameView;
        public TextView buyinView;
    }
}
