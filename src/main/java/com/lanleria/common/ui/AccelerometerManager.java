/*
 * Detects shakes from the first accelerometer and forwards every reading to one
 * IAccelerometerListener. startListening registers the anonymous SensorEventListener at game rate
 * and stores the listener, and events are ignored until that listener is set. Readings are sampled
 * at most once per valuesIntervalUs, and the absolute change in the sum of the axes is added up.
 * At the end of each shakeCheckIntervalMs window, onShake fires if that total exceeds threshold
 * and repeatShakeIntervalMs has passed since the last shake. stopListening unregisters the sensor
 * listener.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

public class AccelerometerManager {
	private float threshold = 100.0f;
	private int shakeCheckIntervalMs = 1000 * 100;
	private int repeatShakeIntervalMs = 100;
	private int valuesIntervalUs = 1000;

	private Context context = null;
	private boolean running = false;
	public boolean isListening() {
		return running;
	}
	public void stopListening() {
		running = false;
		try {
			if (sensorManager != null && sensorEventListener != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Looks up the sensor list once and caches the answer; with a null context it reports false.
	 */
	public boolean isSupported()
	{
		if (supported == null) {
			if (context != null) {
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				supported = sensors.size() > 0;
			} else {
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}
	private Boolean supported = null;
	private SensorManager sensorManager = null;
	private Sensor sensor = null;
		
	/**
	 * The two millisecond values are multiplied by 1000 before they are compared with microsecond
	 * timestamps; valuesIntervalUs is used as given.
	 */
	public void configure(float threshold, int shakeCheckIntervalMs, int repeatShakeIntervalMs, int valuesIntervalUs) {
		this.threshold = threshold;
		this.shakeCheckIntervalMs = shakeCheckIntervalMs;
		this.repeatShakeIntervalMs = repeatShakeIntervalMs;
		this.valuesIntervalUs = valuesIntervalUs;
	}
	
	public AccelerometerManager(Context context)
	{
		this.context = context;
	}
	
	public void startListening(IAccelerometerListener listen)
	{
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0) {
			sensor = sensors.get(0);
			// running holds registerListener's result, so it stays false if registration fails.
			running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
			listener = listen;
		}
	}
	

	private IAccelerometerListener listener = null;
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		
		private long now = 0;
		private long lastUpdateValues = 0;
		private long lastUpdateShake = 0;
		private long lastShake = 0;

		private float x = 0;
		private float y = 0;
		private float z = 0;
		private float lastX = 0;
		private float lastY = 0;
		private float lastZ = 0;
		private float force = 0;

		private float changeQuantity;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		public void onSensorChanged(SensorEvent event) {
			try {
				if (listener != null) {
					now = event.timestamp / 1000;
					x = event.values[0];
					y = event.values[1];
					z = event.values[2];
					
					if (lastUpdateValues == 0) {
						lastUpdateValues = now;
						lastUpdateShake = now;
						lastShake = now;
						lastX = x;
						lastY = y;
						lastZ = z;
					} else {
						if (now - lastUpdateValues > valuesIntervalUs) {
							// Only the sum of the axes is compared, so opposite changes cancel: x
							// rising by 2 while y falls by 2 adds 0.
							changeQuantity += Math.abs(x + y + z - lastX - lastY - lastZ);
							if (now - lastUpdateShake > (shakeCheckIntervalMs * 1000)) {
								if (changeQuantity > threshold && (now - lastShake) >= (repeatShakeIntervalMs * 1000)) {
									lastShake = now;
									force = changeQuantity;
									listener.onShake(force);
								}
								// The total is cleared at each window end whether or not a shake
								// fired. With repeatShakeIntervalMs 100 and a window ending 50,000
								// µs after the last shake, a total of 120 against threshold 100 is
								// dropped.
								changeQuantity = 0;
								lastUpdateShake = now;
							}
							lastUpdateValues = now;
							lastX = x;
							lastY = y;
							lastZ = z;
						}
					}
					
					listener.onAccelerationChanged(x, y, z);
				}
			} catch (Exception e) {
				Log.e("ACCMANAGER", "Error:" + e, e);
			}
		}
	};
}
