/*
 * Lists payment records, each with a date, an amount with its currency label, and a processed yes
 * or no. The date comes from the record's id read as epoch milliseconds and is formatted with the
 * default locale's date-time format. Rows are reused through a holder kept in the view tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import packet.StatListMessage.Stat;
import app.support.NumberFormatter;

public class PaymentHistoryAdapter extends ArrayAdapter<Stat> {
	private NumberFormat numberFormat = QuatarenPoker.NR_FORMAT;
	private DateFormat dateFormat = DateFormat.getDateTimeInstance();
	private LayoutInflater inflater;
	private final String chipsLabel;
	private final String goldLabel;
	/**
	 * One Date object is reused for every row instead of allocating one per bind. It only carries
	 * a value between setTime and format.
	 */
	private Date date;

	public PaymentHistoryAdapter(Context context, List<Stat> values) {
		super(context, 0, values);
		inflater = LayoutInflater.from(context);
		date = new Date();
		chipsLabel = context.getString(R.string.chips);
		goldLabel = context.getString(R.string.gold);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaymentHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_payment_history, null);
			holder = new PaymentHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.txt_date);
			holder.chipsView = (TextView) convertView.findViewById(R.id.txt_chips);
			holder.processedView = (TextView) convertView.findViewById(R.id.txt_processed);

			convertView.setTag(holder);
		} else {
			holder = (PaymentHolder) convertView.getTag();
		}

		Stat statEntry = getItem(position);
		// Date.setTime takes milliseconds since the epoch, so the record's id is treated as the
		// payment time.
		date.setTime(statEntry.id);

		holder.dateView.setText(dateFormat.format(date));
		// The first positive field decides the text: start with the chips label, then current with
		// the gold label, then total through NumberFormatter. For example, start 0 and current 50
		// shows 50 with the gold label. When all three are zero or negative, the text is blanked.
		if (statEntry.start > 0) {
			holder.chipsView.setText(numberFormat.format(statEntry.start) + " " + chipsLabel);
		} else if (statEntry.current > 0) {
			holder.chipsView.setText(numberFormat.format(statEntry.current) + " " + goldLabel);
		} else if (statEntry.total > 0) {
			holder.chipsView.setText(NumberFormatter.getInstance().formatAmount(statEntry.total, 3));
		} else {
			holder.chipsView.setText("");
		}

		// setText with a string resource id shows yes or no, and processed and unprocessed rows
		// get different text colors.
		holder.processedView.setText(statEntry.active ? R.string.yes : R.string.no);
		holder.processedView.setTextColor(statEntry.active ? 0xfffeffff : 0xffdb6500);

		return convertView;
	}

	static class PaymentHolder {
		public TextView dateView;
		public TextView chipsView;
		public TextView processedView;
	}
}
