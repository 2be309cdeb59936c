/*
 * Stand-in for the step-counter library com.today.step.lib, which no registry serves.
 * Bound service (loaded by reflection in component/SportStepCommponent) that counts today's steps
 * from the device's step sensor while it runs; without a step sensor the count stays 0.
 */
package com.today.step.lib;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts today's steps under the service's lock, from the step counter or else the step detector.
 * Counter readings are taken relative to the day's first reading, and each detector event adds
 * one. A change of yyyyMMdd date resets the count.
 */
public class TodayStepService extends Service implements SensorEventListener {

    private SensorManager sensorManager;
    private String day;              //计数所属日期
    private int steps;
    private float counterBase = -1;  //计步计数器当天第一次的读数

    private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            synchronized (TodayStepService.this) {
                return today().equals(day) ? steps : 0;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        day = today();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 优先用计步计数器, 没有则用步伐检测器
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        String now = today();
        if (!now.equals(day)) {   //跨天重新计数
            day = now;
            steps = 0;
            counterBase = -1;
        }
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            if (counterBase < 0) {
                counterBase = event.values[0];
            }
            steps = (int) (event.values[0] - counterBase);
        } else {
            steps++;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
