/*
 * Drives a lighting app's group and scene screen. It loads groups, devices and associations from
 * local stores into a GroupDetailView, and sends scene and group commands to mesh devices through
 * WiseConnect. When a command's callback reports back, it updates the stored devices and
 * associations and then the view. Adding or removing several devices runs one device at a time:
 * the first command starts here, and each result starts the next one through a shared iterator and
 * a one-element id holder, so the last result does the final bookkeeping. Scene and group pushes
 * check VersionComparator first. The context must be an Activity, and setView can swap the view
 * while commands are still running.
 */
package com.samsung.lighting.interactor;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.callback.GroupDetailView;
import com.samsung.lighting.domain.cloud.DeviceEventLogger;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeBaseModel;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.contract.SensorContract;
import com.samsung.lighting.presentation.association.SensorAssociationPresenter;
import com.samsung.lighting.presentation.ui.adapter.FailedDeviceAdapter;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeScheduleAssociationDao;
import com.samsung.lighting.storage.repository.WiSeScheduleDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.ScheduleAssociationStorage;
import com.samsung.lighting.storage.database2.ScheduleStore;
import com.samsung.lighting.storage.database2.SensorLinkRepository;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.group.GroupCallback;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.scene.WiSeScene;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

/**
 * Keeps no per-operation state in fields. Each multi-device run holds its progress in locals
 * captured by its own callback, so separate runs do not share progress lists.
 */
public class GroupDetailsInteractor {
   
    String logTag = "GroupDetailsInteractor";
    
    /**
     * Must be an Activity: the delete-failed dialog inflates its layout through it, and the
     * multi-device callbacks cast it to post work to the UI thread.
     */
    Context context;
    WiSeGroupDao groupRepo;
    WiSeDeviceDao deviceRepo;
    /**
     * Callbacks read this field when they fire rather than capturing it. A view swapped in through
     * setView therefore receives the results of commands started before the swap.
     */
    GroupDetailView view;
    WiSeGroupAssociationDao associationRepo;
    WiSeSensorAssociationDao sensorRepo;
    /**
     * Supplies the "sub_org" organization id. It is used when new group associations are built,
     * when schedule associations are looked up and when a group's devices are gathered for
     * removal.
     */
    PreferenceStore prefs;


    /**
     * Maps a scene type code to the operation code sent to the mesh group, -1 if there is none
     */
    private int convertOperation(int operation)
    {
        // Scene type codes with no case keep -1, which addGroupToMesh treats as nothing to send.
        // For example, 513 returns 504, 526 returns 523 and 517 returns -1.
        int returnVal = -1;
        
        switch (operation) {
            case 510:
                returnVal = 501;
                break;
            case 511:
                returnVal = 500;
                break;
            case 512:
                returnVal = 503;
                break;
            case 513:
                returnVal = 504;
                break;
            case 514:
                returnVal = 505;
                break;
            case 515:
                returnVal = 506;
                break;
            case 516:
                returnVal = 507;
                break;
            case 525:
                returnVal = 524;
                break;
            case 526:
                returnVal = 523;
                break;
        }
        
        return returnVal;
    }
    
