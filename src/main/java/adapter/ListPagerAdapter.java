/*
 * Base for ViewPager adapters whose pages are built from a list of items by a subclass's
 * createView. instantiateItem hands createView a previously destroyed page to reuse, or null, and
 * adds the result to the pager. destroyItem removes a page and queues it for reuse only while
 * recycling is enabled. Page state is neither saved nor restored.
 */
package adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class ListPagerAdapter extends PagerAdapter {
	private List items;
	private LayoutInflater inflater;
	protected Queue recycledViews = new LinkedList();
	private boolean recycleEnabled = false;

	public ListPagerAdapter(Context context, List items) {
		init(context, items);
	}

	private void init(Context context, List items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (recycleEnabled) {
			recycledViews.add((View) object);
		}

		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {

		// poll returns null when the queue is empty, so createView must handle a null recycledView
		// by building a fresh page.
		Object recycled = recycledViews.poll();
		View view = createView(position, (View) recycled);

		((ViewPager) container).addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the view itself, as returned by instantiateItem, so an
		// identity comparison is enough.
		return view == (View) object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(View container) {
	}

	public abstract View createView(int position, View recycledView);

}
