/*
 * A single per-process listener forwards each reading of the registered sensor types to native
 * code as an accelerometer event, with each axis scaled by 1000 and rounded. registerSensor
 * records a type and starts listening for it at once. onPause drops every registration, and
 * onResume listens again for each recorded type, so the recorded list is what survives a pause.
 */
package com.renverel.android.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.renverel.android.main.ndkActivity.EventConstants;
import com.renverel.android.main.ndkActivity.NativeMethods;

import java.util.ArrayList;

/**
 * Passes sensor readings to native code as EVT_ACCELEROMETER events: x, y and z in thousandths.
 * One instance per process; the registered sensor types are remembered across pause and resume.
 */
public class SensorsManager implements SensorEventListener {
	private static SensorsManager instance;

	private final SensorManager sensorManager;
	private final ArrayList<Integer> registeredTypes = new ArrayList<Integer>();

	private SensorsManager(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized SensorsManager getInstance(Context context) {
		if (instance == null)
			instance = new SensorsManager(context.getApplicationContext());
		return instance;
	}

	public void registerSensor(int type) {
		// Each type is recorded once, so onResume registers each type once.
		if (!registeredTypes.contains(type))
			registeredTypes.add(type);
		listen(type);
	}

	public void onPause() {
		sensorManager.unregisterListener(this);
	}

	public void onResume() {
		for (int type : registeredTypes)
			listen(type);
	}

	private void listen(int type) {
		Sensor sensor = sensorManager.getDefaultSensor(type);
		// When the device has no default sensor of a type, the type stays recorded but nothing
		// listens for it.
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void onSensorChanged(SensorEvent event) {
		// Example: readings 0.5, -1.25 and 9.81 become 500, -1250 and 9810, with (char) 0 in the
		// second slot, which gives "OnEvent 16 500 0 -1250 9810".
		NativeMethods.OnEventSafe(EventConstants.EVT_ACCELEROMETER, Math.round(event.values[0] * 1000),
				(char) 0, Math.round(event.values[1] * 1000), Math.round(event.values[2] * 1000));
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