    /**
     * Builds one store per table on the given context, then initializes WiseConnect with the
     * network info that Utility loads, before any mesh command below is issued.
     */
    public GroupDetailsInteractor(Context con,GroupDetailView vw){
        context = con;
        this.view = vw;
        groupRepo = new GroupStorage(con);
        deviceRepo = new DeviceRepositoryImpl(context);
        associationRepo = new GroupAssociationStore(context);
        sensorRepo = new SensorLinkRepository(context);
        prefs = new PreferenceStore(context);

        // A failure to initialize is printed and not rethrown, so the interactor is still
        // constructed.
        try {
            WiseConnect.initialize(context, Utility.loadNetworkInfo(context));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }


    /**
     * Sets or clears the bits of flag in target. For target 6 and flag 2, clearing gives 4 and
     * setting gives 6; with flag 1, setting gives 7.
     */
    private int applyFlag(int target, int flag,boolean isSet){
        int finalFlag = 0;
        if(!isSet)
            finalFlag = target & ~flag;
        else
            finalFlag = target | flag;
        
        return  finalFlag;
    }

    /**
     * Resets the device's priority to 0 and sets its flags to 26 when its id is negative, 27
     * otherwise, then writes it back. It runs after a successful scene link or unlink, after a
     * successful single removal, and for each device at the end of a multi-device add that has
     * associations.
     */
    private void updateDeviceState(WiSeDevice dev){
        ((WiSeBaseModel) dev).setPriority(0);
        ((WiSeBaseModel) dev).setFlags(dev.getDeviceId() < 0L ? 26 : 27);
        deviceRepo.updateDevice(dev);
    }
    
    /**
     * Sends the scene status command for the group to one device, handing over the given callback
     * that carries the result. removeDevicesFromGroup chains its devices through here. A device
     * whose mesh form is not a WiSeMeshDeviceV2 is sent no command and gets no message.
     */
    private void removeSceneFromDevice(final WiSeDevice dev,final WiSeGroup group,DeviceOperationCallback callback){
        // Increments the device's signal-strength value by one each time a command for it is
        // prepared.
        dev.setSignalStrength(dev.getSignalStrength()+1);
        WiSeMeshDevice mDevice = dev.toMeshDevice(context);
        if(mDevice instanceof WiSeMeshDeviceV2){
            WiSeMeshDeviceV2 devbeV2 = (WiSeMeshDeviceV2)mDevice;
            // Only a group whose mesh form is a WiSeScene can be sent; the scene type comes from
            // the group's scene id.
            if(group.toMeshGroup(context) instanceof  WiSeScene){
                WiSeScene scene = (WiSeScene)group.toMeshGroup(context);
                scene.setSceneType(group.getSceneId());
                // the scene is removed with 518; performSceneSecondary stores it, as performSceneOperation does
                OperationResult res = ((WiSeMeshDeviceV2) dev.toMeshDevice(context)).performSceneStatusOperation(context,scene,callback);
                // Status 0 means the command was accepted, so loading is shown while the callback
                // is awaited.
                if(res.getStatus() == 0){
                    view.showLoading();
                }else if(res.getStatus() != 1000){
                    // status 1000 is not reported to the user
                    view.showMessage(res.getMessage());
                }
            }else{
                view.showMessage("Operation not supported");
                Logger.d(logTag, "Operation not supported");
            }
        }
    }
    
    /**
     * Mirrors a scene link change into schedules. Nothing is written unless an association for the
     * group's location id is found among the sub-organization's schedule associations and the
     * scene has at least one schedule. In that case each schedule gets one association built from
     * the device, the group and the schedule, the association is updated or saved, and the
     * schedule itself is updated.
     */
    private void createScheduleAssociations(WiSeGroup group,WiSeDevice dev,int type){
        WiSeScheduleAssociationDao associationDao = new ScheduleAssociationStorage(context);
        WiSeScheduleDao scheduleRepo = new ScheduleStore(context);
        WiSeScheduleAssociation existingAssociation = Utility.findScheduleAssociationByType(
                associationDao.getScheduleAssociationsOfOrganization(new PreferenceStore(context).getLong("sub_org")),
                group.getLocationId());
        // Devices still in the group. When the list is null or empty, each schedule's device cloud
        // id is reset to 0 before it is written.
        ArrayList<WiSeDevice> devs = new GroupAssociationStore(context).getDevicesOfGroup(group.getLocationId(),
                group.getOrganizationId(), group.getGroupType());
        if(existingAssociation != null){
            ArrayList<WiSeSchedule> schedules = scheduleRepo.getSchedulesOfScene(group.getLocationId(),group.getOrganizationId());
            if(schedules != null && schedules.size() > 0){
                
                for(WiSeSchedule schedule : schedules){
                    if(devs == null || devs.size() <= 0){
                        schedule.setDeviceCloudId(0L);
                    }
                    WiSeScheduleAssociation association = new WiSeScheduleAssociation();
                    association.setLevel(dev.getCategoryId());
                    association.setGroupId(dev.getDeviceId());
                    association.setDeviceType(group.getLocationId());
                    association.setScheduleId(group.getCloudId());
                    association.setActionType(schedule.getZoneId());
                    association.setDeviceId(schedule.getCloudId());
                    association.setDelay(schedule.getStatus());
                    // Status starts at 1 and stays so only on the linking path; the other path
                    // sets it to 0 before saving.
                    association.setStatus(1);
                    ((WiSeBaseModel) association).setPriority(0);
                    // 301: device linked to the scene, otherwise unlinked
                    if(type == 301){
                    	// Linking updates the stored association, while any other type saves it as
                    	// a new one; the two paths also set different sequence, priority4 and flag
                    	// values on the schedule and association.
                    	schedule.setSequence(519);
                        association.setPriority4(1);
                        ((WiSeBaseModel) association).setFlags(51);
                        associationDao.updateStoredScheduleAssociation(association);
                    }else{
                    	schedule.setSequence(105);
                        association.setPriority4(0);
                        ((WiSeBaseModel) association).setFlags(53);
                        association.setStatus(0);
                        associationDao.saveScheduleAssociation(association);
                    }
                    // Reached on both paths, so each schedule is written with the sequence just
                    // set.
                    scheduleRepo.updateSchedule(schedule);
                }
            }
        }
    }
    
    /**
     * Copies the group's light values into the association under the association's own field
     * names: hue into order, color into mode, temperature into level, power into status,
     * saturation into delay, brightness into fan speed and scene id into buffer size.
     * removeDeviceFromGroup later reads buffer size back as the scene type and order as the
     * brightness.
     */
    private void copyGroupToAssociation(WiSeGroup group,WiSeGroupAssociation association){
        association.setOrder(group.getHue());
        association.setMode(group.getColor());
        association.setLevel(group.getTemperature());
        association.setStatus(group.getPower());
        association.setDelay(group.getSaturation());
        association.setFanSpeed(group.getBrightness());
        association.setBufferSize(group.getSceneId());
    }

//================================================================================
//    COMPLEX METHODS
//================================================================================



    private void showDeleteFailedDialog(final ArrayList<WiSeDevice> failed,final WiSeGroup group){
        // Lists the devices whose scene removal failed and lets the user finish the delete anyway.
        // The removal callbacks post it to the UI thread.
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(customDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The layout params are applied only after show(), with the width stretched to the parent
        // and the height fitted to the content.
        customDialog.show();
        customDialog.getWindow().setAttributes(lp);

        customDialog.setTitleText(context.getString(R.string.feedback_failed));
        customDialog.setTitleColor(Color.RED);

        // Casts the context to Activity to get its inflater for the dialog body.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_group_delete_failed, null);
        customDialog.setView(dialogView);

        TextView msg = (TextView) dialogView.findViewById(R.id.tv_errorMsg);
        msg.setTextColor(Color.BLUE);
        msg.setText(context.getString(R.string.failed_scene_delete));
        
        RecyclerView rv_failedDevices = (RecyclerView) dialogView.findViewById(R.id.rv_failedDevices);
        FailedDeviceAdapter adapter = new FailedDeviceAdapter(context,failed);
        rv_failedDevices.setLayoutManager(new LinearLayoutManager(context));
        rv_failedDevices.setAdapter(adapter);

        // Only a click on the ll_ok view finishes the delete. Failed devices are left as they are,
        // and any matching association has already been marked retry 1.
        customDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()){
                    case R.id.ll_ok:
                        finishGroupDelete(group);
                        break;
                }
            }
        });
    }
    
    /**
     * True when the group's scene id is 514, 515, 525 or 526. addDeviceToScene uses it to decide
     * whether to reset the scene id before sending.
     */
    private boolean isSensorSceneType(WiSeDevice dev,WiSeGroup group){
        return (group.getSceneId() == 515 || group.getSceneId() == 526
                || (group.getSceneId() == 525) || group.getSceneId() == 514);
    }

    /**
     * Works like removeSceneFromDevice but sends performSceneOperation. addDevicesToGroup chains
     * its devices through here with one shared callback.
     */
    private void addSceneToDevice(final WiSeDevice dev, final WiSeGroup group,DeviceOperationCallback callback){
        dev.setSignalStrength(dev.getSignalStrength()+1);
        WiSeMeshDevice mDevice = dev.toMeshDevice(context);
        if(mDevice instanceof WiSeMeshDeviceV2){
            WiSeMeshDeviceV2 devbeV2 = (WiSeMeshDeviceV2)mDevice;
            if(group.toMeshGroup(context) instanceof  WiSeScene){
                WiSeScene scene = (WiSeScene)group.toMeshGroup(context);
                scene.setSceneType(group.getSceneId());
                OperationResult res = ((WiSeMeshDeviceV2) dev.toMeshDevice(context)).performSceneOperation(context,scene,callback);
                // Status 0 shows loading, 1000 is silent, and any other status shows the library's
                // message.
                if(res.getStatus() == 0){
                    view.showLoading();
                }else if(res.getStatus() != 1000){
                    view.showMessage(res.getMessage());
                }
            }else{
                view.showMessage("Operation not supported");
                Logger.d(logTag, "Operation not supported");
            }
        }
    }
 
    /**
     * Always stores the group's light state first. It then logs the operation through
     * DeviceEventLogger unless the user skipped log-in or type is negative. A JSONException while
     * logging is written to the log and not rethrown.
     */
    private void logGroupOperation(WiSeGroup group, int type) {
        new GroupStorage(context).updateGroupLightState(group);
        boolean isSkipped = new PreferenceStore(context).getBoolean(
                "is_skipped_log_in");
        if (!isSkipped && type >= 0) {
            DeviceEventLogger logActions = DeviceEventLogger.getInstance(context);
            try {
                logActions.logGroupOperation(group, type);
            } catch (JSONException e) {
                Logger.e(logTag,
                        "EXCEPTION OCCURRED WHILE ADDING GROUP OPERATION STATUS TO DB : "
                                + e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * Removes the scene from each device one at a time. The first device is started here, and each
     * callback result records the device as a success or a failure and starts the next device from
     * the shared iterator. After the last result, matching associations are updated, then the
     * delete finishes or the failed list is shown. devs must be non-empty because the first next()
     * call is unchecked; removeGroupDevices calls in only in that case.
     */
    private void removeDevicesFromGroup(final WiSeGroup group,final ArrayList<WiSeGroupAssociation> associations,final ArrayList<WiSeDevice> devs){
        final Iterator<WiSeDevice> iterator = devs.listIterator();
        final ArrayList<WiSeDevice> success = new ArrayList<>();
        final ArrayList<WiSeDevice> failed = new ArrayList<>();
        final GroupAssociationStore associationStore = new GroupAssociationStore(context);
        // id of the device currently being processed
        final long id[] = new long[1];
        DeviceOperationCallback cb = new DeviceOperationCallback(){

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int id) {
                // The int parameter named id shadows the id array here, so pairing info is looked
                // up by the value the library passes in.
                return deviceRepo.getDevicePairingInfo(id);
            }
            
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                // Reloads the finished device by id from the repository rather than using the mesh
                // device passed in, then stores it with the flag the library reported.
                WiSeDevice dev = deviceRepo.getDeviceById(id[0]);
                deviceRepo.insertDeviceWithFlag(dev, i);
                success.add(dev);
                // Starts the next device with this same callback, so each result triggers the next
                // command until the iterator is exhausted.
                if(iterator.hasNext()){
                    WiSeDevice nextDev = iterator.next();
                    id[0] = nextDev.getDeviceId();
                    removeSceneFromDevice(nextDev, group, this);
                }else{
                    // Final result: associations matching failed devices get retry 1, and those
                    // matching succeeded devices get threshold 0, flags 21 and priority 0; each is
                    // saved. When associations is null, both branches only create an empty list,
                    // so nothing is saved.
                    ArrayList<WiSeGroupAssociation> associationList = associations;
                    if(failed != null && failed.size() > 0){
                        if(associationList == null){
                            associationList = new ArrayList<WiSeGroupAssociation>();
                        }else{
                            for(WiSeDevice dev1 : failed){
                                for(WiSeGroupAssociation association : associationList){
                                    if(association.getDeviceCloudId() == dev1.getDeviceId()){
                                        
                                        association.setRetry(1);
                                        associationStore.saveGroupLink(association);
                                    }
                                }
                            }
                        }
                    }
                    if(success != null && success.size() > 0){
                        if(associationList == null){
                            associationList = new ArrayList<>();
                        }else{
                            for(WiSeDevice dev1 : success){
                                for(WiSeGroupAssociation association : associationList){
                                    if(association.getDeviceCloudId() == dev1.getDeviceId()){
                                        association.setThreshold(0);
                                        association.setFlags(21);
                                        association.setPriority(0);
                                        associationStore.saveGroupLink(association);
                                    }
                                }
                            }
                        }
                    }
                    view.hideLoading();
                    // Only a full success finishes the delete directly. For example, with 3
                    // devices and 1 failure, success holds 2 of 3, so the failed dialog is posted
                    // to the UI thread instead, since it builds views.
                    if(success.size() == devs.size()){
                        finishGroupDelete(group);
                    }else{
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               showDeleteFailedDialog(failed,group);
                            }
                        });
                    }
                }
            }
            
            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {
            }
            
            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, int i) {
                // Error code 1000 returns at once: the device is not recorded, and no next device
                // is started from this call.
                if(advertiseError.getErrorCode() == 1000){
                    return;
                }
                // Same bookkeeping as onSuccess, except that the device joins the failed list.
                WiSeDevice dev = deviceRepo.getDeviceById(id[0]);
                deviceRepo.insertDeviceWithFlag(dev, i);
                failed.add(dev);

                if(iterator.hasNext()){
                    WiSeDevice nextDev = iterator.next();
                    id[0] = nextDev.getDeviceId();
                    removeSceneFromDevice(nextDev, group, this);
                }else{
                    ArrayList<WiSeGroupAssociation> associationList = associations;
                    if(failed != null && failed.size() > 0){
                        if(associationList == null){
                            associationList = new ArrayList<WiSeGroupAssociation>();
                        }else{
                            for(WiSeDevice dev1 : failed){
                                for(WiSeGroupAssociation association : associationList){
                                    if(association.getDeviceCloudId() == dev1.getDeviceId()){
                                        
                                        association.setRetry(1);
                                        associationStore.saveGroupLink(association);
                                    }
                                }
                            }
                        }
                    }
                    if(success != null && success.size() > 0){
                        if(associationList == null){
                            associationList = new ArrayList<>();
                        }else{
                            for(WiSeDevice dev1 : success){
                                for(WiSeGroupAssociation association : associationList){
                                    if(association.getDeviceCloudId() == dev1.getDeviceId()){
                                        association.setThreshold(0);
                                        association.setFlags(21);
                                        association.setPriority(0);
                                        associationStore.saveGroupLink(association);
                                    }
                                }
                            }
                        }
                    }
                    // Unlike the success path, this path also writes the group back before the
                    // outcome is shown.
                    groupRepo.updateGroup(group);
                    
                    view.hideLoading();
                    if(success.size() == devs.size()){
                        finishGroupDelete(group);
                    }else{
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeleteFailedDialog(failed,group);
                            }
                        });
                    }
                }
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

            }
        };

        // Starts the chain; everything after this happens inside cb.
        WiSeDevice firstDev = iterator.next();
        id[0] = firstDev.getDeviceId();
        removeSceneFromDevice(firstDev, group, cb);
    }

    
    /**
     * True for device categories 1501 to 1503. addDeviceToScene builds a group mask bit by bit
     * with applyFlag only for these; for other devices the mask is set or cleared whole.
     */
    private boolean isSensorCategory(int category){
        return 1501 == category 
                || 1502 == category 
                || 1503 == category ;
    }
    
    /**
     * Marks the group with flags 18 and priority 0, then closes the view. A stored group that
     * never got a cloud id is deleted locally; otherwise the marked group is stored. If no stored
     * group matches the key, nothing is written and the view stays open.
     */
    private void finishGroupDelete(WiSeGroup group){

        ((WiSeBaseModel) group).setFlags(18);
        group.setPriority(0);
        // Looked up by location id, organization id and group type, the same key the mesh
        // callbacks below use to reload a group.
        WiSeGroup storedGroup = groupRepo.getGroupByKey(group.getLocationId(), group.getOrganizationId(),group.getGroupType());
        if(storedGroup != null){
            // a group never stored in the cloud is removed locally
            if(storedGroup.getCloudId() <= 0L){
                groupRepo.deleteGroupByKey(group.getLocationId(), group.getOrganizationId(), group.getGroupType());
            }else{
                groupRepo.updateGroup(group);
            }
            view.finishView();
        }
    }

    
    
