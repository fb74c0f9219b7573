package com.selvitro.backgroundcapturecamera.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashSet;

/**
 * Passes the magnitude of linear acceleration, which excludes gravity, in m/s² to every listener.
 */
public final class MovementDetector implements SensorEventListener {

    public interface Listener {
        void onMotionDetected(float gForce);
    }

    public SensorManager sensorMan;
    public Sensor accelerometer;
    public HashSet<Listener> mListeners;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // For x=3, y=4, z=0 the magnitude is 5.
            float gForce = (float) Math.sqrt(x * x + y * y + z * z);

            // mListeners must be assigned before events arrive; every listener is called on every
            // event.
            for (Listener l : mListeners) {
                l.onMotionDetected(gForce);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
