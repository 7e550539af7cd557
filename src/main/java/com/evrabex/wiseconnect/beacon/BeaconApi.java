package com.evrabex.wiseconnect.beacon;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.OperationResult;

public interface BeaconApi {

    /**
     * Configure the given @{@link WiSeBeaconData} on the given @{@link WiSeMeshDevice}.
     *
     * @param meshDevice The instance of a mesh device on which
     *                   the Beacon needs to be configured.
     * @param beaconData The {@link WiSeBeaconData} abject which has Beacon data.
     * @param position the value represents position of the beacon
     *                   which needs to be configured.
     * @param configurationCallback callback to recieve the configuration state.
     *
     * @return  operation will return @link{OperationResult} containing the code and message.
     */
    OperationResult configureBeacon(final WiSeMeshDevice meshDevice, final WiSeBeaconData beaconData, final int position, final ConfigurationCallback configurationCallback) throws IllegalArgumentException;

    /**
     * Reconfigure the given @{@link WiSeMeshBeacon} on the given @{@link WiSeMeshDevice}.
     *
     * @param meshDevice The instance of a mesh device on which
     *                   the Beacon needs to be configured.
     * @param beacon The {@link WiSeMeshBeacon} abject which has Beacon data.
     * @param position the value represents position of the beacon
     *                   which needs to be configured.
     * @param configurationCallback callback to recieve the configuration state.
     *
     * @return operatiom will return @link{OperationResult} containing the code and message.
     */
    OperationResult reconfigureBeacon(final  WiSeMeshDevice meshDevice,final WiSeMeshBeacon beacon,final int position, final ConfigurationCallback configurationCallback) throws IllegalArgumentException;

    /**
     * Enables the beacon in the given device.
     *
     * @param meshDevice instance of a mesh device.
     * @param meshBeacon The {@link WiSeMeshBeacon} object with necessary data.
     * @param position the value represents position of the beacon
     *                   which needs to be enabled.
     * @param enableDisableCallback  The callback to receive the status of operation.
     * @return operatiom will return @link{OperationResult} containing the code and message.
     */
    OperationResult enableBeacon(final WiSeMeshDevice meshDevice, final WiSeMeshBeacon meshBeacon,final int position, final EnableDisableCallback enableDisableCallback) throws IllegalArgumentException;

    /**
     * Configure the listener on the given @{@link WiSeMeshBeacon}.
     * @param meshDevice the instanse of a mesh which has the given beacon.
     * @param meshBeacon the instance of WiSeMeshBeacon which contain beacon information
     * @param configurationCallback callback to recieve the configuration state.
     *
     * @return operatiom will return @link{OperationResult} containing the code and message.
     */
    OperationResult configureBeaconListener(final WiSeMeshDevice meshDevice, final  WiSeMeshBeacon meshBeacon, final  ConfigurationCallback configurationCallback)throws IllegalArgumentException;

    /**
     * Disable  the listener on the given @{@link WiSeMeshBeacon}.
     * @param meshDevice the instance of a mesh which has the given beacon.
     * @param meshBeacon the instance of WiSeMeshBeacon which contain beacon information
     * @param enableDisableCallback callback to recieve the configuration state.
     * @param position the value represents position of the beacon
     *                   which needs to be disabled.
     * @return operatiom will return @link{OperationResult} containing the code and message.
     */
    OperationResult disableListener(final WiSeMeshDevice meshDevice, final WiSeMeshBeacon meshBeacon , final EnableDisableCallback enableDisableCallback,final int position)throws IllegalArgumentException;

    /**
     * Get calibrated value of the given @{@link WiSeMeshBeacon}.
     * @param meshBeacon the instance of WiSeMeshBeacon which contain beacon information
     * @param calibratedValueCallback callback to recieve the configuration state.
     * @return operatiom will return @link{OperationResult} containing the code and message.
     */
    OperationResult getCalibratedValue(WiSeMeshBeacon meshBeacon, CalibratedValueCallback calibratedValueCallback)throws IllegalArgumentException;

    /**
     * Disbale beacon in the given device.
     *
     * @param meshDevice instance of a mesh device.
     * @param meshBeacon The {@link WiSeMeshBeacon} object with necessary data.
     * @param position the value represents position of the beacon
     *                   which needs to be disabled.
     * @param enableDisableCallback  The callback to receive the status of operation.
     * @return operation will return @link{OperationResult} containing the code and message.
     */
    OperationResult disableBeacon(final WiSeMeshDevice meshDevice,final WiSeMeshBeacon meshBeacon,final int position, final EnableDisableCallback enableDisableCallback)throws IllegalArgumentException;

    /**
     * Enables the listner  on the given device.
     *
     * @param meshDevice instance of a mesh device.
     * @param meshBeacon The {@link WiSeMeshBeacon} object with necessary data.
     * @param position the value represents position of the beacon
     *                   which needs to be enabled.
     * @param enableDisableCallback  The callback to receive the status of operation.
     * @return operation will return @link{OperationResult} containing the code and message.
     */
    OperationResult enableListener(final WiSeMeshDevice meshDevice,final WiSeMeshBeacon meshBeacon, final EnableDisableCallback enableDisableCallback,final int position)throws IllegalArgumentException;


    /**
     * Disable the Beacon code on the given device.
     * @param meshDevice the instance of a mesh device.
     * @param meshBeacon the instance of the beacon which is to be disabled.
     * @param position the value represents position of the beacon
     *                   which needs to be disabled.
     * @param enableDisableCallback callbck to receive the operation status
     * @return operation will return @link{OperationResult} containing the code and message.
     */
    OperationResult disableBeaconCode(final WiSeMeshDevice meshDevice,final WiSeMeshBeacon meshBeacon,final int position, final EnableDisableCallback enableDisableCallback)throws IllegalArgumentException;

    /**
     * Delete listener
     * @param meshDevice the instance of a mesh device.
     * @param meshBeacon the instance of the beacon which is to be deleted.
     * @param position the value represents position of the beacon
     *                   which needs to be deleted.
     * @param enableDisableCallback callbck to receive the operation status
     * @return operation will return @link{OperationResult} containing the code and message.
     */
    OperationResult deleteListener(final WiSeMeshDevice meshDevice, final WiSeMeshBeacon meshBeacon, final EnableDisableCallback enableDisableCallback, final int position)throws IllegalArgumentException;

}
