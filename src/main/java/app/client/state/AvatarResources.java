/*
 * Maps an avatar index to a drawable resource id from a fixed table of 44 entries, av00 through
 * av43, and picks random indexes within that table.
 */
package app.client.state;

import com.quataren.poker.R;

public abstract class AvatarResources {
  private static final int[] avatarResources = new int[] { R.drawable.av00, R.drawable.av01, R.drawable.av02, R.drawable.av03, R.drawable.av04, R.drawable.av05, R.drawable.av06, R.drawable.av07, R.drawable.av08, R.drawable.av09, R.drawable.av10, R.drawable.av11, R.drawable.av12, R.drawable.av13, R.drawable.av14, R.drawable.av15, R.drawable.av16, R.drawable.av17, R.drawable.av18, R.drawable.av19, R.drawable.av20, R.drawable.av21, R.drawable.av22, R.drawable.av23, R.drawable.av24, R.drawable.av25, R.drawable.av26, R.drawable.av27, R.drawable.av28, R.drawable.av29, R.drawable.av30, R.drawable.av31, R.drawable.av32, R.drawable.av33, R.drawable.av34, R.drawable.av35, R.drawable.av36, R.drawable.av37, R.drawable.av38, R.drawable.av39, R.drawable.av40, R.drawable.av41, R.drawable.av42, R.drawable.av43 };

  public static int getAvatarResource(int index) {
    // Any index outside 0..43, such as -1 or 44, gets the av_empty drawable instead of throwing.
    return index >= 0 && index < avatarResources.length ? avatarResources[index] : R.drawable.av_empty;
  }

  public static int randomAvatarIndex() {
    // Math.random() is in [0,1), so multiplying by 44 and truncating gives 0..43, always a valid
    // index.
    return (int)(Math.random() * getAvatarCount());
  }

  public static int getAvatarCount() {
    return avatarResources.length;
  }
}
