/*
 * Fetches sensor readings from the sleep-detection sensors service over a bound Messenger. The
 * calling thread binds the service. When the connection arrives, a message carrying the timestamp
 * and the required sensor set is sent with a reply handler attached. That handler stores the
 * returned map in a shared AtomicReference and releases a one-count latch, which the caller waits
 * on for at most ten seconds before unbinding.
 */
package com.garbenor.service.migraine.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.LocalSensorsService;
import com.garbenor.service.sleep.SleepDetectionSensorsService;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import services.sensorstracking.SensorData;
import services.sensorstracking.SensorType;

public class LocalSensorsServiceImpl implements LocalSensorsService {

	@SuppressWarnings("unchecked")
	@Override
	public Map<SensorType, SensorData> getSensorDataFromSensorsTracking(
			final long tillTimestamp, final EnumSet<SensorType> requiredSensors) {
		final AtomicReference<Map<SensorType, SensorData>> holder = new AtomicReference<Map<SensorType,SensorData>>();
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder binder) {
				getTag();
				Messenger messenger = new Messenger(binder);
				Message msg = Message.obtain();
				msg.replyTo = new Messenger(new Handler() {
					@Override
				    public void handleMessage(Message msg) {
						Bundle returnMessageBundle = msg.getData();
						// An empty reply leaves the holder unset, but the latch is still released,
						// so the caller stops waiting at once and returns null.
						if (!returnMessageBundle.isEmpty()) {
			                Map<SensorType, SensorData> map = (Map<SensorType, SensorData>) returnMessageBundle.getSerializable("sensor_data");
							holder.set(map);
						}
						countDownLatch.countDown();
					}
				});
				
				Bundle bundle = new Bundle();
			    bundle.putLong("timestamp", tillTimestamp);
			    bundle.putSerializable("required_sensors", requiredSensors);
			    msg.setData(bundle);
				try {
					// If the service has died, the message is dropped silently and nothing counts
					// the latch down, so the caller waits the full ten seconds and then returns
					// null.
					messenger.send(msg);
				} catch (DeadObjectException e) {
					//happens if the service gets killed
				} catch (RemoteException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				
			}
		};
		
		try {
			MainApplication.getContext().bindService(
	                new Intent(MainApplication.getContext(), SleepDetectionSensorsService.class),
	                conn, Context.BIND_AUTO_CREATE);
			// The boolean from await is ignored, so a timeout continues like a reply, with
			// holder.get() still null.
			countDownLatch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			// Unbinding in finally releases the connection whether the wait ended by a reply, a
			// timeout or an interruption.
			MainApplication.getContext().unbindService(conn);
		}
		
		return holder.get();
	}

	private static final String TAG = LocalSensorsServiceImpl.class
			.getName();

	static String getTag() {
		return TAG;
	}

}
