/*
 * Drives the app under Robolectric from its launch intent through each activity that the current
 * one starts, then draws the last one into a PNG. launch() resolves the launcher intent and opens
 * it with open(). It then keeps asking waitForNext() for the next started intent until a screen
 * starts nothing for five seconds. save() sizes and lays out the decor view at a fixed 800×480
 * before drawing it into a bitmap, which saveBitmap() writes out. StartTest reuses these helpers
 * and the SCREEN qualifiers.
 */
package com.lanleria.xquestbase.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanleria.stubs.host.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the game in its host: Robolectric launches the manifest's launcher activity, and the game
 * runs from there as on a device. Run by the README's start command; it saves a picture of the
 * screen it reached as target/screen.png and prints the screen's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = HostSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * mdpi is 1 px per dp, so this 800×480 dp landscape screen is exactly the pixel size that
	 * WIDTH and HEIGHT give below.
	 */
	static final String SCREEN = "w800dp-h480dp-land-mdpi";
	static final int WIDTH = 800, HEIGHT = 480;

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		save(screen, new File("target/screen.png"));
		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
	}

	/** Opens the launcher activity and lets the screens hand over until one stays: the main menu. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = open(launcher);
		Intent next;
		// Ends only when a screen starts nothing within 5000 ms, so a chain of hand-overs such as
		// splash, then menu, is followed to its end.
		while ((next = waitForNext(screen, 5000)) != null)
			screen = open(next);
		return screen;
	}

	/** Creates, starts and resumes the activity that the intent names, as the system does. */
	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) throws Exception {
		// Needs an explicit intent; an intent naming only an action has no component, and this
		// line then throws NullPointerException.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, post-create, resume and becoming
		// visible, in that order.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity that the screen starts within the time given, or null. */
	static Intent waitForNext(Activity screen, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			// Runs the work already queued on the main thread, so whatever the screen posted gets
			// its chance to start the next activity.
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent it returns, so each hand-over is seen
			// once.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null)
				return next;
			// The 50 ms pause lets background threads post more work; with 5000 ms this gives
			// about a hundred checks.
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Draws the screen as a device shows it; a game screen shows its surface. */
	static void save(Activity screen, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		View decor = screen.getWindow().getDecorView();
		// Measuring with EXACTLY forces the decor to the bitmap's size; without measure and layout
		// the view stays 0×0 and draws nothing.
		decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, WIDTH, HEIGHT);
		decor.draw(new Canvas(bitmap));
		saveBitmap(bitmap, file);
	}

	static void saveBitmap(Bitmap bitmap, File file) throws Exception {
		// "target/screen.png" has the parent "target", which is created here if it is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
