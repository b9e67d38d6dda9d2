/*
 * Runs step counting as a started service. onCreate applies the saved sensitivity to StepDetector,
 * builds a detector, registers it for accelerometer events and sets the static flag; onDestroy
 * unregisters it and clears the flag. START_STICKY asks the system to recreate the service after
 * it is killed. Binding is not offered.
 */
package com.example.jibu.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.example.jibu.biz.StepDetector;

/*
 * 计步服务：把计步器注册到加速度传感器
 */
public class StepService extends Service {
	//计步服务是否在运行
	public static boolean flag = false;
	private SensorManager sensorManager;
	private StepDetector stepDetector;

	@Override
	public void onCreate() {
		super.onCreate();
		//读取保存的灵敏度
		StepDetector.SENSITIVITY = getSharedPreferences("user_file_name", MODE_PRIVATE).getInt("sensitivity_value", StepDetector.SENSITIVITY);
		stepDetector = new StepDetector();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// SENSOR_DELAY_GAME delivers readings faster than the normal UI rate.
		sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_GAME);
		flag = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The start intent carries nothing this service reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(stepDetector);
		flag = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service is only started.
		return null;
	}
}
