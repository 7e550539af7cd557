package com.evrabex.wiseconnect.scan.status2;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Scan subscriber for status scans. The singleton instance manages the subscriber list,
 * each entry of the list holds the device and the status callback.
 * */
public class CustomScanSubscriber  extends ScanSubscriber {


	/**
	 * Singleton that owns the subscriber list; the list entries are separate instances made by the
	 * public constructor.
	 */
	static CustomScanSubscriber instance;

	final String logTag = "CustomScanSubScriber";
	public StatusScanCallback callback = null;

	private CustomScanSubscriber(Context context) {
		super(context);
	}

	/**
	 * returns the singleton instance of the subscriber object
	 * @param context
	 * @return
	 */
	public static CustomScanSubscriber getInstance(Context context){

		CustomScanSubscriber.context = context;

		if(serviceIntent==null) serviceIntent = new Intent(CustomScanSubscriber.context,WiSeBleScannerService.class);

		if(instance == null){
			instance = new CustomScanSubscriber(context);
		}


		return instance;
	}



	/**constructor to create the instance of subcriber object*/
	public CustomScanSubscriber(Context context, long subscribedTime,WiSeMeshDevice Device, StatusScanCallback  operationCallback) {
		// Each list entry records the device, the subscribe time and the callback, and passes 0 to
		// the base class.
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
	private int indexOfDevice(WiSeMeshDevice device, StatusScanCallback callback){


		// Returns 3003 for a null device or for a device type rejected by MeshIdValidator, before
		// the list is searched.
		if(device==null||!MeshIdValidator.isValid(device.getDeviceType())){
			Logger.error(logTag, "Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and any byte "
					+ "of that integer should not be 0,127,128 or 255");
			return 3003;
		}

		for (int i = 0; i < subscribers.size(); i++) {

			ScanSubscriber subscriber = subscribers.get(i);
			
			if(subscriber instanceof CustomScanSubscriber){

				CustomScanSubscriber generic =  (CustomScanSubscriber)subscriber;
				

				/**First check callback that provided should be same as tis callback*/
				if(generic.callback!=null && callback!=null){
					
					// A match needs the same callback by equals and the same device type. The same
					// callback on two devices gives two entries.
					if( generic.callback.equals(callback)){

						/**Then check the mesh id, the same callback may be used for different devices*/

						if(subscriber.device.getDeviceType()==device.getDeviceType()){

							return i;
						}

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
	public int subscribe(WiSeMeshDevice device, StatusScanCallback  callback){

		// An invalid device returns 3003; any other result than -1 is handled as already
		// subscribed and returns 1111.
		int indexOfCurrentDevice = indexOfDevice(device,callback);

		if(device==null||!MeshIdValidator.isValid(device.getDeviceType())) return indexOfCurrentDevice;

		if(indexOfCurrentDevice==-1){

			CustomScanSubscriber subscriber = new CustomScanSubscriber(context, System.currentTimeMillis(), device, callback);

			subscribers.add(subscriber);

			// A failure to start the scan is only passed to ThrowableExtension.printStackTrace. The entry stays in the list and
			// 0 is still returned.
			try {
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
	 * remove the subcriber from the subcribers
	 * param wisedevice
	 * param callback
	 * return
	 * @comment : This function calls when supplied with a valid device between the time of unsubscription 
	 */
	public ScanSubscriber unsubscribe(WiSeMeshDevice device,StatusScanCallback callback){

		int indexOfCurrentDevice = indexOfDevice(device,callback);

		if(indexOfCurrentDevice!=-1 && device!=null && MeshIdValidator.isValid(device.getDeviceType())){

			ScanSubscriber subscriber = subscribers.remove(indexOfCurrentDevice);

			Logger.error(logTag, 
					"Remove status scan subscriber WiSeDeviceOperationCallBack....Remove status scan subscriber WiSeDeviceOperationCallBack..Remove status  subscriber WiSeDeviceOperationCallBack..." + device.getMacAddress());

			// Reached only on a real removal. The stop request comes before onComplete. A missed
			// match calls neither and returns null.
			stopScanService2();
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
