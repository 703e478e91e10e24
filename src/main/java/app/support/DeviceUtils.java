/*
 * Answers layout and device-class questions from display metrics and resource flags, and adjusts
 * views through reflection. Tablet detection comes in two forms. isTablet(Context) and
 * isSmallHdpiTablet read boolean resources, while isTabletRatio and its two wrappers compute from
 * the aspect ratio and store the first answer in static fields. setSoftwareLayer and
 * applyOverScrollMode call or overwrite View and scroll-view members by name, catching every
 * Throwable.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.quataren.poker.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class DeviceUtils {
	/**
	 * Once this is set, isTabletResult answers every ratio-based query, whatever dimensions are
	 * passed later.
	 */
	private static boolean isTabletCached = false;
	private static boolean isTabletResult = false;

	public static int getLargestScreenSide(Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		// Example: 1080 by 1920 returns 1920 in either orientation.
		return width < height ? height : width;
	}

	public static boolean isPhone(Context context) {
		if (isTablet(context))
			return false;
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// A non-tablet counts as a phone at 240 dpi or lower, so a 320 dpi non-tablet returns
		// false.
		return displayMetrics.densityDpi <= 240;
	}

	public static boolean isTabletRatio(int w, int h) {
		if (isTabletCached)
			return isTabletResult;

		// Swapping makes w the longer side, so portrait and landscape give the same ratio.
		if (w < h) {
			int temp = h;
			h = w;
			w = temp;
		}
		float ratio = w / (h * 1.0f);

		// Example: 2048 by 1536 gives 1.33, which counts as a tablet; 1920 by 1080 gives 1.78,
		// which does not.
		boolean result = ratio < 1.54f;

		isTabletCached = true;
		isTabletResult = result;

		return result;
	}

	public static boolean isTablet(DisplayMetrics displayMetrics) {
		if (isTabletCached)
			return isTabletResult;
		return isTabletRatio(displayMetrics.widthPixels,
				displayMetrics.heightPixels);
	}

	public static boolean isTabletWindow(WindowManager windowManager) {
		if (isTabletCached)
			return isTabletResult;
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return isTabletRatio(displayMetrics.widthPixels,
				displayMetrics.heightPixels);
	}

	public static boolean isSmallHdpiTablet(Context context) {
		return context.getResources().getBoolean(R.bool.isSmallHdpiTablet);
	}

	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Looks up setLayerType(int, Paint) by name and invokes it with the software layer type and no
	 * paint. Any failure, including a missing method, is ignored and the view is left as it was.
	 */
	public static void setSoftwareLayer(View view) {
		try {
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = Integer.TYPE;
			parameterTypes[1] = Paint.class;
			Class viewClass = View.class;
			Method method = viewClass.getMethod("setLayerType",
					parameterTypes);
			Object[] args = new Object[2];
			args[0] = Integer.valueOf(View.LAYER_TYPE_SOFTWARE);
			args[1] = null;
			method.invoke(view, args);
		} catch (Throwable ignored) {
		}
	}

	public static void setListViewHeightToContent(ListView listView) {
		Adapter adapter = listView.getAdapter();

		if (adapter == null) {
			return;
		}

		// Each row may be as wide as the list but as tall as it needs, so the measured heights
		// reflect each row's own content.
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;

		for (int i = 0; i < adapter.getCount(); i++) {

			// Passing a null convert view makes the adapter build a fresh row for each position,
			// so every row is measured on its own.
			view = adapter.getView(i, null, listView);
			view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. Example: three 50 px rows with a 2 px divider give 150 +
		// 2 × 2 = 154.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	public static void setOverScrollBounce(View view) {
		applyOverScrollMode(view, DeviceUtils.OverScrollMode.BOUNCE);
	}

	/**
	 * NEVER turns overscroll off through setOverScrollMode. BOUNCE and EDGE_GLOW keep overscroll
	 * on but replace the drawables inside the view's edge-effect objects.
	 */
	public static void applyOverScrollMode(View view, OverScrollMode mode) {
		Resources resources = view.getContext().getResources();

		if (mode == DeviceUtils.OverScrollMode.NEVER) {
			try {
				Class[] classes1 = new Class[1];
				classes1[0] = Integer.TYPE;
				Method method = View.class.getDeclaredMethod(
						"setOverScrollMode", classes1);
				Object[] args = new Object[1];
				args[0] = Integer.valueOf(View.OVER_SCROLL_NEVER);
				method.invoke(view, args);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} else {
			try {
				Drawable top, bottom;
				// EDGE_GLOW puts the overscroll_edge drawable on each edge layer, while BOUNCE
				// makes that layer transparent; the glow layer is transparent in both modes.
				if (mode == DeviceUtils.OverScrollMode.EDGE_GLOW) {
					top = resources.getDrawable(R.drawable.overscroll_edge);
				} else {
					top = resources.getDrawable(R.drawable.solid_transparent);
				}

				bottom = resources.getDrawable(R.drawable.solid_transparent);

				Class scrollClass;
				// Any view that is neither a list nor a vertical scroll view is treated as a
				// horizontal scroll view, whose edge fields are named left and right.
				if (view instanceof AbsListView) {
					scrollClass = AbsListView.class;
				} else if (view instanceof ScrollView) {
					scrollClass = ScrollView.class;
				} else {
					scrollClass = HorizontalScrollView.class;
				}
				String[] fields;
				if (scrollClass == HorizontalScrollView.class)
					fields = new String[] { "mEdgeGlowLeft", "mEdgeGlowRight" };
				else {
					fields = new String[] { "mEdgeGlowTop", "mEdgeGlowBottom" };
				}

				// Replace the edge effect drawables through reflection on the scroll view's private fields
				for (String fieldName : fields) {
					Field field = scrollClass.getDeclaredField(fieldName);
					field.setAccessible(true);

					Object edgeEffect = field.get(view);

					Field glowField = field.getType().getDeclaredField(
							"mGlow");

					Class glowDrawableClass = glowField.getType();
					// If mGlow is not declared as a plain Drawable, the method returns, leaving
					// this edge and any remaining edge untouched.
					if (Drawable.class != glowDrawableClass)
						return;

					glowField.setAccessible(true);

					glowField.set(edgeEffect, bottom);

					Field edgeField = field.getType().getDeclaredField(
							"mEdge");
					Class edgeDrawableClass = edgeField.getType();
					// A non-Drawable mEdge skips only this edge's second drawable; its glow has
					// already been replaced.
					if (Drawable.class != edgeDrawableClass)
						continue;

					edgeField.setAccessible(true);

					edgeField.set(edgeEffect, top);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	public static enum OverScrollMode {
		NEVER, BOUNCE, EDGE_GLOW;
	}
}
