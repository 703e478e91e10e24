/*
 * A title-less dialog with a transparent window background shows a promotion layout and passes
 * taps on its close image and claim-bonus button to a CrossPromoListener. The constructor inflates
 * the layout, routes both views to the dialog's own onClick, then stores the listener. The dialog
 * never dismisses itself, so the listener decides what each tap leads to.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.poker.R;

public class CrossPromoDialog extends Dialog implements View.OnClickListener   {

    public interface CrossPromoListener {
        void onClose();
        void onClaimBonus();
    }

    private CrossPromoListener listener;
    public CrossPromoDialog(Context context, CrossPromoListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches are both ignored, so leaving the dialog depends on how
        // the listener reacts to a tap.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.slotji_crosspromo_layout);
        bindButtons();
        this.listener = listener;
    }

    private void bindCloseButton() {
        ImageView button = (ImageView) findViewById(R.id.slotoji_close_image);
        button.setOnClickListener(this);
    }

    private void bindButtons() {
        bindCloseButton();
        bindClaimButton();
    }

    private void bindClaimButton() {
        TextView button = (TextView) findViewById(R.id.claimBonusButton);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            // The listener is called without a null check, so it must be non-null by the time
            // either view is tapped.
            case R.id.slotoji_close_image: {
                listener.onClose();
                return;
            }

            case R.id.claimBonusButton: {
                listener.onClaimBonus();
                return;
            }

        }
    }

}
