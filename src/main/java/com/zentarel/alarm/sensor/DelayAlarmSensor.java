/*
 * Watches the accelerometer's z axis and fires a one-shot callback once the phone has stayed
 * turned over, relative to how it lay when watching began, for more than 100 readings in a row.
 * setlistener resets the first-reading flag and the counter, then registers the inner listener at
 * game rate. The first event records the starting side in phonestate (0 when z is zero or
 * positive, 1 when negative). Each later event either extends or resets the run in datanum.
 */
package com.zentarel.alarm.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class DelayAlarmSensor {

    private SensorManager mSensorManager = null;
    private Sensor mSensor = null;
    private MyGravityListener gravitylistener;
    private SensorDelayListener sensordelaylistener;
    private float data_z;
    /**
     * Cleared by the first sensor event, so phonestate is fixed once per setlistener call.
     */
    private boolean isfirst = true;
    private Context mycontext;
    private int phonestate = 0;
    private int datanum = 0;

    public DelayAlarmSensor(Context context) {

        mycontext = context;
        mSensorManager = (SensorManager) mycontext.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gravitylistener = new MyGravityListener();
    }

    public void setlistener() {
        isfirst = true;
        datanum = 0;
        // Registering again after cancellistener starts a fresh run, because the flag and counter
        // are reset first.
        mSensorManager.registerListener(gravitylistener, mSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void cancellistener() {
        mSensorManager.unregisterListener(gravitylistener, mSensor);
    }

    public void setsensordelaylistener(SensorDelayListener listener) {
        sensordelaylistener = listener;
    }

    private class MyGravityListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            data_z = event.values[2];
            // The first reading fixes which way the phone was lying
            if (data_z >= 0 && isfirst) {
                phonestate = 0;
                isfirst = false;
            }
            if (data_z < 0 && isfirst) {
                phonestate = 1;
                isfirst = false;
            }

            // Fire once after enough consecutive readings with the phone turned over
            if (phonestate == 0) {
                // A reading of -7 or less counts as flipped. Any other reading sets the count back
                // to 0, so the 101 readings must come in a row.
                if (data_z <= -7) {
                    datanum++;
                    if (datanum > 100 && sensordelaylistener != null) {
                        sensordelaylistener.sensordelayalarm();
                        // Dropping the listener makes the alarm fire at most once. Call
                        // setsensordelaylistener again to re-arm it.
                        sensordelaylistener = null;
                    }

                } else {
                    datanum = 0;
                }
            }
            if (phonestate == 1) {
                if (data_z >= 7) {
                    datanum++;
                    if (datanum > 100 && sensordelaylistener != null) {
                        sensordelaylistener.sensordelayalarm();
                        sensordelaylistener = null;
                    }

                } else {
                    datanum = 0;
                }
            }
        }
    }

    public interface SensorDelayListener {
        void sensordelayalarm();
    }
}
