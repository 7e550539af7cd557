package com.evrabex.wiseconnect.scan.status2;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CrcCalculator;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.scan.generic.GenericScanCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Arrays;

/**
 * Parses scan records and delegates the data to the scan callbacks
 * */
public class StatusHandler {

	//Status type constants
	public final static  int		STATE_0 = 0x00;
	public final static  int		STATE_1 = 0x01;
	public final static  int		STATE_2 = 0x02;

	public final static int			STATE_3 = 0x03;		
	public final static int			STATE_4 = 0x04;		
	public final static int			STATE_9 = 0x09;		
	public final static int			STATE_5 = 0x05;		
	public final static int			STATE_6 = 0x06;		
	public final static int			STATE_7 = 0x07;		
	public final static int			STATE_8 = 0x08;		


	/**
	 * This tag used for log purpose of this screen
	 * */
	private final static String logTag ="WiSe SDK : WiSeStatusHandler";
	WiseNetworkInfo networkInfo;
	Context context;
	WiSeMeshDevice device;

	/**
	 * constructor
	 * param context
	 * */
	public StatusHandler(Context context) {
		this.context = context;
	}

	/***
	 * Constructor 
	 * param context
	 * param device
	 */
	public StatusHandler(Context context, WiSeMeshDevice device) {
		// Needs a non-null device. handleStatus reads both networkInfo and device, so it must be
		// called on a handler built here.
		this.networkInfo = device.getNetworkInfo();
		this.context = context;
		this.device = device;

	}

	
	/**
	 * Called from scan module for raw scan data
	 * param scanRecord
	 * param rssi
	 * param operationCallback
	 */
	public void dispatchRaw(byte[] scanRecord, int rssi, GenericScanCallback operationCallback){

		// Records shorter than 32 bytes are dropped without notice. Longer ones go to the callback
		// unchanged.
		if(scanRecord.length>=32){

			operationCallback.onData(scanRecord,rssi);
		}

	}

	/**
	 * Called from scan module for status of any device ,
	 * @comment the length of the scan record should be more than 31 and it should contain response scan with status , 
	 * At end it will check for Crc 
	 */
	public void handleStatus(byte[] scanRecord, StatusScanCallback operationCallback){

		// The fixed offsets read below go up to index 28, so they all fall within this length.
		if(scanRecord.length>=32){


			//response indicator
			int response = scanRecord[7];
			// Byte 7 must be 0x14. Any other value ends the parse before any decryption.
			if(response != 0x14)return;

			/**For the status scan each packet response =  0x14 */
			/**Device id 2*/
			byte[] ScanDeviceId = new byte[2]; int adder_index = 0;

			// Bytes 8 and 9 are compared with the network id encoded by ByteUtils.toBytes into 2
			// bytes.
			for (int i = 8; i <= 9; i++) {

				ScanDeviceId[adder_index] = scanRecord[i];
				adder_index++;
			}

			/**Network Type 1*/
			//network type
			int networkType = scanRecord[11];
			
			// Network type is compared on its low 7 bits only. For example, 0x81 in the record
			// matches a stored 0x01.
			if(Arrays.equals(ScanDeviceId, ByteUtils.toBytes(networkInfo.getNetworkId(), 2) ) 
					&&(networkInfo.getNetworkType() & 0x7F) == (networkType & 0x7F)){

				/**The next 16 bytes are encrypted with the network key*/
				byte[] encryptedData = new byte[16]; adder_index = 0;
				// Bytes 13 through 28 inclusive are the 16-byte encrypted block.
				for (int i = 13; i <= 28; i++) {

					encryptedData[adder_index] = scanRecord[i];
					adder_index++;
				}


				byte[] decryptedData  = null;
				try {
					//Decrypt with current network key
					decryptedData = new AesDecrypter(networkInfo.getNetworkKey()).decrypt( encryptedData );
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					return;
				}

				/**Then do a crc & get the sequence number*/
				//Here expected data should be available 
				if(checkCrc(decryptedData) == 0 ){
					

					// As read here, the decrypted block holds the CRC in bytes 0-1, the sequence
					// in bytes 6-7 and the status in bytes 9-15.
					byte[] sequence = new byte[2]; 

					for (int i =6 ; i <= 7; i++) {

						sequence[i - 6] = decryptedData[i];
					}

					byte[] data = ByteUtils.toBytes(device.getFullSequenceNumber(), 2);
					// The sequence number is only logged. It does not filter repeated packets.
					long seqNumber = ByteUtils.toLong(sequence);

					Logger.info(logTag, "RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||"+device.getMacAddress()+":" + seqNumber);

					//Now using this data we dispatch the status to upper layer
					byte[] status = new byte[7];
					// Copies the 7 status bytes. Index 0 is the status type the callback
					// describes.
					status[0] = decryptedData[9]; status[1] = decryptedData[10];status[2] = decryptedData[11];status[3] = decryptedData[12];
					status[4] = decryptedData[13];status[5] = decryptedData[14];status[6] = decryptedData[15];

					//Dispatch
					operationCallback.onStatus( status );
				}

			}
		}
	}

	/**Used for crc check using the received CRC bytes and by new calculated crc using recived data bytes */
	private int checkCrc(byte[] data){

		// The CRC covers decrypted bytes 2 through 15, which is 14 bytes. Input shorter than 16
		// bytes cannot be checked.
		byte[] dataWithoutCrc = new byte[14]; int index = 0;

		for (int i = 2; i <= 15; i++) {

			dataWithoutCrc[index] = data[i];
			index++;
		}

		byte[] receivedCrc = {data[0],data[1]};
		byte[] calculatedCrc = CrcCalculator.calculate(dataWithoutCrc);

		if( Arrays.equals( calculatedCrc, receivedCrc)) {

			return 0;
		}
		else {

			Logger.error(logTag, "Crc check failed, Received  CRC==> "+receivedCrc[0] + "&"+receivedCrc[1]+ " where as Calculated CRC==> "+ 
					calculatedCrc[0]+"&"+calculatedCrc[1]);
			// 0 means the CRCs match and 8 means they differ. The caller only tests for 0.
			return 8;
		}

	}

}
