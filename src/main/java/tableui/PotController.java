/*
 * Manages the pot chip views on the table: the main pot given to init plus side pots inflated on
 * demand, up to eight in all. showPots first makes sure a view exists for each slot. If any view
 * had to be created, it reposts itself to the next message loop pass, and only then hides the main
 * pot, sets each amount and animates each pot to its slot. init must run before the other methods,
 * because it creates the array and sets the main pot.
 */
package tableui;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quataren.poker.R;
import com.quataren.poker.widget.table.PotView;

public class PotController {

	private int bigBlind;
	private PotView[] potViews;
	private PotView mainPot;
	private boolean compact;

	private boolean ensurePotViews(final byte[] slots) {
		// Stays true only when every view already existed; false means new views need a layout
		// pass before use.
		boolean doAlt = true;
		for (int i = 0; i < slots.length; i++) {
			if (potViews[i] == null) {
				doAlt = false;
				PotView potView =
					(PotView) LayoutInflater.from(mainPot.getContext())
					.inflate(R.layout.table_pot, null);
				potView.setVisibility(View.INVISIBLE);
				RelativeLayout parent = (RelativeLayout) mainPot.getParent();
				parent.addView(potView);
				// Align with the left and bottom edges of the main pot
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) potView.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_LEFT, mainPot.getId());
				params.addRule(RelativeLayout.ALIGN_BOTTOM, mainPot.getId());
				potView.setLayoutParams(params);
				potView.invalidate();
				parent.invalidate();
				potView.initPot(bigBlind, compact);
				potViews[i] = potView;
			}
		}
		return doAlt;
	}

	public void setAnchor(int slot) {
		mainPot.animateToSlot(slot);
	}

	public void showPots(final byte[] slots, final long[] amounts) {
		if (ensurePotViews(slots)) {
			hide();
			for (int i = 0; i < slots.length; i++) {
				long pot = amounts[i];
				// A zero amount ends the list; later entries are ignored.
				if (pot == 0) {
					break;
				}
				PotView potView = potViews[i];
				if (potView == null) {
					break;
				}
				potView.setPot(amounts[i]);
				potView.animateToSlot(slots[i]);
			}
		} else {
			// Retry once the newly added pot views have been laid out
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					showPots(slots, amounts);
					}
			});
		}
	}

	public boolean isVisible() {
		return mainPot.getVisibility() == View.VISIBLE;
	}

	public void init(PotView potView, int smallBlind, boolean compact) {
		potViews = new PotView[8];
		this.compact = compact;
		// The big blind is double the small blind. setBigBlind applies the same doubling.
		bigBlind = smallBlind * 2;
		// The main pot is entry 0 of the array, so showPots moves it like any side pot.
		potView.initPot(bigBlind, compact);
		potViews[0] = potView;
		mainPot = potView;
	}

	public void hide() {
		mainPot.setVisibility(View.INVISIBLE);
	}

	public void setPot(long amount) {
		mainPot.setPot(amount);
	}

	public void setBigBlind(int smallBlind) {
		// Pots inflated later take the stored value too.
		this.bigBlind = smallBlind * 2;
		for (PotView potView : potViews) {
			if (potView != null) {
				potView.setBigBlind(smallBlind * 2);
			}
		}
	}
}
