package com.samsung.lighting.presentation.contract;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.presentation.ui.ResultView;

import java.util.ArrayList;

/**
 * Sensor interface
 */

public interface SensorContract extends BaseView {
    /**
     * Load sensors.
     */
    void loadSensors();

    /**
     * On sensor's device loaded.
     *
     * @param id         the device id
     * @param device     the device
     * @param scheduleId the schedule id
     * @param type       the type
     */
    void onSensorDeviceLoaded(int id, WiSeDevice device, long scheduleId, int type);

    /**
     * Attach sensor to device.
     *
     * @param device     the device
     * @param code       the code
     * @param scheduleId the schedule id
     * @param type       the type
     * @param view       the callback view
     */
    void attachSensorToDevice(WiSeDevice device, int code, long scheduleId, int type, AssociationView view);

    /**
     * Attach sensor to group.
     *
     * @param device     the device
     * @param group      the group
     * @param scheduleId the schedule id
     * @param type       the type
     */
    void attachSensorToGroup(WiSeDevice device, WiSeGroup group, long scheduleId, int type);

    /**
     * Add sensor association.
     *
     * @param association the association
     * @param type        the type
     */
    void addSensorAssociation(WiSeSensorAssociation association, int type);

    /**
     * Add sensor association with view.
     *
     * @param association the association
     * @param type       the type
     * @param view        the callback view
     */
    void addSensorAssociationWithView(WiSeSensorAssociation association, int type, AssociationView view);

    /**
     * Is sensor attached to device?
     *
     * @param device     the device
     * @param group      the group
     * @param scheduleId the schedule id
     * @param type       the type
     * @return the boolean
     */
    boolean isSensorAttached(WiSeDevice device, int group, long scheduleId, int type);

    /**
     * On sensor's device removed.
     *
     * @param orgId      the organization id
     * @param device     the device
     * @param sensorId   the sensor id
     * @param associationId the association id
     */
    void onSensorDeviceRemoved(int orgId, WiSeDevice device, long sensorId, int associationId);

    /**
     * Detach sensor from device.
     *
     * @param device     the device
     * @param scheduleId the schedule id
     * @param sensorId   the sensor id
     * @param associationId the association id
     * @param view       the callback view
     */
    void detachSensorFromDevice(WiSeDevice device, int scheduleId, long sensorId, int associationId, AssociationView view);

    /**
     * Detach sensor from group.
     *
     * @param device     the device
     * @param group      the group
     * @param sensorId   the sensor id
     * @param associationId the association id
     */
    void detachSensorFromGroup(WiSeDevice device, WiSeGroup group, long sensorId, int associationId);

    /**
     * Remove sensor association.
     *
     * @param association the association
     * @param type        the type
     */
    void removeSensorAssociation(WiSeSensorAssociation association, int type);

    /**
     * Remove sensor association with view.
     *
     * @param association the association
     * @param type       the type
     * @param view        the callback view
     */
    void removeSensorAssociationWithView(WiSeSensorAssociation association, int type, AssociationView view);

    /**
     * Update sensor association.
     *
     * @param association the association
     * @param type        the type
     */
    void updateSensorAssociation(WiSeSensorAssociation association, int type);

    /**
     * Delete sensor association.
     *
     * @param association the association
     * @param type       the type
     */
    void deleteSensorAssociation(WiSeSensorAssociation association, int type);

    /**
     * Association view interface
     */
    interface AssociationView extends ResultView {
        /**
         * Show group sensors.
         *
         * @param group        the group
         * @param device       the device
         * @param associations the associations
         */
        void showGroupSensors(WiSeDevice group, WiSeGroup device, ArrayList<WiSeSensorAssociation> associations);

        /**
         * Show device sensors.
         *
         * @param group    the group
         * @param devices  the devices
         * @param association the association
         */
        void showDeviceSensors(WiSeDevice group, ArrayList<WiSeDevice> devices, WiSeGroup association);

        /**
         * Show sensor association.
         *
         * @param association the association
         */
        void showSensorAssociation(WiSeSensorAssociation association);

        /**
         * Show sensor associations.
         *
         * @param associations the associations
         */
        void showSensorAssociations(ArrayList<WiSeSensorAssociation> associations);

        /**
         * Show sensor's device changes.
         *
         * @param devices the devices
         * @param groups  the groups
         * @param types   types
         */
        void showSensorDeviceChanges(ArrayList<WiSeDevice> devices, ArrayList<WiSeDevice> groups, WiSeSensorAssociation types);
    }
}
