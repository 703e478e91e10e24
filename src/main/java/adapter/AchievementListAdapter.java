/*
 * Shows a fixed array of achievements as a list, one text row per achievement, with its
 * description and a text color that depends on whether it is unlocked. Rows are inflated once and
 * then reused through a holder kept in the view tag. Every row reports itself as disabled, so none
 * can be selected.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.xp.Achievement;

public class AchievementListAdapter extends ArrayAdapter<Achievement> {
	private LayoutInflater inflater;

	public AchievementListAdapter(Context context, Achievement[] achievements) {
		super(context, 0, achievements);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AchievementHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_achievement, null);
			holder = new AchievementHolder();
			holder.descriptionView = (TextView) convertView.findViewById(R.id.txt_name);

			convertView.setTag(holder);
		}

		// A recycled row already carries its holder in the tag, so the text view is fetched from
		// it instead of being looked up again.
		if (holder == null) {
			holder = (AchievementHolder) convertView.getTag();
		}

		Achievement achievement = getItem(position);

		holder.descriptionView.setText(achievement.description);
		holder.descriptionView.setTextColor(achievement.isUnlocked() ? 0xfffeffff : 0x50FEFFFF);

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returns false for every position, so taps on rows do nothing.
		return false;
	}

	static class AchievementHolder {
		public TextView descriptionView;
	}
}
