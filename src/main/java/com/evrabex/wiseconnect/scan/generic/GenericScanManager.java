package com.evrabex.wiseconnect.scan.generic;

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
import com.evrabex.wiseconnect.scan.status2.StatusHandler;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

/**
 * Manages generic scans: subscribes the callbacks, receives the scan results
 * and hands every raw record with its rssi to the generic subscribers
 * */
public class GenericScanManager {

	/**
	 * This tag used for log purpose of this screen
	 * */
	final String logTag = "WiSe SDK : WiSeStatusScanManager";

	
	Context context;
	ComponentName component;
	GenericScanSubscriber subscriber;
	TimeoutTimer.TimerCallback timer;
	Intent pendingIntent,serviceIntent;


	/**
	 * Constructor
	 * @param context
	 */
	public GenericScanManager(Context context) {

		this.context = context;
		serviceIntent = new Intent(context,WiSeBleScannerService.class);
		// Uses the shared GenericScanSubscriber singleton, so all generic managers read one
		// subscriber list.
		this.subscriber = GenericScanSubscriber.getInstance(this.context);
		timer = null; /**here initialize the timer object to null*/
		Logger.debug(logTag, "STATUS SCAN TIMER INITIALIZED TO NULL.......");
	}

	/**Scan receiver called by service intent with the action key BleScanResult*/
	BroadcastReceiver scanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			switch (action) {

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
		byte[] scanRecord = ByteStringCodec.fromString( intent.getStringExtra("scanRecord") );
		BluetoothDevice device = intent.getParcelableExtra("device");


		ArrayList<ScanSubscriber> subscribers = subscriber.getSubscribers();

		// A null or empty list skips the loop, so no callback is called.
		for(int index = 0; subscribers!=null && subscribers.size()>0 && index<subscribers.size(); index++){

			ScanSubscriber newSubscriber = subscribers.get(index);

			//here check for generic subcribers only

			if(newSubscriber instanceof GenericScanSubscriber){

				GenericScanSubscriber generic =  (GenericScanSubscriber)newSubscriber;
				if(generic.callback!=null && generic.callback instanceof GenericScanCallback){

					// For callback-only entries the device is null. processScan does not use it.
					processScan(scanRecord, newSubscriber.device,rssi, generic.callback );
				}
			}
		}
	}


	/**
	 * Subscribes by callback only. A second call with the same callback returns 1111.
	 */
	public int startScan(GenericScanCallback operationCallback){

		if(context!=null){
			
			int returnStatus = subscriber.subscribe(operationCallback);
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

		// Context.RECEIVER_NOT_EXPORTED exists from API 33. From Android 14, runtime receivers for
		// non-system actions must state an export flag.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(scanReceiver, filter);
		}
	}

	/**
	 * Called from scan module for the raw scan data ,
	 * */
	protected void processScan(byte[] scanRecord , 
			WiSeMeshDevice requestedDevice, int rssi, GenericScanCallback operationCallback){

		// Built without a device or network info, so only dispatchRaw may be called on it.
		// handleStatus needs both.
		StatusHandler	handler = new StatusHandler(context);
		// Raw records are passed on unfiltered apart from the 32-byte minimum length.
		handler.dispatchRaw(scanRecord,rssi,operationCallback);

	}




	/**
	 * Called when the scan timed out, removes the subscription of the callback
	 * returns true if a subscription was removed
	 * */
	public boolean onTimeout(GenericScanCallback operationCallback) {
		
		Logger.error(logTag, "STATUS SCAN TIMED OUT||STATUS SCAN TIMED OUT||STATUS SCAN TIMED OUT||STATUS SCAN TIMED OUT||onTimerFinishedonTimerFinished");
		ScanSubscriber unsubscribedScan = subscriber.unsubscribe(operationCallback);
		if(pendingIntent!=null && !hasGenericSubscribers()){
			context.unregisterReceiver(scanReceiver);
			pendingIntent = null;
		}
		// True only when an entry was removed. In that case the callback's onComplete has already
		// run.
		return unsubscribedScan != null ?  true : false;
	}

	/**
	 * Returns true if any generic subscriber is still subscribed
	 * */
	private boolean hasGenericSubscribers() {
		ArrayList<ScanSubscriber> subscribers = subscriber.getSubscribers();
		for(int index = 0; subscribers!=null && index<subscribers.size(); index++){
			if(subscribers.get(index) instanceof GenericScanSubscriber) return true;
		}
		return false;
	}


}
