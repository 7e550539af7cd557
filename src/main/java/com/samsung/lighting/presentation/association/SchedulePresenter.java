/*
 * Drives schedule work for a set of mesh lights on behalf of a view. It reads schedules,
 * associations and device lists from storage, picks free schedule ids, and sends a schedule to
 * devices over Bluetooth one device at a time. Each multi-device send is a callback chain built
 * from a ListIterator, a one-element array holding the current device, and success and failure
 * lists; every result or failure advances the iterator. After the last device,
 * finishScheduleUpdate, saveScheduleResults or saveScheduleWithGroup writes association rows and
 * the schedule and reports to the view. moveScheduleToGroup and sendScheduleToDevices set the
 * command field before a chain starts, because the chain callbacks and finishScheduleUpdate read
 * it to pick both the send method and the view call. Results reach the view through the
 * ScheduleCallback, Callback or ResultView interfaces it implements, usually after an instanceof
 * check.
 */
package com.samsung.lighting.presentation.association;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.bridgelux.lighting.android.R;
import com.google.common.collect.Iterables;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.presentation.contract.BasePresenter;
import com.samsung.lighting.presentation.contract.ScheduleContract;
import com.samsung.lighting.presentation.ui.ResultView;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeScheduleAssociationDao;
import com.samsung.lighting.storage.repository.WiSeScheduleDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.ScheduleAssociationStorage;
import com.samsung.lighting.storage.database2.ScheduleStore;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.scene.WiSeScene;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ListIterator;
import java.util.Random;

/**
 * Performs user actions and accesses data over a period of time and reports the changes to
 * provided view.
 *
 * @param <T> Current view type.
 */
public class SchedulePresenter<T> extends BasePresenter implements ScheduleContract {

    /**
     * Current view object.
     */
    private T view;
    /**
     * Schedule rows: id checks, async list loads, updates, inserts and deletes. Like the other
     * stores below, it is created once in the constructor and shared by every method and callback
     * of this presenter.
     */
    private WiSeScheduleDao scheduleStorage;
    /**
     * Resolves a WiSeGroup from a pair of ids plus a type or status value; the result decides
     * which devices a send chain walks.
     */
    private WiSeGroupDao groupStorage;
    private WiSeDeviceDao deviceStorage;
    /**
     * Supplies the device lists of a group. Every call in this presenter passes 3 as the last
     * argument.
     */
    private WiSeGroupAssociationDao membershipStorage;
    /**
     * Reads, saves, deletes and counts schedule association rows. The finishing methods record
     * each device's outcome of a send through it.
     */
    private WiSeScheduleAssociationDao associationStorage;
    /**
     * Holds the last command set by moveScheduleToGroup or sendScheduleToDevices. The send
     * callbacks read it whenever a result arrives.
     */
    private int command;
    /**
     * Association rows for one zone id and organisation id. saveScheduleResults,
     * saveScheduleWithGroup and finishScheduleUpdate each reload it before writing, so it only
     * reflects the most recent pass.
     */
    private ArrayList<WiSeScheduleAssociation> associations;

    /**
     * Default constructor which initialize the parent with context and view object.
     *
     * @param context   Context of current view.
     * @param view      Current view.
     */
    public SchedulePresenter(Context context,T view){
        // Passes the context to the parent; the context field used by every method below comes
        // from there, and each store is built from the same context.
        super(context);
        this.view=view;
        scheduleStorage=new ScheduleStore(context);
        groupStorage=new GroupStorage(context);
        deviceStorage=new DeviceRepositoryImpl(context);
        membershipStorage=new GroupAssociationStore(context);
        associationStorage=new ScheduleAssociationStorage(context);
    }

    /**
     * Allocate an unused schedule identifier for given type.
     *
     * @param type          Type of schedule identifier.
     * @param counter       Number of attempts made so far, used to stop probing further.
     * @return          Random unique identifier for given type of values, or -1 if none was found.
     */

    public int allocateScheduleId(int type,int counter){
        // Candidate ids come from 16 values: 0 to 15, or 16 to 31 when type is
        // WiSeSchedule.MODE_ALTERNATE. Each draw is random with replacement, so the 16 attempts do
        // not necessarily try all 16 values before -1 is returned.
        Random rand=new Random();
        // counter counts draws. Example: with counter at 15, one more draw is made; if that id is
        // taken, the recursive call sees 16 and returns -1, which then replaces the taken id.
        if(counter<16){
            int id = rand.nextInt(16);
            counter++;
            if(type==WiSeSchedule.MODE_ALTERNATE){
                id+=16;//excluding first half
            }
            // A taken id is dropped and the whole draw repeats through recursion. The recursive
            // result, including -1, becomes this call's result.
            if(scheduleStorage.hasScheduleWithMeshId(id)) {
                id=allocateScheduleId(type,counter);
            }
            return id;
        } else {
            return -1;
        }
    }

    /**
     * Allocate an unused identifier for the given schedule name.
     *
     * @param name          Name of schedule.
     * @param counter       Number of attempts made so far, used to stop probing further.
     * @return          Random unique identifier for given schedule, or -1 if none was found.
     */

    public int allocateIdForName(String name,int counter){
        // Unlike allocateScheduleId, the range here is always 16 to 31, and an id counts as taken
        // only together with the given name through hasScheduleKey. Example: id 20 may be returned
        // for one name while another name already holds 20.
        Random rand=new Random();
        if(counter<16){
            int id=rand.nextInt(16)+16;
            if(scheduleStorage.hasScheduleKey(name,id)){
                return allocateIdForName(name,counter+1);
            }
            return id;
        } else {
            return -1;
        }
    }
    /**
     * Sends the schedule to each device in turn and collects the devices that responded and those that failed.
     *
     * @param group         Group of the schedule.
     * @param item          Group whose remaining devices are handled afterwards.
     * @param schedule      Schedule to be sent.
     * @param devices       Devices for schedule.
     * @param delayedList   Devices handled once the current devices are done.
     */

