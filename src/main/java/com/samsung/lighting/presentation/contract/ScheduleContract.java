package com.samsung.lighting.presentation.contract;

import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.presentation.ui.ResultView;
import com.evrabex.wiseconnect.WiSeMeshDevice;

import java.util.ArrayList;

/**
 * Schedule contract callback interface
 */

public interface ScheduleContract extends BaseView {
    /**
     * The constant CODE_DEFAULT.
     */
    int CODE_DEFAULT = 0;
    /**
     * The constant CODE_SCHEDULE.
     */
    int CODE_SCHEDULE = 1;
    /**
     * The constant CODE_GROUP_SCHEDULE.
     */
    int CODE_GROUP_SCHEDULE = 105;
    /**
     * The constant CODE_DEVICE_SCHEDULE.
     */
    int CODE_DEVICE_SCHEDULE = 518;


    /**
     * Load schedules.
     */
    void loadSchedules();

    /**
     * Loads the current organization's schedules of one category and hands them to the view.
     *
     * @param category the category
     */
    void loadSchedulesOfCategory(int category);

    /**
     * Loads one schedule and hands it to the view.
     *
     * @param meshId         the schedule's mesh id
     * @param organizationId the organization id
     */
    void loadSchedule(int meshId, long organizationId);

    /**
     * Loads the current organization's schedules of one device and hands them to the view.
     *
     * @param deviceId the device id
     */
    void loadSchedulesOfDevice(long deviceId);

    /**
     * Apply schedule to device.
     *
     * @param device   the device
     * @param meshDevice the mesh device
     * @param schedule   the schedule
     * @param time       the time
     */
    void applyScheduleToDevice(WiSeDevice device, WiSeMeshDevice meshDevice, WiSeSchedule schedule, long time);

    /**
     * Marks the schedule changed for the next sync, stores it and reloads the list.
     *
     * @param schedule the schedule
     */
    void updateSchedule(WiSeSchedule schedule);

    /**
     * Deletes the schedule from the device, and then from the store.
     *
     * @param schedule the schedule
     * @param device   the device
     */
    void deleteScheduleFromDevice(WiSeSchedule schedule, WiSeDevice device);

    /**
     * Enables (state 0) or disables (state 1) the schedule on the device.
     *
     * @param schedule the schedule
     * @param device   the device
     * @param state    the state
     */
    void toggleScheduleOnDevice(WiSeSchedule schedule, WiSeDevice device, int state);

    /**
     * Sends the schedule to the devices of its group.
     *
     * @param schedule   the schedule
     * @param groupType  the group type
     * @param resultType the type the results are reported with
     */
    void sendScheduleToGroup(WiSeSchedule schedule, int groupType, int resultType);

    /**
     * Sends the schedule to the devices of another group, which becomes its group, and then to
     * the remaining devices of its former group.
     *
     * @param schedule       the schedule
     * @param groupAddress   the new group's mesh address
     * @param organizationId the organization id
     * @param groupType      the group type
     */
    void moveScheduleToGroup(WiSeSchedule schedule, int groupAddress, long organizationId, int groupType);

    /**
     * Sends the schedule to the given devices of a group.
     *
     * @param schedule       the schedule
     * @param groupAddress   the group's mesh address
     * @param organizationId the organization id
     * @param groupType      the group type
     * @param devices        the devices
     */
    void sendScheduleToDevices(WiSeSchedule schedule, int groupAddress, long organizationId, int groupType, ArrayList<WiSeDevice> devices);

    /**
     * Refresh schedules.
     */
    void refreshSchedules();

    /**
     * Stores the schedule as new for the current organization and hands it to the view.
     *
     * @param schedule the schedule
     */
    void addSchedule(WiSeSchedule schedule);

    /**
     * Loads the current organization's schedule associations and hands them to the view.
     */
    void loadScheduleAssociations();

    /**
     * Loads the devices of the schedule and hands them to the view.
     *
     * @param schedule the schedule
     */
    void loadScheduleDevices(WiSeSchedule schedule);

    /**
     * Delete schedule.
     *
     * @param schedule the schedule
     */
    void deleteSchedule(WiSeSchedule schedule);

    /**
     * The Callback interface.
     */
    interface ScheduleCallback extends ResultView {
        /**
         * Show groups device schedules.
         *
         * @param device    the device
         * @param group     the group
         * @param schedules the schedules
         * @param error     the use case error
         */
        void showGroupDeviceSchedules(WiSeDevice device, WiSeGroup group, ArrayList<WiSeSchedule> schedules, UseCaseError error);

