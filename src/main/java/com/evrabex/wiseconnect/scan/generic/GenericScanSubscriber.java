package com.evrabex.wiseconnect.scan.generic;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Scan subscriber for generic scans. The singleton instance manages the subscriber list,
 * each entry of the list holds the device and the generic callback.
 * */
public class GenericScanSubscriber  extends ScanSubscriber {


	/**
	 * Singleton that owns the subscriber list; entries are separate instances made by the public
	 * constructor.
	 */
	static GenericScanSubscriber instance;

	final String logTag = "GenericScanSubScriber";
	public GenericScanCallback callback = null;

	private GenericScanSubscriber(Context context) {
		super(context);
	}

	/**
	 * returns the singleton instance of the subscriber object
	 * @param context
	 * @return
	 */
	public static GenericScanSubscriber getInstance(Context context){

		GenericScanSubscriber.context = context;

		if(serviceIntent==null) serviceIntent = new Intent(GenericScanSubscriber.context,WiSeBleScannerService.class);

		if(instance == null){
			instance = new GenericScanSubscriber(context);
		}


		return instance;
	}



	/**constructor to create the instance of subcriber object*/
	public GenericScanSubscriber(Context context, long subscribedTime,WiSeMeshDevice Device, GenericScanCallback  operationCallback) {
		// Device is null for entries made by the callback-only subscribe.
		super(context, subscribedTime, Device, 0);
		this.callback = operationCallback;
	}


	/**
	 * returns the index of the subscriber in the list, -1 if it is not added
	 * or an error code if the device is invalid
	 * param wisedevice
	 * param callback
	 * return
	 * @comment :This function check whether subcriber added in subcribers array or not
	 */
	private int indexOfDevice(WiSeMeshDevice device, GenericScanCallback callback){


		// Returns 3003 for a null device or a device type rejected by MeshIdValidator, before the
		// list is searched.
		if(device==null||!MeshIdValidator.isValid(device.getDeviceType())){
			Logger.error(logTag, "Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and any byte "
					+ "of that integer should not be 0,127,128 or 255");
			return 3003;
		}

		for (int i = 0; i < subscribers.size(); i++) {

			ScanSubscriber subscriber = subscribers.get(i);
			
			if(subscriber instanceof GenericScanSubscriber){

				GenericScanSubscriber generic =  (GenericScanSubscriber)subscriber;
				

				/**First check callback that provided should be same as tis callback*/
				if(generic.callback!=null && callback!=null){
					
					// A match needs the same callback by equals and the same device type.
					if( generic.callback.equals(callback)){

						/**Then check the mesh id, the same callback may be used for different devices*/

						if(subscriber.device!=null && subscriber.device.getDeviceType()==device.getDeviceType()){

							return i;
						}

					}
				}
			}
		}

		return -1;
	}
	
	
	/**
	 * Matches by callback alone and ignores the device, so the first entry with that callback
	 * wins.
	 */
	private int indexOfCallback( GenericScanCallback callback){

		for (int i = 0; i < subscribers.size(); i++) {

			ScanSubscriber subscriber = subscribers.get(i);
			
			if(subscriber instanceof GenericScanSubscriber){

				GenericScanSubscriber generic =  (GenericScanSubscriber)subscriber;
				
				/**First check callback that provided should be same as tis callback*/
				if(generic.callback!=null && callback!=null){
					
					if( generic.callback.equals(callback)){

						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * add new subscriber to the subscriber list
	 * param wisedevice
	 * param callback
	 * return
	 * @comment : This function calls when supplied with a valid request
	 */
	public int subscribe(WiSeMeshDevice device, GenericScanCallback  callback){

		// An invalid device returns 3003; any other result than -1 returns 1111.
		int indexOfCurrentDevice = indexOfDevice(device,callback);

		if(device==null||!MeshIdValidator.isValid(device.getDeviceType())) return indexOfCurrentDevice;

		if(indexOfCurrentDevice==-1){

			GenericScanSubscriber subscriber = new GenericScanSubscriber(context, System.currentTimeMillis(), device, callback);

			subscribers.add(subscriber);

			try {
				// A start failure is only passed to ThrowableExtension.printStackTrace. The entry stays and 0 is returned.
				startScanIfNotStarted();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

			Logger.info(logTag, 
					"Add status scan subscriber ....Add status scan subscriber ...Add status scan subscriber ..." + device.getMacAddress());

			/**Its the success code, Ok you are correct, Added as a subcriber*/
			return 0;

		}else
		{
			Logger.error(logTag, "Ble Scanner already subscribed....Ble Scanner already subscribed....Ble Scanner already subscribed...." + indexOfCurrentDevice);

			/**Got the result already you are asking for it again*/
			return 1111;
		}

	}
	
	/**
	 * Callback-only subscription with a null device. A callback already subscribed with a device
	 * also counts as a duplicate and returns 1111.
	 */
	public int subscribe( GenericScanCallback  callback){

		int indexOfCurrentDevice = indexOfCallback(callback);

		if(indexOfCurrentDevice==-1){

			GenericScanSubscriber subscriber = new GenericScanSubscriber(context, System.currentTimeMillis(), null, callback);

			subscribers.add(subscriber);

			try {
				startScanIfNotStarted();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

			return 0;

		}else
		{
			return 1111;
		}

	}

	/**
	 * remove the subcriber from the subcribers
	 * param callback
	 * return
	 * @comment : This function calls when supplied with a valid callback between the time of unsubscription 
	 */
	public ScanSubscriber unsubscribe(GenericScanCallback callback){

		// Removes only the first entry with this callback. Other entries with the same callback
		// remain in the list.
		int indexOfCurrentCallBack = indexOfCallback(callback);

		if(indexOfCurrentCallBack!=-1){

			ScanSubscriber subscriber = subscribers.remove(indexOfCurrentCallBack);

			// Here the stop is requested through stopScanAfterDelay, whereas the status subscriber
			// calls stopScanService2.
			stopScanAfterDelay();
			
			if(callback!=null){
				callback.onComplete();
			}

			return subscriber;

		}else{

			Logger.error(logTag, 
					"You are not started any  scan for STATUS SCAN with the call back you are provided. Please provided same call back you are used to start scan.");

			return null;
		}

	}

}
