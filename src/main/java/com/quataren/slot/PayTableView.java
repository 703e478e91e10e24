/*
 * Builds one payout cell per icon, in rows of five, when the view is inflated, and then fills
 * those cells from a PayTable. Each entry's index picks both the cell and its icon, and the
 * entry's counts become an HTML list of labelled, formatted payouts. onFinishInflate must run
 * before setPayouts, because it creates the holders that setPayouts indexes.
 */
package com.quataren.slot;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.poker.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.protocol.PayTable;

import app.support.BitmapResources;
import app.support.NumberFormatter;

/**
 * The PayTableView displays payout options for a given machine
 * 
 */
public class PayTableView extends LinearLayout {
	private static final int iconCount;
	private static final int[] payoutIcons = new int[] {
			R.drawable.slot_item1,
			R.drawable.slot_item2,
			R.drawable.slot_item3,
			R.drawable.slot_item4,
			R.drawable.slot_item5,
			R.drawable.slot_item6,
			R.drawable.slot_item7,
			R.drawable.slot_item8,
			R.drawable.slot_item9,
			R.drawable.slot_item10
	};;
	private LayoutInflater inflater;
	private final ArrayList holders = new ArrayList(iconCount);

	static {
		iconCount = payoutIcons.length;
	}

	public PayTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Walks the counts from last to first, labelling index i as i + 2, so the highest label comes
	 * first. Zero counts are skipped, or kept as blank lines when trim is true. For example,
	 * counts {0, 5, 20} with trim false give "4  20<br/>3  5".
	 */
	private CharSequence buildPayText(int[] counts, boolean trim) {
		StringBuilder sb = new StringBuilder();
		String tag = "<br/>";
		NumberFormatter formatter = NumberFormatter.getInstance();
		for (int index = counts.length - 1; index >= 0; index--) {
			if (counts[index] == 0) {
				if (trim)
					sb.append(tag);
			} else {
				sb.append("<b>")
				.append(index + 2)
				.append("</b>&nbsp&nbsp;")
				.append(formatter.format(counts[index], 1, true))
				.append(tag);
			}
		}

		// Cuts off the final <br/>; when trim is set and the first count is zero, the part cut off
		// is that trailing blank line.
		sb.setLength(sb.length() - tag.length());
		return Html.fromHtml(sb.toString());
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		inflater = LayoutInflater.from(getContext());

	}

	public PayoutHolder addPayoutItem(LinearLayout parent) {
		final View view = inflater.inflate(R.layout.slot_payout_item, parent, false);
		LayoutParams params = (LayoutParams)view.getLayoutParams();
		// Width 0 with weight 1 splits the row evenly among its cells.
		params.weight = 1;
		params.width = 0;
		params.height = LayoutParams.MATCH_PARENT;
		view.setLayoutParams(params);
		parent.addView(view);
		return new PayoutHolder(view);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LinearLayout horizontalLayout = null;
		int parentChildCount = 0;
		int index = 0;
		// rows of five payout items each
		while(index < iconCount) {
			// A new row starts before the first item and after every fifth one, so ten icons give
			// two rows of five. Each row has weight 1 so the rows share the height equally.
			if(parentChildCount == 5 || horizontalLayout == null) {
				horizontalLayout = new LinearLayout(getContext());
				horizontalLayout.setOrientation(HORIZONTAL);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
				lp.weight = 1;
				addView(horizontalLayout, lp);
				parentChildCount = 0;
			}

			PayoutHolder holder = addPayoutItem(horizontalLayout);
			holders.add(holder);
			parentChildCount++;
			index++;
		}

	}

	public void setPayouts(PayTable payTable) {
		ArrayList payEntries = payTable.getEntries();
		for (Iterator iterator = payEntries.iterator(); iterator.hasNext();) {
			PayTable.PayEntry entry = (PayTable.PayEntry) iterator.next();
			int index = entry.getIndex();
			// Entries beyond the icon table are skipped, and cells with no entry stay unfilled.
			if (index >= iconCount) {
				continue;
			}
			PayoutHolder holder = (PayoutHolder) holders.get(index);
			BitmapResources.setImageResource(holder.icon, payoutIcons[index]);
			// Cells from index 5 on, which form the second row, keep blank lines for zero counts.
			holder.text.setText(buildPayText(entry.getCounts(), index >= 5));
		}

	}

	private static final class PayoutHolder {
		public ImageView icon;
		public TextView text;

		public PayoutHolder(View parent) {
			icon = (ImageView) parent.findViewById(R.id.img);
			text = (TextView) parent.findViewById(R.id.txt);
		}
	}

}
