/*
 * Links sensors to lighting devices, groups and scenes over the mesh and records each link in the
 * association store. Public entry points resolve the stored device and group and fill a
 * WiSeSensorAssociation template. Some first run a limit check and, when it returns true, hand a
 * warning plus an ItemCallback to the view, so the work resumes only from that callback. The work
 * runs in sendAssociationsForDevice, createMeshAssociation or chainDeviceAssociations. Each walks
 * a list with a ListIterator and sends one operation at a time through sendToMesh, starting the
 * next send from the previous send's callback, and ends by writing rows and notifying the view.
 */
package com.samsung.lighting.presentation.association;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.presentation.contract.BasePresenter;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.contract.SensorContract;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.SensorLinkRepository;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scene.WiSeScene;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;
import java.util.ListIterator;

public class SensorAssociationPresenter extends BasePresenter implements
		SensorContract {

	/**
	 * Presenter-level view used by sendToMesh, sendAssociationsForDevice, the limit checks and
	 * chainDeviceAssociations. Entry points that take their own AssociationView pass that one to
	 * createMeshAssociation, but reports from sendToMesh still go to this field.
	 */
	private SensorContract.AssociationView view;
	/**
	 * Association rows, read or written by each chain; its hasSensorDevice and hasSensorEntry
	 * results decide whether the group and device limit warnings are shown.
	 */
	private WiSeSensorAssociationDao associationStore;
	private WiSeGroupDao groupStore;
	/**
	 * Resolves devices by cloud id and stores each device touched by a mesh reply through
	 * insertDeviceWithFlag, together with the strength value the reply carries.
	 */
	private WiSeDeviceDao deviceStore;
	/**
	 * Supplies the member devices of a group that chainDeviceAssociations sends to one by one.
	 */
	private WiSeGroupAssociationDao membershipStore;

	public SensorAssociationPresenter(Context context,
			SensorContract.AssociationView associationView) {

		super(context);
		this.view = associationView;
		associationStore = new SensorLinkRepository(context);
		deviceStore = new DeviceRepositoryImpl(context);
		groupStore = new GroupStorage(context);
		membershipStore = new GroupAssociationStore(context);
		// Sets up the mesh library with the saved network info each time a presenter is built,
		// before any operation can be sent from it.
		WiseConnect.initialize(context, Utility.loadNetworkInfo(context));

	}

	/**
	 * Builds the sensor argument for the sensor operations in sendToMesh from a converted mesh
	 * device, copying its MAC address, device type, UUID, full sequence number and node id.
	 */
	private WiSeMeshSensor toMeshSensor(WiSeMeshDevice device) {

		WiSeMeshSensor sensor = new WiSeMeshSensor();
		sensor.setDeviceType(device.getMeshId());
		sensor.setMacAddress(device.getMacAddress());
		sensor.setDeviceType(device.getDeviceType());
		sensor.setUuid(device.getUuid());
		sensor.setSequenceNumber(device.getFullSequenceNumber());
		sensor.setNodeId(device.getNodeId());
		return sensor;

	}

	/**
	 * Sends one association operation for a payload device and a sensor device within a group or
	 * scene, reporting through the given callback. With any of the three inputs null nothing is
	 * sent and only the view's onFinished is called, so the caller's chain gets no callback for
	 * that step.
	 */
	private void sendToMesh(WiSeDevice device, WiSeGroup operatingMesh,
			WiSeDevice sensorDevice,boolean isUpdating, DeviceOperationCallback callback) {

		if (device != null && sensorDevice != null && operatingMesh != null) {
			
			// The payload device's counter, and its parent's when there is one, is raised by one
			// on each call before conversion, whether or not the send later succeeds.
			device.setSignalStrength(device.getSignalStrength() + 1);

            if(device.getParentDevice() != null){
                WiSeDevice parentDevice = device.getParentDevice();
                device.getParentDevice().setSignalStrength(parentDevice.getSignalStrength() + 1);
            }

			WiSeMeshDevice payloadDevice = device.toMeshDevice(context);
			// The sensor goes through toMeshDevice and then toMeshSensor; the same conversion is
			// done again below as secondaryMeshDevice to test for a vendor device.
			WiSeMeshSensor wiSeMeshSensor = toMeshSensor(sensorDevice
					.toMeshDevice(context));
			// Only a WiSeMeshDeviceV2 payload leads to an operation; for other payload types the
			// method ends without sending or reporting anything.
			if (payloadDevice instanceof WiSeMeshDeviceV2) {
				WiSeMeshDeviceV2 wiSeMeshDeviceV2 = (WiSeMeshDeviceV2) payloadDevice;
				WiSeMeshGroup wiSeMeshGroup = operatingMesh.toMeshGroup(context);
				OperationResult operationResult = null;
				wiSeMeshDeviceV2.setDuration(0);
				WiSeMeshDevice secondaryMeshDevice = sensorDevice.toMeshDevice(context);
				// A group that converts to a WiSeScene takes the scene operations, which use the
				// sensor form only; plain groups choose between vendor and sensor operations.
				if (wiSeMeshGroup instanceof WiSeScene) {
					WiSeScene sceneSnapshot = (WiSeScene) wiSeMeshGroup;
					// isUpdating picks the primary operation when true and the secondary variant
					// when false; the group branch below uses the same split.
					if (isUpdating) {
						operationResult = wiSeMeshDeviceV2
								.performSceneSensorOperation(context,
										sceneSnapshot, wiSeMeshSensor, callback);
					} else {
						operationResult = wiSeMeshDeviceV2
								.performSceneSensorSecondary(context,
										sceneSnapshot, wiSeMeshSensor, callback);
					}
				}
				else{
					if (isUpdating) {

						// A sensor whose mesh form is a WiSeVendorDevice is sent as that vendor
						// device; any other sensor is sent in its WiSeMeshSensor form.
						if (secondaryMeshDevice instanceof WiSeVendorDevice) {

							operationResult = wiSeMeshDeviceV2
									.performGroupVendorOperation(context,
											(WiSeVendorDevice)secondaryMeshDevice,
											wiSeMeshGroup, callback);
						} else{

							operationResult = wiSeMeshDeviceV2
									.performGroupSensorOperation(context, wiSeMeshGroup,
											wiSeMeshSensor, callback);
						}

					} else {
						if (secondaryMeshDevice instanceof WiSeVendorDevice) {

							operationResult = wiSeMeshDeviceV2
									.performGroupVendorSecondary(context,
											(WiSeVendorDevice)secondaryMeshDevice,
											wiSeMeshGroup, callback);
						} else {

							operationResult = wiSeMeshDeviceV2
									.performGroupSensorSecondary(context,
											wiSeMeshGroup, wiSeMeshSensor,
											callback);
						}
					}

				}
				// A result with status 0 shows the pd_msg string on the view; a null result or any
				// other status is not reported here. The chain moves on only through the callback.
				if (operationResult != null
						&& operationResult.getStatus() == 0) {

					view.showInfo(context.getString(R.string.pd_msg));
					return;
				}

			}
		} else {
			if (view != null) {
				view.onFinished();
			}
		}

	}

	/**
	 * Writes the associations collected by createMeshAssociation and then shows them with the
	 * device and group. Each row is stamped with the current time and zero error and sync status.
	 * Rows being updated get link type and offline priority 1 and go through
	 * saveSensorAssociation; new rows get 2 and go through insertSensorAssociation.
	 */
	private void persistAndNotify(final WiSeDevice actualDevice,
								  WiSeGroup operatingGroup, ArrayList<WiSeSensorAssociation> associations, boolean isUpdating,
								  AssociationView view){

		for(WiSeSensorAssociation sensorAssociation : associations){
			sensorAssociation.setErrorStatus(0);
			sensorAssociation.setSyncStatus(0);
			sensorAssociation.setUpdatedTimestamp(System.currentTimeMillis());
			sensorAssociation.setErrorStatus(0);
			if(isUpdating){
				sensorAssociation.setLinkType(1);
				sensorAssociation.setOfflinePriority(1);
				associationStore.saveSensorAssociation(sensorAssociation);
			}else{
				sensorAssociation.setLinkType(2);
				sensorAssociation.setOfflinePriority(2);
				associationStore.insertSensorAssociation(sensorAssociation);
			}
            // For a device with a parent, saveSubAssociations writes the row again for each device
            // that getDevicesInGroup returns for this device's createdTime. It rewrites the device
            // ids on this same object, so the list given to the view then carries the last such
            // device's ids.
            if (actualDevice.getParentDevice() != null) {
                saveSubAssociations(actualDevice, sensorAssociation, isUpdating);
            }
		}
		view.showGroupSensors(actualDevice,operatingGroup,associations);
	}

	/**
	 * Sends one operation per sensor device stored for the group's location and organization, with
	 * actualDevice as payload, and sorts each sensor into successDevices or failedDevices by the
	 * callback it got. After the last reply saveAssociationBatch writes the rows. The next send is
	 * started from inside the previous callback, so only one send is in flight.
	 */
	private void sendAssociationsForDevice(final WiSeDevice actualDevice,
										   WiSeGroup operatingGroup, boolean isUpdating){
		// The sensor list depends only on the group's location and organization; the device passed
		// in does not narrow it.
		final ArrayList<WiSeDevice> actualDevices = associationStore.getSensorDevices(operatingGroup.getLocationId(), operatingGroup.getOrganizationId());
		final ListIterator<WiSeDevice> dimmerIterator = actualDevices.listIterator();
		// One-element array so the anonymous callback can move the current sensor forward; it
		// holds the sensor whose reply is awaited.
		WiSeDevice[] temp = { null};
		final ArrayList<WiSeDevice> successDevices = new ArrayList<>();
		final ArrayList<WiSeDevice> failedDevices = new ArrayList<>();
		DeviceOperationCallback operationCallback = new DeviceOperationCallback() {
            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {

            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
			public void onStatus(WiSeMeshDevice dimmerDevice, int nextSequenceNumber) {

			}

			@Override
			public void onSuccess(WiSeMeshDevice dimmerDevice, int signalStrength, long duration) {

				// The payload device, not the sensor, is stored with the strength from the reply;
				// the sensor that just answered is then recorded as a success.
				deviceStore.insertDeviceWithFlag(actualDevice, signalStrength);
				successDevices.add(temp[0]);
				if (dimmerIterator.hasNext()) {
					temp[0] = dimmerIterator.next();
					// Before each send the payload takes the current sensor's input type;
					// saveAssociationBatch stores that same value, read from the sensor, as the
					// row's element.
					actualDevice.setInputType(temp[0].getInputType());
					sendToMesh(actualDevice, operatingGroup, temp[0], isUpdating, this);
				}else {
					// With no sensor left, both lists go to saveAssociationBatch, which writes the
					// rows and picks the view call.
					saveAssociationBatch(actualDevice, successDevices,
							failedDevices, operatingGroup, isUpdating);
				}
			}

			@Override
			public void onFailure(WiSeMeshDevice meshDevice, AdvertiseError errorState, int signalStrength) {

				deviceStore.insertDeviceWithFlag(actualDevice, signalStrength);
				// A failure moves the chain on the same way as a success; only the target list
				// differs.
				failedDevices.add(temp[0]);
				if (dimmerIterator.hasNext()) {
					temp[0] = dimmerIterator.next();
					actualDevice.setInputType(temp[0].getInputType());
					sendToMesh(actualDevice, operatingGroup, temp[0], isUpdating, this);

				}else {

					saveAssociationBatch(actualDevice, successDevices,
							failedDevices, operatingGroup, isUpdating);
				}

			}
		};

		// Starts the chain with the first sensor. An empty sensor list sends nothing, and the size
		// check below then also fails, so the view is not called.
		if (dimmerIterator.hasNext()) {
			temp[0] = dimmerIterator.next();
			actualDevice.setInputType(temp[0].getInputType());
			sendToMesh(actualDevice, operatingGroup, temp[0], isUpdating, operationCallback);
		}else {
			if(actualDevices.size() > 0) {
				view.showDeviceSensors(actualDevice, actualDevices, operatingGroup);
			}
		}

	}

	/**
	 * Writes the given row once per device returned by getDevicesInGroup for the payload's
	 * createdTime, swapping in each device's id and category id as the device fields. A null list
	 * writes nothing. The same object is written each time, with save when updating and insert
	 * otherwise.
	 */
	private void saveSubAssociations(WiSeDevice actualDevice,
								   WiSeSensorAssociation sensorAssociation, boolean isUpdating){

		ArrayList<WiSeDevice> dimmers = deviceStore
				.getDevicesInGroup(actualDevice.getCreatedTime());
		if(dimmers == null){
			return;
		}
		for(WiSeDevice dimmer: dimmers){
			sensorAssociation.setDeviceCloudId(dimmer.getDeviceId());
			sensorAssociation.setDeviceMeshId(dimmer.getCategoryId());
			if(isUpdating){
				associationStore.saveSensorAssociation(sensorAssociation);
			}else{
				associationStore.insertSensorAssociation(sensorAssociation);
			}
		}

	}

	/**
	 * Turns the outcome of sendAssociationsForDevice into rows: one per successful sensor with
	 * error status 0. Failed sensors get a status that depends on isUpdating and on any row
	 * already stored. The view then gets the successful sensors, or the reused row when none
	 * succeeded.
	 */
	private void saveAssociationBatch(WiSeDevice actualDevice,
			ArrayList<WiSeDevice> successDevices,
			ArrayList<WiSeDevice> failedDevices, WiSeGroup operatingMesh,
			boolean isUpdating) {

		// A single object is reused. The device and group fields set here stay fixed, and each
		// loop pass overwrites the sensor fields before the write.
		WiSeSensorAssociation wiSeSensorAssociation = new WiSeSensorAssociation();
		wiSeSensorAssociation.setDeviceCloudId(actualDevice.getDeviceId());
		wiSeSensorAssociation.setDeviceMeshId(actualDevice.getCategoryId());
		wiSeSensorAssociation.setGroupCloudId(operatingMesh.getCloudId());
		wiSeSensorAssociation.setGroupMeshId(operatingMesh.getLocationId());
		wiSeSensorAssociation.setGroupType(operatingMesh.getGroupType());
		wiSeSensorAssociation.setOrganizationId(operatingMesh.getOrganizationId());
		if (successDevices != null) {

			for (WiSeDevice dimmerDevice : successDevices) {
				wiSeSensorAssociation.setUpdatedTimestamp(System.currentTimeMillis());
				wiSeSensorAssociation.setCloudId(dimmerDevice.getDeviceId());
				wiSeSensorAssociation.setMeshId(dimmerDevice.getCategoryId());
				wiSeSensorAssociation.setErrorStatus(0);
				wiSeSensorAssociation.setSyncStatus(0);
				// Control element comes from the payload device's mode and element from the
				// sensor's input type. For example, a payload in mode 2 and a sensor with input
				// type 1 give controlElement 2 and element 1.
				wiSeSensorAssociation.setControlElement(actualDevice.getMode());
				wiSeSensorAssociation.setElement(dimmerDevice.getInputType());
				wiSeSensorAssociation.setErrorStatus(0);
				if (isUpdating) {
					wiSeSensorAssociation.setLinkType(1);
					wiSeSensorAssociation.setOfflinePriority(1);
					associationStore.saveSensorAssociation(wiSeSensorAssociation);
				} else {
					wiSeSensorAssociation.setLinkType(2);
					wiSeSensorAssociation.setOfflinePriority(2);
					associationStore.insertSensorAssociation(wiSeSensorAssociation);
				}
			}
		}

		if (failedDevices != null) {
			for (WiSeDevice dimmerDevice : failedDevices) {
				wiSeSensorAssociation.setUpdatedTimestamp(System.currentTimeMillis());
				wiSeSensorAssociation.setCloudId(dimmerDevice.getDeviceId());
				wiSeSensorAssociation.setMeshId(dimmerDevice.getCategoryId());
				wiSeSensorAssociation.setErrorStatus(0);
				wiSeSensorAssociation.setSyncStatus(0);
				wiSeSensorAssociation.setControlElement(actualDevice.getMode());
				wiSeSensorAssociation.setElement(dimmerDevice.getInputType());
				// When updating, a failed sensor is saved with link type 1, priority 1 and error
				// status 3.
				if (isUpdating) {
					wiSeSensorAssociation.setLinkType(1);
					wiSeSensorAssociation.setOfflinePriority(1);
					wiSeSensorAssociation.setErrorStatus(3);
					associationStore.saveSensorAssociation(wiSeSensorAssociation);
				} else {
					// When adding, a failed sensor only changes a row found by device mesh id,
					// sensor mesh id, group mesh id, organization, control element and element;
					// with no such row nothing is written.
					WiSeSensorAssociation currentAssociation = associationStore.getSensorAssociationByKey(
							wiSeSensorAssociation.getDeviceMeshId(),
							wiSeSensorAssociation.getMeshId(),
							wiSeSensorAssociation.getGroupMeshId(),
							wiSeSensorAssociation.getOrganizationId(),
							wiSeSensorAssociation.getControlElement(),
							wiSeSensorAssociation.getElement());
					if (currentAssociation != null) {
						// A stored row at error status 3 is inserted again with link type 2,
						// priority 2 and status 4; a stored row at any other status is saved with
						// link type 1, priority 1 and status 4.
						if (currentAssociation
								.getErrorStatus() == 3) {
							wiSeSensorAssociation.setLinkType(2);
							wiSeSensorAssociation
									.setErrorStatus(4);
							wiSeSensorAssociation.setOfflinePriority(2);
							associationStore.insertSensorAssociation(wiSeSensorAssociation);
						} else {
							wiSeSensorAssociation.setLinkType(1);
							wiSeSensorAssociation
									.setErrorStatus(4);
							wiSeSensorAssociation.setOfflinePriority(1);
							associationStore.saveSensorAssociation(wiSeSensorAssociation);
						}
					}
				}
			}
		}
		// Any success shows the successful sensors. Otherwise the view gets the reused row, which
		// then holds the fields of the last failed sensor processed, if there was one.
		if (successDevices != null && successDevices.size() > 0) {

			view.showDeviceSensors(actualDevice,successDevices,operatingMesh );
		} else {
			view.showSensorAssociation(wiSeSensorAssociation);
		}
	}

	/**
	 * Replays the stored rows returned for the device's category id and organization. For each row
	 * it takes the device named by deviceCloudId as payload and the one named by cloudId as
	 * sensor, applies the row's control element and element, and sends one operation. Each success
	 * adds a clone of the template filled with that pair's ids, and persistAndNotify writes the
	 * clones at the end. A null or empty list only calls onFinished on the given view.
	 */
	private void createMeshAssociation(final WiSeGroup operatingGroup, final WiSeDevice device,
                                       final WiSeSensorAssociation wiSeSensorAssociation, final boolean isUpdating,
									   final AssociationView mView) {

		ArrayList<WiSeSensorAssociation> associations = associationStore.getSensorAssociationsOfKind(device.getCategoryId(),
                device.getOrganizationId());
		if (associations != null && associations.size() > 0) {

			final ListIterator<WiSeSensorAssociation> dimmerIterator = associations.listIterator();
			// Array holders let the callback move to the next pair: temp holds the payload device
			// and actualDevice the sensor device for the send in flight.
			final WiSeDevice temp[] = new WiSeDevice[1];
			final WiSeDevice actualDevice[]= new WiSeDevice[1];
			final ArrayList<WiSeSensorAssociation> newAssociations = new ArrayList<>();
			DeviceOperationCallback deviceOperationCallback = new DeviceOperationCallback() {
                @Override
                public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {

                }

                @Override
                public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

                }

                @Override
                public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                    return new byte[0];
                }

                @Override
				public void onStatus(WiSeMeshDevice dimmerDevice, int nextSequenceNumber) {

				}

				@Override
				public void onSuccess(WiSeMeshDevice dimmerDevice, int signalStrength, long duration) {


					deviceStore.insertDeviceWithFlag(temp[0], signalStrength);
					// Each success adds its own clone of the template, filled with the sensor's
					// mesh and cloud ids and the payload's mode and input type.
					WiSeSensorAssociation association = (WiSeSensorAssociation)wiSeSensorAssociation.clone();
					association.setMeshId(actualDevice[0].getCategoryId());
					association.setCloudId(actualDevice[0].getDeviceId());
					association.setControlElement(temp[0].getMode());
					association.setElement(temp[0].getInputType());
					newAssociations.add(association);
					if (dimmerIterator.hasNext()) {
						WiSeSensorAssociation nextAssociation = dimmerIterator.next();
						// Next pair: both devices are looked up again by id, and the payload takes
						// the row's control element as mode and its element as input type before
						// the send.
						temp[0] = deviceStore.getDeviceById(nextAssociation.getDeviceCloudId());
						temp[0].setMode(nextAssociation.getControlElement());
						temp[0].setInputType(nextAssociation.getElement());
						actualDevice[0] = deviceStore.getDeviceById(nextAssociation.getCloudId());
						sendToMesh(temp[0], operatingGroup, actualDevice[0], isUpdating, this);
					}else {

						// After the last pair, only the pairs that succeeded are written and
						// shown; failed pairs leave no row.
						persistAndNotify(device,operatingGroup,newAssociations,isUpdating,mView);
					}
				}

				@Override
				public void onFailure(WiSeMeshDevice meshDevice, AdvertiseError errorState, int signalStrength) {
					// Error code 1000 ends the whole chain at once: the template is shown, and no
					// further pairs are sent or written, including earlier successes.
					if(errorState!=null&&errorState.getErrorCode()==1000){
						mView.showSensorAssociation(wiSeSensorAssociation);
					}else{
						deviceStore.insertDeviceWithFlag(temp[0], signalStrength);
						if (dimmerIterator.hasNext()) {
							WiSeSensorAssociation nextAssociation = dimmerIterator.next();
							temp[0] = deviceStore.getDeviceById(nextAssociation.getDeviceCloudId());
							temp[0].setMode(nextAssociation.getControlElement());
							temp[0].setInputType(nextAssociation.getElement());
							actualDevice[0] = deviceStore.getDeviceById(nextAssociation.getCloudId());
							sendToMesh(temp[0], operatingGroup, actualDevice[0], isUpdating, this);

						}else {
							// If the chain ends with no success at all, the template is shown
							// instead of writing anything.
							if (newAssociations.size() > 0) {
								persistAndNotify(device,operatingGroup,newAssociations,isUpdating,mView);
							}else {
								mView.showSensorAssociation(wiSeSensorAssociation);
							}

						}

					}


				}
			};
			// Kicks off the chain with the first stored row.
			if (dimmerIterator.hasNext()) {
				WiSeSensorAssociation firstAssociation = dimmerIterator.next();
				temp[0] = deviceStore.getDeviceById(firstAssociation.getDeviceCloudId());
				temp[0].setMode(firstAssociation.getControlElement());
				temp[0].setInputType(firstAssociation.getElement());
				actualDevice[0] = deviceStore.getDeviceById(firstAssociation.getCloudId());
				sendToMesh(temp[0], operatingGroup, actualDevice[0],isUpdating, deviceOperationCallback);

			}else {
				mView.onFinished();
			}
		}else {
			mView.onFinished();
		}

	}


	/**
	 * Sends one operation per group member device, with each member as payload and the device
	 * named by the row's cloudId as sensor, and collects successes and failures for
	 * saveDeviceAssociations. Devices with a parent are handled per parent. After one of them is
	 * sent, following devices whose createdTime equals the tracked parent's device id join the
	 * same result without their own send.
	 */
	private void chainDeviceAssociations(final WiSeSensorAssociation wiSeSensorAssociation,
                                         final WiSeGroup operatingGroup, final ArrayList<WiSeDevice> actualSensors,
                                         ArrayList<WiSeDevice> associations,  final boolean isUpdating){

		// The row's sensor fields are refreshed from the stored device before any send.
		final WiSeDevice actualDevice = deviceStore
				.getDeviceById(wiSeSensorAssociation.getCloudId());
		wiSeSensorAssociation.setMeshId(actualDevice.getCategoryId());
		wiSeSensorAssociation.setCloudId(actualDevice.getDeviceId());
		final ListIterator<WiSeDevice> devicelIterator = associations
				.listIterator();
		final ArrayList<WiSeDevice> successDevices = new ArrayList<>();
		final ArrayList<WiSeDevice> failedDevices = new ArrayList<>();
		// temp holds the member device in flight; parentDevice tracks the parent whose devices are
		// being folded into the current result.
		final WiSeDevice temp[] = { null };
		final WiSeDevice[] parentDevice = {null};

		final DeviceOperationCallback callback = new DeviceOperationCallback() {

			@Override
			public void onStatus(WiSeMeshDevice dimmerDevice, int nextSequenceNumber) {

			}

			@Override
			public void onSuccess(WiSeMeshDevice dimmerDevice, int signalStrength, long duration) {

				// The member's counter is set from the reply: a reply device with full sequence
				// number 41 gives 42.
				temp[0].setSignalStrength((int) (dimmerDevice.getFullSequenceNumber() + 1));
				// A device without a parent is stored itself. Otherwise its parent's counter is
				// raised, and the parent is stored with the reply's strength.
				if(temp[0].getParentDevice() == null){
					deviceStore.insertDeviceWithFlag(temp[0], signalStrength);
				}else {
					WiSeDevice parentDevice = temp[0].getParentDevice();
					temp[0].getParentDevice().setSignalStrength(parentDevice.getSignalStrength() + 1);
					deviceStore.insertDeviceWithFlag(temp[0].getParentDevice(), signalStrength);
				}

				successDevices.add(temp[0]);
				if (devicelIterator.hasNext()) {
					// The branch follows the device that just answered: with no parent, the next
					// member gets a plain send.
					if(temp[0].getParentDevice() == null) {
						temp[0] = devicelIterator.next();
						temp[0].setInputType(wiSeSensorAssociation.getElement());
						sendToMesh(temp[0], operatingGroup, actualDevice, isUpdating, this);
					}else {
						// Set from the current device when empty; the loop below then moves it to
						// the parent of each device it takes.
						if (parentDevice[0] == null) {
							parentDevice[0] = temp[0].getParentDevice();
						}
						// Devices behind the same parent are counted without a separate mesh operation
						do {
							temp[0] = devicelIterator.next();
							// Example: after A, whose parent is P, replies, a next device B with
							// createdTime equal to P's device id is counted with A's result and
							// gets no send. A following C with another createdTime is sent, and
							// this callback returns, so C's reply continues the chain.
							if (temp[0].getCreatedTime() != parentDevice[0].getDeviceId()) {
								parentDevice[0] = temp[0].getParentDevice();
								temp[0].setInputType(wiSeSensorAssociation.getElement());
								sendToMesh(temp[0], operatingGroup, actualDevice, isUpdating, this);
								return;

							} else {
								successDevices.add(temp[0]);
								parentDevice[0] = temp[0].getParentDevice();
							}

						}while (devicelIterator.hasNext());
						// The loop either returned on a send, so the callback of that send continues
						// the chain, or it used up the list on siblings. Only the second case
						// saves here.
						if(devicelIterator.hasNext()){
							return;
						}
						if (successDevices.size()>0) {
							saveDeviceAssociations(successDevices
									, failedDevices
									, operatingGroup,
									wiSeSensorAssociation,
									isUpdating);
						} else {
							view.showSensorAssociation(wiSeSensorAssociation);
						}
					}
				} else {
					// Last member answered: rows are written only when something succeeded;
					// otherwise just the row is shown.
					if (successDevices.size() > 0) {
						saveDeviceAssociations(successDevices, failedDevices,
								operatingGroup, wiSeSensorAssociation,
								isUpdating);
					} else {
						view.showSensorAssociation(wiSeSensorAssociation);

					}
				}
			}

			@Override
			public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {

			}

			@Override
			public void onFailure(WiSeMeshDevice devices, AdvertiseError errorState, int signalStrength) {

				// Error code 1000 stops the chain and shows the row; nothing collected so far is
				// written.
				if(errorState!=null&&errorState.getErrorCode()==1000){
					view.showSensorAssociation(wiSeSensorAssociation);
				}else{
					// Other failures do the same bookkeeping as a success but fill failedDevices,
					// and sibling devices behind the same parent are counted as failed without a
					// send.
					temp[0].setSignalStrength((int) (devices.getFullSequenceNumber() + 1));
					if(temp[0].getParentDevice() == null) {
						deviceStore.insertDeviceWithFlag(temp[0], signalStrength);
					}else {
						WiSeDevice parentDevice = temp[0].getParentDevice();
						temp[0].getParentDevice().setSignalStrength(parentDevice.getSignalStrength() + 1);
						deviceStore.insertDeviceWithFlag(temp[0].getParentDevice(), signalStrength);
					}
					failedDevices.add(temp[0]);
					if (devicelIterator.hasNext()) {
						if(temp[0].getParentDevice() == null) {
							temp[0] = devicelIterator.next();
							temp[0].setInputType(wiSeSensorAssociation.getElement());

							sendToMesh(temp[0], operatingGroup, actualDevice, isUpdating,
									this);
						}else {
							if (parentDevice[0] == null) {
								parentDevice[0] = temp[0].getParentDevice();
							}
							do {
								temp[0] = devicelIterator.next();
								if (temp[0].getCreatedTime() != parentDevice[0].getDeviceId()) {
									parentDevice[0] = temp[0].getParentDevice();
									temp[0].setInputType(wiSeSensorAssociation.getElement());
									sendToMesh(temp[0], operatingGroup, actualDevice, isUpdating, this);
									return;

								} else {
									failedDevices.add(temp[0]);
									parentDevice[0] = temp[0].getParentDevice();
								}

							}while (devicelIterator.hasNext());
							if(devicelIterator.hasNext()){
								return;
							}
							// When no member succeeded, the failed members are not written; only
							// the row is shown. The same holds in the branch below.
							if (successDevices.size()>0) {
								saveDeviceAssociations(successDevices
										, failedDevices
										, operatingGroup,
										wiSeSensorAssociation,
										isUpdating);
							} else {
								view.showSensorAssociation(wiSeSensorAssociation);
							}
						}

					} else {
						if (successDevices.size() > 0) {
							saveDeviceAssociations(successDevices, failedDevices,
									operatingGroup, wiSeSensorAssociation,
									isUpdating);
						} else {
							view.showSensorAssociation(wiSeSensorAssociation);

						}
					}
				}

			}

			@Override
			public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

			}

			@Override
			public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long silabMeshId, int passcodeLen) {

				// Pairing bytes are read from the device store, keyed by the third argument
				// widened to long; the other chains answer with an empty array.
				return deviceStore.getDevicePairingInfo((long) passcodeLen);
			}
		};

		// Starts with the first member; an empty group shows the row and then calls onFinished.
		if (devicelIterator.hasNext()) {

			temp[0] = devicelIterator.next();
			temp[0].setInputType(wiSeSensorAssociation.getElement());
			sendToMesh(temp[0], operatingGroup, actualDevice, isUpdating, callback);
		}else {
			view.showSensorAssociation(wiSeSensorAssociation);
			view.onFinished();

		}
	}

	/**
	 * Loads the group's member devices and starts chainDeviceAssociations, warning the view first
	 * when any member passes hasReachedDeviceLimit. In that case the chain starts only when the
	 * view calls back. onLoaded keeps every member, onChanged drops the members at the limit, and
	 * onFailed reports cancel error 2001.
	 */
	private void checkDeviceLimitAndAssociate(final WiSeSensorAssociation wiSeSensorAssociation,
											  final WiSeGroup actualGroup, final boolean isUpdating){

		// Members are read by the row's group mesh id together with the group's organization and
		// type.
		final ArrayList<WiSeDevice> actualSensors = membershipStore
				.getDevicesOfGroup(wiSeSensorAssociation.getGroupMeshId(), actualGroup.getOrganizationId(), actualGroup.getGroupType());

		ItemCallback callback = new ItemCallback() {
			@Override
			public void onLoaded(Object o) {
				chainDeviceAssociations(wiSeSensorAssociation,actualGroup,actualSensors,actualSensors,isUpdating);

			}

			@Override
			public void onFailed(Object o) {
				view.onFailure(null, new UseCaseError(
						2001,
						"User externally cancelled operation"));
			}

			@Override
			public void onChanged(Object o) {
				// Example: for members D1, D2 and D3 with only D2 at the limit, D1 and D3 are
				// left. The list is edited in place through its iterator before the chain starts,
				// and an emptied list ends with the row shown and onFinished.
				ListIterator<WiSeDevice> iterator = actualSensors.listIterator();
				while (iterator.hasNext()) {

					WiSeDevice device = iterator.next();
					boolean atDeviceLimit = hasReachedDeviceLimit(device.getDeviceId());
					if (atDeviceLimit) {
						iterator.remove();
					}
				}
				chainDeviceAssociations(wiSeSensorAssociation,actualGroup,actualSensors,actualSensors,isUpdating);
			}
		};
		// The warning is shown when at least one member is at the limit; otherwise onLoaded runs
		// straight away.
		boolean atDeviceLimit = anyDeviceAtLimit(actualSensors);
		if (atDeviceLimit) {

			view.onSuccess(
					context.getString(R.string.title_alert_warning),
					context.getString(R.string.message_sensor_max_association_for_device),
					callback);
		} else {
			callback.onLoaded(null);
		}
	}

	/**
	 * First gate of the group-level flow. It finds the group by the row's group cloud id and the
	 * given type. When hasReachedGroupLimit is true it asks the view to confirm, with a mesh or
	 * scene message by group type. Only onLoaded goes on to the device check; onFailed and
	 * onChanged both end with cancel error 2001.
	 */
	private void checkGroupLimitAndAssociate(
			final WiSeSensorAssociation wiSeSensorAssociation, final boolean isUpdating, int meshType) {

		final WiSeGroup actualGroup = groupStore.getGroupByCloudId(
				wiSeSensorAssociation.getGroupCloudId(), meshType);
		ItemCallback callback = new ItemCallback() {
			@Override
			public void onLoaded(Object o) {
				checkDeviceLimitAndAssociate(wiSeSensorAssociation,actualGroup,isUpdating);
			}

			@Override
			public void onFailed(Object o) {
				view.onFailure(null, new UseCaseError(
						2001,
						"User externally cancelled operation"));
			}

			@Override
			public void onChanged(Object o) {
				view.onFailure(null, new UseCaseError(
						2001,
						"User externally cancelled operation"));
			}
		};
		boolean isGroupLimitReached = hasReachedGroupLimit(actualGroup
				.getCloudId());
		if (isGroupLimitReached) {
			if (actualGroup.getGroupType() == WiSeGroup.TYPE_MESH) {
				view.onSuccess(
						context.getString(R.string.title_alert_warning),
						context.getString(R.string.message_sensor_max_association_for_group),
						callback);
			} else {
				view.onSuccess(
						context.getString(R.string.title_alert_warning),
						context.getString(R.string.message_sensor_max_association_for_scene),
						callback);
			}
		} else {
			callback.onLoaded(null);
		}
	}

	/**
	 * Writes the outcome of chainDeviceAssociations. Each member becomes the row's device fields,
	 * with its mode as control element, and the element set earlier from the row is kept.
	 * Successes get status 0. Failures get status 3 when updating; otherwise they change only a
	 * stored row with the same key. The view then gets both lists and the row.
	 */
	private void saveDeviceAssociations(ArrayList<WiSeDevice> successDevices,
			ArrayList<WiSeDevice> failedDevices, Object actualMesh,
			WiSeSensorAssociation wiSeSensorAssociation,final boolean isUpdating) {


		if (successDevices != null) {
			for (WiSeDevice dimmerDevice : successDevices) {
				wiSeSensorAssociation.setUpdatedTimestamp(System.currentTimeMillis());
				wiSeSensorAssociation.setDeviceCloudId(dimmerDevice.getDeviceId());
				wiSeSensorAssociation.setDeviceMeshId(dimmerDevice.getCategoryId());
				wiSeSensorAssociation.setErrorStatus(0);
				wiSeSensorAssociation.setSyncStatus(0);
				wiSeSensorAssociation.setControlElement(dimmerDevice.getMode());
				// Element is assigned its own value, so it stays the one the row came with.
				wiSeSensorAssociation.setElement(wiSeSensorAssociation.getElement());
				wiSeSensorAssociation.setErrorStatus(0);
				if (isUpdating) {
					wiSeSensorAssociation.setLinkType(1);
					wiSeSensorAssociation.setOfflinePriority(1);
					associationStore.saveSensorAssociation(wiSeSensorAssociation);
				} else {
					wiSeSensorAssociation.setLinkType(2);
					wiSeSensorAssociation.setOfflinePriority(2);
					associationStore.insertSensorAssociation(wiSeSensorAssociation);
				}
			}
		}


		if (failedDevices != null) {
			for (WiSeDevice dimmerDevice : failedDevices) {
				wiSeSensorAssociation.setUpdatedTimestamp(System.currentTimeMillis());
				wiSeSensorAssociation.setDeviceCloudId(dimmerDevice.getDeviceId());
				wiSeSensorAssociation.setDeviceMeshId(dimmerDevice.getCategoryId());
				wiSeSensorAssociation.setErrorStatus(0);
				wiSeSensorAssociation.setSyncStatus(0);
				wiSeSensorAssociation.setControlElement(dimmerDevice.getMode());
				wiSeSensorAssociation.setElement(wiSeSensorAssociation.getElement());
				if (isUpdating) {
					wiSeSensorAssociation.setLinkType(1);
					wiSeSensorAssociation.setOfflinePriority(1);
					wiSeSensorAssociation
							.setErrorStatus(3);
					associationStore.saveSensorAssociation(wiSeSensorAssociation);
				} else {
					// Key lookup as in saveAssociationBatch. A match at status 3 is inserted with
					// status 0 and link type and priority 2; any other match is saved with status
					// 4 and link type and priority 1; no match writes nothing.
					WiSeSensorAssociation currentAssociation = associationStore.getSensorAssociationByKey(
							wiSeSensorAssociation.getDeviceMeshId(),
							wiSeSensorAssociation.getMeshId(),
							wiSeSensorAssociation.getGroupMeshId(),
							wiSeSensorAssociation.getOrganizationId(),
							wiSeSensorAssociation.getControlElement(),
							wiSeSensorAssociation.getElement());
					if (currentAssociation != null) {
						if (currentAssociation
								.getErrorStatus() == 3) {
							wiSeSensorAssociation.setLinkType(2);
							wiSeSensorAssociation
									.setErrorStatus(0);
							wiSeSensorAssociation.setOfflinePriority(2);
							associationStore.insertSensorAssociation(wiSeSensorAssociation);
						} else {
							wiSeSensorAssociation.setLinkType(1);
							wiSeSensorAssociation
									.setErrorStatus(4);
							wiSeSensorAssociation.setOfflinePriority(1);
							associationStore.saveSensorAssociation(wiSeSensorAssociation);
						}
					}
				}
			}
		}


		// Called with both lists even when the failures wrote nothing.
		view.showSensorDeviceChanges(successDevices, failedDevices, wiSeSensorAssociation);
	}

	/**
	 * True when the store's hasSensorDevice reports an entry for the group's cloud id; it decides
	 * whether the group warning is shown.
	 */
	private boolean hasReachedGroupLimit(long groupId) {
		return associationStore.hasSensorDevice(groupId);
	}

	/**
	 * Stops at the first member at the limit; an empty list gives false.
	 */
	private boolean anyDeviceAtLimit(
            ArrayList<WiSeDevice> actualSensors) {

        boolean atDeviceLimit = false;
		for (WiSeDevice device : actualSensors) {
            atDeviceLimit = hasReachedDeviceLimit(device.getDeviceId());
            if (atDeviceLimit) {
                break;
            }
        }
		return atDeviceLimit;
	}

	/**
	 * Per-device check shared by the entry points that warn before starting a chain.
	 */
	private boolean hasReachedDeviceLimit(long deviceId) {
		return associationStore.hasSensorEntry(deviceId);
	}

	/**
	 * Shows all stored rows without touching the mesh.
	 */
	@Override
	public void loadSensors() {
		view.showSensorAssociations(associationStore.getAllSensorAssociations());

	}

	/**
	 * Builds a row for a sensor in a group and runs the group-level flow with isUpdating true, so
	 * successful rows use link type 1 and saveSensorAssociation.
	 */
	@Override
	public void onSensorDeviceLoaded(int meshType, WiSeDevice addedDevice, long meshId,
                                     int gwId) {

		final WiSeSensorAssociation wiSeSensorAssociation = new WiSeSensorAssociation();

		final WiSeGroup actualGroup = groupStore.getGroupByOrg(meshType,
                meshId, gwId);

		final WiSeDevice actualDevice = deviceStore
				.getDeviceById(addedDevice.getDeviceId());
		wiSeSensorAssociation.setGroupCloudId(actualGroup.getCloudId());
		// meshType is stored as the group mesh id and gwId as the group type, as passed.
		wiSeSensorAssociation.setGroupMeshId(meshType);
		wiSeSensorAssociation.setGroupType(gwId);
		wiSeSensorAssociation.setCloudId(actualDevice.getDeviceId());
		wiSeSensorAssociation.setMeshId(addedDevice.getCategoryId());
		wiSeSensorAssociation.setOrganizationId(actualGroup.getOrganizationId());

		// gwId is passed where checkGroupLimitAndAssociate takes the type for its group lookup by
		// cloud id.
		checkGroupLimitAndAssociate(wiSeSensorAssociation, true, gwId);

	}

	/**
	 * Same row as onSensorDeviceLoaded, run with isUpdating false: successes go through
	 * insertSensorAssociation with link type 2, and failures only touch matching stored rows.
	 */
	@Override
	public void onSensorDeviceRemoved(int meshType, WiSeDevice removedDevice,
                                      long meshId, int gwId) {

		final WiSeSensorAssociation wiSeSensorAssociation = new WiSeSensorAssociation();

		final WiSeGroup actualGroup = groupStore.getGroupByOrg(meshType,
                meshId, gwId);

		final WiSeDevice actualDevice = deviceStore
				.getDeviceById(removedDevice.getDeviceId());
		wiSeSensorAssociation.setGroupCloudId(actualGroup.getCloudId());
		wiSeSensorAssociation.setGroupMeshId(meshType);
		wiSeSensorAssociation.setCloudId(actualDevice.getDeviceId());
		wiSeSensorAssociation.setMeshId(removedDevice.getCategoryId());
		wiSeSensorAssociation.setGroupType(gwId);
		wiSeSensorAssociation.setOrganizationId(actualGroup.getOrganizationId());

		checkGroupLimitAndAssociate(wiSeSensorAssociation, false, gwId);
	}

	/**
	 * Starts createMeshAssociation with isUpdating false and no limit check. The view parameter
	 * shadows the field, so the chain's end results go to the given view, while sendToMesh still
	 * reports to the field.
	 */
	@Override
	public void attachSensorToDevice(WiSeDevice sensorDevice, int meshType, long meshId,
                                     int gwId, AssociationView view) {
		final WiSeDevice actualDevice = deviceStore
				.getDeviceById(sensorDevice.getDeviceId());
		final WiSeGroup actualGroup = groupStore.getGroupByOrg(meshType,
                meshId, gwId);
		final WiSeSensorAssociation wiSeSensorAssociation = new WiSeSensorAssociation();
		wiSeSensorAssociation.setGroupCloudId(actualGroup.getCloudId());
		wiSeSensorAssociation.setGroupMeshId(actualGroup.getLocationId());
		wiSeSensorAssociation.setDeviceCloudId(actualDevice.getDeviceId());
		wiSeSensorAssociation.setDeviceMeshId(actualDevice.getCategoryId());
		wiSeSensorAssociation.setOrganizationId(actualGroup.getOrganizationId());
		wiSeSensorAssociation.setGroupType(gwId);
		createMeshAssociation(actualGroup,actualDevice, wiSeSensorAssociation, false,view);

	}

	/**
	 * Runs sendAssociationsForDevice with isUpdating true for the stored device, after a warning
	 * when that device passes hasReachedDeviceLimit; onFailed and onChanged both end with cancel
	 * error 2001.
	 */
	@Override
	public void attachSensorToGroup(WiSeDevice actualDevice, WiSeGroup acutalGroup,
                                    long gwId, int meshType) {

		// Here the group is fetched with location id, gwId and meshType in that order.
		final WiSeGroup actualGroup = groupStore.getGroupByOrg(
                acutalGroup.getLocationId(), gwId, meshType);

		final WiSeDevice device = deviceStore
				.getDeviceById(actualDevice.getDeviceId());

		ItemCallback callback = new ItemCallback() {
			@Override
			public void onLoaded(Object o) {

				sendAssociationsForDevice(device, actualGroup, true);

			}

			@Override
			public void onFailed(Object o) {
				view.onFailure(null, UseCaseError.create(
                        2001,
                        "User externally cancelled operation"));
			}

			@Override
			public void onChanged(Object o) {
				view.onFailure(null, UseCaseError.create(
                        2001,
                        "User externally cancelled operation"));
			}
		};

		boolean atDeviceLimit = hasReachedDeviceLimit(device.getDeviceId());

		if (atDeviceLimit) {
			view.onSuccess(
					context.getString(R.string.title_alert_warning),
					context.getString(R.string.message_sensor_max_association_for_device),
					callback);
		} else {
			callback.onLoaded(null);
		}
	}

	/**
	 * Checks the store for a link by the sensor's category id, meshType and meshId.
	 */
	@Override
	public boolean isSensorAttached(WiSeDevice sensorDevice, int meshType, long meshId,
			int gwId) {

		return associationStore.hasSensorLink(sensorDevice.getCategoryId(), meshType, meshId);
	}

	/**
	 * Device-limit gate before createMeshAssociation with isUpdating true. The group and row are
	 * built only once the gate passes, and all outcomes go to the given view.
	 */
	@Override
	public void detachSensorFromDevice(WiSeDevice sensorDevice, final int meshType,final long meshId,
			final int gwId, final AssociationView mView) {
		final WiSeDevice actualDevice = deviceStore
				.getDeviceById(sensorDevice.getDeviceId());

		ItemCallback callback = new ItemCallback() {
			@Override
			public void onLoaded(Object o) {
				final WiSeGroup actualGroup = groupStore.getGroupByOrg(meshType,
                        meshId, gwId);
				final WiSeSensorAssociation wiSeSensorAssociation = new WiSeSensorAssociation();
				wiSeSensorAssociation.setGroupCloudId(actualGroup.getCloudId());
				wiSeSensorAssociation.setGroupMeshId(actualGroup.getLocationId());
				wiSeSensorAssociation.setDeviceCloudId(actualDevice.getDeviceId());
				wiSeSensorAssociation.setDeviceMeshId(actualDevice.getCategoryId());
				wiSeSensorAssociation.setOrganizationId(actualGroup.getOrganizationId());
				wiSeSensorAssociation.setGroupType(gwId);
				createMeshAssociation(actualGroup,actualDevice, wiSeSensorAssociation, true,mView);

			}

			@Override
			public void onFailed(Object o) {
				mView.onFailure(null, UseCaseError.create(
                        2001,
                        "User externally cancelled operation"));
			}

			@Override
			public void onChanged(Object o) {
				mView.onFailure(null, UseCaseError.create(
                        2001,
                        "User externally cancelled operation"));
			}
		};

		boolean atDeviceLimit = hasReachedDeviceLimit(actualDevice.getDeviceId());

		if (atDeviceLimit) {
			mView.onSuccess(
					context.getString(R.string.title_alert_warning),
					context.getString(R.string.message_sensor_max_association_for_device),
					callback);
		} else {
			callback.onLoaded(null);
		}

	}

	/**
	 * Counterpart of attachSensorToGroup that runs sendAssociationsForDevice with isUpdating
	 * false.
	 */
	@Override
	public void detachSensorFromGroup(WiSeDevice actualDevice, WiSeGroup acutalGroup,
                                      long gwId, int meshType) {

		final WiSeGroup actualGroup = groupStore.getGroupByOrg(
                acutalGroup.getLocationId(), gwId, meshType);

		final WiSeDevice device = deviceStore
				.getDeviceById(actualDevice.getDeviceId());

		ItemCallback callback = new ItemCallback() {
			@Override
			public void onLoaded(Object o) {

				sendAssociationsForDevice(device, actualGroup, false);
			}

			@Override
			public void onFailed(Object o) {
				view.onFailure(null, UseCaseError.create(
                        2001,
                        "User externally cancelled operation"));
			}

			@Override
			public void onChanged(Object o) {
				view.onFailure(null, UseCaseError.create(
                        2001,
                        "User externally cancelled operation"));
			}
		};

		boolean atDeviceLimit = hasReachedDeviceLimit(device.getDeviceId());

		if (atDeviceLimit) {
			view.onSuccess(
					context.getString(R.string.title_alert_warning),
					context.getString(R.string.message_sensor_max_association_for_device),
					callback);
		} else {
			callback.onLoaded(null);
		}

	}

	/**
	 * Resends all sensors of the row's group for the row's device with isUpdating true and no
	 * limit check. The device first takes the row's control element as mode and its trigger
	 * priority as output type.
	 */
	@Override
	public void removeSensorAssociation(WiSeSensorAssociation association
            , int gwId) {

		final WiSeGroup actualGroup = groupStore.getGroupByOrg(
				association.getGroupMeshId(), association
						.getOrganizationId(), gwId);

		final WiSeDevice dimmerDevice = deviceStore.getDeviceById(association
				.getDeviceCloudId());
		dimmerDevice.setMode(association.getControlElement());

		dimmerDevice
                .setOutputType(association.getTriggerPriority());
		sendAssociationsForDevice(dimmerDevice, actualGroup, true);
	}

	/**
	 * Same gate and row building as detachSensorFromDevice, but the device and group come from an
	 * existing row, and results go to resultView.
	 */
	@Override
	public void removeSensorAssociationWithView(final WiSeSensorAssociation
                                                        association, final int gwId, final AssociationView resultView) {
		final WiSeDevice actualDevice = deviceStore
				.getDeviceById(association.getDeviceCloudId());
		ItemCallback callback = new ItemCallback() {
			@Override
			public void onLoaded(Object o) {
				final WiSeGroup actualGroup = groupStore.getGroupByOrg(association.getGroupMeshId(),
                        association.getOrganizationId(), gwId);
				final WiSeSensorAssociation wiSeSensorAssociation = new WiSeSensorAssociation();
				wiSeSensorAssociation.setGroupCloudId(actualGroup.getCloudId());
				wiSeSensorAssociation.setGroupMeshId(actualGroup.getLocationId());
				wiSeSensorAssociation.setDeviceCloudId(actualDevice.getDeviceId());
				wiSeSensorAssociation.setDeviceMeshId(actualDevice.getCategoryId());
				wiSeSensorAssociation.setOrganizationId(actualGroup.getOrganizationId());
				wiSeSensorAssociation.setGroupType(gwId);
				createMeshAssociation(actualGroup,actualDevice, wiSeSensorAssociation, true,resultView);

			}

			@Override
			public void onFailed(Object o) {
				resultView.onFailure(null, UseCaseError.create(
						2001,
						"User externally cancelled operation"));
			}

			@Override
			public void onChanged(Object o) {
				resultView.onFailure(null, UseCaseError.create(
						2001,
						"User externally cancelled operation"));
			}
		};

		boolean atDeviceLimit = hasReachedDeviceLimit(actualDevice.getDeviceId());

		if (atDeviceLimit) {
			resultView.onSuccess(
					context.getString(R.string.title_alert_warning),
					context.getString(R.string.message_sensor_max_association_for_device),
					callback);
		} else {
			callback.onLoaded(null);
		}
	}

	/**
	 * Same as removeSensorAssociation but with isUpdating false, so successful rows go through
	 * insertSensorAssociation.
	 */
	@Override
	public void updateSensorAssociation(WiSeSensorAssociation association
            , int gwId) {

		final WiSeGroup actualGroup = groupStore.getGroupByOrg(
				association.getGroupMeshId(), association
						.getOrganizationId(), gwId);

		final WiSeDevice dimmerDevice = deviceStore.getDeviceById(association
				.getDeviceCloudId());
		dimmerDevice.setMode(association.getControlElement());
		dimmerDevice
                .setOutputType(association.getTriggerPriority());
		sendAssociationsForDevice(dimmerDevice, actualGroup, false);
	}

	/**
	 * Refreshes the caller's row with the group's cloud id and organization and the device's id,
	 * then runs the group-level flow with isUpdating false. If no device is found by the row's
	 * cloud id, the call ends with no view callback.
	 */
	@Override
	public void deleteSensorAssociation(WiSeSensorAssociation association,
			int gwId) {

		final WiSeGroup actualGroup = groupStore.getGroupByOrg(
				association.getGroupMeshId(), association
						.getOrganizationId(), gwId);
		final WiSeDevice device = deviceStore.getDeviceById(association.getCloudId());
		if(device!=null){
			association.setGroupCloudId(actualGroup.getCloudId());
			association.setCloudId(device.getDeviceId());
			association.setOrganizationId(actualGroup.getOrganizationId());
			association.setGroupType(gwId);
			checkGroupLimitAndAssociate(association, false,gwId);
		}

	}

	/**
	 * Same as deleteSensorAssociation with isUpdating true.
	 */
	@Override
	public void addSensorAssociation(WiSeSensorAssociation association,
                                     int gwId) {

		final WiSeGroup actualGroup = groupStore.getGroupByOrg(
				association.getGroupMeshId(), association
						.getOrganizationId(), gwId);

		final WiSeDevice device = deviceStore.getDeviceById(association.getCloudId());
		if(device != null){
			association.setGroupCloudId(actualGroup.getCloudId());
			association.setCloudId(device.getDeviceId());
			association.setOrganizationId(actualGroup.getOrganizationId());
			association.setGroupType(gwId);
			checkGroupLimitAndAssociate(association, true,gwId);
		}

	}

	/**
	 * Fills the caller's row in place with group and device ids and runs createMeshAssociation
	 * with isUpdating false and no limit check; results go to resultView.
	 */
	@Override
	public void addSensorAssociationWithView(WiSeSensorAssociation association,
                                             int gwId,final AssociationView resultView) {

		final WiSeDevice actualDevice = deviceStore
				.getDeviceById(association.getDeviceCloudId());
		final WiSeGroup actualGroup = groupStore.getGroupByOrg(
				association.getGroupMeshId(), association.getOrganizationId(), gwId);

		association.setGroupCloudId(actualGroup.getCloudId());
		association.setGroupMeshId(actualGroup.getLocationId());
		association.setDeviceCloudId(actualDevice.getDeviceId());
		association.setDeviceMeshId(actualDevice.getCategoryId());
		association.setOrganizationId(actualGroup.getOrganizationId());
		association.setGroupType(gwId);
		createMeshAssociation(actualGroup,actualDevice, association, false,resultView);

	}

}
