package com.evrabex.wiseconnect.scan.status2;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.TimeoutTimer;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

/**
 * Manages status scans: subscribes the requests, receives the scan results
 * and hands every record to a StatusHandler for each status subscriber
 * */
public class StatusScanManager {

	/**
	 * This tag used for log purpose of this screen
	 * */
	final String logTag = "WiSe SDK : WiSeStatusScanManager";

	
	Context context;
	ComponentName component;
	CustomScanSubscriber subscriber;
	TimeoutTimer.TimerCallback timer;
	Intent pendingIntent,serviceIntent;


	/**
	 * Constructor
	 * @param context
	 */
	public StatusScanManager(Context context) {

		this.context = context;
		serviceIntent = new Intent(context,WiSeBleScannerService.class);
		// Uses the shared CustomScanSubscriber singleton, so every manager sees and feeds the same
		// subscriber list.
		this.subscriber = CustomScanSubscriber.getInstance(this.context);
		timer = null; /**here initialize the timer object to null*/
		Logger.debug(logTag, "STATUS SCAN TIMER INITIALIZED TO NULL.......");
	}

	/**Scan receiver for status scan called by service intent with the action key BleScanResult*/
	BroadcastReceiver scanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			switch (action) {

			// Only the BleScanResult action is handled; any other action is ignored.
			case "BleScanResult":

				onScanResult(intent);

				break;

			default:
				break;
			}

		}

	};

	
	/**
	 * this function called to process the scan results 
	 * @param intent : contains the scan record, the rssi and the BluetoothDevice object
	 */
	private void onScanResult(Intent intent){

		int rssi = intent.getIntExtra("rssi", 0);
		// The scan record arrives as a string extra and is turned back into bytes with
		// ByteStringCodec.
		byte[] scanRecord = ByteStringCodec.fromString( intent.getStringExtra("scanRecord") );
		BluetoothDevice device = intent.getParcelableExtra("device");


		ArrayList<ScanSubscriber> subscribers = subscriber.getSubscribers();

		// Every status subscriber receives every record. Each handler does its own response,
		// network id, network type and CRC checks. Only records that pass them reach that
		// subscriber's callback.
		for(int index = 0; index<subscribers.size(); index++){

			ScanSubscriber newSubscriber = subscribers.get(index);

			//here check for status subcribers only

			if(newSubscriber instanceof CustomScanSubscriber){

				CustomScanSubscriber generic =  (CustomScanSubscriber)newSubscriber;
				if(generic.callback!=null && generic.callback instanceof StatusScanCallback){

					processScan(scanRecord, generic.device, generic.callback );
				}
			}
		}
	}


	/**
	 * Start scan 
	 * @param device
	 * @param operationCallback
	 * @return
	 * @comment :This function will start scan
	 */
	public int startScan(WiSeMeshDevice device, StatusScanCallback operationCallback){

		if(context!=null){
			
			// This status is returned as is, even if registering the receiver below fails.
			int returnStatus = subscriber.subscribe(device,  operationCallback);
			try {

				//register a broadcast receiver

				if(pendingIntent!=null) context.unregisterReceiver(scanReceiver);

				registerScanReceiver(new IntentFilter("BleScanResult"));
				pendingIntent = serviceIntent;

			} catch (Exception e) {

				ThrowableExtension.printStackTrace(e);
			}

			return returnStatus;

		}else {

			Logger.error(logTag, "IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null");
			// With a null context nothing is subscribed and 106 is returned.
			return 106;
		}

	}

	/**
	 * Registers the scan receiver so that it only receives broadcasts sent from within this app
	 * */
	private void registerScanReceiver(IntentFilter filter) {

		// Context.RECEIVER_NOT_EXPORTED exists from API 33. From Android 14, receivers registered
		// at runtime for non-system actions must state an export flag.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(scanReceiver, filter);
		}
	}

	/**
	 * Called from scan module for status of any device ,
	 * */
	protected void processScan(byte[] scanRecord , 
			WiSeMeshDevice requestedDevice, StatusScanCallback operationCallback){

		// A new handler is built per record and subscriber. Its constructor reads the device's
		// network info.
		StatusHandler	handler = new StatusHandler(context, requestedDevice);
		handler.handleStatus(scanRecord,operationCallback);

	}




	/**
	 * Called when the status scan timed out, removes the subscription of the device and callback
	 * */
	public void onTimeout(WiSeMeshDevice device, StatusScanCallback operationCallback) {
		
		Logger.error(logTag, "STATUS SCAN TIMED OUT||STATUS SCAN TIMED OUT||STATUS SCAN TIMED OUT||STATUS SCAN TIMED OUT||onTimerFinishedonTimerFinished");
		// The unsubscribe result is dropped. A missing subscription is only logged.
		subscriber.unsubscribe(device,operationCallback);
		boolean subscribed = false;
		for(Object scanSubscriber : subscriber.getSubscribers()) subscribed |= scanSubscriber instanceof CustomScanSubscriber;
		if(pendingIntent!=null && !subscribed){
			context.unregisterReceiver(scanReceiver);
			pendingIntent = null;
		}
	}


}
