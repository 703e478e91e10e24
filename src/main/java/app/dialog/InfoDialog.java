package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quataren.poker.R;

/**
 * The "how to play" help: the table types and tournaments. The lobby's help button and the
 * tournament screen's how-to-play button open it as dialog 2.
 */
public class InfoDialog extends Dialog implements View.OnClickListener {

	public InfoDialog(Context context) {
		super(context, R.style.Dialog_Info);
		setContentView(R.layout.dialog_info);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
