package com.welvalin.app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake for each reading whose acceleration magnitude
 * differs from the magnitude at rest (gravity) by more than SHAKE_THRESHOLD m/s^2, i.e. a reading
 * above about 19.8 m/s^2. Every such reading is reported; the callers debounce themselves.
 */
public class ShakeDetector implements SensorEventListener {

	/**
	 * The magnitude is never negative, so only readings above gravity plus this value count, and
	 * free fall never triggers.
	 */
	private static final float SHAKE_THRESHOLD = 10f;

	private SensorManager sensorManager;
	private OnShakeListener listener;
	private boolean started;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	/**
	 * Registers for the accelerometer; a second call before stop() does nothing. On a device
	 * without one, registerListener returns false and nothing is reported.
	 */
	public void start() {
		// getSystemService may return null, and in that case start never registers.
		if (started || sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// started holds the registration result. So stop only unregisters after a successful
		// start, and start can be tried again after a failure.
		started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		if (started) {
			sensorManager.unregisterListener(this);
			started = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		// Without a listener, readings are measured and dropped. A listener registered later works
		// without restarting.
		if (Math.abs(magnitude - SensorManager.GRAVITY_EARTH) > SHAKE_THRESHOLD && listener != null) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
