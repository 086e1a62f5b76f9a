/*
 * Robolectric tests for the shared helpers. Each test builds its object directly on the
 * application context. Timers are polled with OnlineTest's waitFor. Canvas output is captured by
 * overriding drawBitmap on an anonymous Canvas. Sensor and touch input come through Robolectric's
 * shadow sensor manager and MotionEvents built by touch.
 */
package com.lanleria.common;

import static com.lanleria.xquestbase.online.OnlineTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.lanleria.common.common.SimpleTimeTracker;
import com.lanleria.common.common.StorageEngine;
import com.lanleria.common.ui.AccelerometerManager;
import com.lanleria.common.ui.AnimatedSprite;
import com.lanleria.common.ui.BitmapCache;
import com.lanleria.common.ui.IAccelerometerListener;
import com.lanleria.common.ui.ScreenJoypad;
import com.lanleria.xquestbase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

/**
 * The shared helpers: time tracking, file storage, the bitmap cache, sprites and touch and sensor input.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	/**
	 * The application context used for storage, resources and the sensor service.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void timeTrackerCountsAgainWhenRestartedAfterAStop() throws Exception {
		SimpleTimeTracker tracker = new SimpleTimeTracker(null, 100);
		tracker.startTracking();
		// waitFor polls until the tracker reports Expired.
		waitFor(() -> tracker.status == SimpleTimeTracker.TrackerStatuses.Expired);
		tracker.stopTracking();
		// The case under test is a start after a stop. If stopTracking left the tracker unable to
		// count again, the second wait would never see Expired.
		tracker.startTracking();
		waitFor(() -> tracker.status == SimpleTimeTracker.TrackerStatuses.Expired);
	}

	@Test
	public void storageDeletesAndEmptiesDirectoriesWithFilesInBothModes() throws Exception {
		StorageEngine storage = new StorageEngine();
		byte[] data = { 1, 2, 3 };
		// Internal storage first: deleting a directory that holds a file must remove the file too.
		storage.writeFile(context, "pkg", "saves", "a.bin", data);
		storage.deleteDirectory(context, "pkg", "saves");
		assertFalse(storage.fileExists(context, "pkg", "saves", "a.bin"));

		// The same steps again on external storage, whose path under the app's data folder the
		// next assertion checks.
		storage.setUsingExternalStorage(true);
		assertTrue(storage.isUsingExternalStorage());
		File dir = storage.createDirectoryIfNotExist(context, "pkg", "saves");
		assertTrue(dir.getPath().contains("/Android/data/pkg/files/"));
		storage.writeFile(context, "pkg", "saves", "a.bin", data);
		assertArrayEquals(data, storage.readFile(context, "pkg", "saves", "a.bin"));
		// createAndCleanDirectory must keep the directory but empty it.
		storage.createAndCleanDirectory(context, "pkg", "saves");
		assertTrue(dir.isDirectory());
		assertFalse(storage.fileExists(context, "pkg", "saves", "a.bin"));
		storage.writeFile(context, "pkg", "saves", "a.bin", data);
		storage.deleteDirectory(context, "pkg", "saves");
		// The last delete must remove the directory itself, not just its files.
		assertFalse(dir.exists());
	}

	@Test
	public void bitmapCacheKeepsEachScalingRuleApartAndPassesFailedLoadsOn() {
		BitmapCache cache = new BitmapCache();
		// Resource id 0 can't be loaded, and the cache hands back null rather than throwing.
		assertNull(cache.getBitmap(context.getResources(), 0, 10, 10));
		Bitmap fitted = cache.getBitmap(context.getResources(), R.drawable.notificationbg, new Rect(0, 0, 64, 32));
		// The same drawable is asked for three ways: fitted to a Rect, as a sprite, and at a plain
		// 64 x 32. Each gives a different bitmap, so the cache key must include the scaling rule,
		// not just the id and size.
		assertNotSame(fitted, cache.getSpriteBitmap(context.getResources(), R.drawable.notificationbg, 64, 32));
		assertNotSame(fitted, cache.getBitmap(context.getResources(), R.drawable.notificationbg, 64, 32));
	}

	@Test
	public void spriteClippedAtTheBoundsTrimsTheSourceAtItsOwnScale() {
		// A single 20 x 20 frame from a 20 x 20 bitmap, drawn at twice its size below.
		AnimatedSprite sprite = new AnimatedSprite().initialize(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 20, 20, 0, 1, false);
		sprite.setDestSpriteWidth(40);
		sprite.setDestSpriteHeight(40);
		// At x 80, a 40-pixel-wide image would reach 120, past the 100-wide bound passed to draw.
		sprite.setLocation(80, 0);
		final Rect[] source = new Rect[1];
		final RectF[] destination = new RectF[1];
		// The anonymous Canvas only records the rectangles it is given; nothing is drawn.
		sprite.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
				source[0] = src;
				destination[0] = dst;
			}
		}, 100, 100);
		// 20 of the 40 drawn pixels pass the bound: half the sprite, 10 source pixels
		assertEquals(new RectF(80, 0, 100, 40), destination[0]);
		assertEquals(new Rect(0, 0, 10, 20), source[0]);
	}

	@Test
	public void shakeIsReportedWithItsStrength() {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is registered with the shadow manager before AccelerometerManager is
		// built, so the manager has a sensor to find.
		shadowOf(sensors).addSensor(accelerometer);
		AccelerometerManager manager = new AccelerometerManager(context);
		manager.configure(5f, 0, 0, 0);
		// -1 marks that onShake never ran. The assertion would see it if no shake were reported.
		final float[] force = { -1f };
		manager.startListening(new IAccelerometerListener() {
			@Override
			public void onShake(float shakeForce) {
				force[0] = shakeForce;
			}

			@Override
			public void onAccelerationChanged(float x, float y, float z) {}
		});
		// Two readings one second apart (sensor timestamps are in nanoseconds). x jumps from 0 to
		// 10 while z stays at 9.8, and the test expects a force of 10, the size of that jump.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0f, 0f, 9.8f }).setTimestamp(1000000000L).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 10f, 0f, 9.8f }).setTimestamp(2000000000L).build());
		assertEquals(10f, force[0], 0.01f);
	}

	@Test
	public void joypadFollowsTheMovesOfASecondFinger() {
		ScreenJoypad pad = new ScreenJoypad();
		// The pad covers x 100 to 190 and y 0 to 90.
		pad.setSize(90, 90);
		pad.setLocation(100, 0);
		pad.init(context, null, R.drawable.notificationbg, R.drawable.notificationbg, new BitmapCache());
		// the first finger rests outside the pad; the second presses its lower left cell, then slides up
		assertFalse(pad.onTouch(null, touch(MotionEvent.ACTION_DOWN, 10, 10)));
		// ACTION_POINTER_DOWN with index 1 shifted into the pointer bits names the second finger.
		// It lands at 110,80: 10 in from the pad's left edge and 10 above its bottom.
		assertTrue(pad.onTouch(null, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 110, 80)));
		assertTrue(pad.isDown() && pad.isLeft());
		// The press is marked as handled before the move is sent.
		pad.notifyInputConsumed();
		// The second finger slides to 110,10, near the top, while the first stays at 10,10.
		assertTrue(pad.onTouch(null, touch(MotionEvent.ACTION_MOVE, 10, 10, 110, 10)));
		assertTrue(pad.isUp());
	}

	/** A touch event with one pointer for each x, y pair, their ids counting from 0. */
	private static MotionEvent touch(int action, float... xy) {
		// Integer division drops an odd trailing value.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times 0, no meta or button state, precision 1, and zero device, edge
		// flags, source and flags. The event is taken from MotionEvent's pool.
		return MotionEvent.obtain(0, 0, action, count, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}
}
