package app.support;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;

import app.records.TableRecord.ItemRecord;

/**
 * Links to this app in the store.
 */
public final class AppStoreLinks {
	private AppStoreLinks() {
	}

	/** The store page of this package. */
	public static Uri getStoreUri(Context context) {
		return Uri.parse("market://details?id=" + context.getPackageName());
	}

	/**
	 * Puts the players of a running tournament in standing order, in place: the players still in
	 * (index below 0) by chips, most first, then the eliminated ones by their place (index).
	 */
	public static void prepare(ArrayList players) {
		Collections.sort(players, (Object a, Object b) -> {
			ItemRecord lhs = (ItemRecord) a;
			ItemRecord rhs = (ItemRecord) b;
			if (lhs.isValid() != rhs.isValid()) {
				return lhs.isValid() ? 1 : -1;
			}
			return lhs.isValid() ? Integer.compare(lhs.index, rhs.index) : Long.compare(rhs.time, lhs.time);
		});
	}
}
