/*
 * Registers this listener for the device's default accelerometer at game rate on resume and
 * removes it on pause, looking up the sensor service through PMActivity.instance each time; both
 * sensor callbacks ignore what they receive.
 */
package dk.torlatro.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer while the activity is resumed.
 */
public class PMAccelerometerListener implements SensorEventListener
{
    public void resume()
    {
        SensorManager manager = (SensorManager) PMActivity.instance.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service or a device without an accelerometer skips registration, so
        // nothing is listened to until the next resume.
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(sensor != null)
        {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void pause()
    {
        SensorManager manager = (SensorManager) PMActivity.instance.getSystemService(Context.SENSOR_SERVICE);
        if(manager != null)
        {
            manager.unregisterListener(this);
        }
    }

    public void onSensorChanged(SensorEvent event)
    {
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
