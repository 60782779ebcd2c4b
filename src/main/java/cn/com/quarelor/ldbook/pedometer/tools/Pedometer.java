package cn.com.quarelor.ldbook.pedometer.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the device's step counter (the steps since the device started) once: register() waits
 * for the sensor's next value, hands it to setStepCount and stops listening. A device without a
 * step counter gets setStepUnsupport at once.
 */
public class Pedometer implements SensorEventListener {

    public interface InterfacePedometer {
        void setStepCount(float stepValue);

        void setStepUnsupport();
    }

    private final SensorManager sensorManager;
    private final InterfacePedometer callback;

    public Pedometer(Context context, InterfacePedometer callback) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.callback = callback;
    }

    public void register() {
        Sensor sensor = sensorManager == null ? null
                : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            callback.setStepUnsupport();
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        unregister();
        callback.setStepCount(event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