        /**
         * Show group device changes.
         *
         * @param activity the activity
         * @param device   the device
         * @param schedule the schedule
         * @param devices  the devices
         */
        void showGroupDeviceChanges(WiSeGroup activity, WiSeDevice device, ArrayList<WiSeSchedule> schedule, ArrayList<WiSeSchedule> devices);

        /**
         * Show schedule.
         *
         * @param schedule the schedule
         */
        void showSchedule(WiSeSchedule schedule);

        /**
         * Show schedule devices.
         *
         * @param schedule the schedule
         * @param devices  the devices
         */
        void showScheduleDevices(WiSeSchedule schedule, ArrayList<WiSeDevice> devices);

        /**
         * Show schedule group devices.
         *
         * @param schedule the schedule
         * @param group    the group
         * @param states   the states
         * @param devices  the devices
         */
        void showScheduleGroupDevices(WiSeSchedule schedule, WiSeGroup group, ArrayList<WiSeDevice> states, ArrayList<WiSeDevice> devices);

        /**
         * Show schedule group error.
         *
         * @param activity the activity
         * @param group    the group
         * @param error    the error
         */
        void showScheduleGroupError(WiSeSchedule activity, WiSeGroup group, UseCaseError error);

        /**
         * Show schedules.
         *
         * @param schedules the schedules
         */
        void showSchedules(ArrayList<WiSeSchedule> schedules);

        /**
         * Hide schedule.
         *
         * @param schedule the schedule
         */
        void hideSchedule(WiSeSchedule schedule);

        /**
         * Hide schedule devices.
         *
         * @param schedule the schedule
         * @param devices  the devices
         */
        void hideScheduleDevices(WiSeSchedule schedule, ArrayList<WiSeDevice> devices);

        /**
         * Hide schedule group devices.
         *
         * @param schedule the schedule
         * @param group    the group
         * @param states   the states
         * @param devices  the devices
         */
        void hideScheduleGroupDevices(WiSeSchedule schedule, WiSeGroup group, ArrayList<WiSeDevice> states, ArrayList<WiSeDevice> devices);

        /**
         * Hide schedule group error.
         *
         * @param schedule the schedule
         * @param group    the group
         * @param error    the error
         */
        void hideScheduleGroupError(WiSeSchedule schedule, WiSeGroup group, UseCaseError error);

        /**
         * Show schedule associations.
         *
         * @param associations the associations
         */
        void showScheduleAssociations(ArrayList<WiSeScheduleAssociation> associations);

        /**
         * Update schedule devices.
         *
         * @param schedule the schedule
         * @param devices  the devices
         */
        void updateScheduleDevices(WiSeSchedule schedule, ArrayList<WiSeDevice> devices);

        /**
         * Update schedule group devices.
         *
         * @param schedule the schedule
         * @param group    the group
         * @param states   the states
         * @param devices  the devices
         */
        void updateScheduleGroupDevices(WiSeSchedule schedule, WiSeGroup group, ArrayList<WiSeDevice> states, ArrayList<WiSeDevice> devices);
    }

    /**
     * The Callback interface.
     */
    interface Callback extends ResultView {
        /**
         * Show the schedule of the device.
         *
         * @param device       the device
         * @param schedule     the schedule
         * @param associations the associations
         */
        void showDeviceSchedule(WiSeDevice device, WiSeSchedule schedule, int associations);

        /**
         * Show a device-schedule error.
         *
         * @param device       the device
         * @param schedule     the schedule
         * @param associations the associations
         * @param error        the error
         */
        void showDeviceScheduleError(WiSeDevice device, WiSeSchedule schedule, int associations, String error);

        /**
         * Show a device-schedule detail error.
         *
         * @param device         the device
         * @param schedule     the schedule
         * @param detailCode     the detail code
         * @param associationCode the association code
         * @param error          the error
         */
        void showDeviceScheduleDetail(WiSeDevice device, WiSeSchedule schedule, int detailCode, int associationCode, String error);

        /**
         * Show a device-schedule time.
         *
         * @param device   the device
         * @param schedule the schedule
         * @param time     the time
         */
        void showDeviceScheduleTime(WiSeDevice device, WiSeSchedule schedule, long time);

        /**
         * Show a device-schedule time detail error.
         *
         * @param device   the device
         * @param schedule the schedule
         * @param time     the time
         * @param code     the code
         * @param error    the error
         */
        void showDeviceScheduleTimeDetail(WiSeDevice device, WiSeSchedule schedule, long time, int code, String error);
    }
}
