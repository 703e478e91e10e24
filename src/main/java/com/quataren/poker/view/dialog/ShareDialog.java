/*
 * Lists every activity that accepts a plain-text SEND intent and launches the one the user taps
 * with a share message. The constructor queries the package manager once and stores the results.
 * The nested adapter and the click handler both index that same list by position, so rows line up
 * with entries. On a tap the shared intent gets the chosen component and extras, is started from
 * the dialog's context, and the dialog dismisses.
 */
package com.quataren.poker.view.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.poker.R;

import java.util.List;

/**
 * Share dialog. Lets user share app with friends.
 * 
 *
 */
public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {

	/**
	 * Filled once at construction and not refreshed while the dialog exists.
	 */
	private List<ResolveInfo> resolveInfos;
	private PackageManager pm;
	/**
	 * A single intent reused across taps; setComponent and putExtra overwrite earlier values.
	 */
	private Intent intent;
	
	public ShareDialog(Context context) {
		super(context, R.style.GreyBorderDialogTheme);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_dialog);
		
		intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		
		// Get list of possible share options
		pm = context.getPackageManager();
		// Flags 0 apply no extra filtering to the match.
		resolveInfos = pm.queryIntentActivities(intent, 0);
		
		// List of options
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ListAdapter(context));
		list.setOnItemClickListener(this);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		ActivityInfo info = resolveInfos.get(pos).activityInfo;
		
		// An explicit component sends the intent straight to the chosen activity without a
		// chooser.
		intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));
		
		String text;
		// One activity, matched by class name, gets only the link; every other target gets a
		// sentence followed by the link.
		if(info.name.equals("com.facebook.katana.ShareLinkActivity"))
			text = "https://market.android.com/details?id=com.cardhouse.poker";
		else
			text = "Check out Cardhouse Poker on Android Market!\n"+
					"https://market.android.com/details?id=com.cardhouse.poker";
		
		
		intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Cardhouse Poker on Android Market");
		intent.putExtra(Intent.EXTRA_TEXT, text);
        // The same text also goes under the "sms_body" key for targets that read that extra.
        intent.putExtra("sms_body", text); 
        
		getContext().startActivity(intent);
		dismiss();
	}
	
	/**
	 * Backed by resolveInfos; count, items and views read that field directly.
	 */
	private class ListAdapter extends ArrayAdapter<ResolveInfo> {

		LayoutInflater inflater;
		int rowLayout;

		public ListAdapter(Context context) {
			super(context, R.layout.list_row_share_dialog, resolveInfos);
			rowLayout = R.layout.list_row_share_dialog;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return resolveInfos.size();
		}

		@Override
		public ResolveInfo getItem(int position) {
			return resolveInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder holder;
			
			// Create new view
			if (convertView == null) {
				convertView = inflater.inflate(rowLayout, null);

				// Create the row holder
				holder = new RowHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				// The holder is stored in the tag so reused rows skip findViewById.
				convertView.setTag(holder);
				
			// Reuse view
			} else
				holder = (RowHolder) convertView.getTag();
			
			// Set data
			holder.label.setText(resolveInfos.get(position).loadLabel(pm));
			// Label and icon are loaded from the package manager on every bind; only the row views
			// are reused.
			holder.icon.setImageDrawable(resolveInfos.get(position).loadIcon(pm));
			
			return convertView;
		}

		/**
		 * Class for faster list scrolling.
		 */
		private class RowHolder {
			private TextView label;
			private ImageView icon;
		}
		
	}

}
