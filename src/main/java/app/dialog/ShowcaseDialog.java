/*
 * Shows a showcase overlay that highlights a given view and explains it with one of four messages,
 * chosen by two flags. A single button closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.widget.ShowcaseView;

import app.support.DeviceUtils;

/**
 * A dialog shown with the showcase style.
 */
public class ShowcaseDialog extends Dialog {
	public ShowcaseDialog(Context context, View child, boolean isTableLeave, boolean noPlaywavalable) {
		super(context, R.style.Dialog_Showcase);
		setContentView(R.layout.dialog_showcase_table);
		final TextView text = (TextView) findViewById(R.id.txt); 
		if (noPlaywavalable ) {
			// The first flag picks the message set and isTableLeave picks the idle variant, which
			// gives four possible strings.
			text.setText(isTableLeave ? R.string.showcase_info_idle:R.string.showcase_info );
		} else {
			text.setText(isTableLeave ? R.string.showcase_info_w_buyin_idle:R.string.showcase_info_w_buyin);
		}
		final int width = DeviceUtils.getLargestScreenSide(context);
		// The text width is capped at 40% of the longest screen side, so 1920 px gives a maximum
		// of 768 px.
		text.setMaxWidth((int)(width * 0.4));
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		final ShowcaseView showcaseView = (ShowcaseView) findViewById(R.id.showcase);
		showcaseView.setTarget(child);
	}
}
