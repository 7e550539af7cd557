/*
 * Runs the BLE pairing, commissioning and SSID-scan exchanges with a mesh device as a state
 * machine driven by GATT callbacks. onStartCommand takes the MAC and UUID from the intent and
 * connects; onServicesDiscovered starts a read chain, and the public start methods begin each
 * exchange by writing a command byte. Each completed write, read or notification in gattCallback
 * looks at the static pairingState and issues the next write or read, so only one GATT operation
 * is in flight at a time. Most state, including the scan result, secure key, listeners and command
 * queues, is static and shared by every instance. Failures and timeouts end in forceCloseGatt or
 * closeGatt, which disconnect, clear the scan result and stop the service.
 */
package com.evrabex.wiseconnect.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseMetadata;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.packet.OperationPacketCreator;
import com.evrabex.wiseconnect.bridge.BridgeCommissioningData;
import com.evrabex.wiseconnect.bridge.ConfigEntry;
import com.evrabex.wiseconnect.bridge.ConfigRecord;
import com.evrabex.wiseconnect.bridge.RecordEncoder;
import com.evrabex.wiseconnect.commissioning.CommandFrame;
import com.evrabex.wiseconnect.commissioning.CommissioningListener;
import com.evrabex.wiseconnect.commissioning.CommissioningPacketBuilder;
import com.evrabex.wiseconnect.commissioning.PairingData;
import com.evrabex.wiseconnect.commissioning.PayloadEncryptor;
import com.evrabex.wiseconnect.commissioning.ScanResultListener;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.commissioning.config.SensorConfigSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.DeviceDescriptor;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.BleConnector;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CommandOptions;
import com.evrabex.wiseconnect.model.CrcCalculator;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.FileLogger;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.model.StatusConstants;
import com.evrabex.wiseconnect.model.VersionComparator;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class WiSeSecuredPairingService extends Service {

	/**
	 * File name that every FileLogger.write call in this service appends its timestamped trace
	 * lines to.
	 */
	String logFile= "WiSe_SDK_PAIR.txt";
	String tag = "WiSe SDK : " + WiSeSecuredPairingService.class.getSimpleName();
	
	/**
	 * Copied from deviceId when the network id characteristic write completes.
	 */
	int childDeviceId;

	/**
	 * Android creates the service through this constructor; context is then filled in by onCreate.
	 */
	public WiSeSecuredPairingService() {
	}

	@SuppressLint("NewApi")
	public WiSeSecuredPairingService(Context context, BluetoothAdapter bluetoothAdapter) {
		this.context = context;
		// bluetoothAdapter is static, so this sets the adapter for every instance, including the
		// one Android creates when the service is started.
		this.bluetoothAdapter = bluetoothAdapter;
	}

	/**
	 * Values of pairingState: -1 is idle, 0→1 is code pairing, 3→4→5 (or 4→7→5 for mother tags)
	 * sends the indexed pairing packets, 6 follows the model read, 20–24 send bridge command
	 * headers and chunks, 25→26→35 close a bridge, 36/37 send one queued device command,
	 * 38→39→40→41 run the SSID scan and 44 sends the device close command.
	 */
	private static final int STATE_NONE = -1;
	private static final int STATE_0 = 0;
	private static final int FLAG_SET = 1;
	private static final int STATE_1 = 1;
	private static final int STATE_2 = 2;
	private static final int STATE_3 = 3;

	private static final int STATE_4 = 4;
	private static final int STATE_5 = 5;
	private static final int STATE_6 = 6;
	private static final int STATE_7 = 7;
	private static final int STATE_20 = 20;
	private static final int STATE_21 = 21;
	private static final int STATE_22 = 22;
	private static final int STATE_23 = 23;
	private static final int STATE_24 = 24;
	private static final int STATE_25 = 25;
	private static final int STATE_26 = 26;
	private static final int STATE_35 = 35;
	private static final int STATE_36 = 36;
	private static final int STATE_37 = 37;
	private static final int STATE_38 = 38;
	private static final int STATE_39 = 39;
	private static final int STATE_40 = 40;
	private static final int STATE_41 = 41;
	private static final int STATE_42 = 42;
	private static final int STATE_43 = 43;
	private static final int STATE_44 = 44;
	private static final int STATE_45 = 45;

	/**
	 * 1 or 0 from the connectable argument of startPairing, -1 before any pairing; written as one
	 * byte to the feedback characteristic and passed into the packet builders.
	 */
	private static int connectableFlag = -1;

	/**
	 * Copied from the scan result in startPairing; -1 skips the connectable-flag write after the
	 * network key, and the bridge range check on it picks the notification timeout.
	 */
	private static int deviceTypeId = -1;

	/**
	 * True from startPairingWithCommandsAlt until the next startPairing or onDestroy; routes
	 * data-characteristic reads and write-characteristic completions to the bridge handlers
	 * instead of the device ones.
	 */
	private static boolean bridgePairing;
	/**
	 * Set when services are discovered and cleared on each new connection; on a disconnect it
	 * decides between retrying the connection and reporting -101.
	 */
	static boolean serviceDiscovered;

	/**
	 * Index given to the device being paired; written as two reversed bytes to the device id
	 * characteristic and compared with the value read back in verifyPairedDevice.
	 */
	private static int deviceId = -1;

	/**
	 * Code from startSecuredPairing, packed into the pairing code packet when the state is 0.
	 */
	private static int pairingCode = -1;
	/**
	 * Current step of the state machine; read by every GATT callback to pick the next operation,
	 * see the state constants above.
	 */
	private static int pairingState = -1;

	private static byte[] networkIdBytes;
	private static byte[] productNameBytes;
	/**
	 * The two network id bytes written to the device; verifyPairedDevice compares them with the
	 * read-back value in reversed byte order.
	 */
	private static byte[] expectedNetworkId;
	private static byte[] securityBytes;
	private static byte[] firmwareBytes;
	private static byte[] modelBytes;

	/**
	 * keyBytes, deviceIdBytes and networkIdRead hold raw characteristic values from the read
	 * chain; deviceIdBytes and networkIdRead feed verifyPairedDevice.
	 */
	private static byte[] keyBytes;
	private static byte[] deviceIdBytes;
	private static byte[] networkIdRead;
	private static byte[] testBytes;
	/**
	 * When exactly 16 bytes long, selects the secured command bytes and packet builders;
	 * notifications are decrypted with it when VersionComparator.isValid accepts it.
	 */
	private static byte[] secureKey;
	/**
	 * Network key taken from networkInfo and written to the network key characteristic after the
	 * device id write completes.
	 */
	private static byte[] randomBytes;
	/**
	 * Six random bytes from generateSignature, written to the security characteristic and used as
	 * the MAC address of every device built by createMeshDevice.
	 */
	private static byte[] signature;

	/**
	 * Filled by formatVersion from the name, model and version characteristics; public so callers
	 * can read what the last connected device reported.
	 */
	public static String productName;
	public static String modelName;
	public static String firmwareVersion;

	private static BluetoothAdapter bluetoothAdapter;
	/**
	 * Receives progress, paired, settings, child device and error events; set through
	 * setPairingListener and shared by every instance.
	 */
	private static CommissioningListener pairingListener;
	/**
	 * Listener of the SSID scan started by startSsidScan.
	 */
	static ScanResultListener pairingCallback;
	/**
	 * One-shot callback of startDeviceCommissioning; it is cleared after it receives a result, and
	 * while it is set command responses end the exchange instead of continuing the queue.
	 */
	static WiSeScanResult.CommissioningCallback pairingResultCallback;

	/**
	 * Scan mode given to RecordEncoder when a 16-byte key is present; without one the mode 11 is
	 * used instead.
	 */
	static int ssidScanMode;

	/**
	 * Written as one byte to the feedback time characteristic, so values above 127 go out as their
	 * low eight bits, e.g. 200 becomes 0xC8.
	 */
	static int feedbackTime = StatusConstants.DEFAULT_FEEDBACK_TIME;

	/**
	 * The scan result of the current exchange; closeGatt sets it to null, so runnables that report
	 * after a close copy it first.
	 */
	private static WiSeScanResult scanResult;
	/**
	 * Queue of device commands; the head is the command being sent and is removed in
	 * handleCommandResponse once its response is processed.
	 */
	private static ArrayList<CommandFrame> deviceCommands;
	/**
	 * Records produced by RecordEncoder; the head record is sent as a header frame and then
	 * consumed chunk by chunk.
	 */
	private static ArrayList<ConfigRecord> bridgeCommands;
	/**
	 * Bridge settings of the current commissioning, giving the bridge type, child device id, key
	 * and whether chunks are encrypted.
	 */
	private static BridgeCommissioningData bridgeCommission;

	/**
	 * Set on success and by forceCloseGatt; while true, a new connection is closed at once and a
	 * disconnect is neither retried nor reported.
	 */
	static boolean pairingCompleted;

	/**
	 * Widens a byte without sign extension, e.g. (byte) 0xF0 is -16 as a byte and returns 240.
	 */
	public static int toUnsigned(byte value) {
		return (0xFF & ((int) value));
	}
	
	/**
	 * Written as one byte to the retry characteristic once the feedback characteristic write
	 * completes.
	 */
	int feedbackValue = 5;

	/**
	 * Number of reconnects made after disconnects before service discovery; reset to 0 in
	 * onStartCommand, onDestroy and when giving up.
	 */
	int retryCount = 0;

	/**
	 * GATT profile of the device: mainServiceUuid holds the id, key, security, feedback and retry
	 * characteristics, commandServiceUuid the write and data characteristics, bleServiceUuid the
	 * name, model and version, and pairingServiceUuid the pairing code.
	 */
	public static final UUID deviceIdCharacteristic = UUID.fromString("a3a3a3a3-a3a3-a3a3-a3a3-a3a3a3a3a3a3");
	public static final UUID networkIdCharacteristic = UUID.fromString("a2a2a2a2-a2a2-a2a2-a2a2-a2a2a2a2a2a2");
	public static final UUID commandCharacteristic = UUID.fromString("a1a1a1a1-a1a1-a1a1-a1a1-a1a1a1a1a1a1");
	public static final UUID securityCharacteristic = UUID.fromString("a4a4a4a4-a4a4-a4a4-a4a4-a4a4a4a4a4a4");
	public static final UUID feedbackCharacteristic = UUID.fromString("a5a5a5a5-a5a5-a5a5-a5a5-a5a5a5a5a5a5");
	public static final UUID networkKeyCharacteristic = UUID.fromString("a7a7a7a7-a7a7-a7a7-a7a7-a7a7a7a7a7a7");
	public static final UUID feedbackTimeCharacteristic = UUID.fromString("a9a9a9a9-a9a9-a9a9-a9a9-a9a9a9a9a9a9");
	public static final UUID retryCharacteristic = UUID.fromString("aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa");
	public static final UUID pairingServiceUuid = UUID.fromString("b0b0b0b0-b0b0-b0b0-b0b0-b0b0b0b0b0b0");
	public static final UUID pairingCodeCharacteristic = UUID.fromString("b1b1b1b1-b1b1-b1b1-b1b1-b1b1b1b1b1b1");
	public static final UUID mainServiceUuid = UUID.fromString("a0a0a0a0-a0a0-a0a0-a0a0-a0a0a0a0a0a0");
	public static final UUID bleServiceUuid = UUID.fromString("0000feb5-0000-1000-8000-00805f9b34fb");
	public static final UUID modelCharacteristic = UUID.fromString("d6d6d6d6-d6d6-d6d6-d6d6-d6d6d6d6d6d6");
	public static final UUID versionCharacteristic = UUID.fromString("d5d5d5d5-d5d5-d5d5-d5d5-d5d5d5d5d5d5");
	public static final UUID nameCharacteristic = UUID.fromString("d4d4d4d4-d4d4-d4d4-d4d4-d4d4d4d4d4d4");
	public static final UUID secureCharacteristic = UUID.fromString("a8a8a8a8-a8a8-a8a8-a8a8-a8a8a8a8a8a8");
	public static final UUID commandServiceUuid = UUID.fromString("f0f0f0f0-f0f0-f0f0-f0f0-f0f0f0f0f0f0");
	public static final UUID writeCharacteristic = UUID.fromString("f1f1f1f1-f1f1-f1f1-f1f1-f1f1f1f1f1f1");
	public static final UUID dataCharacteristic = UUID.fromString("f2f2f2f2-f2f2-f2f2-f2f2-f2f2f2f2f2f2");
	/**
	 * Fixed 16-byte pattern written to the data characteristic to close bridge commissioning; the
	 * bridge's notification or read-back must equal it byte for byte.
	 */
	private static final byte[] bridgeData = { 82, 83, 84, 86, 82, 83, 84, 86, 82, 83, 84, 86, 82, 83, 84, 86 };
	/**
	 * Fixed 16-byte pattern written after the initial SSID scan command; the count notification
	 * that follows is handled in state 39.
	 */
	private static final byte[] ssidData = { 16, 17, 18, 19, 16, 17, 18, 19, 16, 17, 18, 19, 16, 17, 18, 19 };

	/**
	 * Raw, undecrypted notification or read value that writeSsidRead echoes back to ask for the
	 * next SSID fragment.
	 */
	private byte[] ssidRead;
	/**
	 * Two bytes from the SSID count notification; the CRC of the assembled SSID text must equal
	 * them for the list to be parsed.
	 */
	private byte[] ssidSignature;
	/**
	 * Collects SSID text fragments across reads until the last-fragment flag; set back to null
	 * after the list is reported.
	 */
	StringBuilder ssidBuilder;

	/**
	 * UUID passed to the last connectToDevice call.
	 */
	public static String lastUuid;

	// Variables
	WiseNetworkInfo networkInfo;
	/**
	 * Device built when pairing succeeds and reported through onDevicePaired by
	 * notifyPairingSuccess.
	 */
	WiSeMeshDevice pairedDevice;
	/**
	 * Timeout task and timer of startNotificationTimer; both are null when no timeout is pending,
	 * and cancelTimers returns them to that state.
	 */
	TimerTask notificationTask;
	Timer notificationTimer;
	String remoteAddress = null;
	/**
	 * Connection in use; set when the device connects and by the start methods, and closed by
	 * onDestroy.
	 */
	BluetoothGatt gatt;
	/**
	 * Last payload written to the data characteristic; each read-back of that characteristic is
	 * compared with it to confirm the device received it.
	 */
	@SuppressLint("NewApi")
	private byte[] writeData;
	Context context;
	/**
	 * macAddress and deviceUuid come from the start intent and are reused for each reconnect
	 * attempt.
	 */
	String macAddress = null;
	String deviceUuid = null;
	/**
	 * Child devices found during device commands; recreated empty in onStartCommand and attached
	 * to the paired device.
	 */
	List<WiSeMeshDevice> childDevices = new ArrayList<>();

	/**
	 * Android calls these methods on its Bluetooth callback thread; they only start the next GATT
	 * operation or hand results to runInBackground.
	 */
	BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		// Notifications: outside the bridge close states 35 and 26 they carry either the SSID
		// count (state 39) or a device command's status; in the bridge states they carry the close
		// confirmation.
		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			Logger.i(tag, "BLE Character Notification Triggered with state: " + pairingState);

			// Bridge Commissioning condition
			if (pairingState != STATE_35 && pairingState != STATE_26) {
                if (pairingState != STATE_39) {
                    Logger.d(tag, "BLE Character Notification Triggered For Device Commissioning !!!: " + value);
                    // A failed decryption is only printed, so the raw notification value is parsed
                    // instead.
                    if (VersionComparator.isValid(secureKey)) {
                        try {
                            AesDecrypter decrypter = new AesDecrypter(secureKey);
                            value = decrypter.decrypt(value);

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);

                        }
                    }
                    // parseBridgeStatus returns the status byte of a valid frame or 0 otherwise.
                    final int status = parseBridgeStatus(value);
                    Runnable printFeedBackProgress = new Runnable() {

                        @Override
                        public void run() {
                            if (pairingListener != null) {
                                pairingListener.onProgress(scanResult, status);
                            }
                        }
                    };
                    runInBackground(printFeedBackProgress);
                    // A notification arrived, so the timeout armed by startNotificationTimer for
                    // it no longer applies.
                    cancelTimers();
                    // A positive status is the number of attached child devices: read commands are
                    // queued for them before the queue continues; zero or negative goes straight
                    // to the next queued command.
                    if (status > 0) {
                        queueChildCommands(gatt, status);
                    } else {
                        writeDeviceCommand(gatt);
                    }
                } else {
                    Logger.d(tag, "BLE Character Notification Triggered For Device SSID Read !!!: " + value);

                    if (VersionComparator.isValid(secureKey)) {
                        try {
                            AesDecrypter decrypter = new AesDecrypter(secureKey);
                            value = decrypter.decrypt(value);

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);

                        }
                    }

                    // Also stores the two signature bytes used to check the assembled SSID list.
                    final int deviceCount = parseSsidCount(value);

                    Logger.e(tag, "SSID Count: " + deviceCount);
                    cancelTimers();
                    // The raw notification value is echoed back through writeSsidRead to request
                    // the first SSID fragment.
                    if (deviceCount > 0) {
                        ssidRead = characteristic.getValue();
                        writeSsidRead(gatt);
                    } else if (deviceCount < 0) {
                        final AdvertiseError error = new AdvertiseError();

                        error.setCode(105);
                        error.setMessage("Unable to list SSID, please try again.");

                        Runnable newProgress = new Runnable() {

                            @Override
                            public void run() {

                                if (pairingCallback != null) {

                                    pairingCallback.onConfigResult(scanResult, error);

                                }

                            }
                        };
                        runInBackground(newProgress);
                    } else {
                        Runnable newProgress = new Runnable() {

                            @Override
                            public void run() {

                                if (pairingCallback != null) {

                                    pairingCallback.onNodesResult(scanResult, null);


                                }

                            }
                        };
                        runInBackground(newProgress);
                    }
                }
			} else {
				Logger.d(tag, "BLE Character Notification Triggered For Bridge Commissioning !!!: " + value);

				// Only an exact match with bridgeData confirms the bridge accepted the close;
				// anything else is reported as error 20001.
				if (Arrays.equals(value, bridgeData)) {
					// Bridge type 14 reports a device built with the bridge's child device id and
					// the collected children; other types report the device built here through
					// notifyPairingSuccess.
					if (bridgeCommission.getBridgeType() != 14) {
						pairedDevice = createMeshDevice();
						notifyPairingSuccess(gatt);
					} else {
						pairingState = STATE_NONE;
						Runnable printFeedBackProgress = new Runnable() {

							@Override
							public void run() {
								if (pairingListener != null) {
									// deviceId is replaced by the bridge's child device id before
									// createMeshDevice copies it into the device type.
									deviceId = bridgeCommission.getChildDeviceId();
									WiSeMeshDevice device = createMeshDevice();
									device.setChildDevices(childDevices);
									pairingListener.onDevicePaired(scanResult, device);
								}
								forceCloseGatt(gatt);
							}
						};
						runInBackground(printFeedBackProgress);

					}

				} else {
					// closeGatt clears scanResult, so it is copied first for the error callback.
					final WiSeScanResult currentScanResult = scanResult;
					forceCloseGatt(gatt);
					Runnable printFeedBackProgress = new Runnable() {

						@Override
						public void run() {
							if (pairingListener != null) {
								AdvertiseError error = new AdvertiseError();

								error.setCode(20001);
								error.setMessage("Invalid bridge commissioning data");

								pairingListener.onError(currentScanResult, error);
							}

						}
					};
					runInBackground(printFeedBackProgress);

				}
			}

		};

		// In state 35 the bridge close pattern is read back; only a mismatch acts here (error
		// 102), because success comes through onCharacteristicChanged.
		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {

			if (pairingState == STATE_35) {

					final byte[] readData = characteristic.getValue();

					Logger.d(tag, "Bridge data : Close Command written...." + readData + ":" + bridgeData);

					if (!Arrays.equals(characteristic.getValue(), bridgeData)) {

						Logger.e(tag, "Bridge data : Close Command written but data are not equal....");
						final WiSeScanResult currentScanResult = scanResult;
						forceCloseGatt(gatt);

						Runnable printFeedBackProgress = new Runnable() {

							@Override
							public void run() {

								if (pairingListener != null) {
									AdvertiseError error = new AdvertiseError();
									error.setCode(102);
									error.setMessage("Ble characteristic values are not matching");
									pairingListener.onError(currentScanResult, error);
								}
								else {
									Logger.e(tag, "DEVICE PAIRING CALL BACK NULL||DEVICE PAIRING CALL BACK NULL||DEVICE PAIRING CALL BACK NULL||DEVICE PAIRING CALL BACK NULL||");

								}

							}
						};
						runInBackground(printFeedBackProgress);
					}

			} else if (pairingState == STATE_41) {
				handleSsidNotification(characteristic,gatt);
			} else {
				handleCharacteristicRead(gatt, characteristic);
			}
		}

		// Each completed write moves the state machine: the bridge close, code pairing and SSID
		// states are handled here, all other states go to handleCharacteristicWritten.
		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.d(tag, "onCharacteristicWrite>>>>>>>>>>>>> sPairingMode:" + pairingState + " onCharacteristicWrite>>>");

			switch (pairingState) {

			// Close pattern written; state 35 waits for the read-back or notification to compare
			// with bridgeData.
			case STATE_26:
				pairingState = STATE_35;
				Logger.d(tag, "Bridge data : Close data written....");
				break;

			// Close command 38 from startBridgeFinalize written; the close pattern follows with
			// notifications enabled.
			case STATE_25:

				Logger.d(tag, "Bridge data : Close Command written....");
				pairingState = STATE_26;
				writeValueWithNotify(gatt, commandServiceUuid, dataCharacteristic, bridgeData);

				break;

			// Device close command 50 from finishBridgePairing written, which ends a successful
			// pairing.
			case STATE_44:
				Logger.d(tag, "Device pairing close command written...");
				notifyPairingSuccess(gatt);
				break;

			// Pairing code packet written in state 0 has completed, so the listener is told the
			// code exchange is done.
			case STATE_1:

				Runnable printFeedBackProgress = new Runnable() {

					@Override
					public void run() {
						if (pairingListener != null) {
							pairingListener.onComplete(scanResult);
						}
					}
				};
				runInBackground(printFeedBackProgress);

				break;
			// The fixed pattern is written; the count notification must arrive before the timeout
			// or both listeners get error 105.
			case STATE_39:

				Logger.d(tag, "Bridge data : Scan SSID Dummy data written....");
				startNotificationTimer(gatt);
				break;

			case STATE_38:
				Logger.d(tag, "Bridge data : Scan SSID Initial Command written....");
				pairingState = STATE_39;
				writeValueWithNotify(gatt, commandServiceUuid, dataCharacteristic, ssidData);
				break;
			// Read command from writeSsidRead written; the echoed value follows in state 41.
			case STATE_40:
				Logger.d(tag, "Bridge data : Scan SSID read Command written....");
				pairingState = STATE_41;
				writeValueToCharacteristic(gatt, commandServiceUuid, dataCharacteristic, ssidRead);
				break;
			// Echo written, so the next fragment is read and handled by handleSsidNotification.
			case STATE_41:
				Logger.d(tag, "Bridge data : Scan SSID read data written....");
				readValueFromCharacteristic(gatt, commandServiceUuid, dataCharacteristic);
				break;
			default:
                Logger.d(tag, "default>>>>>>>>>>>>> sPairingMode:" + pairingState + " default>>>");
				handleCharacteristicWritten(gatt, characteristic);

			}
		}

		// Connected: starts service discovery unless pairing already ended. Disconnected before
		// discovery: retries; after discovery without completion: reports -101; after completion
		// or a forced close: only closes.
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {

			Logger.d(tag, "DEVICE STATE CONNECTION CALL BACK || DEVICE STATE CONNECTION CALL BACK ||DEVICE STATE CONNECTION CALL BACK: " + status + ":" + newState);

			if (newState == BluetoothProfile.STATE_CONNECTED) {

				serviceDiscovered = false;

				// A connection that comes up after success or forceCloseGatt is closed at once
				// instead of restarting the exchange.
				if (pairingCompleted) {

					closeGatt(gatt);

					return;
				}

				Logger.i(tag, "onConnectionStateChange/connected:" + gatt.getDevice().getAddress());
				FileLogger.write(logFile, tag + " remote device connected to pair and called discover service @" + System.currentTimeMillis());

				WiSeSecuredPairingService.this.gatt = gatt;

				gatt.discoverServices();

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED ) {

				if (scanResult != null) {
					scanResult.setGatt(null);
				}

				FileLogger.write(logFile, tag + " remote device DISCONNECTED @" + System.currentTimeMillis()+":: bcz of ::new state:"+newState);
				Logger.e(tag, "onConnectionStateChange/dis connected:" + gatt.getDevice().getAddress()+ ": Is completed flag ==> "+pairingCompleted+ ": Is service discovered flag ==> "+serviceDiscovered);

				// Counts as a failed connect: with BLE on it reconnects at most twice (three
				// attempts in all, as retryCount goes 0→1→2), with BLE off it reports 1000, and
				// after the retries it reports -101.
				if (!pairingCompleted && !serviceDiscovered) {

					if (retryCount < 2) {

						if (BleMStatusChecker.isBleEnabled()) {
							retryCount++;

							Logger.d(tag, "Retrying connection....retrying connection.... : " + retryCount+"...to the device : " + macAddress);
							// The old connection is closed before reconnecting so each attempt
							// uses a fresh BluetoothGatt.
							gatt.close();
							connectToDevice(macAddress, deviceUuid);
						} else {

							Logger.w(tag,"Not retrying connection....Not retrying retrying connection. BLE is turned off...BLE is turned off");
							retryCount = 0;
							disconnectWithError(1000);
						}

					} else {
						Logger.e(tag, "Connection failed after retries...Connection failed after retries...");
						retryCount = 0;
						disconnectWithError(-101);
					}

				} else {
					// Services were found but pairing did not finish, so the listener's
					// onConnectionFailed gets -101 before the close.
					if (serviceDiscovered && !pairingCompleted) {
						disconnectWithError(-101);
					}
					closeGatt(gatt);
				}
			}
		}

		// Marks discovery so a later disconnect is not retried, resets the state to -1 and starts
		// the read chain name → model, which ends in onPaired or in command 99.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Logger.i(tag, "onServicesDiscovered/connected:" + gatt.getDevice().getAddress());

			FileLogger.write(logFile, tag + " remote device discovered all service @" + System.currentTimeMillis());

			scanResult.setGatt(gatt);
			serviceDiscovered = true;

			scanResult.setRssi(3);
			AdvertiseState.setState(3);

			pairingState = STATE_NONE;

			// Uses the stored connection from onConnectionStateChange rather than the callback
			// argument.
			readValueFromCharacteristic(WiSeSecuredPairingService.this.gatt, bleServiceUuid, nameCharacteristic);

		}
	};

	/**
	 * Builds read commands for deviceCount child devices and sends the head of the queue. Version
	 * reads (mode 2) go in front of the pending commands in index order, name (mode 3) and model
	 * (mode 4) reads go at the end. With a valid secure key each payload is encrypted and uses
	 * command code 56, otherwise 55; handleCommandResponse decrypts responses whose code is even.
	 */
	private void queueChildCommands(BluetoothGatt gatt, int deviceCount) {

		boolean isSecured = VersionComparator.isValid(secureKey);

		PayloadEncryptor encryptor = new PayloadEncryptor(networkInfo);

		CommandFrame commandFrame;
		byte[] payload;
		int commandCode;

		CommandOptions options = new CommandOptions();

		// READ VERSION (For all child devices)

		options.setCommand(11);
		options.setLength(13);

		// Counting down while inserting at index 0 leaves the frames in ascending order, e.g. for
		// 3 children the queue starts with indexes 0, 1, 2.
		for (int i = deviceCount - 1; i >= 0; i--) {

			options.setIndex(i);

			commandCode = 55;

			// Payload
			if (isSecured) {
				payload = encryptor.buildSecuredPayloadWithOptions(scanResult, secureKey, options);
				commandCode = 56;
			} else {
				payload = encryptor.buildPayloadWithOptions(scanResult, options);
			}

			// Frame
			commandFrame = new CommandFrame();
			commandFrame.setMode(2);
			commandFrame.setCommandCode(commandCode);
			commandFrame.setPayload(payload);

			// The command that produced this notification was already removed from the queue, so
			// these reads run before the remaining commands.
			deviceCommands.add(0, commandFrame);
		}

		if (deviceCount > 0) {

			OperationPacketCreator creator = new OperationPacketCreator(scanResult.getNetworkInfo());

			// READ NAME

			byte[] frame = creator.buildOperationFrame(new DeviceDescriptor(), 113);

			commandFrame = new CommandFrame();
			commandFrame.setMode(3);

			// Check if secured
			if (isSecured) {
				payload = encryptor.wrapSecured(encryptor.encodeBytes(frame), secureKey);
				commandCode = 56;
			} else {
				payload = encryptor.encodeBytes(frame);
				commandCode = 55;
			}

			commandFrame.setCommandCode(commandCode);
			commandFrame.setPayload(payload);
			deviceCommands.add(commandFrame);

			// READ MODEL

			frame = creator.buildOperationFrame(new DeviceDescriptor(), 111);

			commandCode = 55;

			// Encrypt Payload
			if (isSecured) {
				payload = encryptor.wrapSecured(encryptor.encodeBytes(frame), secureKey);
				commandCode = 56;
			} else {
				payload = encryptor.encodeBytes(frame);
			}

			commandFrame = new CommandFrame();
			commandFrame.setMode(4);
			commandFrame.setCommandCode(commandCode);
			commandFrame.setPayload(payload);

			deviceCommands.add(commandFrame);
		}

		writeDeviceCommand(gatt);
	}

	/**
	 * Compares the bridge's read-back of the data characteristic with the chunk just written,
	 * logging both in hex. A match continues with the next record in state 24 or the next chunk in
	 * states 22 and 23; a mismatch closes the connection and reports error 102.
	 */
	private void handleBridgeRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] readData = characteristic.getValue();
		String readEnt = "BRIDGE DATA : Read Data";
		for (int a : readData) {
			readEnt += " | " + String.format("%02X", a & 0xFF);
		}

		Logger.e(tag, readEnt);
		String dataToWrite = "BRIDGE DATA : Write Data";
		for (int a : writeData) {
			dataToWrite += " | " + String.format("%02X", a & 0xFF);
		}

		Logger.d(tag, dataToWrite);
		if (Arrays.equals(readData, writeData)) {
			if (pairingState == STATE_24) {
				writeBridgeCommand(gatt);
			} else {
				dispatchBridgeState(gatt);
			}
		} else {
			Logger.e(tag, "on doBridgeSecureReadAction() | read data is not equal | >> ");
			final WiSeScanResult currentScanResult = scanResult;
			forceCloseGatt(gatt);

			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {

					if (pairingListener != null) {
						AdvertiseError error = new AdvertiseError();
						error.setCode(102);
						error.setMessage("Ble characteristic values are not  matching");
						pairingListener.onError(currentScanResult, error);
					}

				}
			};
			runInBackground(printFeedBackProgress);
		}
	}

	private void handleNoOpRead(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {

	}

	/**
	 * Runs each listener call on a new thread so listener code does not block the Bluetooth
	 * callback thread; two calls started close together may run in either order.
	 */
	private void runInBackground(Runnable printFeedBackProgress) {

		Thread thread = new Thread(printFeedBackProgress);
		thread.start();

	}

	/**
	 * Needs at least 16 bytes: the count is byte 4 read as a signed byte, and the signature is
	 * bytes 10 and 9 in that order, e.g. 0x12 at 9 and 0x34 at 10 give {0x34, 0x12}. Shorter
	 * values give 0 and leave the signature unchanged.
	 */
	private int parseSsidCount(byte[] value) {

		int ssidCount = 0;

		if (value != null && value.length >= 16) {
			ssidSignature = new byte[] { value[10], value[9] };
			ssidCount = value[4];
		}

		return ssidCount;
	}

	/**
	 * Frames of 16 or more bytes must have bytes 0–1 equal to the CRC of bytes 2–15 and bytes 8–9
	 * equal to 0x0B 0x0C; then byte 10 is the status. Shorter frames need 0x0B 0x0C in bytes 0–1
	 * and return byte 2. Any other frame gives 0, and the status is a signed byte.
	 */
	private int parseBridgeStatus(byte[] value) {
		if (value != null && value.length >= 16) {
			byte[] crc = Arrays.copyOfRange(value, 2, 16);
			byte[] checkSum = Arrays.copyOfRange(value, 0, 2);

			crc = CrcCalculator.calculate(crc);

			if (Arrays.equals(crc, checkSum)) {
				if (value[8] == 0x0B && value[9] == 0x0C) {
					return value[10];
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		} else {
			if (value != null && value.length >= 3 && value[0] == 0x0B && value[1] == 0x0C) {
				return value[2];
			} else {
				return 0;
			}
		}
	}

	/**
	 * When MeshIdValidator accepts the name and model, pairing is finished without further checks.
	 * Otherwise the read-back device id must equal deviceId and the read-back network id, with its
	 * two bytes swapped, must equal expectedNetworkId; a mismatch closes and reports error 102.
	 */
	private void verifyPairedDevice(final BluetoothGatt gatt) {

		boolean isValid = MeshIdValidator.validate(modelName, productName, scanResult.getDeviceTypeId());

		if (!isValid && deviceIdBytes != null && deviceIdBytes.length > 0 && networkIdRead != null
				&& networkIdRead.length > 1) {

			byte[] networkId;

			int deviceIdLow;

			// Two or more bytes are read low byte first, so they are swapped before
			// ByteUtils.toLong.
			if (deviceIdBytes.length > 1) {

				deviceIdLow = (int) ByteUtils.toLong(new byte[] { deviceIdBytes[1], deviceIdBytes[0] });
			} else {
				deviceIdLow = deviceIdBytes[0];
			}

			networkId = new byte[2];
			networkId[0] = networkIdRead[1];
			networkId[1] = networkIdRead[0];

			// A single byte is signed, so e.g. 0xC8 reads as -56 and becomes 200 after adding 256.
			if (deviceIdLow < 0)
				deviceIdLow = deviceIdLow + 256;

			FileLogger.write(logFile, tag + " PAIRED DETAILS ||PAIRED DETAILS || NETWORK ID DETAILS >>>" + expectedNetworkId[0] + "=" + networkId[0] + ":" + networkId[1]
					+ "=" + expectedNetworkId[1]);

			isValid = deviceId == deviceIdLow && Arrays.equals(networkId, expectedNetworkId);
		}

		if (isValid) {
			finishPairing(gatt);
		} else {

			pairingState = STATE_NONE;
			final WiSeScanResult currentScanResult = scanResult;
			forceCloseGatt(gatt);

			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					if (pairingListener != null) {
						AdvertiseError error = new AdvertiseError();
						error.setCode(102);
						error.setMessage("Ble characteristic values are not matching");
						pairingListener.onError(currentScanResult, error);
					}
				}
			};
			runInBackground(printFeedBackProgress);
			// Clears the advertise state after a failed verification so the next attempt starts
			// fresh.
			AdvertiseState.reset();
		}
	}

	/**
	 * Handles reads outside the SSID and bridge close states. The data characteristic goes to the
	 * secure or bridge read handler. The main-service chain reads security → network key →
	 * feedback → device id → network id → version, then verifies. The name → model chain either
	 * reports onPaired or writes command 99.
	 */
	private void handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		if (characteristic.getUuid().equals(dataCharacteristic)) {
			if (!bridgePairing) {
				handleSecurePairingRead(characteristic, gatt);
				return;
			}
			handleBridgeRead(gatt, characteristic);
			return;
		}

		if (characteristic.getUuid().equals(commandCharacteristic)) {
			// Reading the command characteristic starts the provisioning writes with the two-byte
			// network id; the write completion continues in handleCharacteristicWritten.
			expectedNetworkId = ByteUtils.toBytes(networkInfo.getNetworkId(), 2);
			writeValueToCharacteristic(gatt, mainServiceUuid, networkIdCharacteristic, expectedNetworkId);
		} else if (characteristic.getUuid().equals(securityCharacteristic)) {
			securityBytes = characteristic.getValue();
			readValueFromCharacteristic(gatt, mainServiceUuid, networkKeyCharacteristic);
		} else if (characteristic.getUuid().equals(networkKeyCharacteristic)) {
			keyBytes = characteristic.getValue();
			readValueFromCharacteristic(gatt, mainServiceUuid, feedbackCharacteristic);
		} else if (characteristic.getUuid().equals(feedbackCharacteristic)) {
			readValueFromCharacteristic(gatt, mainServiceUuid, deviceIdCharacteristic);
		} else if (characteristic.getUuid().equals(deviceIdCharacteristic)) {
			Logger.v(tag, "DEVICE ID READ||DEVICE ID READ||DEVICE ID READ||DEVICE ID READ||DEVICE ID READ||" + deviceTypeId);
			deviceIdBytes = characteristic.getValue();
			readValueFromCharacteristic(gatt, mainServiceUuid, networkIdCharacteristic);
		} else if (characteristic.getUuid().equals(networkIdCharacteristic)) {
			// The version read is started before this value is stored; the next callback cannot
			// arrive before this method returns.
			readValueFromCharacteristic(gatt, bleServiceUuid, versionCharacteristic);
			networkIdRead = characteristic.getValue();
			Logger.v(tag, "NETWORK ID READ||NETWORK ID READ||NETWORK ID READ||NETWORK ID READ||NETWORK ID READ||"
					+ (networkIdRead != null && networkIdRead.length > 1
							? (int) networkIdRead[0] + ":" + (int) networkIdRead[1] : ""));
		} else if (characteristic.getUuid().equals(nameCharacteristic)) {
			productNameBytes = characteristic.getValue();
			productName = formatVersion(productNameBytes);
			// Reads through the stored connection, the same one onServicesDiscovered used for the
			// name read.
			readValueFromCharacteristic(this.gatt, bleServiceUuid, modelCharacteristic);
		} else if (characteristic.getUuid().equals(modelCharacteristic)) {
			modelBytes = characteristic.getValue();
			modelName = formatVersion(modelBytes);
			// When the validator rejects the name and model, they are put on the scan result and
			// reported as paired here; otherwise state 6 writes command 99 and the report comes
			// after that write completes.
			if (!MeshIdValidator.validate(modelName, productName, scanResult.getDeviceTypeId())) {
				scanResult.setName(modelName);
				scanResult.setSecret(productName);
				Runnable printFeedBackProgress = new Runnable() {

					@Override
					public void run() {
						if (pairingListener != null) {
							pairingListener.onPaired(scanResult);
						}
					}
				};
				runInBackground(printFeedBackProgress);
				return;
			}
			pairingState = STATE_6;
			writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic, new byte[] { 99 });
		} else if (characteristic.getUuid().equals(versionCharacteristic)) {
			firmwareBytes = characteristic.getValue();
			firmwareVersion = formatVersion(firmwareBytes);
			// The version read is last in the chain, so verification runs with every read-back
			// value in hand.
			verifyPairedDevice(gatt);
		}
	}

	/**
	 * Handles read-backs of the data characteristic during device pairing by state. State 5 moves
	 * on to the version read, state 7 sends the mother-tag command, state 37 handles a device
	 * command response, and states 2 and 3 compare the read-back with writeData before moving to
	 * the next phase.
	 */
	private void handleSecurePairingRead(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {

		Logger.v(tag, "Reading  BLE_CHARCERISTIC_FOR_SECURED_PAIRING_DATA:::::" + pairingState);

		switch (pairingState) {

		case STATE_5:
			readValueFromCharacteristic(gatt, bleServiceUuid, versionCharacteristic);
			return;

		case STATE_7:
			// Mother tags get command 42 with a 16-byte key and 43 without; writeNextCommand then
			// sends the extra frame of state 7.
			if (secureKey != null && secureKey.length == 16) {
				writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic, new byte[] { 42 });
			} else {
				writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic, new byte[] { 43 });
			}
			return;

		case STATE_37:
			handleCommandResponse(gatt, characteristic);
			return;

		case STATE_2: {
			byte[] value = characteristic.getValue();
			if (Arrays.equals(value, writeData)) {
				Logger.i(tag, "Security command data written.....Security command data written.....Security command data written.....");
				startSecurityPhase(gatt);
				return;
			}
			Logger.e(tag, "Security command data written.....Invalid security codes.....Invalid security codes....");
			final WiSeScanResult currentScanResult = scanResult;
			forceCloseGatt(gatt);
			final AdvertiseError error = new AdvertiseError();
			// A reply with 0x01 0x02 in bytes 2–3 means the pairing security code was refused
			// (3333); any other mismatch is 102.
			if (value != null && value.length >= 4 && value[2] == 0x01 && value[3] == 0x02) {
				error.setCode(3333);
				error.setMessage("Mismatch in pairing security code");
			} else {
				error.setCode(102);
				error.setMessage("Read back value not matching.");
			}
			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					if (pairingListener != null) {
						pairingListener.onError(currentScanResult, error);
					}
				}
			};
			runInBackground(printFeedBackProgress);
			return;
		}

		case STATE_3: {
			byte[] value = characteristic.getValue();
			Logger.d(tag, "Data read.....data valid for first pairing data...");
			// First indexed packet confirmed: the second one is announced with 10 or 6 when
			// secured and 9 or 5 when not, the first value of each pair for tag and mother-tag
			// devices.
			if (Arrays.equals(value, writeData)) {
				pairingState = STATE_4;
				boolean isTag = DeviceTypes.isTagType(scanResult.getDeviceTypeId())
						|| DeviceTypes.isMotherTagType(scanResult.getDeviceTypeId());
				byte[] command;
				if (secureKey != null && secureKey.length == 16) {
					command = isTag ? new byte[] { 10 } : new byte[] { 6 };
				} else {
					command = isTag ? new byte[] { 9 } : new byte[] { 5 };
				}
				writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic, command);
				return;
			}
			final WiSeScanResult currentScanResult = scanResult;
			forceCloseGatt(gatt);
			Logger.e(tag, "Pairing failed.....data invalid for first pairing data..." + pairingListener);
			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					if (pairingListener != null) {
						AdvertiseError error = new AdvertiseError();
						error.setCode(102);
						error.setMessage("Ble characteristic values are not matching");
						pairingListener.onError(currentScanResult, error);
					}
				}
			};
			runInBackground(printFeedBackProgress);
			return;
		}

		default:
			return;
		}
	}

	/**
	 * Continues after a write completes in states without their own case. Write-characteristic
	 * completions send the state's payload, data-characteristic completions read the value back,
	 * and main-service completions follow the chain network id → device id → network key →
	 * (feedback → retry → feedback time) → signature → device id read.
	 */
	private void handleCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		Logger.d(tag, "On doPostOnCharacteristicsWrite ...." + MeshIdValidator.getStatus());
		if (characteristic.getUuid().equals(writeCharacteristic)) {

			Logger.i(tag, "SECURED_PAIRING_COMMAND  WRITTEN||SECURED_PAIRING_COMMAND WRITTEN||SECURED_PAIRING_COMMAND WRITTEN||SECURED_PAIRING_COMMAND SIGNATURE WRITTEN||SECURED_PAIRING_COMMAND WRITTEN||"
					+ pairingState);

			// Device pairing builds and writes the payload of the current state; bridge pairing
			// goes to handleBridgeWritten.
			if (bridgePairing == false) {

				writeNextCommand(gatt, characteristic);

				return;
			} else {
				handleBridgeWritten(gatt, characteristic);
			}
		} else if (characteristic.getUuid().equals(dataCharacteristic)) {
			// Every data-characteristic write is read back, and the read handlers compare the
			// result with writeData.
			readValueFromCharacteristic(gatt, commandServiceUuid, dataCharacteristic);

			Logger.v(tag, "BLE_CHARCERISTIC_FOR_SECURED_PAIRING_DATA||BLE_CHARCERISTIC_FOR_SECURED_PAIRING_DATA||BLE_CHARCERISTIC_FOR_SECURED_PAIRING_DATA");

			return;

		} else {

			if (characteristic.getUuid().equals(securityCharacteristic)) {

				Logger.i(tag, "SIGNATURE  WRITTEN||SIGNATURE WRITTEN||SIGNATURE WRITTEN||SIGNATURE WRITTEN||SIGNATURE WRITTEN||");
			}

			else if (characteristic.getUuid().equals(deviceIdCharacteristic)) {
				Logger.i(tag, "DEVICE ID WRITTEN||DEVICE ID WRITTEN||DEVICE ID WRITTEN||DEVICE ID WRITTEN||DEVICE ID WRITTEN||");

				randomBytes =  networkInfo.getNetworkKey();
				writeValueToCharacteristic(gatt, mainServiceUuid, networkKeyCharacteristic, randomBytes);

				return;

			} else if (characteristic.getUuid().equals(networkIdCharacteristic)) {

				childDeviceId = deviceId;

				Logger.i(tag, "NETWORK ID WRITTEN||NETWORK ID WRITTEN||NETWORK ID WRITTEN||NETWORK ID WRITTEN||NETWORK ID WRITTEN||" + gatt.getDevice().getAddress());

				// deviceId is written as two bytes in reversed order; a null conversion aborts
				// with error 3003.
				networkIdBytes = ByteUtils.toBytes(deviceId, 2);
				if (networkIdBytes != null) {

					byte[] networkId = new byte[] { networkIdBytes[1], networkIdBytes[0] };
					writeValueToCharacteristic(gatt, mainServiceUuid, deviceIdCharacteristic, networkId);
					return;
				} else {
					final WiSeScanResult currentScanResult = scanResult;
					forceCloseGatt(gatt);
					Runnable printFeedBackProgress = new Runnable() {

						@Override
						public void run() {
							if (pairingListener != null) {
								AdvertiseError error = new AdvertiseError();
								error.setCode(3003);
								error.setMessage("Device id does not matches");
								pairingListener.onError(currentScanResult, error);
							}
						}
					};
					runInBackground(printFeedBackProgress);
					return;
				}

			}
			else if (characteristic.getUuid().equals(networkKeyCharacteristic)) {

				Logger.i(tag, "NETWORK KEY WRITTEN||NETWORK KEY WRITTEN||NETWORK KEY WRITTEN||NETWORK KEY WRITTEN||NETWORK KEY WRITTEN||" + gatt.getDevice().getAddress());

				// Device types other than sensor and remote range get the connectable flag first,
				// which leads through retry and feedback time to the signature; the multi-sensor
				// case writes 1 to the secure characteristic; other types go straight to the
				// device id read below.
				if (deviceTypeId != -1 && !DeviceTypes.isSensorRangeType(deviceTypeId) && !DeviceTypes.isRemoteRangeType(deviceTypeId))
				{
                    Logger.i(tag, "onCharacteristicWriteBLE_CHARACTERISTIC_CONNECTABLE/:" + connectableFlag);
					writeValueToCharacteristic(gatt, mainServiceUuid, feedbackCharacteristic, new byte[] { (byte) connectableFlag });
					return;
				}
				if (DeviceTypes.isMultiSensorType(deviceTypeId)) {
					writeValueToCharacteristic(gatt, mainServiceUuid, secureCharacteristic, new byte[] { 1 });
					return;
				}

			} else if (characteristic.getUuid().equals(secureCharacteristic)) {
				// Nothing more to write, the device id is read back below
			} else {

				if (characteristic.getUuid().equals(feedbackTimeCharacteristic)) {

					Logger.i(tag, " FEEDBACK TIME WRITTEN|| FEEDBACK TIME WRITTEN||FEEDBACK TIME WRITTEN||FEEDBACK TIME WRITTEN||FEEDBACK TIME WRITTEN||"
							+ gatt.getDevice().getAddress());
				}
				else if (characteristic.getUuid().equals(retryCharacteristic)) {

					Logger.i(tag, " FEEDBACK TIME WRITTEN|| FEEDBACK TIME WRITTEN||FEEDBACK TIME WRITTEN||FEEDBACK TIME WRITTEN||FEEDBACK TIME WRITTEN||"
							+ gatt.getDevice().getAddress());
					// If this write cannot be scheduled, the code falls through and sends the
					// signature instead.
					boolean isWritten = writeValueToCharacteristic(gatt, mainServiceUuid, feedbackTimeCharacteristic, new byte[] { (byte) feedbackTime });
					if (isWritten) {
						return;
					}
				}
				else if (characteristic.getUuid().equals(feedbackCharacteristic)) {

					boolean isWritten = writeValueToCharacteristic(gatt, mainServiceUuid, retryCharacteristic, new byte[] { (byte) feedbackValue });
					if (isWritten) {
						return;
					}
				}
				else {

					// Completion of any other characteristic is followed by reading that same
					// characteristic back.
					gatt.readCharacteristic(characteristic);
					return;
				}

				// Feedback time written, or an earlier write in the chain failed: a fresh random
				// signature goes to the security characteristic.
				signature = generateSignature();

				writeValueToCharacteristic(gatt, mainServiceUuid, securityCharacteristic, signature);
				return;
			}

			// Reached after the security, secure or network-key writes; starts the read chain that
			// ends in verifyPairedDevice.
			readValueFromCharacteristic(gatt, mainServiceUuid, deviceIdCharacteristic);
		}

	}

	/**
	 * Decodes one SSID fragment: byte 3 holds the length in bits 1–4 and a last-fragment flag in
	 * bit 0, and the text starts at byte 4. A length above 12 or beyond the data is reported as
	 * error 105. Fragments are collected until the last one, whose full text is checked against
	 * ssidSignature and split into name and level lines.
	 */
	private void handleSsidNotification(BluetoothGattCharacteristic characteristic,BluetoothGatt gatt) {

		byte[] data = characteristic.getValue();
		
		byte key[]=secureKey;
		
		if (VersionComparator.isValid(key)) {
			try {
				AesDecrypter decrypter = new AesDecrypter(key);
				data = decrypter.decrypt(data);
			} catch (Exception e) {

				ThrowableExtension.printStackTrace(e);

			}
		}

		// E.g. byte 3 = 0x19: 0x19 & 31 = 25, shifted right once gives 12 bytes, and bit 0 is 1,
		// so this is the last fragment.
		int dataLength = (data != null && data.length >= 4) ? (data[3] & 31) >> 1 : -1;

		if (dataLength < 0 || dataLength > 12 || data.length < dataLength + 4) {

			final AdvertiseError error = new AdvertiseError();

			error.setCode(105);
			error.setMessage("Invalid ssid data length");

			Runnable newProgress = new Runnable() {

				@Override
				public void run() {

					if (pairingCallback != null) {

						pairingCallback.onConfigResult(scanResult, error);

					}

				}
			};
			runInBackground(newProgress);
			return;
		}
		Logger.e(tag, "SSID DATA LENGTH: " + dataLength);


		int nodeNumber = data[3] & 0x01;
		// For SSID read

		byte[] ssidData = new byte[dataLength];
		for (int i = 4, j = 0; i < dataLength + 4; i++, j++) {
			ssidData[j] = data[i];
		}

		if (ssidBuilder == null) {
			ssidBuilder = new StringBuilder();
		}

		try {
			ssidBuilder.append(new String(ssidData, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
		}

		Logger.e("SSID DATA: ", ssidBuilder.toString());
		if (1 == nodeNumber) {
			final String rawName = ssidBuilder.toString();

			final ArrayList<WiseMetadata> list = new ArrayList<WiseMetadata>();

			if (rawName != null) {
				byte[] raw = rawName.getBytes();
				byte[] test = ByteUtils.stringToBytes(rawName);


				String testData = "Data length : " + raw.length+":"+test.length;
				Logger.d(tag, "Test Data :" + testData);


				// If the CRC does not match, the list stays empty and an empty result is still
				// reported.
				if (Arrays.equals(CrcCalculator.calculate(rawName.getBytes()), ssidSignature)) {

					String[] split = rawName.trim().split("\\r?\\n");

					if (split != null) {

						// Entries come as name and level lines
						for (int i = 0; ((i < split.length)); i++) {

							WiseMetadata metaData = new WiseMetadata();

							metaData.setName(split[i]);

							// Lines alternate name then level; with an odd number of lines the
							// last name has no level, the index error is caught and the entry is
							// added without a level.
							i++;

							try {

								int level = Integer.valueOf(split[i]);
								metaData.setLevel(level);

							} catch (Exception e) {

							}

							list.add(metaData);

						}
					}
				}

				Runnable newProgress = new Runnable() {
					@Override
					public void run() {

						if (pairingCallback != null) {
							ssidBuilder = null;

							pairingCallback.onNodesResult(scanResult, list);
						}
					}
				};

				runInBackground(newProgress);

			}

		} else {
			// More fragments follow, so the raw value is echoed back to request the next one.
			ssidRead = characteristic.getValue();
			writeSsidRead(gatt);
		}

	}

	/**
	 * Returns the code of the highest set bit among bits 0–9, e.g. flags 0x0204 have bits 9 and 2
	 * set and give 210; with none of these bits set it returns -1. handleCommandResponse uses it
	 * for a child device's type id.
	 */
	private int mapFlagsToError(byte[] data) {

		long flags = ByteUtils.toLong(data);
		if ((flags & (1 << 9)) == (1 << 9)) {
			return 210;
		}
		if ((flags & (1 << 8)) == (1 << 8)) {
			return 1021;
		}
		if ((flags & (1 << 7)) == (1 << 7)) {
			return 208;
		}
		if ((flags & (1 << 6)) == (1 << 6)) {
			return 1024;
		}
		if ((flags & (1 << 5)) == (1 << 5)) {
			return 206;
		}
		if ((flags & (1 << 4)) == (1 << 4)) {
			return 205;
		}
		if ((flags & (1 << 3)) == (1 << 3)) {
			return 204;
		}
		if ((flags & (1 << 2)) == (1 << 2)) {
			return 203;
		}
		if ((flags & (1 << 1)) == (1 << 1)) {
			return 202;
		}
		if ((flags & (1 << 0)) == (1 << 0)) {
			return 201;
		}

		return -1;
	}

	/**
	 * Marks pairing complete so the coming disconnect is neither retried nor reported as a
	 * failure. Bridge range devices and type 1505 are closed with command 38 and the bridge close
	 * pattern; other devices get command 50.
	 */
	private void finishPairing(final BluetoothGatt gatt) {

		AdvertiseState.setState(0);
		AdvertiseState.reset();

		pairingCompleted = true;

		serviceDiscovered = false;
		// If device is bridge
		if (DeviceTypes.isBridgeRangeType(scanResult.getDeviceTypeId()) || scanResult.getDeviceTypeId() == 1505) {
			pairingState = STATE_25;
			startBridgeFinalize(gatt);
			return;
		}

		// Else if device is normal device
		finishBridgePairing(gatt);
	}



	/**
	 * Sends the payload that follows a completed command write, chosen by the state. State 0 sends
	 * the pairing code packet and state 36 the head command's payload; states 2, 3, 4 and 7 build
	 * secured or plain packets and write them to the data characteristic for read-back. State 6
	 * only reports onPaired.
	 */
	private void writeNextCommand(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		PayloadEncryptor encryptor = new PayloadEncryptor(networkInfo);

		switch (pairingState) {
		case STATE_0:
			if (secureKey != null && secureKey.length == 16) {
				testBytes = encryptor.buildSecuredPairingCodePacket(pairingCode, secureKey);
			} else {
				testBytes = encryptor.buildPairingCodePacket(pairingCode);
			}

			String testData = "";
			for (int i = 0; i < testBytes.length; i++) {
				testData += " | " + String.format("%02X", testBytes[i] & 0xFF);
			}
			Logger.v(tag, "Test Data :" + testData);

			pairingState = STATE_1;
			writeValueToCharacteristic(gatt, commandServiceUuid, dataCharacteristic, testBytes);
			return;

		case STATE_36:
			Logger.d(tag,
					" doSecureCommandWriteAction(): Paring Mode : MODE_DEVICE_COMMAND_WRITTEN : Trying to write pairing data....");
			pairingState = STATE_37;

			CommandFrame currentCommand = deviceCommands.get(0);

			writeData = currentCommand.getPayload();

			// (Command Packet)
			if (currentCommand.getMode() == 1 && pairingResultCallback == null) {

				writeValueWithNotify(gatt, commandServiceUuid, dataCharacteristic, writeData);
				return;
			}
			break;

		case STATE_2:

			Logger.d(tag, "Security command written....Security command written....Security command written....");

			// First Pairing Phase
			if (secureKey != null && secureKey.length == 16) {
				writeData = encryptor.buildSecuredPayload(scanResult, secureKey);
			} else {
				writeData = encryptor.buildPayload(scanResult);
			}
			break;
		case STATE_3:
			if (secureKey != null && secureKey.length == 16) {
				Logger.d(tag, "secured packet1::::");
				if (DeviceTypes.isTagType(scanResult.getDeviceTypeId())
						|| DeviceTypes.isMotherTagType(scanResult.getDeviceTypeId())) {
					writeData = encryptor.buildIndexedSecuredAlt(scanResult, deviceId, secureKey);
				} else {
					writeData = encryptor.buildIndexedSecured(scanResult, deviceId, secureKey);
				}
			} else {

				if (DeviceTypes.isTagType(scanResult.getDeviceTypeId())
						|| DeviceTypes.isMotherTagType(scanResult.getDeviceTypeId())) {
					writeData = encryptor.buildIndexedAlt(scanResult, deviceId);
				} else {
					writeData = encryptor.buildIndexed(scanResult, deviceId);
				}
			}
			break;
		case STATE_4:
			if (secureKey != null && secureKey.length == 16) {
				Logger.d(tag, "secured packet2::::");
				if (DeviceTypes.isTagType(scanResult.getDeviceTypeId())
						|| DeviceTypes.isMotherTagType(scanResult.getDeviceTypeId())) {
					writeData = encryptor.buildIndexedAltSecured(scanResult, deviceId, secureKey);
				} else {
					writeData = encryptor.buildIndexedSecuredWithMode(scanResult, deviceId, connectableFlag, secureKey);
				}
			} else {

				if (DeviceTypes.isTagType(scanResult.getDeviceTypeId())
						|| DeviceTypes.isMotherTagType(scanResult.getDeviceTypeId())) {
					Logger.d(tag, "unsecured packet2::::");
					writeData = encryptor.buildIndexedPlain(scanResult, deviceId);
				} else {
					writeData = encryptor.buildIndexedWithMode(scanResult, deviceId, connectableFlag);
				}
			}

			// Mother tags need the extra state 7 frame before the version read; other devices go
			// straight to state 5.
			if (DeviceTypes.isMotherTagType(scanResult.getDeviceTypeId())) {
				pairingState = STATE_7;
			} else {
				pairingState = STATE_5;
			}

			break;
		case STATE_7:
			if (secureKey != null && secureKey.length == 16) {
				Logger.d(tag, "secured packet2::::");
				writeData = encryptor.buildIndexedFrame(scanResult, deviceId, secureKey);
			} else {
				writeData = encryptor.buildIndexedFrameAlt(scanResult, deviceId, secureKey);
			}
			pairingState = STATE_5;
			break;

		case STATE_6:

			scanResult.setName(modelName);

			scanResult.setSecret(productName);

			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					pairingListener.onPaired(scanResult);
				}
			};
			runInBackground(printFeedBackProgress);
			return;
			
		default:
			return;
		}

		// Write value to characteristic
		writeValueToCharacteristic(gatt, commandServiceUuid, dataCharacteristic, writeData);

	}

	/**
	 * Reports a disconnect and closes. Code 9999 increments the failure count, and once it reaches
	 * 2 any code is replaced by 8888; -101 goes to onConnectionFailed, all other codes to onError.
	 * Without a listener the connection is only closed.
	 */
	private void disconnectWithError(int error) {

		AdvertiseState.setState(0);

		if (pairingListener != null) {

			int code = error;

			if (code == 9999) {
				AdvertiseState.increment();
			}

			if (AdvertiseState.getFailureCount() >= 2) {
				code = 8888;
			}

			final AdvertiseError advertiseError = new AdvertiseError();
			advertiseError.setMessage("Device disconnected...");
			advertiseError.setCode(code);

			final int finalCode = code;
			final WiSeScanResult currentScanResult = scanResult;

			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					if (finalCode == -101) {
						pairingListener.onConnectionFailed(currentScanResult, advertiseError);
					} else {
						pairingListener.onError(currentScanResult, advertiseError);
					}
				}
			};
			runInBackground(printFeedBackProgress);
		}
		closeGatt(gatt);
	}

	/**
	 * Command 38 starts closing a bridge: its completion in state 25 writes bridgeData with
	 * notifications enabled.
	 */
	private void startBridgeFinalize(BluetoothGatt gatt) {

		pairingState = STATE_25;

		writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic, new byte[] { 38 });
	}

	/**
	 * Processes the read-back of a queued device command. Responses of at least 16 bytes are
	 * accepted when they echo writeData or belong to a read mode 1–6; others close the connection
	 * with 3333 or 102. Read modes parse the response after a CRC check over bytes 2–15, then the
	 * head command is removed and the queue continues, waits for a notification, or ends with the
	 * commissioning callback.
	 */
	private void handleCommandResponse(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		byte[] data = characteristic.getValue();
		int mode = -1;
		int pktCmd = -1;

		if (deviceCommands != null && deviceCommands.size() > 0) {
			CommandFrame currentCommand = deviceCommands.get(0);
			mode = currentCommand.getMode();
			pktCmd = currentCommand.getCommandCode();
		}

		String dataToCompare = "DATA TO COMPARE(R) : ";
		for (int i = 0; data != null && i < data.length; i++) {
			dataToCompare += " " + String.format("%02X", data[i] & 0xFF);
		}
		String writtenData = "DATA TO COMPARE(W) : ";
		for (int i = 0; writeData != null && i < writeData.length; i++) {
			writtenData += " " + String.format("%02X", writeData[i] & 0xFF);
		}
		Logger.d(tag, writtenData);
		Logger.v(tag, dataToCompare);

		// Read commands (modes 1 to 6) do not echo the written data
		if (data == null || data.length < 16 || (!Arrays.equals(data, writeData) && mode != 1 && mode != 2 && mode != 3
				&& mode != 4 && mode != 5 && mode != 6)) {
			final WiSeScanResult currentScanResult = scanResult;
			forceCloseGatt(gatt);
			final AdvertiseError error = new AdvertiseError();

			if (data != null && data.length >= 4 && data[2] == 0x01 && data[3] == 0x02) {
				error.setCode(3333);
				error.setMessage("Mismatch in pairing security code");
			} else {
				error.setCode(102);
				error.setMessage("Read back value not matching.");
			}

			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					// A commissioning exchange gets its error through the one-shot callback, which
					// is then cleared so it fires only once.
					if (pairingResultCallback != null) {
						pairingResultCallback.onSuccess(currentScanResult, error);
						pairingResultCallback = null;
						return;
					}
					if (pairingListener != null) {
						pairingListener.onError(currentScanResult, error);
					}

				}
			};
			runInBackground(printFeedBackProgress);
			return;
		}

		// Secured commands use the even code 56, so their responses are decrypted with secureKey;
		// a failure leaves the data as read.
		if (pktCmd % 2 == 0) {

			// Try Decrypting Data
			try {
				AesDecrypter decrypter = new AesDecrypter(secureKey);
				data = decrypter.decrypt(data);

			} catch (Exception e) {

				ThrowableExtension.printStackTrace(e);
			}
		}

		String readData = "";
		for (int i = 0; i < data.length; i++) {
			readData += " | " + String.format("%02X", data[i] & 0xFF);
		}

		Logger.e(tag, "Read Data for the command : " + pktCmd + " is : " + readData);

		WiSeDeviceConfigurationSettings settings = scanResult.getDeviceConfigurationSettings();
		byte operation = data[8];
		byte lsb = data[9];

		switch (mode) {

		case 1:
			// Configuration version
			if (Arrays.equals(CrcCalculator.calculate(Arrays.copyOfRange(data, 2, 16)), Arrays.copyOfRange(data, 0, 2))) {
				if (settings == null) {
					settings = new WiSeDeviceConfigurationSettings();
				}
				settings.setVersion(data[10]);
				scanResult.setDeviceConfigurationSettings(settings);
			}

			break;

		case 2:
			// Child device type
			if (Arrays.equals(CrcCalculator.calculate(Arrays.copyOfRange(data, 2, 16)), Arrays.copyOfRange(data, 0, 2))) {
				final WiSeMeshDevice childDevice = createMeshDevice();
				// The type id comes from the flag bits in bytes 11–12 through mapFlagsToError, and
				// byte 10 becomes the device type.
				childDevice.setDeviceTypeId(mapFlagsToError(new byte[] { data[12], data[11] }));
				childDevice.setDeviceType(data[10]);
				Logger.i(tag, "Child device type read completed, Device Type : " + childDevice.getDeviceTypeId());
				childDevices.add(childDevice);
				Runnable childProgress = new Runnable() {

					@Override
					public void run() {
						if (pairingListener != null) {
							pairingListener.onChildDevice(scanResult, childDevice);
						}
					}
				};
				runInBackground(childProgress);
			}
			break;

		case 3:
			// Child firmware version
			if (Arrays.equals(CrcCalculator.calculate(Arrays.copyOfRange(data, 2, 16)), Arrays.copyOfRange(data, 0, 2))) {

				// Bytes 10–12 are formatted as a dotted hex version and set as the name of every
				// child device collected so far.
				String version = formatVersion(Arrays.copyOfRange(data, 10, 13));

				Logger.i(tag, "Child device version read completed, Firmware Version : " + version);

				if (childDevices != null) {
					for (WiSeMeshDevice device : childDevices) {
						device.setDeviceName(version);
					}
				}
			}
			break;

		case 4:
			// Child hardware and software version
			if (Arrays.equals(CrcCalculator.calculate(Arrays.copyOfRange(data, 2, 16)), Arrays.copyOfRange(data, 0, 2))) {
				String softwareVersion = formatVersion(Arrays.copyOfRange(data, 13, 16));
				String hardwareVersion = formatVersion(Arrays.copyOfRange(data, 10, 13));
				Logger.i(tag, "Child device version read completed, Hardware Version : " + hardwareVersion);
				Logger.i(tag, "Child device version read completed, Software Version : " + softwareVersion);

				if (childDevices != null) {
					for (WiSeMeshDevice device : childDevices) {
						device.setProductName(hardwareVersion);
						device.setModel(softwareVersion);
					}
				}
			} else {
				Logger.e(tag, "CRC CHECK FAILED !!!! READ DATA: " + readData);
			}

			break;

		case 5:
			// Sensor configuration
			if (Arrays.equals(CrcCalculator.calculate(Arrays.copyOfRange(data, 2, 16)), Arrays.copyOfRange(data, 0, 2))) {

				if (settings == null) {
					settings = new WiSeDeviceConfigurationSettings();
				}
				SensorConfigSettings config = settings.getSensorConfig();
				if (config == null) {
					config = new SensorConfigSettings();
				}
				// Each value is two bytes with the higher-addressed byte first, e.g. bytes 10 and
				// 11 for the hysteresis.
				int hysteresis = ByteUtils.toInt(new byte[] { data[11], data[10] }, 2);
				int updateIntervalSeconds = ByteUtils.toInt(new byte[] { data[13], data[12] }, 2);
				int threshold = ByteUtils.toInt(new byte[] { data[15], data[14] }, 2);

				config.setHysteresis(hysteresis);
				config.setSampleRate(updateIntervalSeconds);
				config.setThreshold(threshold);

				settings.setSensorConfig(config);
				scanResult.setDeviceConfigurationSettings(settings);

			}
			break;

		case 6:
			// Sub device count
			if (Arrays.equals(CrcCalculator.calculate(Arrays.copyOfRange(data, 2, 16)), Arrays.copyOfRange(data, 0, 2))) {

				// Only the low six bits count, e.g. 0xC3 gives 3 child devices with device types
				// 0, 1 and 2.
				int count = (data[10] &0xFF) & 0x3F;
				if (count > 0) {

					for (int i = 0; i < count; i++) {

						WiSeMeshDevice device = createMeshDevice();
						device.setDeviceType(i);
						childDevices.add(device);
					}
				}

			}

			break;

		default:
			break;
		}

		String remoteData = "";
		for (int i = 0; i < writeData.length; i++) {
			remoteData += " | " + String.format("%02X", writeData[i] & 0xFF);
		}

        Logger.e(tag, "Written Data: " + remoteData);

		if (deviceCommands != null && deviceCommands.size() > 0) {
			deviceCommands.remove(0);
		}

		final byte[] raw = data;


		Runnable printFeedBackProgress = new Runnable() {

			@Override
			public void run() {

				if(pairingResultCallback!=null){

					pairingResultCallback.onFailure(raw[10] , scanResult);
					pairingResultCallback = null;

				}

			}
		};

		// With a commissioning callback the exchange ends here, and byte 10 of the response is
		// passed to onFailure without sending further commands.
		if(pairingResultCallback!=null){

			runInBackground(printFeedBackProgress);

			return ;
		}

		final WiSeDeviceConfigurationSettings finalSettings = settings;

		Runnable notify = new Runnable() {

			@Override
			public void run() {

				if (pairingListener != null) {
					
					int version =finalSettings.getVersion();
					
					pairingListener.onSettings(scanResult, version, finalSettings);
				}

			}
		};

		if (finalSettings != null) {
			runInBackground(notify);
		}

		// Byte 8 = 0x0B and byte 9 = 0x08 with settings version 3 mean the device will send a
		// notification; it is waited for under a timeout, and onCharacteristicChanged continues
		// the queue.
		if (operation == 0x0B && lsb == 0x08 && settings != null && settings.getVersion() == 3) {
			Logger.d(tag, "Dali devices attached....waiting for notification...");
			startNotificationTimer(gatt);
			return;
		}

		writeDeviceCommand(gatt);
	}

	/**
	 * Cancels and purges the timer and drops both references, so startNotificationTimer creates
	 * new ones on its next call.
	 */
	private void cancelTimers() {

		if (notificationTimer != null) {
			notificationTimer.cancel();
			notificationTimer.purge();
			notificationTimer = null;
		}
		if (notificationTask != null) {
			notificationTask.cancel();
			notificationTask = null;
		}
	}

	/**
	 * Builds the paired device with the collected children and writes command 50; the completion
	 * in state 44 reports success through notifyPairingSuccess.
	 */
	private void finishBridgePairing(BluetoothGatt gatt) {

		pairingState = STATE_44;
		pairedDevice = createMeshDevice();
		pairedDevice.setChildDevices(childDevices);
		writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic, new byte[] { 50 });
	}

	/**
	 * Handles event when a {@link BluetoothGattCharacteristic} is safely
	 * written.
	 * 
	 * @param gatt
	 *            {@link BluetoothGatt} instance.
	 * @param characteristic
	 *            {@link BluetoothGattCharacteristic} that was written.
	 */
	private void handleBridgeWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// During bridge pairing, state 6 reports the device as paired and state 21 sends the
		// header frame of the record whose command byte was just written; other states do nothing.
		switch (pairingState) {

		case STATE_6:

			scanResult.setName(modelName);
			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					pairingListener.onPaired(scanResult);
				}
			};
			runInBackground(printFeedBackProgress);
			return;

		case STATE_21:
			writeBridgeFrame(gatt);
			break;
		}
	}

	/**
	 * Sets the state to idle and, on a new thread, reports pairedDevice, marks pairing complete
	 * and closes the connection, so the disconnect that follows is not treated as a failure.
	 */
	private void notifyPairingSuccess(final BluetoothGatt gatt) {

		pairingState = STATE_NONE;

		Runnable printFeedBackProgress = new Runnable() {

			@Override
			public void run() {

                Logger.i(tag, "DEVICE PAIRING SUCCESS||DEVICE PAIRING SUCCESS||DEVICE PAIRING SUCCESS||DEVICE PAIRING SUCCESS||");

				if (pairingListener != null) {
					pairingListener.onDevicePaired(scanResult, pairedDevice);
				}
				else {

					Logger.e(tag, "DEVICE PAIRING CALL BACK NULL||DEVICE PAIRING C`ALL BACK NULL||DEVICE PAIRING CALL BACK NULL||DEVICE PAIRING CALL BACK NULL||");

				}

				pairingCompleted = true;

				closeGatt(gatt);

			}
		};
		runInBackground(printFeedBackProgress);


	}

	/**
	 * Starts the security phase for this connected device by writing the
	 * first pairing command.
	 * 
	 * @param gatt
	 *            {@link BluetoothGatt} instance.
	 */
	private void startSecurityPhase(BluetoothGatt gatt) {

		pairingState = STATE_3;

		// With a 16-byte key, tag devices get command 8 and all others 4; without one, devices
		// that are neither tag nor mother tag get 3 and tags or mother tags get 7. The completion
		// in state 3 sends the first indexed packet.
		if (secureKey != null && secureKey.length == 16) {
			if (DeviceTypes.isTagType(scanResult.getDeviceTypeId())) {
				writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic,
						new byte[] { 8 });
				return;
			}

			writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic,
					new byte[] { 4 });
			return;

		}

		if (!DeviceTypes.isTagType(scanResult.getDeviceTypeId())
				&& !DeviceTypes.isMotherTagType(scanResult.getDeviceTypeId())) {

			writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic,
					new byte[] { 3 });
			return;
		}

		writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic,
				new byte[] { 7 });

	}

	/**
	 * Handles next bridge commissioning state from the bridge commissioning
	 * pairing state.
	 * 
	 * @param gatt
	 *            {@link BluetoothGatt} instance.
	 * @return Status
	 */
	private int dispatchBridgeState(BluetoothGatt gatt) {

		// States 22 and 23 follow a header or partial chunk and send the next chunk; state 24
		// follows a record's last chunk. The returned value is 0 in every case.
		switch (pairingState) {

		case STATE_23:
		case STATE_22:

			writeBridgeChunk(gatt);

			break;

		case STATE_24:

			writeBridgeCommand(gatt);

			break;
		}

		return 0;
	}

	/**
	 * Retries connection if {@link #macAddress} is valid.
	 */
	private void retryConnection() {

		// Reconnects only while MAC and UUID are known and pairing has not ended; otherwise the
		// service stops and -101 is reported.
		if (macAddress != null && deviceUuid != null && !pairingCompleted) {

			pairingCompleted = false;

			connectToDevice(macAddress, deviceUuid);
		} else {

			FileLogger.write(logFile, tag + " FAILED could not connect to device becaus of invalid mac or uuid :mac>>" + macAddress + ":device uuid:" + deviceUuid);

			// Retry Failed
			stopSelf();
			disconnectWithError(-101);
		}
	}

	/**
	 * Handles bridge writing for next Bridge commissioning command writing.
	 * 
	 * @param gatt
	 *            {@link BluetoothGatt} instance.
	 * @return Status
	 */
	private int writeBridgeCommand(BluetoothGatt gatt) {

		// With no records left, bridge type 14 is closed directly and other bridges continue with
		// device pairing of the bridge's child id, not connectable, using the bridge key.
		if (bridgeCommands.size() == 0) {

			Logger.d(tag, "LOOP COMPLETED");

			if (bridgeCommission.getBridgeType() == 14) {
				startBridgeFinalize(gatt);
				return 0;
			}
			// Continue with regular pairing of the device

			startPairingWithCommands(bridgeCommission.getChildDeviceId(), scanResult, gatt, false, bridgeCommission.getKey());
			return 0;
		}

		// Only the command byte of the head record is written here; its completion in state 21
		// sends the record's header frame.
		byte value[] = new byte[] { (byte) bridgeCommands.get(0).getCommand() };
		pairingState = STATE_21;

		Logger.d(tag, "Pairing command written for bridge : " + String.format("%02X", bridgeCommands.get(0).getCommand()));

		writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic, value);
		return 0;
	}

	/**
	 * Copies the read names and the scan result's details into a new device of the scan result's
	 * type. The model is set twice, and the scan result's model is the one that stays. The scan
	 * result must carry configuration settings, and behaviour mode 1 resets their version to 0.
	 */
	private WiSeMeshDevice createMeshDevice() {

		WiSeMeshDevice meshDevice = DeviceTypes.createDevice(scanResult.getDeviceTypeId());

		meshDevice.setDeviceName(firmwareVersion);
		meshDevice.setProductName(productName);
		meshDevice.setModel(modelName);
		// A device built before any signature was written still gets a random MAC address.
		if (signature == null) {
			signature = generateSignature();
		}
		meshDevice.setMacAddress(signature);
		meshDevice.setDeviceType(deviceId);
		meshDevice.setNetworkInfo(scanResult.getNetworkInfo());
		meshDevice.setDeviceTypeId(scanResult.getDeviceTypeId());
		meshDevice.setModel(scanResult.getModel());
		meshDevice.setUuid(scanResult.getUuid());
		meshDevice.setPairingStatus(scanResult.getPairingStatus());
		WiSeDeviceConfigurationSettings settings = scanResult.getDeviceConfigurationSettings();

		BehaviourSettings behaviour = settings.getBehaviour();

		if (behaviour != null && behaviour.getMode() == 1) {
			settings.setVersion(0);
		}
		meshDevice.setDeviceConfigurationSettings(scanResult.getDeviceConfigurationSettings());

		if (scanResult.getMeshTag() != null) {
			meshDevice.setMeshTag(scanResult.getMeshTag());
		}
		return meshDevice;
	}

	/**
	 * Writes the next device command; if device commands are empty, reads
	 * the firmware version characteristic instead.
	 * 
	 * @param gatt
	 *            {@link BluetoothGatt} instance.
	 */
	private int writeDeviceCommand(BluetoothGatt gatt) {

		// An empty queue ends the command phase with the version read, which leads to
		// verifyPairedDevice and finishPairing.
		if (deviceCommands.size() == 0) {

			Logger.d(tag, "DEVICE DATA WRITE LOOP COMPLETED");

			readValueFromCharacteristic(gatt, bleServiceUuid, versionCharacteristic);
			return 0;
		}

		byte value[] = new byte[] { (byte) deviceCommands.get(0).getCommandCode() };
		String device = "Pairing command written for device : " + String.format("%02X", value[0]);
		Logger.d(tag, device);

		// The completion of this one-byte write in state 36 makes writeNextCommand send the head
		// command's payload.
		pairingState = STATE_36;
		// Write Next Command
		writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic, value);
		return 0;
	}

	/**
	 * The signature is six fresh random bytes from generateRandomBytes.
	 */
	private byte[] generateSignature() {

		byte[] bytes = generateRandomBytes();
		return bytes;
	}

	/**
	 * Arms one timeout for an expected notification; while a task or timer exists, further calls
	 * neither replace nor restart it. The default is 35 seconds, and with a pairing listener and a
	 * non-bridge device type the configured connection timeout is used. On expiry the connection
	 * is closed and both listeners get error 105.
	 */
	private void startNotificationTimer(final BluetoothGatt gatt) {


		if (notificationTask == null) {
			notificationTask = new TimerTask() {

				@Override
				public void run() {
                    Logger.e(tag, "Notification timer expired forcefully stops pairing..!!!");
					final WiSeScanResult currentScanResult = scanResult;
					forceCloseGatt(gatt);

					Runnable printFeedBackProgress = new Runnable() {

						@Override
						public void run() {
							if (pairingListener != null) {
								Logger.e(tag, "Pairing failed.....Notification read time out" + String.valueOf(pairingListener));
								AdvertiseError error = new AdvertiseError();

								error.setCode(105);
								error.setMessage("Pairing time out");
								pairingListener.onError(currentScanResult, error);
							}

							if (pairingCallback != null) {
								Logger.e(tag, "Scan ssid failed.....Notification read time out" + String.valueOf(pairingListener));
								AdvertiseError error = new AdvertiseError();

								error.setCode(105);
								error.setMessage("ssid scan time out");
								pairingCallback.onConfigResult(currentScanResult, error);
							}

						}
					};
					runInBackground(printFeedBackProgress);

				}
			};
		}

		if (notificationTimer == null) {

			int timeOut = 35;

			if (pairingListener != null && !DeviceTypes.isBridgeRangeType(deviceTypeId)) {

				timeOut = WiseConnect.getBleConfigurations().getConnectionTimeout();

			}

            Logger.e(tag, "Timer started for child device read, timer will expire after : " + timeOut + " Seconds");
			notificationTimer = new Timer();
			notificationTimer.schedule(notificationTask, 1000 * timeOut);
		}
	}

	/**
	 * Requests one SSID fragment: a 16-byte key uses the stored scan mode, otherwise mode 11; the
	 * completion in state 40 writes the echoed ssidRead.
	 */
	private void writeSsidRead(BluetoothGatt gatt) {
		pairingState = STATE_40;
		byte[] msg;

		if (secureKey != null && secureKey.length == 16) {
			msg = RecordEncoder.encodeSessionCommand(ssidScanMode);
		} else {
			msg = RecordEncoder.encodeSessionCommand(11);
		}
		Logger.d(tag, "Bridge data: >>>>>> writeCommandForSSIDRead  >>>>>>>>>>>>>>. writeCommandForSSIDRead");

		writeValueToCharacteristic(gatt, commandServiceUuid, writeCharacteristic, msg);
	}

	/**
	 * Writes the next data chunk of the current bridge commissioning command.
	 * 
	 * @param gatt
	 *            {@link BluetoothGatt} instance.
	 */
	private void writeBridgeChunk(BluetoothGatt gatt) {

		// Sends one 16-byte chunk of the head record: 2 CRC bytes, a 2-byte header and 12 data
		// bytes, encrypted when the commission is secured and has a 16-byte key. An encryption
		// failure is only printed and the chunk goes out in plain form.
		byte[] encryptedData = new byte[16];

		if (bridgeCommands.size() == 1) {

			Logger.d(tag, "I am here ... ");

		}

		ConfigRecord record = bridgeCommands.get(0);
		ConfigEntry array = record.getEntries().get(0);
		byte[] dataToWrite = array.getData();

		String string = "BRIDGE DATA : WITH COMMAND :" + array.getCommand() + " & DATA : ";
		for (int a : dataToWrite) {
			string += " | " + String.format("%02X", a & 0xFF);
		}
		Logger.d(tag, string);

		int chunk;
		int length;

		int chunkCount = array.getCount();
		// Once the entry count reaches the record's count this is the last chunk: its length is 12
		// when the record value is a multiple of 12, else the record length, and the whole record
		// is dropped. Otherwise only the head entry is dropped.
		if (chunkCount >= record.getCount()) {
			int value = record.getValue();
			if (value % 12 == 0)
				length = 12;
			else
				length = record.getLength();
			chunk = 1;
			bridgeCommands.remove(0);
		} else {
			record.getEntries().remove(0);
			chunk = 0;
			length = 12;
		}

		// Bridge write request header: chunk count, length and last chunk flag

		byte[] bytes = ByteUtils.toBytes(chunkCount << 5 | (length << 1 | chunk), 2);

		byte data[] = new byte[14];
		data[0] = bytes[0];
		data[1] = bytes[1];

		// Each entry must hold at least 12 data bytes.
		for (int i = 0, j = 2; i < 12; i++, j++) {
			data[j] = dataToWrite[i];
		}

		byte[] crc = CrcCalculator.calculate(data);
		encryptedData[0] = crc[0];
		encryptedData[1] = crc[1];

		int index = 2;

		for (int i = 0; i < data.length; i++) {
			encryptedData[index++] = data[i];
		}

		// Encrypting data
		byte key[] = bridgeCommission.getKey();

		AesDecrypter encrypter = null;
		if (key != null && key.length == 16 && bridgeCommission.isSecured()) {
			try {
				encrypter = new AesDecrypter(key);
			} catch (Exception e) {

                ThrowableExtension.printStackTrace(e);

			}
		}

		if (encrypter != null && bridgeCommission.isSecured()) {
			try {
				encryptedData = encrypter.encrypt(encryptedData);

			} catch (Exception e) {
                ThrowableExtension.printStackTrace(e);

			}
		}

		// State 23 asks for another chunk after the read-back, state 24 moves on to the next
		// record.
		pairingState = (chunk == 0) ? STATE_23 : STATE_24;
		writeData = encryptedData;
		writeValueToCharacteristic(gatt, commandServiceUuid, dataCharacteristic, encryptedData);
	}

	/**
	 * Writes the header frame of the current bridge commissioning command.
	 * 
	 * @param gatt
	 *            {@link BluetoothGatt} instance.
	 */
	private void writeBridgeFrame(BluetoothGatt gatt) {

		byte[] bridgePayload;
		byte[] encryptedData = new byte[16];

		// Commands 55 and 56 have no header frame and start directly with their chunks.
		if (bridgeCommands.get(0).getCommand() == 55
				|| bridgeCommands.get(0).getCommand() == 56) {

			writeBridgeChunk(gatt);
			return;
		}

		// The header is the 4-byte record value, the CRC of the record payload and 8 zero bytes,
		// 14 bytes in all, prefixed with their own CRC to make 16.
		byte[] valueBytes = ByteUtils.toBytes(bridgeCommands.get(0).getValue(), 4);

		bridgePayload = new byte[14];
		byte[] commandPayloadCrc = CrcCalculator.calculate(bridgeCommands.get(0).getPayload());

		int payloadIndex = 0;
		for (int i = 0; i < 4; i++, payloadIndex++) {
			bridgePayload[payloadIndex] = valueBytes[i];
		}
		for (int i = 0; i < 2; i++, payloadIndex++) {
			bridgePayload[payloadIndex] = commandPayloadCrc[i];
		}
		for (int i = 0; i < 8; i++, payloadIndex++) {
			bridgePayload[payloadIndex] = (byte) (0);
		}

		byte[] crc = CrcCalculator.calculate(bridgePayload);
		encryptedData[0] = crc[0];
		encryptedData[1] = crc[1];

		int index = 2;

		for (int i = 0; i < bridgePayload.length; i++) {
			encryptedData[index++] = bridgePayload[i];
		}

		// Encrypting data
		byte key[] = bridgeCommission.getKey();
		AesDecrypter encrypter = null;
		if (key != null && key.length == 16 && bridgeCommission.isSecured()) {
			try {
				encrypter = new AesDecrypter(key);
			} catch (Exception e) {

                ThrowableExtension.printStackTrace(e);

			}

		}
		if (encrypter != null && bridgeCommission.isSecured()) {
			try {
				encryptedData = encrypter.encrypt(encryptedData);

			} catch (Exception e) {

                ThrowableExtension.printStackTrace(e);

			}
		}

		// State 22 sends the first chunk once the bridge's read-back matches this header.
		pairingState = STATE_22;
		writeData = encryptedData;
		writeValueToCharacteristic(gatt, commandServiceUuid, dataCharacteristic, encryptedData);
	}

	/**
	 * Starts bridge commissioning with the given commissioning data.
	 */
	public int startPairingWithCommandsAlt(WiSeScanResult wiSeScanResult, BridgeCommissioningData data, CommissioningListener
			listener) {
		// The listener argument is not stored: it only decides whether errors are reported, and
		// they go to the pairingListener set earlier. Null data or an empty encoding with a
		// listener gives 20001; otherwise state 20 starts with the first record's command byte.
		bridgePairing = true;

		bridgeCommission = data;
		gatt = wiSeScanResult.getGatt();
		scanResult = wiSeScanResult;
		if (data == null && listener != null) {
			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					if (pairingListener != null) {
						AdvertiseError error = new AdvertiseError();
						error.setCode(20001);
						error.setMessage("Invalid bridge commissioning data");

						pairingListener.onError(scanResult, error);
					}
					forceCloseGatt(gatt);
				}
			};
			runInBackground(printFeedBackProgress);

			return 20001;
		}

		RecordEncoder encoder = new RecordEncoder();
		data.setScanResult(wiSeScanResult);

		bridgeCommands = encoder.encodeRecords(data);

		if ((bridgeCommands != null && bridgeCommands.size() > 0) || listener == null) {

			pairingState = STATE_20;

			return writeBridgeCommand(gatt);
		}

		Runnable printFeedBackProgress = new Runnable() {

			@Override
			public void run() {
				if (pairingListener != null) {
					AdvertiseError error = new AdvertiseError();
					error.setCode(20001);
					error.setMessage("Invalid bridge commissioning data");

					pairingListener.onError(scanResult, error);
				}
				forceCloseGatt(gatt);
			}
		};
		runInBackground(printFeedBackProgress);

        Logger.e(tag, "Invalid bridge commissioning data || Invalid bridge commissioning data || Invalid bridge commissioning data ||");
		return 20001;
	}

	/**
	 * Prepares device pairing: stores the ids, connection and key, picks a sequence number from 1
	 * to 250 (nextInt(250) gives 0–249, plus 1), sets the connectable flag and builds the command
	 * queue from the pairing data and any pending frames.
	 */
	private void startPairing(int deviceId, WiSeScanResult wiSeScanResult, BluetoothGatt gatt,
			boolean connectable, byte key[], ArrayList<CommandFrame> pendingFrames) {

		bridgePairing = false;
		AdvertiseState.setState(6);
		setDeviceId(deviceId);
		scanResult = wiSeScanResult;
		int sequenceId = new Random().nextInt(250) + 1;
		scanResult.setSequenceNumber(sequenceId);
		deviceTypeId = wiSeScanResult.getDeviceTypeId();
		this.gatt = gatt;
		secureKey = key;
		if (connectable) {
			connectableFlag = 1;
		} else {
			connectableFlag = 0;
		}
		WiSeSecuredPairingService.deviceId = deviceId;

		Logger.d(tag, " Pairing called with connectible support >>" + connectable + ":" + connectableFlag + "  @" + System.currentTimeMillis());
		FileLogger.write(logFile, tag + " Pairing called for the device>>>" + wiSeScanResult.getModel() + ">>with device id>>" + WiSeSecuredPairingService.deviceId
				+ " connectible support >>:" + connectableFlag + "  @" + System.currentTimeMillis());

		PairingData data = new PairingData();
		data.setScanResult(scanResult);
		data.setIndex(deviceId);
		data.setRetryCount(connectableFlag);
		data.setPayload(key);

		CommissioningPacketBuilder packetBuilder = new CommissioningPacketBuilder(data);
		packetBuilder.setPendingFrames(pendingFrames);
		deviceCommands = packetBuilder.buildAllFrames();
	}

	/**
	 * deviceId is static, so this sets it for every instance.
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Prepares pairing without extra frames and writes the first queued command.
	 */
	public void startPairingWithCommands(int deviceId, WiSeScanResult wiSeScanResult, BluetoothGatt gatt,
			boolean connectable, byte key[]) {
		startPairing(deviceId, wiSeScanResult, gatt, connectable, key, null);
		writeDeviceCommand(gatt);

	}

	/**
	 * As startPairingWithCommands, with frames passed to the packet builder.
	 */
	public void startPairingWithList(int deviceId, WiSeScanResult wiSeScanResult, BluetoothGatt gatt,
			boolean connectable, byte key[], ArrayList<CommandFrame> pendingFrames) {

		startPairing(deviceId, wiSeScanResult, gatt, connectable, key, pendingFrames);
		writeDeviceCommand(gatt);
	}

	/**
	 * Marks pairing complete before closing, so the disconnect that follows is neither retried nor
	 * reported as a failure.
	 */
	public void forceCloseGatt(BluetoothGatt gatt) {

		Logger.e(tag, "forceCloseGatt() : " + "Force close gatt called..!!!");

		if (scanResult != null) {

			scanResult.setGatt(null);
		}

		pairingCompleted = true;
		closeGatt(gatt);
	}

	/**
	 * Only starts the read; the value arrives later in onCharacteristicRead. A missing service or
	 * characteristic throws inside the try, is reported as error 101 and closes the connection.
	 */
	protected void readValueFromCharacteristic(BluetoothGatt gatt, UUID serviceUUId, UUID cUUId) {

		try {
			gatt.readCharacteristic(gatt.getService(serviceUUId).getCharacteristic(cUUId));

		} catch (Exception e) {

			FileLogger.write(logFile, tag + "FAILED : Could not read characteristic from service (i.e, in readValueFromCharacteristic) : UUID >" + cUUId.toString());
			final WiSeScanResult currentScanResult = scanResult;
			forceCloseGatt(gatt);
			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					if (pairingListener != null) {
						AdvertiseError error = new AdvertiseError();
						error.setCode(101);
						error.setMessage("Ble characteristics not found");
						pairingListener.onError(currentScanResult, error);
					}
				}
			};
			runInBackground(printFeedBackProgress);
		}
	}

	/**
	 * Must be called before the service is started, because onStartCommand reports error 505
	 * without a scan result.
	 */
	public void setScanResult(WiSeScanResult wiSeScanResult) {
		scanResult = wiSeScanResult;
	}

	/**
	 * When the validator accepts the name and model, command 2 (16-byte key) or 1 is written, and
	 * its completion in state 0 sends the pairing code packet. Otherwise the code's low eight bits
	 * go to the pairing code characteristic and onComplete(null) is reported without waiting for
	 * the write.
	 */
	public void startSecuredPairing(WiSeScanResult wiSeScanResult, int code, byte key[], CommissioningListener listener) {
		pairingCode = code;
		secureKey = key;
		pairingState = STATE_0;

		boolean valid = MeshIdValidator.validate(modelName, productName, wiSeScanResult.getDeviceTypeId());

		if (valid) {

			if (secureKey != null && secureKey.length == 16) {
				writeValueToCharacteristic(wiSeScanResult.gatt, commandServiceUuid, writeCharacteristic, new byte[] { 2 });
			} else {
				writeValueToCharacteristic(wiSeScanResult.gatt, commandServiceUuid, writeCharacteristic, new byte[] { 1 });
			}

		} else {

			writeValueToCharacteristic(wiSeScanResult.gatt, pairingServiceUuid, pairingCodeCharacteristic, new byte[] { (byte) code });

			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					if (pairingListener != null) {
						pairingListener.onComplete(null);
					}
				}
			};
			runInBackground(printFeedBackProgress);
		}

	}

	/**
	 * State 38 writes the scan command built from the given mode with a 16-byte key, or mode 11
	 * without one; its completion sends the fixed SSID pattern with notifications enabled.
	 */
	public void startSsidScan(WiSeScanResult wiSeScanResult, byte key[], int ssidListScanMode, ScanResultListener
            listener) {
		scanResult = wiSeScanResult;
		pairingCallback = listener;
		secureKey = key;
		pairingState = STATE_38;

		ssidScanMode = ssidListScanMode;

		byte[] msg;
		if (key != null && key.length == 16) {
			msg = RecordEncoder.encodeCommand(ssidScanMode);
		} else {
			msg = RecordEncoder.encodeCommand(11);

		}
		writeValueToCharacteristic(wiSeScanResult.getGatt(), commandServiceUuid, writeCharacteristic, msg);

	}

	/**
	 * Queues a single setup frame and writes it. The result goes to the given callback once, and
	 * the connectable flag left by the previous pairing, -1 if none, goes into the pairing data.
	 */
	public void startDeviceCommissioning(WiSeScanResult wiSeScanResult, byte key[],
			WiSeScanResult.CommissioningCallback listener, BluetoothGatt gatt) {

		scanResult = wiSeScanResult;
		pairingResultCallback = listener;

		CommissioningPacketBuilder packetBuilder;

		PairingData data = new PairingData();
		data.setScanResult(scanResult);

		data.setRetryCount(connectableFlag);
		data.setPayload(key);

		packetBuilder = new CommissioningPacketBuilder(data);

		ArrayList<CommandFrame> frames = new ArrayList<CommandFrame>();
		frames.add(packetBuilder.buildSetupFrame());

		deviceCommands = frames;

		writeDeviceCommand(gatt);

	}

	/**
	 * The listener field is static, so the listener is shared by every instance.
	 */
	public void setPairingListener(CommissioningListener pairingListener) {
		WiSeSecuredPairingService.pairingListener = pairingListener;
	}

	/**
	 * Connects with gattCallback; a null adapter or address does nothing, and no error is reported
	 * in these cases.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void connectToDevice(String address, String UUID) {
		lastUuid = UUID;

		remoteAddress = address;

		if (bluetoothAdapter != null) {

			if (address == null) {
				return;
			}

			// Connect to remote device from the connector
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

			if (device != null) {
				BleConnector.connect(context, device, gattCallback);
				return;
			}
			FileLogger.write(logFile, tag + " FAILED could not find remote device/ remote device is null >>" + macAddress);
		}
	}

	/**
	 * Sets the value, logs it in hex and writes it 20 ms later on a new Timer thread. A true
	 * result only means the write was scheduled; its outcome arrives in onCharacteristicWrite. A
	 * missing service or characteristic reports error 101 and closes the connection.
	 */
	protected boolean writeValueToCharacteristic(final BluetoothGatt gatt, final UUID serviceUUId, UUID cUUId, byte[] data) {


		try {
			final BluetoothGattCharacteristic characteristic = gatt.getService(serviceUUId).getCharacteristic(cUUId);
			characteristic.setValue(data);
			String dataToWrite = "writeValueToCharacteristic(): DATA TO WRITE :";
			// The network key is not written to the log
			if (data != null && !networkKeyCharacteristic.equals(cUUId)) {
				for (int i = 0; i < data.length; i++) {
					dataToWrite += " | " + String.format("%02X", data[i] & 0xFF);
				}
			}

			Logger.v(tag, dataToWrite);

			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {

					gatt.writeCharacteristic(characteristic);

				}
			}, 20);

			return true;

		} catch (Exception e) {

			Logger.e(tag, "writeValueToCharacteristic(): FAILED : Could not write a value to characteristic");
			Logger.e(tag, "writeValueToCharacteristic() : " + e.toString());

			FileLogger.write(logFile, tag + "FAILED : Could not write a value to characteristic  (i.e, in writeValueToCharacteristic) : UUID >" + cUUId.toString());

			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					if (pairingListener != null) {
						AdvertiseError error = new AdvertiseError();
						error.setCode(101);
						error.setMessage("Ble characteristics not found");
						pairingListener.onError(scanResult, error);
					}
					forceCloseGatt(gatt);
				}
			};
			runInBackground(printFeedBackProgress);
			return false;
		}
	}

	/**
	 * Generates random bytes to be used as signature.
	 * 
	 * @return {@link Byte} array containing random values.
	 */
	protected byte[] generateRandomBytes() {

		// SecureRandom gives the six bytes of the signature.
		Random random = new SecureRandom();
		byte[] bytes = new byte[6];

		random.nextBytes(bytes);

		if (bytes.length >= 6) {
			try {
				FileLogger.write(logFile, tag + " Random Signature Created>>" + bytes[0] + "|" + bytes[1] + "|" + bytes[2] + "|" + bytes[3] + "|" + bytes[4] + "|"
						+ bytes[5] + "|");
			} catch (Exception e) {

			}
		}
		return bytes;
	}

	/**
	 * Formats up to the first three bytes as unsigned hex joined by dots, e.g. {0x01, 0x0A, 0xFF}
	 * gives "1.a.ff". With two bytes the result keeps a trailing dot ("1.2."), and null or empty
	 * gives "".
	 */
	protected String formatVersion(byte bytes[]) {

		StringBuilder builder = new StringBuilder();

		for (int i = 0; bytes != null && i < bytes.length && i <= 2; i++) {

			String string = Integer.toHexString(toUnsigned(bytes[i]));
			builder.append(string);

			if (i < 2) {
				builder.append(".");
			}
		}

		return builder.toString();
	}

	public void setFeedbackTime(int feedbackTime) {

		// Accepts 85 to 200 inclusive; other values are logged and ignored, leaving the previous
		// time in place.
		if (feedbackTime < 85 || feedbackTime > 200) {
            Logger.e(tag, "Invalid feed back time please pass a valid time.... " + "It should be <=200 and >=85");
			return;
		}

		this.feedbackTime = feedbackTime;
	}

	/**
	 * This cancels a pending notification timeout, resets the shared scan result, callback and MAC
	 * address and stops the service. Exceptions are ignored, so repeated calls do no harm.
	 */
	public void closeGatt(BluetoothGatt gatt) {

        Logger.e(tag, "closeGatt() : " + "Close gatt called..!!!");

		// Cancelled first so a pending timeout cannot fire once the connection is gone.
		cancelTimers();

		try {

			if (gatt != null) {
				gatt.disconnect();
				gatt.close();
			}

			AdvertiseState.setState(0);

			gattCallback = null;
			scanResult = null;
			macAddress = null;
			stopSelf();

		} catch (Exception e) {

		}

	}

	/**
	 * Enables notifications on the client side and writes at once, without the 20 ms delay of
	 * writeValueToCharacteristic; errors are reported as 101 and close the connection.
	 */
	protected boolean writeValueWithNotify(BluetoothGatt gatt, UUID serviceUUId, UUID cUUId, byte[] data) {

		try {
			final BluetoothGattCharacteristic characteristic = gatt.getService(serviceUUId).getCharacteristic(cUUId);
			gatt.setCharacteristicNotification(characteristic, true);
			characteristic.setValue(data);

			gatt.writeCharacteristic(characteristic);

			return true;

		} catch (Exception e) {

			Logger.e(tag, "FAILED : Could not write a value to characteristic");

			FileLogger.write(logFile, tag + "FAILED : Could not write a value to characteristic  (i.e, in writeValueToCharacteristic) : UUID >" + cUUId.toString());

			Runnable printFeedBackProgress = new Runnable() {

				@Override
				public void run() {
					if (pairingListener != null) {
						AdvertiseError error = new AdvertiseError();
						error.setCode(101);
						error.setMessage("Ble characteristics not found");
						pairingListener.onError(scanResult, error);
					}
					forceCloseGatt(gatt);
				}
			};
			runInBackground(printFeedBackProgress);
			return false;
		}
	}

	/**
	 * Runs only as a started service; binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The Android-created instance uses itself as the context for connections.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	/**
	 * Resets the retry and flow flags before closing the stored connection.
	 */
	@Override
	public void onDestroy() {
		retryCount = 0;
		serviceDiscovered = false;
		bridgePairing = false;

        Logger.e(tag, "PAIRING SERVICE STOPPED || PAIRING SERVICE STOPPED ||PAIRING SERVICE STOPPED||PAIRING SERVICE STOPPED||");

		FileLogger.write(logFile, tag + "PAIRING SERVICE STOPPED ||PAIRING SERVICE STOPPED ||PAIRING SERVICE STOPPED||PAIRING SERVICE STOPPED||");

		closeGatt(gatt);
		super.onDestroy();
	}

	/**
	 * Needs a scan result set beforehand, otherwise error 505 is reported. It then clears the
	 * child list, reads macAddress and uuid from the intent, resets the completion and discovery
	 * flags and connects through retryConnection; a null intent only stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		retryCount = 0;

		if (intent == null) {
			FileLogger.write(logFile, tag + "FAILED : Could not start Pairing Service (i.e, in onStartCommand) : intent value null");
			stopSelf();
		} else {

			if (scanResult == null) {
				if (pairingListener != null) {
					final AdvertiseError error = new AdvertiseError();
					error.setCode(505);
					error.setMessage("Unknown Error");
					Runnable printFeedBackProgress = new Runnable() {

						@Override
						public void run() {
							pairingListener.onError(scanResult, error);

						}
					};
					runInBackground(printFeedBackProgress);
				}

				return super.onStartCommand(intent, flags, startId);
			}

			childDevices = new ArrayList<>();
			macAddress = intent.getStringExtra("macAddress");
			if (scanResult != null) {
				FileLogger.write(logFile, tag + " Started Pairing Service (i.e, in onStartCommand) @" + System.currentTimeMillis() + " :mac>>" + macAddress + ":device type id:"
						+ scanResult.getDeviceTypeId() + ":device name :" + scanResult.getModel());

				networkInfo = scanResult.getNetworkInfo();
			}

			deviceUuid = intent.getStringExtra("uuid");
			pairingCompleted = false;
			serviceDiscovered = false;

            Logger.i(tag, "Get Network Info>>>>deviceId" + deviceId);

			retryConnection();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
