/*
 * Keeps one shared subscriber for commissioning scans: getInstance stores the caller's context,
 * builds the scanner service intent once and creates the instance lazily.
 */
package com.evrabex.wiseconnect.scan.commissioning;

import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;

/**
 * Singleton scan subscriber used for commissioning scans.
 * */
public class CommissioningScanSubscriber  extends ScanSubscriber {


	static CommissioningScanSubscriber instance;

	final String logTag = "WiSe SDK : CommissioningScanSubscriber";
	

	private CommissioningScanSubscriber(Context context) {
		
		super(context);
	}

	/**
	 * returns the singleton instance of the subscriber object
	 * @param context
	 * @return
	 */
	public static CommissioningScanSubscriber getInstance(Context context){

		// Runs on every call, so the static context always holds the latest caller's context.
		CommissioningScanSubscriber.context = context;

		// Built only while null, so it keeps the context of its first call.
		if(serviceIntent==null) serviceIntent = new Intent(CommissioningScanSubscriber.context,WiSeBleScannerService.class);

		if(instance == null){
			instance = new CommissioningScanSubscriber(context);
		}


		return instance;
	}

}
