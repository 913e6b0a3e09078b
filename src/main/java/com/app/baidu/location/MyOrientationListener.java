/*
 * start looks up the orientation sensor and registers this object for UI-rate events.
 * onSensorChanged compares each reading with the last reported one and passes changes to the
 * single listener. stop unregisters this object from every sensor it was registered with. The
 * listener can be set before or after start, and the last heading is kept across stop and start.
 */
package com.app.baidu.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device heading (degrees clockwise from north) from the orientation sensor, while
 * started. A change of less than one degree is not reported. Without an orientation sensor,
 * nothing is reported.
 */
public class MyOrientationListener implements SensorEventListener {

    private Context mContext;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Starts at 0, so a first reading such as 0.5 is not reported until the heading is at least 1
     * degree from 0.
     */
    private float lastX;
    private OnOrientationListener mOnOrientationListener;

    public MyOrientationListener(Context context) {
        this.mContext = context;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        // With no manager or no such sensor nothing is registered, and stop then has nothing to
        // remove.
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float x = event.values[0];
            // The difference is not wrapped at 360, so going from 359.5 to 0.2 counts as a 359.3
            // change and is reported.
            if (Math.abs(x - lastX) >= 1.0) {
                // lastX moves only on reported values, so slow drift adds up until it reaches 1
                // degree. It also moves when no listener is set.
                lastX = x;
                if (mOnOrientationListener != null) {
                    mOnOrientationListener.onOrientationChanged(x);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.mOnOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