//================================================================================
//    INTERFACE METHODS
//================================================================================

    
    /**
     * Method to load all the devices
     * @param categoryID
     */
    public void loadDevices(int categoryID,int organizationID){
        // Requests devices through the repository with 3 as the last argument. onError is empty,
        // so the view receives nothing when loading fails.
        ResultCallback<ArrayList<WiSeDevice>> deviceCallBack = new ResultCallback<ArrayList<WiSeDevice>>() {
            
            @Override
            public void onError(UseCaseError useCaseError) {
                
            }
            
            @Override
            public void onSuccess(ArrayList<WiSeDevice> wiSeDevices) {
                view.showDevices(wiSeDevices);
            }
        };
        deviceRepo.loadDevicesWithLimit(categoryID,organizationID, deviceCallBack,3);
    }


    /**
     * Like loadDevices, but scoped to a group id and with sensor-range device types removed before
     * the view sees the list.
     */
    public void loadSelectableDevices(int categoryID,int organizationID,long groupID){
        ResultCallback<ArrayList<WiSeDevice>> deviceCallBack = new ResultCallback<ArrayList<WiSeDevice>>() {

            @Override
            public void onError(UseCaseError useCaseError) {

            }

            @Override
            public void onSuccess(ArrayList<WiSeDevice> wiSeDevices) {
                // For example, a list of two lights and one sensor-range device leaves two
                // selectable devices.
                final ArrayList<WiSeDevice> filteredList = new ArrayList<>();
                for(int x = 0; x < wiSeDevices.size(); x++){
                    if(!DeviceTypes.isSensorRangeType(wiSeDevices.get(x).getDeviceType()))
                        filteredList.add(wiSeDevices.get(x));
                }
                view.showSelectableDevices(filteredList);
            }
        };
        deviceRepo.loadDevicesAsync(categoryID,organizationID,groupID,deviceCallBack);
    }
    
    /**
     * Method to load group by using groupID
     * @param id
     */
    public void loadGroup(int orgId,long id){
        // Passes orgId, then id, with group type 3, and hands whatever the repository returns
        // straight to the view.
        WiSeGroup group = groupRepo.getGroupByKey(orgId,id, 3);
        view.showGroup(group);
    }

    /**
     * Method to load the sensor associations for the given scene,organizationID
     * @param orgId
     * @param sceneId
     * @param type
     */
    public void loadSensorAssociations(int orgId,long sceneId,int type){
        // The repository list goes to the view unfiltered.
        ArrayList<WiSeSensorAssociation> list = sensorRepo.getSensorAssociationsByKey(orgId,sceneId,type);
        view.showSensorAssociations(list);
    }
    
    /**
     * Links or unlinks a sensor device and a scene through SensorAssociationPresenter. The
     * presenter reports back through the anonymous view below, which turns each outcome into a
     * message, a refreshed device row and hidden loading.
     */
    public void linkSensor(final WiSeDevice device,final WiSeGroup group, final int  operation){
        SensorContract.AssociationView  associationView = new SensorContract.AssociationView() {

            @Override
            public void onSuccess(String title, String body, ItemCallback buttonCallback) {
                Log.e(logTag,body);
            }

            @Override
            public void onFailure(Object object, UseCaseError error) {}

            @Override
            public void showError(String msg) {
                Log.e(logTag,msg);
            }

            @Override
            public void showInfo(String msg) {}

            @Override
            public void showDeviceSensors(WiSeDevice sensor, ArrayList<WiSeDevice> switches, WiSeGroup scene) {
                // showDeviceSensors treats the outcome as success and refreshes the sensor it
                // receives, while the other handlers refresh the device passed to linkSensor.
                String succMsg = context.getString(R.string.sensor_link_success);

                if(operation == 101){
                    succMsg = context.getString(R.string.sensor_delink_success);
                }
                view.showDevice(sensor);
                view.showMessage(succMsg);
                view.hideLoading();
                Log.e(logTag,succMsg);
            }

            @Override
            public void showGroupSensors(WiSeDevice sensor, WiSeGroup scene, ArrayList<WiSeSensorAssociation> associations) {
            }

            @Override
            public void showSensorAssociations(ArrayList<WiSeSensorAssociation> associations) {}

            @Override
            public void showSensorDeviceChanges(ArrayList<WiSeDevice> switches, ArrayList<WiSeDevice> sensors, WiSeSensorAssociation association) {
                String succMsg = context.getString(R.string.sensor_link_success);

                if(operation == 101){
                    succMsg = context.getString(R.string.sensor_link_success);
                }
                view.showDevice(device);
                view.hideLoading();
                view.showMessage(succMsg);
                Log.e(logTag,succMsg);
            }
            
            @Override
            public void showSensorAssociation(WiSeSensorAssociation association) {
                // showSensorAssociation is the failure report; it chooses the delink failure text
                // only for operation 101.
                String msg = context.getString(R.string.sensor_link_failed);
                if(operation == 101){
                    msg = context.getString(R.string.sensor_delink_failed);
                }
                view.showDevice(device);
                view.hideLoading();
                view.showMessage(msg);
                Log.e(logTag,msg);
            }

            @Override
            public void onFinished() {
                view.hideLoading();
            }
        };
        
        // A new presenter is created for each call, bound to this call's view callbacks and its
        // operation value.
        SensorContract presenter = new SensorAssociationPresenter(context, associationView);
        
        // Loading is shown before dispatch; the presenter callbacks hide it, onFinished included.
        view.showLoading();

        // 301 and 3 link the sensor, 302 and 4 unlink it
        if( operation == 301 ||  operation == 3){
            // Group type 3 is passed in both directions, not the group's own type. An operation
            // other than 301, 3, 302 or 4 makes no presenter call.
            presenter.attachSensorToGroup(device,group,group.getOrganizationId(), 3);
        }else if(operation == 302 || operation ==  4){
            presenter.detachSensorFromGroup(device,group,group.getOrganizationId(),3);
        }
    }
    
    
    /**
     * Adds or removes a sensor association between the device and the group through the presenter.
     * The association is built here from the device and group. When the presenter reports success
     * through showDeviceSensors, value is also set as the sensor's input type.
     */
    public void addSensorAssociation(final WiSeDevice device, final WiSeGroup group,final int value,final int type,final int operation){
        SensorContract.AssociationView  associationView = new SensorContract.AssociationView() {

            @Override
            public void onSuccess(String title, String body, ItemCallback buttonCallback) {
                ((Activity)context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(logTag,"showAlert");
                    }
                });
            }

            @Override
            public void onFailure(Object object, UseCaseError error) {}

            @Override
            public void showError(final String msg) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void showInfo(String msg) {}

            @Override
            public void showGroupSensors(WiSeDevice sensor, WiSeGroup scene, ArrayList<WiSeSensorAssociation> associations) {}

            @Override
            public void showSensorAssociation(final WiSeSensorAssociation association) {
                // Failure report: hides loading, shows the link or, for operation 101, delink
                // failure text, and refreshes the device row.
                view.hideLoading();
                String msg = context.getString(R.string.sensor_link_failed);
                if (operation == 101) {
                    msg = context.getString(R.string.sensor_delink_failed);
                }
                view.showMessage(msg);
                view.showDevice(device);
                Log.e(logTag,"Sensor Association Failed");
            }

            @Override
            public void showDeviceSensors(WiSeDevice sensor, ArrayList<WiSeDevice> switches, WiSeGroup scene) {
                view.hideLoading();
                String succMsg = context.getString(R.string.sensor_link_success);

                if(operation == 101){
                    succMsg = context.getString(R.string.sensor_delink_success);
                }
                view.showMessage(succMsg);
                sensor.setInputType(value);
                view.showDevice(sensor);
                Log.e(logTag,succMsg);
            }

            @Override
            public void showSensorAssociations(ArrayList<WiSeSensorAssociation> associations) {}

            @Override
            public void showSensorDeviceChanges(ArrayList<WiSeDevice> switchesSuccess, ArrayList<WiSeDevice> switchesFailed, WiSeSensorAssociation association) {
                view.hideLoading();
                String succMsg = context.getString(R.string.sensor_link_success);

                if(operation == 101){
                    succMsg = context.getString(R.string.sensor_delink_success);
                }
                view.showMessage(succMsg);
                view.showDevice(device);
                Log.e(logTag,succMsg);
            }

            @Override
            public void onFinished() {
            }
        };
        SensorContract presenter = new SensorAssociationPresenter(context, associationView);
        
        view.showLoading();
        // The setters take values under other names: the device id goes into cloud id, its
        // category id into mesh id, value into element and type into control element, while device
        // cloud id starts at 0.
        WiSeSensorAssociation association = new  WiSeSensorAssociation();
        association.setDeviceCloudId(0);
        association.setGroupMeshId(group.getLocationId());
        association.setOrganizationId(group.getOrganizationId());
        association.setCloudId(device.getDeviceId());
        association.setMeshId(device.getCategoryId());
        association.setElement(value);
        association.setControlElement(type);
        association.setGroupType(group.getGroupType());
        
        // 100 adds the association, 101 removes it
        if (operation == 100) {
            presenter.addSensorAssociation(association, group.getGroupType());
        } else if(operation == 101){
            presenter.deleteSensorAssociation(association, group.getGroupType());
        }
    }
    
    /**
     * Method to add a device to a scene or remove it from the scene, updating its group associations
     * @param dev
     * @param group
     * @param cat
     * @param operation
     */
    public void addDeviceToScene(final WiSeDevice dev,final WiSeGroup group, final int cat,final ArrayList<WiSeGroupAssociation> associations,final int operation){
            // Increments the device's signal-strength value before its mesh form is built. Both
            // callbacks later overwrite it with the mesh sequence number plus one.
            dev.setSignalStrength(dev.getSignalStrength() + 1);
            final WiSeMeshDevice mDevice = dev.toMeshDevice(context);
            DeviceOperationCallback cb = new DeviceOperationCallback() {
                @Override
                public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
                }

                @Override
                public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                    // For example, a mesh sequence number of 41 stores 42 in the device's
                    // signal-strength field.
                    dev.setSignalStrength(wiSeMeshDevice.getSequenceNumber() + 1);
                    deviceRepo.insertDeviceWithFlag(dev, operation);


                    // Falls back to an empty list so that a new association can be appended even
                    // when none are stored.
                    ArrayList<WiSeGroupAssociation> associationList = associations;
                    if(associationList == null){
                        associationList = new ArrayList<WiSeGroupAssociation>();
                    }
                    WiSeGroupAssociation association = Utility.findGroupAssociationForDevice(associations, group.getLocationId(), dev);
                    // 301: link the device, otherwise unlink it
                    if(operation == 301){
                        // A sensor-category device with an existing association gets the cat bits
                        // ORed into its mask; for example, mask 2 with cat 4 becomes 6. Any other
                        // case builds a new association with mask cat, the sub_org organization
                        // and type 3, and appends it to the list.
                        if((isSensorCategory(dev.getDeviceType())) && association != null){
                                association.setGroupMask(applyFlag(association.getGroupMask(), cat, true));
                                association.setThreshold(1);
                                association.setFlags(21);
                                association.setPriority(0);
                        }else{
                            WiSeGroupAssociation association2 = new WiSeGroupAssociation(dev.getDeviceId(), dev.getCategoryId(), group.getCloudId(),
                                    group.getLocationId(),prefs.getLong("sub_org"), 3 );
                            association2.setGroupMask(cat);
                            association2.setThreshold(1);
                            association2.setFlags(21);
                            association2.setPriority(0);
                            associationList.add(association2);
                        }

                    }else{
                        // Unlinking: a sensor-category device loses only the cat bits, while any
                        // other device's mask goes to 0. A mask left at 0 gets flags 22 and
                        // threshold 0; a nonzero mask stays linked with flags 21 and threshold 1.
                        // For example, mask 6 minus cat 2 leaves 4, still linked. With no
                        // association found, nothing changes.
                        if(association != null){
                                if(isSensorCategory(dev.getDeviceType())){
                                    association.setGroupMask(applyFlag(association.getGroupMask(), cat, false));
                                }else{
                                    association.setGroupMask(0);
                                }
                            if(association.getGroupMask() == 0){
                                association.setFlags(22);
                                association.setPriority(0);
                                association.setThreshold(0);
                            }else{
                                association.setThreshold(1);
                                association.setFlags(21);
                                association.setPriority(0);
                            }
                        }
                    }
                    // Every association in the list is saved, not only the one changed above.
                    for(WiSeGroupAssociation asso1 : associationList ){
                        associationRepo.saveGroupLink(asso1);
                    }
                    // Updates the device state, then the schedule associations, then, when
                    // linking, the scene in the mesh, all before the message is shown.
                    updateDeviceState(dev);
                    view.hideLoading();
                    String succMsg = context.getString(R.string.scene_link_success);
                        createScheduleAssociations(group, dev,operation);
                    if(operation == 301){
                            updateSceneInMesh(group);
                            succMsg = context.getString(R.string.scene_link_success);
                        }else{
                            succMsg = context.getString(R.string.scene_dlink_success);
                        }
                    view.showMessage(succMsg);
                    view.showDevice(dev);
                    Log.e(logTag,"Scene Add Success");
                }

                @Override
                public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {}

                @Override
                public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                    return new byte[0];
                }

                @Override
                public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, int id) {
                    // Failure also stores the sequence number and the flagged device, then drops
                    // the device from the view. The message is the unlink text only for operation
                    // 302 and is not shown for error code 1000.
                    dev.setSignalStrength(wiSeMeshDevice.getSequenceNumber() + 1);
                    deviceRepo.insertDeviceWithFlag(dev, operation);
                    view.hideLoading();
                    String msg = context.getString(R.string.scene_link_fail);
                    if(operation == 302){
                        msg = context.getString(R.string.scene_dlink_fail);
                    }
                    if(advertiseError.getErrorCode() != 1000){
                        view.showMessage(msg);
                    }
                    view.removeDevice(dev);
                    Log.e(logTag,"Group Add Failed");

                    
                }

                @Override
                public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

                }

            };


            // A device whose mesh form is not V2 gets only a message, and no callback is
            // registered.
            if(mDevice instanceof WiSeMeshDeviceV2){
                // The group's mesh form is cast to WiSeScene without a check, so the group must be
                // a scene.
                WiSeScene scene = (WiSeScene)group.toMeshGroup(context);
                OperationResult res = null;

                // profile 1 devices use scene type 514, the others 512
                if(dev.getSensorThreshold() != 1){
                    // The group's scene id is changed on the group object itself. With threshold
                    // 0, scene id 515 or 0 becomes 512 while 513 stays. With threshold 1, 512
                    // becomes 514 while 526 stays.
                    if(isSensorSceneType(dev, group) || group.getSceneId() == 0){
                        int type = 512;
                        group.setSceneId(type);
                    }
                }else if(dev.getSensorThreshold() == 1){
                    if(group.getSceneId() == 0 || !isSensorSceneType(dev, group)){
                        int type = 514;
                        group.setSceneId(type);
                    }
                }
                scene.setSceneType(group.getSceneId());
                // Linking sends performSceneOperation and anything else sends
                // performSceneStatusOperation; both report through cb.
                if(operation == 301){
                    res = ((WiSeMeshDeviceV2) mDevice).performSceneOperation(context,scene,cb);
                }else{
                    res = ((WiSeMeshDeviceV2) mDevice).performSceneStatusOperation(context,scene,cb);
                }
                if(res.getStatus() == 0){
                    view.showLoading();
                }else if(res.getStatus() != 1000){
                    view.showMessage(res.getMessage());
                }
            }else{
                view.showMessage("Operation not supported");
                Logger.d(logTag, "Operation not supported");
            }
    }
    /**
     * Method to store the group and notify the view
     * @param group
     */
    public void deleteGroup(WiSeGroup group){
            // Writes the group as given, with whatever flags the caller set, and returns the view
            // to the group details; no mesh command is sent.
            groupRepo.updateGroup(group);
            view.showGroupDetails();
    }
    
    /**
     * Method to add a group to the mesh
     * @param group
     * @param operation
     */
    public void addGroupToMesh(final WiSeGroup group,final int operation){
            // The group's network id is incremented before its mesh form is built.
            group.setNetworkId(group.getNetworkId() + 1);
            WiSeMeshGroup meshGroup = group.toMeshGroup(context);
            // When VersionComparator returns -1, the group is shown again, and no command or
            // callback follows.
            if(-1 == VersionComparator.compare(context)){
                view.showGroup(group);
                return;
            }

            GroupCallback group_cb = new GroupCallback() {
                @Override
                public void onGroupStatus(WiSeMeshGroup wiSeMeshGroup, int i) {}

                @Override
                public void onGroupFailed(WiSeMeshGroup wiSeMeshGroup, int i, long l) {
                    // Reloads the stored group and copies the mesh sequence number and id into it
                    // only when both the stored group and the mesh group exist, then logs it and
                    // shows the group.
                    WiSeGroup wiSeGroup = groupRepo.getGroupByKey(group.getLocationId(), group.getOrganizationId(), group.getGroupType());
                    if (wiSeGroup != null && wiSeMeshGroup != null) {
                        wiSeGroup.setNetworkId((int) wiSeMeshGroup.getSequenceNumber());
                        wiSeGroup.setLocationId(wiSeMeshGroup.getId());

                    }
                    logGroupOperation(wiSeGroup, operation);
                    view.showGroup(group);
                }

                @Override
                public void onOperationFinished(WiSeMeshGroup wiSeMeshGroup, long l) {}

                @Override
                public void onGroupFeedback(WiSeMeshGroup wiSeMeshGroup, AdvertiseError advertiseError, final int status) {
                    WiSeGroup wiSeGroup = groupRepo.getGroupByKey(group.getLocationId(), group.getOrganizationId(), group.getGroupType());
                    // Feedback shows the status for any code other than 1000, then logs only when
                    // a mesh group came back.
                    if (advertiseError.getErrorCode() != 1000) {
                        view.showGroupStatus(group, advertiseError.getErrorCode());
                    }
                    if (wiSeMeshGroup == null)
                        return;
                    if (wiSeGroup != null && wiSeMeshGroup != null) {
                        wiSeGroup.setNetworkId((int) wiSeMeshGroup.getSequenceNumber());
                        wiSeGroup.setLocationId(wiSeMeshGroup.getId());
                    }

                    logGroupOperation(wiSeGroup, operation);

                }

                @Override
                public void onGroupDataReceived(WiSeMeshGroup wiSeMeshGroup, Object o, int i, long l) {

                }


                @Override
                public byte[] getSignature(BluetoothDevice bluetoothDevice, long l, int i) {
                    return null;
                }
            };
        ActivityCompat
                    .checkSelfPermission(
                            context,
                            "android.permission.ACCESS_FINE_LOCATION");

            // Only scene types that convertOperation maps are sent. For example, 511 runs
            // operation 500, while an unmapped value sends nothing, so no group callback fires.
            int type = convertOperation(operation);
            if(type != -1)
                meshGroup.runOperation(context,type,group_cb);
        
    }

    /**
     * Method to add a single device to a group and also to its scene
     * @param group
     * @param dev
     */
    public void addDeviceToGroup(final WiSeGroup group, WiSeDevice dev) {
        // Wraps one device in a list and hands it, with the group's stored associations, to
        // addDevicesToGroup, so a single add follows the same chained path and end-of-run updates.
        ArrayList<WiSeDevice> devs = new ArrayList<>();
        devs.add(dev);

        ArrayList<WiSeGroupAssociation> list = associationRepo.getAssociationsOfType(group.getLocationId(), group.getOrganizationId(), group.getGroupType());

        if (devs != null && devs.size() > 0) {
            addDevicesToGroup(group, list, devs);
        }
    }
    
    /**
     * Resends the scene store command to one device, using the scene data kept in its association.
     * Success resets that association's retry and priority to 0. Failure marks every stored
     * association of the device with retry 1.
     */
    public void removeDeviceFromGroup(final WiSeGroup group, final WiSeDevice dev,final WiSeGroupAssociation assocaition) {

        final ArrayList<WiSeGroupAssociation> associations = associationRepo.getAssociationsOfType(group.getLocationId(), group.getOrganizationId(),
                group.getGroupType());
        Utility.findGroupAssociationByIds(associations,
                group.getLocationId(), dev.getCategoryId());
        dev.setSignalStrength(dev.getSignalStrength() + 1);
        DeviceOperationCallback cb = new DeviceOperationCallback() {
            
            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
                Log.e(logTag, "Individual failed");
            }
            
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                deviceRepo.insertDeviceWithFlag(dev, i);
                // The passed association is saved only when it belongs to this device.
                if (assocaition.getDeviceCloudId() == dev.getDeviceId()) {
                    assocaition.setRetry(0);
                    assocaition.setPriority(0);
                    associationRepo.saveGroupLink(assocaition);
                }
                updateDeviceState(dev);
                view.hideLoading();
                view.showGroupDetails();
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {
                Log.e(logTag, "Individual success");
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }
            
            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, int i) {
                deviceRepo.insertDeviceWithFlag(dev, i);
                for (WiSeGroupAssociation associatiopn : associations) {
                    if (associatiopn.getDeviceCloudId() == dev.getDeviceId()) {
                        associatiopn.setRetry(1);
                        associatiopn.setPriority(0);
                        associationRepo.saveGroupLink(associatiopn);
                    }
                }
                view.hideLoading();
                view.hideEmpty();
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

            }

        };

        // Overwrites the group's key and scene id from the association before the group's mesh
        // form is built, so the command targets the association's group.
        group.setLocationId(assocaition.getGroupMeshId());
        group.setCloudId(assocaition.getGroupCloudId());
        group.setOrganizationId(assocaition.getOrganizationId());
        group.setGroupType(assocaition.getValue());
        group.setSceneId(assocaition.getBufferSize());

        // Only a group whose mesh form is a WiSeScene is sent; otherwise nothing happens and no
        // message is shown.
        if (group.toMeshGroup(context) instanceof WiSeScene) {
            WiSeScene scene = (WiSeScene) group.toMeshGroup(context);
            scene.setSceneType(assocaition.getBufferSize());
            // the light's own level, set for it in the scene, goes with its scene store command
            scene.setBrightness(assocaition.getOrder());
            // The device's mesh form is cast to WiSeMeshDeviceV2 without a check, so only V2
            // devices may be passed. Any nonzero status is shown as a message.
            OperationResult res = ((WiSeMeshDeviceV2) dev.toMeshDevice(context)).performSceneOperation(context, scene, cb);
            if (res.getStatus() == 0) {
                view.showLoading();
            } else {
                view.showMessage(res.getMessage());
            }
        }

    }

    /**
     * Method to add the given devices to a group and also to its scene
     * @param group
     * @param devs
     */
    public void addDevicesToGroup(final WiSeGroup group, final ArrayList<WiSeGroupAssociation> associations,final ArrayList<WiSeDevice> devs) {

        // Utility filters the devices against the group and its associations first; only the
        // devices left are sent the scene.
        ArrayList<WiSeDevice> filteredList = Utility.filterDevicesForGroup(devs, group, associations);
        final Iterator<WiSeDevice> iterator = filteredList.listIterator();
        final ArrayList<WiSeDevice> success = new ArrayList<>();
        final ArrayList<WiSeDevice> failed = new ArrayList<>();
        // id of the device currently being processed
        final long id[] = new long[1];
        DeviceOperationCallback cb = new DeviceOperationCallback() {

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int id) {
                // Here too the int parameter shadows the id array, so pairing info is looked up by
                // the library's value.
                return deviceRepo.getDevicePairingInfo(id);
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                WiSeDevice dev = deviceRepo.getDeviceById(id[0]);
                deviceRepo.insertDeviceWithFlag(dev, i);
                success.add(dev);
                if (iterator.hasNext()) {
                    WiSeDevice nextDev = iterator.next();
                    id[0] = nextDev.getDeviceId();
                    // Chains the next device through addSceneToDevice with this same callback.
                    addSceneToDevice(nextDev, group, this);
                } else {
                    // After the last device: associations of failed devices get retry 1 and those
                    // of succeeded devices retry 0. Both get priority 0, repeat 0 and the group's
                    // light values, and each listed device's state is updated. When associations
                    // is null, no association or device state is written.
                    ArrayList<WiSeGroupAssociation> associationList = associations;
                    if (failed != null && failed.size() > 0) {
                        if (associationList == null) {
                            associationList = new ArrayList<WiSeGroupAssociation>();
                        } else {
                            for (WiSeDevice dev1 : failed) {
                                for (WiSeGroupAssociation association : associationList) {
                                    if (association.getDeviceCloudId() == dev1.getDeviceId()) {

                                        association.setRetry(1);
                                        association.setPriority(0);
                                        association.setRepeat(0);
                                        copyGroupToAssociation(group, association);
                                        associationRepo.saveGroupLink(association);

                                    }
                                }
                                updateDeviceState(dev1);
                            }
                        }
                    }
                    if (success != null && success.size() > 0) {
                        if (associationList == null) {
                            associationList = new ArrayList<>();
                        } else {
                            for (WiSeDevice dev1 : success) {
                                for (WiSeGroupAssociation association : associationList) {
                                    if (association.getDeviceCloudId() == dev1.getDeviceId()) {
                                        association.setRetry(0);
                                        association.setPriority(0);
                                        association.setRepeat(0);
                                        copyGroupToAssociation(group, association);
                                        associationRepo.saveGroupLink(association);
                                    }
                                }
                                updateDeviceState(dev1);
                            }
                        }
                    }
                    view.hideLoading();
                    // At least one success shows both lists; otherwise the empty state is shown.
                    if (success.size() > 0) {
                        view.showDeviceGroups(success, failed);
                    } else {
                        view.showEmpty();
                    }

                    // Pushes the scene to the mesh and stores the group after every completed run,
                    // however many devices failed.
                    updateSceneInMesh(group);
                    groupRepo.updateGroup(group);
                }
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {

            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, int i) {
                // Error code 1000 returns without recording the device or starting the next one.
                if (advertiseError.getErrorCode() == 1000) {
                    return;
                }

                WiSeDevice dev = deviceRepo.getDeviceById(id[0]);
                deviceRepo.insertDeviceWithFlag(dev, i);
                failed.add(dev);

                if (iterator.hasNext()) {
                    WiSeDevice nextDev = iterator.next();
                    id[0] = nextDev.getDeviceId();
                    addSceneToDevice(nextDev, group, this);
                } else {
                    ArrayList<WiSeGroupAssociation> associationList = associations;
                    if (failed != null && failed.size() > 0) {
                        if (associationList == null) {
                            associationList = new ArrayList<WiSeGroupAssociation>();
                        } else {
                            for (WiSeDevice dev1 : failed) {
                                for (WiSeGroupAssociation association : associationList) {
                                    if (association.getDeviceCloudId() == dev1.getDeviceId()) {

                                        association.setRetry(1);
                                        association.setPriority(0);
                                        association.setRepeat(0);
                                        copyGroupToAssociation(group, association);
                                        associationRepo.saveGroupLink(association);

                                    }
                                }
                                updateDeviceState(dev1);
                            }
                        }
                    }
                    if (success != null && success.size() > 0) {
                        if (associationList == null) {
                            associationList = new ArrayList<>();
                        } else {
                            for (WiSeDevice dev1 : success) {
                                for (WiSeGroupAssociation association : associationList) {
                                    if (association.getDeviceCloudId() == dev1.getDeviceId()) {
                                        association.setRetry(0);
                                        association.setPriority(0);
                                        association.setRepeat(0);
                                        copyGroupToAssociation(group, association);
                                        associationRepo.saveGroupLink(association);
                                    }
                                }
                                updateDeviceState(dev1);
                            }
                        }
                    }

                    view.hideLoading();
                    if (success.size() > 0) {
                        view.showDeviceGroups(success, failed);
                    } else {
                        view.showEmpty();
                    }

                    updateSceneInMesh(group);
                    groupRepo.updateGroup(group);
                }
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

            }
        };

        // An empty filtered list skips the mesh entirely and returns the view to the group
        // details.
        if (iterator.hasNext()) {
            WiSeDevice firstDev = iterator.next();
            id[0] = firstDev.getDeviceId();
            addSceneToDevice(firstDev, group, cb);
        } else {

            view.showGroupDetails();
        }

    }
    
    /**
     * Method to refresh all the devices that was added to the group
     * @param group
     * @param isRefresh
     */
    public void refreshGroupDevices(WiSeGroup group,boolean isRefresh){
        // Stores the group first, then gathers its devices and associations by location,
        // organization and type. Without isRefresh, Utility drops devices according to the
        // associations before sending; with it, every device of the group is sent again.
        groupRepo.updateGroup(group);
        ArrayList<WiSeDevice> devs = associationRepo.getDevicesByType(group.getLocationId(), group.getOrganizationId(),group.getGroupType());
        ArrayList<WiSeGroupAssociation> associations = associationRepo.getAssociationsOfType(group.getLocationId(), group.getOrganizationId(),group.getGroupType());

        if(!isRefresh){
            devs = Utility.filterDevicesInGroups(associations, devs);
        }
        
        if(devs != null && devs.size() > 0){
            addDevicesToGroup(group, associations, devs);
        }else{
            view.showGroupDetails();
        }
    }
    
    /**
     * Later callbacks, including those of commands already running, use the new view.
     */
    public void setView(GroupDetailView vw){
        view = vw;
    }

    /**
     * Method to load the group associations
     * @param orgId
     * @param groupId
     * @param type
     */
    public void loadGroupAssociations(int orgId,long groupId,int type){
        // Arguments reach the repository in the order given: orgId, groupId, type.
        ArrayList<WiSeGroupAssociation> associations = associationRepo.getAssociationsOfType(orgId,groupId,type);
        view.showGroupAssociations(associations);
    }
    
    
    /**
     * Method to update a scene in mesh
     * @param group
     */
    public void updateSceneInMesh(final WiSeGroup group){
            // Casts the group's mesh form to WiSeScene without a check and raises its sequence
            // number by one before sending.
            WiSeScene scene = (WiSeScene)group.toMeshGroup(context);
            scene.setSequenceNumber(scene.getSequenceNumber() + 1);
            // When VersionComparator returns -1, the view gets status -1 and nothing is sent.
            if(-1 == VersionComparator.compare(context)){
                view.showGroupStatus(group,-1);
                return;
            }
            GroupCallback cb = new GroupCallback() {
                @Override
                public void onGroupStatus(WiSeMeshGroup wiSeMeshGroup, int i) {

                }

                @Override
                public void onGroupFailed(WiSeMeshGroup wiSeMeshGroup, int i, long l) {
                    if (wiSeMeshGroup != null) {
                        // The group takes the mesh sequence number as its network id, and its
                        // scene id is then used as the log type. A scene id such as 512 is logged
                        // because it is not negative.
                        group.setNetworkId((int) wiSeMeshGroup.getSequenceNumber());
                    }
                    logGroupOperation(group, group.getSceneId());
                    view.showGroup(group);
                }

                @Override
                public void onOperationFinished(WiSeMeshGroup wiSeMeshGroup, long l) {
                }

                @Override
                public void onGroupFeedback(WiSeMeshGroup wiSeMeshGroup, AdvertiseError advertiseError, int i) {
                    // Feedback shows the status unless the code is 1000. A null mesh group returns
                    // before the network id or the log is touched.
                    if (advertiseError.getErrorCode() != 1000) {
                        view.showGroupStatus(group, advertiseError.getErrorCode());
                    }
                    if (wiSeMeshGroup == null)
                        return;

                    int op = group.getSceneId();
                    group.setNetworkId((int) wiSeMeshGroup.getSequenceNumber());

                    logGroupOperation(group, op);
                }

                @Override
                public void onGroupDataReceived(WiSeMeshGroup wiSeMeshGroup, Object o, int i, long l) {

                }

                @Override
                public byte[] getSignature(BluetoothDevice bluetoothDevice, long l, int i) {
                    return null;
                }
            };
        ActivityCompat
                    .checkSelfPermission(
                            context,
                            "android.permission.ACCESS_FINE_LOCATION");
            // Sends the update; results return only through cb.
            scene.updateScene(context,cb);
    }
    
    /**
     * Method to remove all the devices from group and group from scene
     * @param group
     */
    public void removeGroupDevices(final WiSeGroup group){
        // Gathers the group's devices and associations by location id, the stored sub_org and
        // group type 3, not the group's own organization and type.
        WiSeGroupAssociationDao associationStore = new GroupAssociationStore(context);
        ArrayList<WiSeDevice>devs = associationStore.getDevicesOfGroup(group.getLocationId(), prefs.getLong("sub_org"),3);
        ArrayList<WiSeGroupAssociation> groupAssociations = associationStore.getAssociationsOfType(group.getLocationId(),
                prefs.getLong("sub_org"), 3);
        // With devices, each one has its scene removed, and the delete then finishes or shows the
        // failures; with none, the delete finishes at once.
        if (devs != null && devs.size() > 0) {
            removeDevicesFromGroup(group, groupAssociations, devs);
        } else {
            finishGroupDelete(group);
        }
    }
    
}
