/*
 * Counts steps from accelerometer readings by following the size of the acceleration vector from
 * valleys to peaks. A peak counts when its height above the last valley reaches (11 − SENSITIVITY)
 * × 0.6 and at least 250 ms have passed since the last counted step; each count raises the shared
 * static CURRENT_STEP.
 */
package com.example.jibu.biz;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/*
 * 计步器：从加速度传感器的波峰波谷中识别步子
 */
public class StepDetector implements SensorEventListener {
	//今天已走的步数
	public static volatile int CURRENT_STEP = 0;
	//灵敏度1~10，越大越灵敏（越小的摆动也算一步）
	public static int SENSITIVITY = 5;
	//两步之间至少间隔（纳秒）
	private static final long MIN_STEP_INTERVAL = 250 * 1000000L;

	private float lastValue = SensorManager.GRAVITY_EARTH;	//上一次的加速度大小
	private boolean rising;			//是否在上升
	private float valley = SensorManager.GRAVITY_EARTH;	//最近的波谷
	private long lastStepTime;		//上一步的时间

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Vector magnitude, near GRAVITY_EARTH at rest, which is why lastValue and valley start at
		// that value.
		float value = (float) Math.sqrt(x * x + y * y + z * z);
		// A peak is the first fall after a rise. With SENSITIVITY 5 the swing needed is 3.6; at 10
		// it is 0.6, and at 1 it is 6.0.
		if (value < lastValue && rising) {
			//到达波峰：摆动够大且间隔够长，记一步
			if (lastValue - valley >= (11 - SENSITIVITY) * 0.6f
					&& event.timestamp - lastStepTime >= MIN_STEP_INTERVAL) {
				CURRENT_STEP++;
				lastStepTime = event.timestamp;
			}
			rising = false;
		} else if (value > lastValue && !rising) {
			//到达波谷
			valley = lastValue;
			rising = true;
		}
		lastValue = value;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