    private void sendScheduleSequentially(final WiSeGroup group, WiSeGroup item,final WiSeSchedule schedule, ArrayList<WiSeDevice> devices, final ArrayList<WiSeDevice> delayedList) {
        // The iterator, the two result lists and the holder array live for the whole chain. The
        // anonymous callback below advances them on each answer, so this method only starts the
        // first send and returns.
        final ListIterator<WiSeDevice> iterator = devices.listIterator();
        final ArrayList<WiSeDevice> successList = new ArrayList<>();
        final ArrayList<WiSeDevice> failedList = new ArrayList<>();
        final long startTime = schedule.getStartDate();

        // A one-element array, because the anonymous callback must change which device is current
        // and can only capture effectively final locals.
        final WiSeDevice[] selected = new WiSeDevice[]{null};

        final AdvancedOperationCallback callback = new AdvancedOperationCallback() {
            @Override
            public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                // The stored signal strength becomes the device's full sequence number plus one
                // before the device is saved with flag 519.
                selected[0].setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 1));
                deviceStorage.insertDeviceWithFlag(selected[0], 519);
                // The success list receives the copy read back from storage by name and device id,
                // not the in-memory object. The failure branch does the same.
                successList.add(deviceStorage.getDeviceByAddressAndOrg(selected[0].getName(), selected[0].getDeviceId()));
                if(iterator.hasNext()){
                    selected[0] = iterator.next();
                    // command is read when each result arrives, not when the run starts. A later
                    // moveScheduleToGroup or sendScheduleToDevices therefore changes how the
                    // remaining devices of a running chain are sent.
                    if(command==1107) {
                        sendScheduleInGroup(selected[0], schedule, group, this);
                    } else {
                        sendScheduleToDeviceChained(selected[0],schedule, group, this,false);
                    }
                } else {
                    // The start date read before the first send is put back, so the schedule
                    // leaves the chain with the date it entered with.
                    schedule.setStartDate(startTime);
                    finishScheduleUpdate(successList,failedList,schedule,group,item,delayedList);
                }
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {
                Logger.info("FileUtility","ON SUCCESS SCHEDULE SCHEUDLE");
            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {

            }

            @Override
            public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                // Code 1000 reports the Bluetooth message through hideScheduleGroupError and ends
                // the chain: no later device is sent and finishScheduleUpdate is not reached, so
                // nothing is stored for this run.
                if(advertiseError.getCode()==1000){
                    ((ScheduleCallback)view).hideScheduleGroupError(schedule,group, UseCaseError.create(1000,"Bluetooth is not enabled. Please turn on Bluetooth"));
                    return;
                }
                selected[0].setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 1));
                deviceStorage.insertDeviceWithFlag(selected[0], 519);
                Logger.error("FileUtility","ON FAILURE SCHEDULE SCHEUDLE");
                failedList.add(deviceStorage.getDeviceByAddressAndOrg(selected[0].getName(), selected[0].getDeviceId()));
                if (iterator.hasNext()) {
                    selected[0] = iterator.next();
                    if(command==1107) {
                        sendScheduleInGroup(selected[0], schedule, group, this);
                    } else {
                        sendScheduleToDeviceChained(selected[0],schedule, group, this,false);
                    }
                } else {
                    schedule.setStartDate(startTime);
                    finishScheduleUpdate(successList,failedList,schedule,group,item,delayedList);
                }
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }
        };

        // Only the first device is sent here; every later device is sent from inside the callback
        // after the previous one answers.
        if(iterator.hasNext()){
            selected[0]=iterator.next();
            final OperationResult operationResult;
            if(command==1107) {
                operationResult = sendScheduleInGroup(selected[0], schedule, group, callback);
            } else {
                operationResult = sendScheduleToDeviceChained(selected[0], schedule, group, callback,false);
            }
            // The wait message is shown only when the first request is accepted with status 0. A
            // null result, which sendScheduleInGroup returns for a non-V2 device or a null group,
            // shows nothing.
            if(operationResult!=null&&operationResult.getStatus()==0){
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback) view).showInfo(context.getString(R.string.please_wait));
                }
            }
        } else{
            // An empty device list reports at once with two empty lists. delayedList and item are
            // not used on this path.
            if(command==1107){
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback)view).updateScheduleGroupDevices(schedule,group,successList,failedList);
                }
            } else {
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback)view).showScheduleGroupDevices(schedule,group,successList,failedList);
                }
            }
        }
    }

    private void updateAssociations(WiSeGroup group,WiSeSchedule schedule,ArrayList<WiSeDevice> successList,ArrayList<WiSeDevice> failedList,ArrayList<WiSeScheduleAssociation> myAssociations){
        // The failures are appended to the caller's success list, so that list also changes for
        // the caller. Every device, answered or not, then has its association reset the same way.
        successList.addAll(failedList);
        for(WiSeDevice deviceId: successList){
            // The match uses the schedule's zone id, the given group's id and the device's
            // category id. Devices with no matching row are skipped.
            final WiSeScheduleAssociation findAssociation= Utility.findScheduleAssociationByMatch(myAssociations,schedule.getZoneId(),group.getGroupId(),deviceId.getCategoryId());
            if(findAssociation!=null){
                // A row with flag 51 is deleted. Any other row gets priority4 and status set to 0
                // and flag 53 before it is passed to countScheduleKeys.
                if(findAssociation.getFlags()==51){
                    associationStorage.deleteScheduleAssociation(findAssociation);
                }else {
                    findAssociation.setPriority4(0);
                    findAssociation.setStatus(0);
                    findAssociation.setFlags(53);
                    associationStorage.countScheduleKeys(findAssociation);
                }
            }
        }
    }
    /**
     * A helper function to prepare MeshDevice compatible to request for scheduling command from current selected device list.
     *
     * @param schedule  Schedule to be sent for device.
     * @param device     Wise light to update.
     * @param callback  Callback to perform next operations.
     * @return          Status object of current request.
     */

    private OperationResult sendScheduleToDevice(WiSeSchedule schedule, WiSeDevice device, AdvancedOperationCallback callback){

        // Only a WiSeMeshDeviceV2 gets the request. For any other device null is returned and the
        // callback is never called, so a chain that uses this method does not advance past that
        // device.
        OperationResult operationResult=null;
        final WiSeMeshDevice wisedevice=device.toMeshDevice(context);
        if(wisedevice instanceof WiSeMeshDeviceV2){
            final WiSeMeshDeviceV2 meshDevice=(WiSeMeshDeviceV2)wisedevice;
            // The schedule data must carry the mesh device it is sent to, so setDevice runs before
            // addSchedule.
            WiSeScheduleData wiSeSetSchedule=schedule.toScheduleData();
            wiSeSetSchedule.setDevice(meshDevice);
            operationResult=meshDevice.addSchedule(context,wiSeSetSchedule,callback);
        }
        return operationResult;
    }

    /**
     * A helper function to prepare MeshDevice compatible to request for scheduling command from current selected device list.
     *
     * @param device     Wise light to update.
     * @param schedule  Schedule to be sent for device.
     * @param group     Group of the schedule.
     * @param callback  Callback to perform next operations.
     * @return          Status object of current request.
     */

    private OperationResult sendScheduleInGroup(WiSeDevice device, WiSeSchedule schedule, WiSeGroup group, AdvancedOperationCallback callback){

        OperationResult operationResult=null;
        final WiSeMeshDevice wisedevice=device.toMeshDevice(context);
        if(wisedevice instanceof WiSeMeshDeviceV2){
            final WiSeMeshDeviceV2 meshDevice=(WiSeMeshDeviceV2)wisedevice;
            // With a null group nothing is sent, null is returned and the view is not told.
            if(group!=null){
                WiSeMeshGroup wiSeMeshGroup=group.toMeshGroup(context);
                // When the group converts to a WiSeScene, the schedule is attached to the group
                // and sent as a scheduled scene operation. Otherwise a plain addSchedule is sent,
                // without setting the device on the schedule data.
                if(wiSeMeshGroup instanceof WiSeScene){
                    WiSeScene wiSeScene=(WiSeScene)wiSeMeshGroup;
                    schedule.setGroup(group);
                    WiSeScheduleData wiSeSetSchedule=schedule.toScheduleData();
                    wiSeSetSchedule.setDevice(meshDevice);
                    operationResult=meshDevice.performScheduledSceneOperation(context,wiSeScene,wiSeSetSchedule,callback);
                } else {
                    operationResult =wisedevice.addSchedule(context,schedule.toScheduleData(),callback);
                }
            }
        } else {
            // A device that is not WiSeMeshDeviceV2 gets error 2003 on the view and a null result.
            if(view instanceof ScheduleCallback){
                ((ScheduleCallback) view).showScheduleGroupError(schedule,group, UseCaseError.create(2003,"Operation not supported."));
            }
        }
        return operationResult;
    }

    public OperationResult sendScheduleToDeviceChained(final WiSeDevice target, final WiSeSchedule schedule, final WiSeGroup item, final AdvancedOperationCallback callback,final boolean chained){

        // Wraps the caller's callback. The device time is set first, and each answer from that
        // step stores the device with the sequence number plus two and flag 519 before moving on.
        final AdvancedOperationCallback chainCallback=new AdvancedOperationCallback() {
            @Override
            public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                target.setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                deviceStorage.insertDeviceWithFlag(target, 519);
                // With chained true, the time-set answer goes straight to the caller's callback.
                // With chained false, the schedule is sent next through sendScheduleInGroup, and
                // the caller's callback hears only that second step. sendScheduleSequentially uses
                // false, so each device there gets its time and then its schedule.
                if(chained){
                    callback.onAdvancedResult(wiSeMeshDevice, wiSeAdvancedOperationResult, l);
                } else {
                    sendScheduleInGroup(target,schedule,item,callback);
                }
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                target.setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                deviceStorage.insertDeviceWithFlag(target, 519);
                // An update is handled like a result, so with chained false every update also
                // starts a sendScheduleInGroup.
                if(chained){
                    callback.onAdvancedUpdate(wiSeMeshDevice, wiSeAdvancedOperationResult, l);
                } else {
                    sendScheduleInGroup(target,schedule,item,callback);
                }
            }

            @Override
            public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                // Code 1000 is dropped here without storing the device or forwarding, so neither
                // the caller's callback nor the next step runs.
                if(advertiseError.getCode()==1000){
                    return;
                }
                Logger.error("FileUtility","ON FAILURE SCHEDULE SCHEUDLE");
                target.setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                deviceStorage.insertDeviceWithFlag(target, 519);
                if(chained){
                    callback.onDeviceResult(wiSeMeshDevice, advertiseError, l);
                } else {
                    sendScheduleInGroup(target,schedule,item,callback);
                }
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }
        };
        // The clock value sent is the current time in whole seconds since the epoch. The returned
        // status is for the time-set request, not for the schedule send that may follow.
        return target.toMeshDevice(context).setDeviceTime(context, System.currentTimeMillis() / 1000L, chainCallback);
    }

    public OperationResult sendDeviceOperation(final WiSeDevice target, final AdvancedOperationCallback anotherCallback){

        // The signal strength is raised by one before the request; the wrapper below overwrites it
        // with the sequence number plus two once the device answers.
        target.setSignalStrength(target.getSignalStrength()+1);
        final AdvancedOperationCallback callback=new AdvancedOperationCallback() {
            @Override
            public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                target.setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                deviceStorage.insertDeviceWithFlag(target, 519);
                anotherCallback.onAdvancedResult(wiSeMeshDevice, wiSeAdvancedOperationResult, l);
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                target.setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                deviceStorage.insertDeviceWithFlag(target, 519);
                anotherCallback.onAdvancedUpdate(wiSeMeshDevice, wiSeAdvancedOperationResult, l);
            }

            @Override
            public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                if(advertiseError.getCode()==1000){
                    return;
                }
                Logger.error("FileUtility","ON FAILURE SCHEDULE SCHEUDLE");
                target.setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                deviceStorage.insertDeviceWithFlag(target, 519);
                anotherCallback.onDeviceResult(wiSeMeshDevice, advertiseError, l);
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }
        };

        // Sends advanced operation 95 and passes every result, update and non-1000 failure to
        // anotherCallback after the device is stored with flag 519.
        return target.toMeshDevice(context).performAdvancedOperation(context,95,callback);
    }

    @Override
    public void loadSchedules() {
        // The list reaches the view only when the async load succeeds; onError is empty, so a
        // failed load leaves the view as it was.
        ResultCallback<ArrayList<WiSeSchedule>> onComplete=new ResultCallback<ArrayList<WiSeSchedule>>() {
            @Override
            public void onSuccess(ArrayList<WiSeSchedule> result) {
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback) view).showSchedules(result);
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        // Loads by type with the arguments 0 and 16; the other list loads below pass the same
        // pair.
        scheduleStorage.loadSchedulesByTypeAsync(0, 16, onComplete);
    }

    @Override
    public void loadSchedulesOfCategory(int categoryId) {
        ResultCallback<ArrayList<WiSeSchedule>> onComplete=new ResultCallback<ArrayList<WiSeSchedule>>() {
            @Override
            public void onSuccess(ArrayList<WiSeSchedule> result) {
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback) view).showSchedules(result);
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        // Same as loadSchedules but filtered by the given category id.
        scheduleStorage.loadSchedulesAsync(0, 16, categoryId,onComplete);
    }

    @Override
    public void loadSchedule(int start,long id) {
        // Unlike the list loads, this reads one schedule synchronously by the two given ids and
        // shows it at once.
        if(view instanceof ScheduleCallback){
            ((ScheduleCallback) view).showSchedule(scheduleStorage.getScheduleByMeshId(start, id));
        }
    }

    @Override
    public void loadSchedulesOfDevice(long id) {
        ResultCallback<ArrayList<WiSeSchedule>> onComplete=new ResultCallback<ArrayList<WiSeSchedule>>() {
            @Override
            public void onSuccess(ArrayList<WiSeSchedule> result) {
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback) view).showSchedules(result);
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        // Filters by the given id through loadSchedulesByKeyAsync.
        scheduleStorage.loadSchedulesByKeyAsync(0, 16, id,onComplete);
    }

    @Override
    public void applyScheduleToDevice(final WiSeDevice device, final WiSeMeshDevice wisedevice, final WiSeSchedule schedule, final long startTime) {
        final AdvancedOperationCallback callback=new AdvancedOperationCallback() {
            @Override
            public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                Logger.debug("FileUtility", "oonOperationSuccess");
                // After the time-set answers, the device keeps its sequence number as signal
                // strength and is saved with flag 1, a different flag from the 519 used by the
                // group chains.
                device.setSignalStrength((int) wiSeMeshDevice.getFullSequenceNumber());
                new DeviceRepositoryImpl(context).insertDeviceWithFlag(device, 1);
                sendScheduleWithCallback(device, wiSeMeshDevice, schedule, startTime);
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {

            }

            @Override
            public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                // A code 1000 failure stops here silently. Any other failure of the time-set still
                // goes on to send the schedule, so the schedule is attempted even when the clock
                // was not set.
                if(advertiseError.getCode()==1000){
                    return;
                }
                Logger.debug("FileUtility", "onOperationFailed");
                device.setSignalStrength((int) wiSeMeshDevice.getFullSequenceNumber());
                new DeviceRepositoryImpl(context).insertDeviceWithFlag(device, 1);
                sendScheduleWithCallback(device, wiSeMeshDevice, schedule, startTime);
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }
        };

        // The sequence number is raised before each request. sendScheduleWithCallback raises it
        // again, so one call here advances it by two in total.
        wisedevice.setSequenceNumber(wisedevice.getFullSequenceNumber()+1);
        // Two steps: set the device time, then in the callback send the schedule through
        // sendScheduleWithCallback.
        final OperationResult status = wisedevice.setDeviceTime(context, System.currentTimeMillis() / 1000L, callback);
        // The view is told only when the request is still running: status 0 shows the wait
        // message; any other status shows the error code and message at once.
        if(status!=null&&!status.isDone()&&view instanceof Callback){
            if(status.getStatus()==0){
                ((ResultView) view).showInfo(context.getString(R.string.please_wait));
            } else {
                AdvertiseError error = status.getError();
                ((Callback) view).showDeviceScheduleTimeDetail(device, schedule, startTime,error.getCode(),error.getMessage());
            }
        }
    }
    private void sendScheduleWithCallback(final WiSeDevice device, final WiSeMeshDevice wisedevice,final WiSeSchedule schedule,final long startTime){

        final AdvancedOperationCallback callback = new AdvancedOperationCallback() {

            @Override
            public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                Logger.debug("FileUtility", "oonOperationSuccess");
                device.setSignalStrength((int) wiSeMeshDevice.getFullSequenceNumber());
                new DeviceRepositoryImpl(context).insertDeviceWithFlag(device, 1);
                // On success the schedule is stored again through addSchedule before the view
                // is told.
                addSchedule(schedule);
                if(view instanceof Callback) {
                    ((Callback) view).showDeviceScheduleTime(device, schedule, startTime);
                }
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {

            }

            @Override
            public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                // This failure handler has no code 1000 check, so every failure, Bluetooth off
                // included, reaches showDeviceScheduleTimeDetail with its code and message.
                Logger.debug("FileUtility", "onOperationFailed");
                device.setSignalStrength((int) wiSeMeshDevice.getFullSequenceNumber());
                new DeviceRepositoryImpl(context).insertDeviceWithFlag(device, 1);
                if(view instanceof Callback) {
                    ((Callback) view).showDeviceScheduleTimeDetail(device, schedule, startTime,advertiseError.getCode(), advertiseError.getMessage());
                }
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }
        };
        // The second sequence increase of this flow; the schedule data then carries this mesh
        // device.
        wisedevice.setSequenceNumber(wisedevice.getFullSequenceNumber()+1);
        WiSeScheduleData wiseScheduleData=schedule.toScheduleData();
        wiseScheduleData.setDevice(wisedevice);
        final OperationResult status = wisedevice.addSchedule(context, wiseScheduleData, callback);
        // Same rule as in applyScheduleToDevice: wait message for status 0 while running,
        // otherwise an immediate error.
        if(status!=null&&!status.isDone()&&view instanceof Callback){
            if(status.getStatus()==0){
                ((ResultView) view).showInfo(context.getString(R.string.please_wait));
            } else {
                AdvertiseError error = status.getError();
                ((Callback) view).showDeviceScheduleTimeDetail(device, schedule, startTime,error.getCode(),error.getMessage());
            }
        }
    }

    /**
     * Applies the group to the schedule and sends the schedule to the given devices one after another.
     *
     * @param group      Group applied to the schedule.
     * @param devices    Devices to receive the schedule.
     * @param schedule   Schedule to be sent.
     * @param item       Group whose values are applied to the schedule once all devices have answered.
     */

    public void sendScheduleToDevicesInGroup(WiSeGroup group,ArrayList<WiSeDevice> devices,final WiSeSchedule schedule,final WiSeGroup item){

        // A null group or an empty device list only closes the progress and calls
        // hideScheduleDevices with a null list; nothing is sent or stored.
        if(group!=null){
            // For the length of this run, the group's id and remote id are written into the scene
            // mesh id and scene cloud id. saveScheduleWithGroup replaces them from item at the end.
            schedule.setSceneMeshId(group.getGroupId());
            schedule.setSceneCloudId(group.getCloudId());
            if(devices!=null&&devices.size()>0){
                final ListIterator<WiSeDevice> iterator = devices.listIterator();
                final ArrayList<WiSeDevice> successList = new ArrayList<>();
                final ArrayList<WiSeDevice> failedList = new ArrayList<>();

                final WiSeDevice[] selected = new WiSeDevice[]{null};

                // delayedList is the same list being walked, so saveScheduleWithGroup receives the
                // full device list.
                final ArrayList<WiSeDevice> delayedList = devices;

                final AdvancedOperationCallback callback = new AdvancedOperationCallback() {
                    @Override
                    public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                        // Here the success list gets the in-memory device rather than a copy read
                        // back from storage, and the signal strength is the sequence number plus
                        // two.
                        selected[0].setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                        deviceStorage.insertDeviceWithFlag(selected[0], 519);
                        successList.add(selected[0]);
                        if (iterator.hasNext()) {
                            selected[0] = iterator.next();
                            sendScheduleToDevice(schedule, selected[0], this);
                        } else {
                            // After the last answer, saveScheduleWithGroup runs with type 518 and
                            // with item, which sets the schedule's final scene ids.
                            saveScheduleWithGroup(schedule,successList,failedList,group,518,delayedList,item);
                        }
                    }

                    @Override
                    public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {
                        Logger.info("FileUtility","ON SUCCESS SCHEDULE SCHEUDLE");
                    }

                    @Override
                    public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                        Logger.error("FileUtility","ON FAILURE SCHEDULE SCHEUDLE");
                    }

                    @Override
                    public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                        // Code 1000 ends the chain without saving, so no association is written
                        // and saveScheduleWithGroup is never called.
                        if(advertiseError.getCode()==1000){
                            return;
                        }
                        selected[0].setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                        deviceStorage.insertDeviceWithFlag(selected[0], 519);
                        failedList.add(selected[0]);
                        if (iterator.hasNext()) {
                            selected[0] = iterator.next();
                            sendScheduleToDevice(schedule, selected[0], this);
                        } else {
                            saveScheduleWithGroup(schedule,successList,failedList,group,518,delayedList,item);
                        }
                    }

                    @Override
                    public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                        return new byte[0];
                    }
                };

                // The wait message is shown before the first send whatever that send returns.
                if (iterator.hasNext()) {
                    selected[0] = iterator.next();
                    if (view instanceof ScheduleCallback) {
                        ((ScheduleCallback) view).showInfo(context.getString(R.string.please_wait));
                    }
                    sendScheduleToDevice(schedule, selected[0], callback);
                }
            } else {
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback)view).onFinished();
                    ((ScheduleCallback)view).hideScheduleDevices(schedule,null);
                }
            }
        } else {
            if(view instanceof ScheduleCallback){
                ((ScheduleCallback)view).onFinished();
                ((ScheduleCallback)view).hideScheduleDevices(schedule,null);
            }
        }
    }

    private void saveScheduleResults(WiSeSchedule schedule,ArrayList<WiSeDevice> successList,ArrayList<WiSeDevice> failedList, WiSeGroup group,int type,ArrayList<WiSeDevice> delayedList){
        // One association object is refilled for every device; each storage call sees the values
        // set for the current device only.
        WiSeScheduleAssociation association=new WiSeScheduleAssociation();
        associations=associationStorage.getScheduleAssociationsOfType(schedule.getZoneId(), schedule.getOrganizationId());
        for (WiSeDevice wiSeDevice : successList) {
            association.setLevel(wiSeDevice.getCategoryId());
            association.setGroupId(wiSeDevice.getDeviceId());
            association.setDeviceType(group.getGroupId());
            association.setScheduleId(group.getCloudId());
            association.setActionType(schedule.getZoneId());
            association.setDeviceId(schedule.getCloudId());
            association.setStartTime(schedule.getOrganizationId());
            association.setPriority4(0);
            association.setStatus(0);
            association.setDelay(0);
            association.setPriority(0);
            association.setFlags(53);


            // Lookup by device category id, group id, zone id and organisation id. A device with
            // no stored row is skipped, so this method only changes or deletes rows; it never adds
            // one.
            WiSeScheduleAssociation myAssociation = Utility.findScheduleAssociation(associations, wiSeDevice.getCategoryId(), group.getGroupId(), schedule.getZoneId(), schedule.getOrganizationId());
            if(myAssociation!=null){
                if(myAssociation.getFlags()==51){
                    associationStorage.deleteScheduleAssociation(association);
                } else {
                    associationStorage.countScheduleKeys(association);
                }
            }
        }
        for (WiSeDevice wiSeDevice : failedList) {
            association.setLevel(wiSeDevice.getCategoryId());
            association.setGroupId(wiSeDevice.getDeviceId());
            association.setDeviceType(group.getGroupId());
            association.setScheduleId(group.getCloudId());
            association.setActionType(schedule.getZoneId());
            association.setDeviceId(schedule.getCloudId());
            association.setStartTime(schedule.getOrganizationId());
            association.setPriority4(0);
            // A failed device gets status 0 when type is 105 and status 1 for any other type, such
            // as 518. Its delay is 4 against 0 for an answered device.
            if(type==105){
                association.setStatus(0);
            } else {
                association.setStatus(1);
            }

            association.setDelay(4);
            association.setPriority(0);
            association.setFlags(53);

            WiSeScheduleAssociation myAssociation = Utility.findScheduleAssociation(associations, wiSeDevice.getCategoryId(), group.getGroupId(), schedule.getZoneId(), schedule.getOrganizationId());
            if(myAssociation!=null){
                // A stored row with flag 51, priority4 1 and status 1 is deleted outright.
                if(myAssociation.getFlags()==51&&myAssociation.getPriority4()==1&&myAssociation.getStatus()==1){
                    associationStorage.deleteScheduleAssociation(association);
                } else {
                    // Otherwise a stored flag 51 forces status 1. A stored priority4 1 with status
                    // 1 resets both to 0. Example: stored flag 53, priority4 1, status 1 with type
                    // 518 gives priority4 0 and status 0.
                    if(myAssociation.getFlags()==51){
                        association.setStatus(1);
                    } else if (myAssociation.getPriority4()==1&&myAssociation.getStatus()==1){
                        association.setPriority4(0);
                        association.setStatus(0);
                    }
                    associationStorage.countScheduleKeys(association);
                }
            }
        }
        // Only command 105 stores anything about the schedule; setCommand(105) keeps that value.
        // With any other command the schedule is not written and the view gets
        // updateScheduleDevices.
        schedule.setPriority(0);
        if(schedule.getCommand()==105){
            schedule.setCommand(105);
            if(successList.size()>0){
                if(type==518){
                    schedule.setFlags(52);
                    // delayedList is the whole device list, so this checks that every device
                    // answered before the time fields are cleared. Example: 3 of 3 answered clears
                    // the scene cloud id, scene mesh id and both dates; 2 of 3 keeps them.
                    if(successList.size()==delayedList.size()){
                        schedule.setSceneCloudId(0L);
                        schedule.setSceneMeshId(0);
                        schedule.setStartDate(0L);
                        schedule.setEndDate(0L);
                    }
                    scheduleStorage.updateSchedule(schedule);
                    if(view instanceof ScheduleCallback){
                        ((ScheduleCallback) view).hideScheduleGroupDevices(schedule,group,successList,failedList);
                    }
                } else if(type==105){
                    if(view instanceof ScheduleCallback){
                        ((ScheduleCallback)view).onFinished();
                        ((ScheduleCallback)view).hideScheduleDevices(schedule,failedList);
                    }
                }
                // This second onFinished runs after either type branch, so with type 105 the view
                // gets onFinished twice.
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback)view).onFinished();
                }
            } else {
                // With no successes and type 518, the schedule is still written with priority 0
                // before error 2004 is shown.
                if(type==518){
                    scheduleStorage.updateSchedule(schedule);
                    if(view instanceof ScheduleCallback){
                        ((ScheduleCallback)view).onFinished();
                        ((ScheduleCallback)view).showScheduleGroupError(schedule,group, UseCaseError.create(2004, "No devices responded for this operation."));
                    }
                } else if(type==105){
                    if(view instanceof ScheduleCallback){
                        ((ScheduleCallback)view).onFinished();
                        ((ScheduleCallback)view).hideScheduleDevices(schedule,failedList);
                    }
                }
            }
        } else {
            if(view instanceof ScheduleCallback){
                ((ScheduleCallback)view).onFinished();
                ((ScheduleCallback)view).updateScheduleDevices(schedule,failedList);
            }
        }
    }

    private void saveScheduleWithGroup(WiSeSchedule schedule,ArrayList<WiSeDevice> successList,ArrayList<WiSeDevice> failedList, WiSeGroup group,int type,ArrayList<WiSeDevice> delayedList,WiSeGroup item){
        // The failures are merged into the success list, so every device, answered or not, is
        // treated as answered below.
        successList.addAll(failedList);
        WiSeScheduleAssociation association=new WiSeScheduleAssociation();
        associations=associationStorage.getScheduleAssociationsOfType(schedule.getZoneId(), schedule.getOrganizationId());
        for (WiSeDevice wiSeDevice : successList) {
            association.setLevel(wiSeDevice.getCategoryId());
            association.setGroupId(wiSeDevice.getDeviceId());
            association.setDeviceType(group.getGroupId());
            association.setScheduleId(group.getCloudId());
            association.setActionType(schedule.getZoneId());
            association.setDeviceId(schedule.getCloudId());
            association.setStartTime(schedule.getOrganizationId());
            association.setPriority4(0);
            association.setStatus(0);
            association.setDelay(0);
            association.setPriority(0);
            association.setFlags(53);


            // A stored flag 51 row leads to a delete, any other stored row to countScheduleKeys,
            // and a device without a row is skipped.
            WiSeScheduleAssociation myAssociation = Utility.findScheduleAssociation(associations, wiSeDevice.getCategoryId(), group.getGroupId(), schedule.getZoneId(), schedule.getOrganizationId());
            if(myAssociation!=null){
                if(myAssociation.getFlags()==51){
                    associationStorage.deleteScheduleAssociation(association);
                } else {
                    associationStorage.countScheduleKeys(association);
                }
            }
        }
        // The schedule's scene cloud id and scene mesh id are taken from item in memory only; this
        // method never writes the schedule to storage.
        schedule.setSceneCloudId(item.getCloudId());
        schedule.setSceneMeshId(item.getGroupId());

        // The view gets the failure list as collected, even though those devices were merged into
        // the success list above.
        Logger.debug("dismiss", "dismiss progress....dismiss progress....");
        if(view instanceof ScheduleCallback){
            ((ScheduleCallback)view).onFinished();
            ((ScheduleCallback) view).updateScheduleDevices(schedule,failedList);
        }
    }

    /**
     * Stores the associations of the devices that answered and saves the schedule, then either sends the
     * schedule to the devices of the next group or reports the result to the view.
     */
    private void finishScheduleUpdate(ArrayList<WiSeDevice> successList,ArrayList<WiSeDevice> failedList,WiSeSchedule schedule,WiSeGroup group,WiSeGroup item,ArrayList<WiSeDevice> delayedList){
        // When no device answered, only an error is shown, even if some devices failed, the
        // state a 1107 run flipped is flipped back, and nothing is stored. Command 1107 uses
        // hideScheduleGroupError; any other command uses showScheduleGroupError.
        if(successList.size()==0){
            if(view instanceof ScheduleCallback){
                ((ScheduleCallback)view).onFinished();
            }
            // This undoes the flip made in sendScheduleToDevices. Example: state 0 becomes 1 when
            // the run starts, then back to 0 here when no device answered.
            if(schedule.getCommand()==1107){
                if(schedule.getState()==1){
                    schedule.setState(0);
                } else {
                    schedule.setState(1);
                }
            }
            if(command==1107){
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback)view).hideScheduleGroupError(schedule,group, UseCaseError.create(2004, "No devices responded for this operation."));
                }
            } else {
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback)view).showScheduleGroupError(schedule,group, UseCaseError.create(2004, "No devices responded for this operation."));
                }
            }
        } else {
            // Rows are reloaded for the zone and organisation, then a new row is saved for every
            // device of this run, answered or failed.
            associations=associationStorage.getScheduleAssociationsOfType(schedule.getZoneId(), schedule.getOrganizationId());
            WiSeScheduleAssociation association=new WiSeScheduleAssociation();
            for (WiSeDevice wiSeDevice : successList) {
                association.setLevel(wiSeDevice.getCategoryId());
                association.setGroupId(wiSeDevice.getDeviceId());
                association.setDeviceType(group.getGroupId());
                association.setScheduleId(group.getCloudId());
                association.setActionType(schedule.getZoneId());
                association.setDeviceId(schedule.getCloudId());
                association.setStartTime(schedule.getOrganizationId());
                // An answered device gets priority4 1, status 0, delay 0 and flag 51.
                association.setPriority4(1);
                association.setStatus(0);
                association.setDelay(0);
                association.setPriority(0);
                association.setFlags(51);
                associationStorage.saveScheduleAssociation(association);
            }
            for (WiSeDevice wiSeDevice : failedList) {
                association.setLevel(wiSeDevice.getCategoryId());
                association.setGroupId(wiSeDevice.getDeviceId());
                association.setDeviceType(group.getGroupId());
                association.setScheduleId(group.getCloudId());
                association.setActionType(schedule.getZoneId());
                association.setDeviceId(schedule.getCloudId());
                association.setStartTime(schedule.getOrganizationId());
                // A failed device gets priority4 1, status 1 and delay 1, also with flag 51, so
                // failures stay recorded for this group.
                association.setPriority4(1);
                association.setStatus(1);
                association.setDelay(1);
                association.setPriority(0);
                Utility.findScheduleAssociation(associations, wiSeDevice.getCategoryId(), group.getGroupId(), schedule.getZoneId(), schedule.getOrganizationId());
                association.setFlags(51);
                associationStorage.saveScheduleAssociation(association);
            }
            schedule.setPriority(0);
            // The schedule now points at the group just handled through its scene cloud id and
            // scene mesh id.
            schedule.setSceneCloudId(group.getCloudId());
            schedule.setSceneMeshId(group.getGroupId());
            // This follows the same rule as updateSchedule: a negative cloud id gives flag 51, and
            // any other value gives 52.
            if(schedule.getCloudId()<0){
                schedule.setFlags(51);
            } else {
                schedule.setFlags(52);
            }
            if(schedule.getCommand()==1107&&successList.size()==0){
                if(schedule.getState()==1){
                    schedule.setState(0);
                } else {
                    schedule.setState(1);
                }
            }
            // The stored command becomes 519. The view choice below therefore reads the command
            // field, which still holds the value set when the run started.
            schedule.setCommand(519);
            scheduleStorage.updateSchedule(schedule);
            // A non-empty delayed list with a null item ends here without another send or a view
            // report.
            if(delayedList!=null&&delayedList.size()>0){
                if(item!=null){
                    updateAssociations(item,schedule,successList,failedList,associations);
                    // Group and item swap places here. The delayed run treats item as its group
                    // and the current group as its item, so saveScheduleWithGroup ends by writing
                    // this group's remote id and group id back into the schedule's scene cloud id and
                    // scene mesh id.
                    sendScheduleToDevicesInGroup(item,delayedList,schedule,group);
                }
            } else {
                // With no delayed devices, the progress closes and the result goes to
                // updateScheduleGroupDevices for command 1107 or showScheduleGroupDevices for any
                // other command.
                if(view instanceof ScheduleCallback){
                    ((ScheduleCallback)view).onFinished();
                }
                schedule.setSceneMeshId(group.getGroupId());
                schedule.setSceneCloudId(group.getCloudId());
                if(command==1107){
                    if(view instanceof ScheduleCallback){
                        ((ScheduleCallback)view).updateScheduleGroupDevices(schedule,group,successList,failedList);
                    }
                } else {
                    if(view instanceof ScheduleCallback){
                        ((ScheduleCallback)view).showScheduleGroupDevices(schedule,group,successList,failedList);
                    }
                }
            }
        }
    }

    @Override
    public void updateSchedule(WiSeSchedule schedule) {
        // Flag 52 by default; a negative cloud id gives 51. The list is then reloaded through
        // loadSchedules so the view shows the stored state.
        schedule.setFlags(52);
        if(schedule.getCloudId()<0){
            schedule.setFlags(51);
        }
        schedule.setPriority(0);
        scheduleStorage.updateSchedule(schedule);
        loadSchedules();
    }

    @Override
    public void sendScheduleToGroup(WiSeSchedule schedule,int type,int status) {

        // The group is found from the schedule's scene mesh id and organisation id plus the type.
        // If none is found, the view is closed with a null list and nothing is sent.
        final WiSeGroup item = groupStorage.getGroupByOrg(schedule.getSceneMeshId(), schedule.getOrganizationId(), type);
        if (item != null) {
            final ArrayList<WiSeDevice> devices = membershipStorage.getDevicesOfGroup(item.getGroupId(), item.getOrganizationId(), 3);
            // status is passed on and later used as the type in saveScheduleResults, where 105 and
            // 518 take different paths.
            sendScheduleToListSequentially(schedule,item,status,devices);

        } else {
            if (view instanceof ScheduleCallback) {
                ((ScheduleCallback) view).onFinished();
                ((ScheduleCallback) view).hideScheduleDevices(schedule, null);
            }
        }
    }

    private void sendScheduleToListSequentially(WiSeSchedule schedule,WiSeGroup item,int status,ArrayList<WiSeDevice> devices){
        // A null or empty list only closes the progress and calls hideScheduleDevices with a null
        // list.
        if(devices!=null&&devices.size()>0){
            final ListIterator<WiSeDevice> iterator = devices.listIterator();
            final ArrayList<WiSeDevice> successList = new ArrayList<>();
            final ArrayList<WiSeDevice> failedList = new ArrayList<>();
            final WiSeDevice[] selected = new WiSeDevice[]{null};
            // The group used for every association row in saveScheduleResults; it is item itself.
            final WiSeGroup group = item;

            final ArrayList<WiSeDevice> delayedList = devices;

            final AdvancedOperationCallback callback = new AdvancedOperationCallback() {
                @Override
                public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                    selected[0].setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                    deviceStorage.insertDeviceWithFlag(selected[0], 519);
                    successList.add(selected[0]);
                    if (iterator.hasNext()) {
                        selected[0] = iterator.next();
                        sendScheduleToDevice(schedule, selected[0], this);
                    } else {
                        // The whole device list is passed as delayedList so saveScheduleResults
                        // can tell whether every device answered.
                        saveScheduleResults(schedule,successList,failedList,group,status,delayedList);
                    }
                }

                @Override
                public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {
                    Logger.info("FileUtility","ON SUCCESS SCHEDULE SCHEUDLE");
                }

                @Override
                public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                    Logger.error("FileUtility","ON FAILURE SCHEDULE SCHEUDLE");
                }

                @Override
                public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                    // Code 1000 ends the chain silently, as in the other chains.
                    if(advertiseError.getCode()==1000){
                        return;
                    }
                    selected[0].setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                    deviceStorage.insertDeviceWithFlag(selected[0], 519);
                    failedList.add(selected[0]);
                    if (iterator.hasNext()) {
                        selected[0] = iterator.next();
                        sendScheduleToDevice(schedule, selected[0], this);
                    } else {
                        saveScheduleResults(schedule,successList,failedList,group,status,delayedList);
                    }
                }

                @Override
                public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                    return new byte[0];
                }
            };

            // The wait message depends on the first request returning status 0, unlike
            // sendScheduleToDevicesInGroup.
            if (iterator.hasNext()) {
                selected[0] = iterator.next();
                final OperationResult operationResult=sendScheduleToDevice(schedule, selected[0], callback);
                if(operationResult!=null&&operationResult.getStatus()==0){
                    if(view instanceof ScheduleCallback){
                        ((ScheduleCallback)view).showInfo(context.getString(R.string.please_wait));
                    }
                }
            }
        } else {
            if(view instanceof ScheduleCallback){
                ((ScheduleCallback)view).onFinished();
                ((ScheduleCallback)view).hideScheduleDevices(schedule,null);
            }
        }
    }

    @Override
    public void moveScheduleToGroup(final WiSeSchedule schedule, final int type, final long id, final int status) {
        // Sets the shared command before any send, since the chain callbacks and
        // finishScheduleUpdate read it.
        command=schedule.getCommand();
        // The target group, from the given type, id and status.
        final WiSeGroup myDevice = groupStorage.getGroupByOrg(type, id, status);

        // The schedule's current group, from its scene mesh id with the same id and status. It
        // becomes item, whose remaining devices are sent after the target group.
        final WiSeGroup item = groupStorage.getGroupByOrg(schedule.getSceneMeshId(), id, status);

        if(schedule.getZoneId()<0){
            // A schedule without a zone id gets one first; when allocation returns -1 the limit
            // message is shown and nothing is sent.
            final int scheduleId = allocateScheduleId(WiSeSchedule.DEFAULT_STATUS, 0);
            if(scheduleId<0){
                if(view!=null){
                    ((ScheduleCallback)view).showError(context.getString(R.string.schedule_limit_reached));
                }
                return;
            }
            schedule.setZoneId(scheduleId);
        }

        // workingDevices ends up as the current group's devices that are not in the target group,
        // compared with WiSeDevice equality through Guava's removeAll. Example: current group A,
        // B, C and target group B, D leave A and C.
        final ArrayList<WiSeDevice> workingDevices = membershipStorage.getDevicesOfGroup(schedule.getSceneMeshId(), schedule.getOrganizationId(), 3);
        final ArrayList<WiSeDevice> groupDevices = membershipStorage.getDevicesOfGroup(type, id, 3);
        new ArrayList<>().addAll(groupDevices);
        Iterables.removeAll((Iterable) workingDevices, (Collection) groupDevices);

        Log.e("Size",""+workingDevices.size());
        // The target group's devices go first; the devices left over from the current group are
        // sent afterwards with the current group's ids, from finishScheduleUpdate.
        sendScheduleSequentially(myDevice,item,schedule,membershipStorage.getDevicesOfGroup(myDevice.getGroupId(), myDevice.getOrganizationId(), 3),workingDevices);
    }

    @Override
    public void sendScheduleToDevices(WiSeSchedule schedule,int type,long id,int status,ArrayList<WiSeDevice> devices) {
        // Command 1107 flips the state before sending, 0 to 1 or 1 to 0; finishScheduleUpdate
        // flips it back if no device answers.
        command=schedule.getCommand();
        if(command==1107){
            if(schedule.getState()==0){
                schedule.setState(1);
            } else {
                schedule.setState(0);
            }
        }

        // Unlike moveScheduleToGroup, the caller gives the device list, and the group is only used
        // for association rows and scene ids.
        final WiSeGroup group = groupStorage.getGroupByOrg(type, id, status);
        if(schedule.getZoneId()<0){
            final int scheduleId = allocateScheduleId(WiSeSchedule.DEFAULT_STATUS, 0);
            if(scheduleId<0){
                if(view!=null){
                    ((ScheduleCallback)view).showError(context.getString(R.string.schedule_limit_reached));
                }
                return;
            }
            schedule.setZoneId(scheduleId);
        }
        // Command 105 goes through saveScheduleResults with type 518. Any other command goes
        // through finishScheduleUpdate, with no item and no delayed devices.
        if(command==105){
            sendScheduleToListSequentially(schedule,group,518,devices);
        } else {
            sendScheduleSequentially(group,null,schedule,devices,null);
        }
    }

    @Override
    public void deleteScheduleFromDevice(WiSeSchedule schedule, final WiSeDevice device) {
        // With a null device nothing happens and the view is not told.
        if(device!=null){
            WiSeMeshDevice meshDevice = device.toMeshDevice(context);
            final AdvancedOperationCallback callback = new AdvancedOperationCallback() {
                @Override
                public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                    // Only after the device confirms the delete is the local schedule removed
                    // through deleteSchedule and the view closed.
                    device.setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                    deviceStorage.insertDeviceWithFlag(device, 519);
                    deleteSchedule(schedule);
                    if(view instanceof ScheduleCallback) {
                        ((ScheduleCallback) view).onFinished();
                        ((ScheduleCallback) view).hideScheduleDevices(schedule,null);
                    }
                }

                @Override
                public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

                }

                @Override
                public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {

                }

                @Override
                public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                    // The failure takes its status and message from the error's own result, not
                    // from the error code.
                    OperationResult operationResult = advertiseError.getResult();
                    if(view instanceof Callback) {
                        ((Callback) view).onFinished();
                        ((Callback) view).showDeviceScheduleError(device,schedule,operationResult.getStatus(),operationResult.getMessage());
                    }
                }

                @Override
                public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                    return new byte[0];
                }
            };

            WiSeScheduleData wiSeSetSchedule=schedule.toScheduleData();

            // The delete request carries the schedule data without a device set on it.
            OperationResult operationResult = meshDevice.deleteSchedule(context,wiSeSetSchedule, callback);

            // Wait message while running with status 0; any other status closes the progress and
            // shows the error at once.
            if(operationResult!=null&&!operationResult.isDone()&&view instanceof Callback) {
                if(operationResult.getStatus()==0){
                    ((Callback) view).showInfo(context.getString(R.string.please_wait));
                } else {
                    ((Callback) view).onFinished();
                    ((Callback) view).showDeviceScheduleError(device,schedule,operationResult.getStatus(),operationResult.getMessage());
                }
            }
        }
    }


    @Override
    public void toggleScheduleOnDevice(WiSeSchedule schedule, final WiSeDevice device, final int toggle) {
        if(device!=null){
            WiSeMeshDevice meshDevice = device.toMeshDevice(context);
            final AdvancedOperationCallback callback = new AdvancedOperationCallback() {
                @Override
                public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                    // On confirmation the schedule is stored again through addSchedule before the
                    // view is told which toggle was applied.
                    device.setSignalStrength((int) (wiSeMeshDevice.getFullSequenceNumber() + 2));
                    deviceStorage.insertDeviceWithFlag(device, 519);
                    addSchedule(schedule);
                    if(view instanceof Callback) {
                        ((Callback) view).showDeviceSchedule(device,schedule,toggle);
                    }
                }

                @Override
                public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

                }

                @Override
                public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {

                }

                @Override
                public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                    OperationResult operationResult = advertiseError.getResult();
                    if(view instanceof Callback) {
                        ((Callback) view).showDeviceScheduleDetail(device,schedule,toggle,operationResult.getStatus(),operationResult.getMessage());
                    }
                }

                @Override
                public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                    return new byte[0];
                }
            };

            OperationResult operationResult=null;
            // toggle 0 enables and 1 disables. Any other value sends nothing and leaves the result
            // null.
            if(toggle==0){
                operationResult = meshDevice.enableSchedule(context,schedule.toScheduleData(), callback);
            } else if(toggle==1){
                operationResult = meshDevice.disableSchedule(context,schedule.toScheduleData(),callback);
            }
            // A null result, or one already done, falls to the else branch and shows the
            // not-supported message with status -1.
            if(operationResult!=null&&!operationResult.isDone()) {
                if(view instanceof Callback) {
                    if (operationResult.getStatus() == 0) {
                        ((Callback) view).showInfo(context.getString(R.string.please_wait));
                    } else {
                        ((Callback) view).onFinished();
                        ((Callback) view).showDeviceScheduleError(device, schedule, operationResult.getStatus(), operationResult.getMessage());
                    }
                }
            } else {
                if(view instanceof Callback) {
                    ((Callback) view).onFinished();
                    ((Callback) view).showDeviceScheduleError(device,schedule,-1,context.getString(R.string.operation_not_supported));
                }
            }
        }
    }

    @Override
    public void refreshSchedules() {
        ResultCallback<ArrayList<WiSeSchedule>> onComplete=new ResultCallback<ArrayList<WiSeSchedule>>() {
            @Override
            public void onSuccess(ArrayList<WiSeSchedule> result) {
                 if(view instanceof ScheduleCallback){
                    ((ScheduleCallback)view).showSchedules(result);
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        // Same pattern as loadSchedules, loading by group; failures are ignored.
        scheduleStorage.loadSchedulesByGroupAsync(0, 16, onComplete);
    }

    @Override
    public void addSchedule(WiSeSchedule schedule) {
        // Stores the schedule with priority 0, flag 51 and the sub_org preference as its
        // organisation, then shows it.
        schedule.setPriority(0);
        schedule.setFlags(51);
        schedule.setOrganizationId(new PreferenceStore(context).getLong("sub_org"));
        scheduleStorage.insertSchedule(schedule);
        if(view instanceof ScheduleCallback){
            ((ScheduleCallback)view).showSchedule(schedule);
        }
    }

    @Override
    public void loadScheduleAssociations() {
        // Reads the associations for the sub_org preference and shows them.
        ArrayList<WiSeScheduleAssociation> value =new ScheduleAssociationStorage(context).getScheduleAssociationsOfOrganization(new PreferenceStore(context).getLong("sub_org"));
        if(view instanceof ScheduleCallback){
            ((ScheduleCallback)view).showScheduleAssociations(value);
        }
    }

    @Override
    public void loadScheduleDevices(WiSeSchedule schedule) {
        // Devices are found by the schedule's zone id and organisation id.
        ArrayList<WiSeDevice> devices=associationStorage.getDevicesOfSchedule(schedule.getZoneId(),schedule.getOrganizationId());
        if(view instanceof ScheduleCallback){
            ((ScheduleCallback)view).showScheduleDevices(schedule,devices);
        }
    }

    public boolean hasScheduleAt(long startTime){
        // Delegates to storage with the given start time as it stands.
        return scheduleStorage.hasScheduleAtTime(startTime);
    }

    public int allocateNegativeId(){
        // The negated value of Utility.randomShortId is drawn again until storage reports no
        // schedule with that id; there is no limit on the number of draws.
        int id=(int)Utility.randomShortId()*-1;
        if(scheduleStorage.hasSchedule(id)){
            id=allocateNegativeId();
        }
        return id;
    }

    @Override
    public void deleteSchedule(WiSeSchedule schedule) {
        // The stored copy is read by zone id and organisation id, and its cloud id, not the passed
        // schedule's, decides between marking and deleting.
        WiSeSchedule value = scheduleStorage.getScheduleByMeshId(schedule.getZoneId(), schedule.getOrganizationId());
        // A positive cloud id goes to markScheduleDeleted. Zero or a negative value deletes the
        // rows for that cloud id and org.
        if(value.getCloudId() >0){
            scheduleStorage.markScheduleDeleted(schedule.getZoneId(),schedule.getOrganizationId());
        } else {
            scheduleStorage.deleteSchedulesByPair(value.getCloudId(),schedule.getOrganizationId());
        }
    }

    public int countSchedules(long id){
        // Delegates the count for the given device id to storage.
        return scheduleStorage.countSchedulesByDevice(id);
    }

}
