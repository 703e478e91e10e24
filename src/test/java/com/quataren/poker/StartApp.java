package com.quataren.poker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataren.poker.app.MainActivity;
import com.quataren.poker.view.LicenseAgreementActivity;
import com.quataren.poker.service.ServiceHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.client.state.LoginStore;

/**
 * The host's part of the README start command, with Robolectric as the host: points the settings
 * at the stand-in server already running (127.0.0.1, -Dstandin.port, -Dstandin.httpPort), stores
 * a seeded account (-Dstart.user, -Dstart.password), starts the launcher, lets it log in, then
 * leaves a PNG of the screen (-Dstart.png) and prints the texts on it. On a first start the
 * launcher asks for its terms screen: the terms are read and accepted there, as a user does.
 * Not a test (surefire skips the name); it runs with -Dtest=StartApp. The tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's native graphics and the native runtime's buffer classes load on this thread
		// first: the app's ImageLoader decodes the shop's pictures on a worker thread, where that
		// first load aborts the JVM.
		BitmapFactory.decodeByteArray(new byte[0], 0, 0);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		pointAt(app, Integer.getInteger("standin.port", 6567), Integer.getInteger("standin.httpPort", 8080));
		LoginStore.getInstance().saveLogin(app, System.getProperty("start.user", "alice"),
				System.getProperty("start.password", "alice123"), 0, false);
		ServiceHost.install();

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Intent terms = request == null ? null : request.intent;
		if (terms != null && terms.getComponent().getClassName().equals(LicenseAgreementActivity.class.getName())) {
			// The terms screen comes first on a first start: the user reads and accepts it.
			Activity license = Robolectric.buildActivity(LicenseAgreementActivity.class, terms).setup().get();
			license.findViewById(R.id.license_agreement_accept).performClick();
			shadowOf(main).receiveResult(terms, shadowOf(license).getResultCode(), null);
		}
		TextView chips = main.findViewById(R.id.user_chips);
		idleUntil(() -> chips.getText().length() > 0, "the logged-in main screen");

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("start.png", "target/main-screen.png"));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
		printTexts(screen);
	}

	/** The settings that name the server: the stand-in on 127.0.0.1, its socket and HTTP ports. */
	public static void pointAt(Context context, int port, int httpPort) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("server_host", "127.0.0.1")
				.putInt("server_port", port)
				.putString("terms_url", "http://127.0.0.1:" + httpPort + "/terms")
				.putString("rpc_base_url", "http://127.0.0.1:" + httpPort + "/")
				.commit();
	}

	/** Runs the main looper until done holds (the server answers on other threads). */
	public static void idleUntil(BooleanSupplier done, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
