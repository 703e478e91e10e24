/*
 * Builds a title-less about dialog that fills the screen width, closes on an outside touch, and
 * shows the app version, a description and three clickable areas. The version comes from
 * getVersionCode, which reads the package manager and falls back to an empty string if the package
 * lookup fails. Tapping the logo starts a browser VIEW intent from the stored context. The
 * developer text becomes clickable through Linkify finding plain web addresses, while the avatar
 * text relies on an HTML anchor plus LinkMovementMethod.
 */
package com.quataren.poker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.poker.R;

/**
 * About dialog.
 *
 */
public class AboutDialog extends Dialog {
	
	/**
	 * Kept after construction to start the browser activity and to reach the package manager.
	 */
	private Context mContext;

	public AboutDialog(Context context) {
		super(context, R.style.AboutDialog);
		mContext = context;
		
		setCanceledOnTouchOutside(true);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_about);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Set app version
		TextView version = (TextView) findViewById(R.id.about_version);
		// If the package lookup fails this shows just "v".
		version.setText("v" + getVersionCode());
		
		// Logo
		ImageView logo = (ImageView) findViewById(R.id.about_quataren_logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://poker.cardhouse.example/"));
				mContext.startActivity(i);
			}
		});
		
		// Poker text
		TextView text = (TextView) findViewById(R.id.about_poker);
		text.setText(Html.fromHtml("Cardhouse Poker &nbsp;&#8211;&nbsp; a free online Texas hold'em game that lets you play against competition from all over the world."));
		
		// Developer link
		text = (TextView) findViewById(R.id.about_quataren);
		String htmlText = "Cardhouse Poker is developed by Cardhouse. http://poker.cardhouse.example.";
		text.setText(Html.fromHtml(htmlText));
		// The HTML string has no anchor tag, so Linkify scans the rendered text for web addresses
		// to make them tappable.
		Linkify.addLinks(text, Linkify.WEB_URLS);
		
		// Avatar link
		text = (TextView) findViewById(R.id.about_avatars);
		text.setText(Html.fromHtml("The avatars are provided by <a href='http://www.mobedia.co.uk/'>Mobedia</a>."));
		// Without a link movement method the anchor renders but ignores taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		
		// 32-bit color with dithering
		getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}
	
	/** Returns version string, empty string on error. */
	private String getVersionCode() {
		PackageManager manager = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			// This is the package's versionName string, not its numeric version code.
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return version;
	}

}
