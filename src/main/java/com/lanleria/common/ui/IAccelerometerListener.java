/*
 * Callback pair receiving a shake strength and the raw per-axis acceleration values.
 */
package com.lanleria.common.ui;

/**
 * Receives the readings of AccelerometerManager.
 */
public interface IAccelerometerListener {
	void onShake(float force);
	void onAccelerationChanged(float x, float y, float z);
}
