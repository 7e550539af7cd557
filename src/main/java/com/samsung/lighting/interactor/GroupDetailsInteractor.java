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

public class GroupDetailsInteractor {
   
    String logTag = "GroupDetailsInteractor";
    
    Context context;
    WiSeGroupDao groupRepo;
    WiSeDeviceDao deviceRepo;
    GroupDetailView view;
    WiSeGroupAssociationDao associationRepo;
    WiSeSensorAssociationDao sensorRepo;
    PreferenceStore prefs;


    /**
     * Maps a scene type code to the operation code sent to the mesh group, -1 if there is none
     */
    private int convertOperation(int operation)
    {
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
    
    public GroupDetailsInteractor(Context con,GroupDetailView vw){
        context = con;
        this.view = vw;
        groupRepo = new GroupStorage(con);
        deviceRepo = new DeviceRepositoryImpl(context);
        associationRepo = new GroupAssociationStore(context);
        sensorRepo = new SensorLinkRepository(context);
        prefs = new PreferenceStore(context);

        try {
            WiseConnect.initialize(context, Utility.loadNetworkInfo(context));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }


    private int applyFlag(int target, int flag,boolean isSet){
        int finalFlag = 0;
        if(!isSet)
            finalFlag = target & ~flag;
        else
            finalFlag = target | flag;
        
        return  finalFlag;
    }

    private void updateDeviceState(WiSeDevice dev){
        ((WiSeBaseModel) dev).setSyncStatus(0);
        ((WiSeBaseModel) dev).setOperationType(dev.getDeviceId() < 0L ? 26 : 27);
        deviceRepo.updateDevice(dev);
    }
    
    private void removeSceneFromDevice(final WiSeDevice dev,final WiSeGroup group,DeviceOperationCallback callback){
        dev.setSequenceNumber(dev.getSequenceNumber()+1);
        WiSeMeshDevice mDevice = dev.toMeshDevice(context);
        if(mDevice instanceof WiSeMeshDeviceV2){
            WiSeMeshDeviceV2 devbeV2 = (WiSeMeshDeviceV2)mDevice;
            if(group.toMeshGroup(context) instanceof  WiSeScene){
                WiSeScene scene = (WiSeScene)group.toMeshGroup(context);
                scene.setSceneType(group.getSceneType());
                OperationResult res = ((WiSeMeshDeviceV2) dev.toMeshDevice(context)).removeScene(context,scene,callback);
                if(res.getStatus() == 0){
                    view.showProgress(context.getString(R.string.pd_msg));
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
    
    private void createScheduleAssociations(WiSeGroup group,WiSeDevice dev,int type){
        WiSeScheduleAssociationDao associationDao = new ScheduleAssociationStorage(context);
        WiSeScheduleDao scheduleRepo = new ScheduleStore(context);
        WiSeScheduleAssociation ass = Utility.findScheduleAssociationByType(
                associationDao.getScheduleAssociations(new PreferenceStore(context).getLong("sub_org")),
                group.getOrganizationId());
        ArrayList<WiSeDevice> devs = new GroupAssociationStore(context).getDevicesOfGroup(group.getOrganizationId(),
                group.getGroupId(), group.getDataSource());
        if(ass != null){
            ArrayList<WiSeSchedule> schedules = scheduleRepo.getSchedules(group.getOrganizationId(),group.getGroupId());
            if(schedules != null && schedules.size() > 0){
                
                for(WiSeSchedule schedule : schedules){
                    if(devs == null || devs.size() <= 0){
                        schedule.setLinkedDeviceId(0L);
                    }
                    WiSeScheduleAssociation association = new WiSeScheduleAssociation();
                    association.setMeshId(dev.getMeshId());
                    association.setDeviceId(dev.getDeviceId());
                    association.setOrganizationId(group.getOrganizationId());
                    association.setGroupCloudId(group.getCloudId());
                    association.setScheduleId(schedule.getScheduleId());
                    association.setScheduleCloudId(schedule.getScheduleCloudId());
                    association.setScheduleType(schedule.getScheduleType());
                    association.setActive(1);
                    ((WiSeBaseModel) association).setSyncStatus(0);
                    // 301: device linked to the scene, otherwise unlinked
                    if(type == 301){
                    	schedule.setPendingOperation(519);
                        association.setLinked(1);
                        ((WiSeBaseModel) association).setOperationType(51);
                        associationDao.addAssociation(association);
                    }else{
                    	schedule.setPendingOperation(105);
                        association.setLinked(0);
                        ((WiSeBaseModel) association).setOperationType(53);
                        association.setActive(0);
                        associationDao.deleteAssociation(association);
                    }
                    scheduleRepo.updateSchedule(schedule);
                }
            }
        }
    }
    
    private void copyGroupToAssociation(WiSeGroup group,WiSeGroupAssociation association){
        association.setIntensity(group.getIntensity());
        association.setColor(group.getColor());
        association.setColorTemperature(group.getColorTemperature());
        association.setFadeTime(group.getFadeTime());
        association.setDelay(group.getDelay());
        association.setDuration(group.getDuration());
        association.setSceneType(group.getSceneType());
    }

//================================================================================
//    COMPLEX METHODS
//================================================================================



    private void showDeleteFailedDialog(final ArrayList<WiSeDevice> failed,final WiSeGroup group){
        CustomAlertDialog customDialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(customDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        customDialog.show();
        customDialog.getWindow().setAttributes(lp);

        customDialog.setTitleText(context.getString(R.string.feedback_failed));
        customDialog.setTitleColor(Color.RED);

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
    
    private boolean isSensorSceneType(WiSeDevice dev,WiSeGroup group){
        return (group.getSceneType() == 515 || group.getSceneType() == 526
                || (group.getSceneType() == 525) || group.getSceneType() == 514);
    }

    private void addSceneToDevice(final WiSeDevice dev, final WiSeGroup group,DeviceOperationCallback callback){
        dev.setSequenceNumber(dev.getSequenceNumber()+1);
        WiSeMeshDevice mDevice = dev.toMeshDevice(context);
        if(mDevice instanceof WiSeMeshDeviceV2){
            WiSeMeshDeviceV2 devbeV2 = (WiSeMeshDeviceV2)mDevice;
            if(group.toMeshGroup(context) instanceof  WiSeScene){
                WiSeScene scene = (WiSeScene)group.toMeshGroup(context);
                scene.setSceneType(group.getSceneType());
                OperationResult res = ((WiSeMeshDeviceV2) dev.toMeshDevice(context)).addScene(context,scene,callback);
                if(res.getStatus() == 0){
                    view.showProgress(context.getString(R.string.pd_msg));
                }else if(res.getStatus() != 1000){
                    view.showMessage(res.getMessage());
                }
            }else{
                view.showMessage("Operation not supported");
                Logger.d(logTag, "Operation not supported");
            }
        }
    }
 
    private void logGroupOperation(WiSeGroup group, int type) {
        new GroupStorage(context).saveGroup(group);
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
                return deviceRepo.getSecurityKey(id);
            }
            
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                WiSeDevice dev = deviceRepo.isDeviceInGroup(wiSeMeshDevice.getMeshId(),id[0]);
                deviceRepo.updateDeviceStatus(dev, i);
                success.add(dev);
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
                                    if(association.getDeviceId() == dev1.getDeviceId()){
                                        
                                        association.setLinkState(0);
                                        association.setOperationType(21);
                                        association.setSyncStatus(0);
                                        associationStore.saveAssociation(association);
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
                                    if(association.getDeviceId() == dev1.getDeviceId()){
                                        association.setLinkState(0);
                                        association.setOperationType(21);
                                        association.setSyncStatus(0);
                                        associationStore.saveAssociation(association);
                                    }
                                }
                            }
                        }
                    }
                    view.hideProgress();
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
                if(advertiseError.getErrorCode() == 1000){
                    return;
                }
                WiSeDevice dev = deviceRepo.isDeviceInGroup(wiSeMeshDevice.getMeshId(),id[0]);
                deviceRepo.updateDeviceStatus(dev, i);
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
                                    if(association.getDeviceId() == dev1.getDeviceId()){
                                        
                                        association.setOperationStatus(1);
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
                                    if(association.getDeviceId() == dev1.getDeviceId()){
                                        association.setLinkState(0);
                                        association.setOperationType(21);
                                        association.setSyncStatus(0);
                                        associationStore.saveAssociation(association);
                                    }
                                }
                            }
                        }
                    }
                    groupRepo.updateGroup(group);
                    
                    view.hideProgress();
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

        WiSeDevice firstDev = iterator.next();
        id[0] = firstDev.getDeviceId();
        removeSceneFromDevice(firstDev, group, cb);
    }

    
    private boolean isSensorCategory(int category){
        return 1501 == category 
                || 1502 == category 
                || 1503 == category ;
    }
    
    private void finishGroupDelete(WiSeGroup group){

        ((WiSeBaseModel) group).setOperationType(18);
        group.setSyncStatus(0);
        WiSeGroup grp = groupRepo.getGroup(group.getOrganizationId(), group.getGroupId(),group.getDataSource());
        if(grp != null){
            // a group never stored in the cloud is removed locally
            if(grp.getCloudId() <= 0L){
                groupRepo.deleteGroup(group.getOrganizationId(), group.getGroupId(), group.getDataSource());
            }else{
                groupRepo.updateGroup(group);
            }
            view.onGroupDeleted();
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
        ResultCallback<ArrayList<WiSeDevice>> deviceCallBack = new ResultCallback<ArrayList<WiSeDevice>>() {
            
            @Override
            public void onError(UseCaseError useCaseError) {
                
            }
            
            @Override
            public void onSuccess(ArrayList<WiSeDevice> wiSeDevices) {
                view.onDevicesLoaded(wiSeDevices);
            }
        };
        deviceRepo.loadDevices(categoryID,organizationID, deviceCallBack,3);
    }


    public void loadSelectableDevices(int categoryID,int organizationID,long groupID){
        ResultCallback<ArrayList<WiSeDevice>> deviceCallBack = new ResultCallback<ArrayList<WiSeDevice>>() {

            @Override
            public void onError(UseCaseError useCaseError) {

            }

            @Override
            public void onSuccess(ArrayList<WiSeDevice> wiSeDevices) {
                final ArrayList<WiSeDevice> filteredList = new ArrayList<>();
                for(int x = 0; x < wiSeDevices.size(); x++){
                    if(!DeviceTypes.isNonSelectableType(wiSeDevices.get(x).getDeviceType()))
                        filteredList.add(wiSeDevices.get(x));
                }
                view.onSelectableDevicesLoaded(filteredList);
            }
        };
        deviceRepo.loadSelectableDevices(categoryID,organizationID,groupID,deviceCallBack);
    }
    
    /**
     * Method to load group by using groupID
     * @param id
     */
    public void loadGroup(int orgId,long id){
        WiSeGroup group = groupRepo.getGroup(orgId,id, 3);
        view.showGroup(group);
    }

    /**
     * Method to load the sensor associations for the given scene,organizationID
     * @param orgId
     * @param sceneId
     * @param type
     */
    public void loadSensorAssociations(int orgId,long sceneId,int type){
        ArrayList<WiSeSensorAssociation> list = sensorRepo.getSensorAssociations(orgId,sceneId,type);
        view.onSensorAssociationsLoaded(list);
    }
    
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
            public void onSensorLinked(WiSeDevice sensor, ArrayList<WiSeDevice> switches, WiSeGroup scene) {
                String succMsg = context.getString(R.string.sensor_link_success);

                if(operation == 101){
                    succMsg = context.getString(R.string.sensor_delink_success);
                }
                view.onSensorDeviceUpdated(sensor);
                view.showMessage(succMsg);
                view.hideProgress();
                Log.e(logTag,succMsg);
            }

            @Override
            public void onSensorAssociationsFound(WiSeDevice sensor, WiSeGroup scene, ArrayList<WiSeSensorAssociation> associations) {
            }

            @Override
            public void onAssociationsLoaded(ArrayList<WiSeSensorAssociation> associations) {}

            @Override
            public void onSwitchesLinked(ArrayList<WiSeDevice> switches, ArrayList<WiSeDevice> sensors, WiSeSensorAssociation association) {
                String succMsg = context.getString(R.string.sensor_link_success);

                if(operation == 101){
                    succMsg = context.getString(R.string.sensor_link_success);
                }
                view.onSensorDeviceUpdated(device);
                view.hideProgress();
                view.showMessage(succMsg);
                Log.e(logTag,succMsg);
            }
            
            @Override
            public void onAssociationFailed(WiSeSensorAssociation association) {
                String msg = context.getString(R.string.sensor_link_failed);
                if(operation == 101){
                    msg = context.getString(R.string.sensor_delink_failed);
                }
                view.onSensorDeviceUpdated(device);
                view.hideProgress();
                view.showMessage(msg);
                Log.e(logTag,msg);
            }

            @Override
            public void onFinished() {
                view.hideProgress();
            }
        };
        
        SensorContract presenter = new SensorAssociationPresenter(context, associationView);
        
        view.showProgress(context.getString(R.string.pd_msg));

        // 301 and 3 link the sensor, 302 and 4 unlink it
        if( operation == 301 ||  operation == 3){
            presenter.linkSensor(device,group,group.getGroupId(), 3);
        }else if(operation == 302 || operation ==  4){
            presenter.unlinkSensor(device,group,group.getGroupId(),3);
        }
    }
    
    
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
            public void onSensorAssociationsFound(WiSeDevice sensor, WiSeGroup scene, ArrayList<WiSeSensorAssociation> associations) {}

            @Override
            public void onAssociationFailed(final WiSeSensorAssociation association) {
                view.hideProgress();
                String msg = context.getString(R.string.sensor_link_failed);
                if (operation == 101) {
                    msg = context.getString(R.string.sensor_delink_failed);
                }
                view.showMessage(msg);
                view.onSensorDeviceUpdated(device);
                Log.e(logTag,"Sensor Association Failed");
            }

            @Override
            public void onSensorLinked(WiSeDevice sensor, ArrayList<WiSeDevice> switches, WiSeGroup scene) {
                view.hideProgress();
                String succMsg = context.getString(R.string.sensor_link_success);

                if(operation == 101){
                    succMsg = context.getString(R.string.sensor_delink_success);
                }
                view.showMessage(succMsg);
                sensor.setSensorValue(value);
                view.onSensorDeviceUpdated(sensor);
                Log.e(logTag,succMsg);
            }

            @Override
            public void onAssociationsLoaded(ArrayList<WiSeSensorAssociation> associations) {}

            @Override
            public void onSwitchesLinked(ArrayList<WiSeDevice> switchesSuccess, ArrayList<WiSeDevice> switchesFailed, WiSeSensorAssociation association) {
                view.hideProgress();
                String succMsg = context.getString(R.string.sensor_link_success);

                if(operation == 101){
                    succMsg = context.getString(R.string.sensor_delink_success);
                }
                view.showMessage(succMsg);
                view.onSensorDeviceUpdated(device);
                Log.e(logTag,succMsg);
            }

            @Override
            public void onFinished() {
            }
        };
        SensorContract presenter = new SensorAssociationPresenter(context, associationView);
        
        view.showProgress(context.getString(R.string.pd_msg));
        WiSeSensorAssociation association = new  WiSeSensorAssociation();
        association.setSwitchId(0);
        association.setOrganizationId(group.getOrganizationId());
        association.setGroupId(group.getGroupId());
        association.setSensorMeshId(device.getMeshId());
        association.setValue(value);
        association.setType(type);
        association.setDataSource(group.getDataSource());
        
        // 100 adds the association, 101 removes it
        if (operation == 100) {
            presenter.addAssociation(association, group.getDataSource());
        } else if(operation == 101){
            presenter.removeAssociation(association, group.getDataSource());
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
            dev.setSequenceNumber(dev.getSequenceNumber() + 1);
            final WiSeMeshDevice mDevice = dev.toMeshDevice(context);
            DeviceOperationCallback cb = new DeviceOperationCallback() {
                @Override
                public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
                }

                @Override
                public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                    dev.setSequenceNumber((int) (wiSeMeshDevice.getSequenceNumber() + 1));
                    deviceRepo.updateDeviceStatus(dev, operation);


                    ArrayList<WiSeGroupAssociation> associationList = associations;
                    if(associationList == null){
                        associationList = new ArrayList<WiSeGroupAssociation>();
                    }
                    WiSeGroupAssociation association = Utility.findGroupAssociationForDevice(associations, group.getOrganizationId(), dev);
                    // 301: link the device, otherwise unlink it
                    if(operation == 301){
                        if((isSensorCategory(wiSeMeshDevice.getCategory())) && association != null){
                                association.setCategoryFlags(applyFlag(association.getCategoryFlags(), cat, true));
                                association.setLinkState(1);
                                association.setOperationType(21);
                                association.setSyncStatus(0);
                        }else{
                            WiSeGroupAssociation association2 = new WiSeGroupAssociation(dev.getDeviceId(), dev.getMeshId(), group.getCloudId(),
                                    group.getOrganizationId(),prefs.getLong("sub_org"), 3 );
                            association2.setCategoryFlags(cat);
                            association2.setLinkState(1);
                            association2.setOperationType(21);
                            association2.setSyncStatus(0);
                            associationList.add(association2);
                        }

                    }else{
                        if(association != null){
                                if(isSensorCategory(wiSeMeshDevice.getCategory())){
                                    association.setCategoryFlags(applyFlag(association.getCategoryFlags(), cat, false));
                                }else{
                                    association.setCategoryFlags(0);
                                }
                            if(association.getCategoryFlags() == 0){
                                association.setOperationType(22);
                                association.setSyncStatus(0);
                                association.setLinkState(0);
                            }else{
                                association.setLinkState(1);
                                association.setOperationType(21);
                                association.setSyncStatus(0);
                            }
                        }
                    }
                    for(WiSeGroupAssociation asso1 : associationList ){
                        associationRepo.saveAssociation(asso1);
                    }
                    updateDeviceState(dev);
                    view.hideProgress();
                    String succMsg = context.getString(R.string.scene_link_success);
                        createScheduleAssociations(group, dev,operation);
                    if(operation == 301){
                            updateSceneInMesh(group);
                            succMsg = context.getString(R.string.scene_link_success);
                        }else{
                            succMsg = context.getString(R.string.scene_dlink_success);
                        }
                    view.showMessage(succMsg);
                    view.onSceneLinked(dev);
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
                    dev.setSequenceNumber((int) (wiSeMeshDevice.getSequenceNumber() + 1));
                    deviceRepo.updateDeviceStatus(dev, operation);
                    view.hideProgress();
                    String msg = context.getString(R.string.scene_link_fail);
                    if(operation == 302){
                        msg = context.getString(R.string.scene_dlink_fail);
                    }
                    if(advertiseError.getErrorCode() != 1000){
                        view.showMessage(msg);
                    }
                    view.onSceneLinkFailed(dev);
                    Log.e(logTag,"Group Add Failed");

                    
                }

                @Override
                public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

                }

            };


            if(mDevice instanceof WiSeMeshDeviceV2){
                WiSeScene scene = (WiSeScene)group.toMeshGroup(context);
                OperationResult res = null;

                // profile 1 devices use scene type 514, the others 512
                if(dev.getProfile() != 1){
                    if(isSensorSceneType(dev, group) || group.getSceneType() == 0){
                        int type = 512;
                        group.setSceneType(type);
                    }
                }else if(dev.getProfile() == 1){
                    if(group.getSceneType() == 0 || !isSensorSceneType(dev, group)){
                        int type = 514;
                        group.setSceneType(type);
                    }
                }
                scene.setSceneType(group.getSceneType());
                if(operation == 301){
                    res = ((WiSeMeshDeviceV2) mDevice).addScene(context,scene,cb);
                }else{
                    res = ((WiSeMeshDeviceV2) mDevice).removeScene(context,scene,cb);
                }
                if(res.getStatus() == 0){
                    view.showProgress(context.getString(R.string.pd_msg));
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
            groupRepo.updateGroup(group);
            view.onGroupUpdated();
    }
    
    /**
     * Method to add a group to the mesh
     * @param group
     * @param operation
     */
    public void addGroupToMesh(final WiSeGroup group,final int operation){
            group.setSequenceNumber(group.getSequenceNumber() + 1);
            WiSeMeshGroup meshGroup = group.toMeshGroup(context);
            if(-1 == VersionComparator.compare(context)){
                view.showGroup(group);
                return;
            }

            GroupCallback group_cb = new GroupCallback() {
                @Override
                public void onGroupStatus(WiSeMeshGroup wiSeMeshGroup, int i) {}

                @Override
                public void onGroupFailed(WiSeMeshGroup wiSeMeshGroup, int i, long l) {
                    WiSeGroup wiSeGroup = groupRepo.getGroup(group.getOrganizationId(), group.getGroupId(), group.getDataSource());
                    int operation1 = operation;
                    if (wiSeGroup != null && wiSeMeshGroup != null) {
                        wiSeGroup.setSequenceNumber((int) wiSeMeshGroup.getSequenceNumber());
                        wiSeGroup.setMeshGroupId(wiSeMeshGroup.getMeshGroupId());
                        wiSeGroup.setSceneId(wiSeMeshGroup.getSceneId());
                        wiSeGroup.setGroupId(wiSeMeshGroup.getGroupId());
                        wiSeGroup.setOrganizationId(wiSeMeshGroup.getOrganizationId());
                        wiSeGroup.setGroupType(wiSeMeshGroup.getGroupType());
                        wiSeGroup.setCloudId(wiSeMeshGroup.getCloudId());

                    }
                    logGroupOperation(wiSeGroup, operation1);
                    view.onGroupSynced(group);
                }

                @Override
                public void onOperationFinished(WiSeMeshGroup wiSeMeshGroup, long l) {}

                @Override
                public void onGroupFeedback(WiSeMeshGroup wiSeMeshGroup, AdvertiseError advertiseError, final int status) {
                    WiSeGroup wiSeGroup = groupRepo.getGroup(group.getOrganizationId(), group.getGroupId(), group.getDataSource());
                    if (advertiseError.getErrorCode() != 1000) {
                        view.onGroupSyncFailed(group, advertiseError.getErrorCode());
                    }
                    if (wiSeMeshGroup == null)
                        return;
                    if (wiSeGroup != null && wiSeMeshGroup != null) {
                        wiSeGroup.setSequenceNumber((int) wiSeMeshGroup.getSequenceNumber());
                        wiSeGroup.setMeshGroupId(wiSeMeshGroup.getMeshGroupId());
                        wiSeGroup.setSceneId(wiSeMeshGroup.getSceneId());
                        wiSeGroup.setGroupId(wiSeMeshGroup.getGroupId());
                        wiSeGroup.setOrganizationId(wiSeMeshGroup.getOrganizationId());
                        wiSeGroup.setGroupType(wiSeMeshGroup.getGroupType());
                        wiSeGroup.setCloudId(wiSeMeshGroup.getCloudId());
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
        ArrayList<WiSeDevice> devs = new ArrayList<>();
        devs.add(dev);

        ArrayList<WiSeGroupAssociation> list = associationRepo.getAssociations(group.getOrganizationId(), group.getGroupId(), group.getDataSource());

        if (devs != null && devs.size() > 0) {
            addDevicesToGroup(group, list, devs);
        }
    }
    
    public void removeDeviceFromGroup(final WiSeGroup group, final WiSeDevice dev,final WiSeGroupAssociation assocaition) {

        final ArrayList<WiSeGroupAssociation> associations = associationRepo.getAssociations(group.getOrganizationId(), group.getGroupId(),
                group.getDataSource());
        Utility.findGroupAssociationByIds(associations,
                group.getOrganizationId(), dev.getMeshId());
        dev.setSequenceNumber(dev.getSequenceNumber() + 1);
        DeviceOperationCallback cb = new DeviceOperationCallback() {
            
            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
                Log.e(logTag, "Individual failed");
            }
            
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                deviceRepo.updateDeviceStatus(dev, i);
                if (assocaition.getDeviceId() == dev.getDeviceId()) {
                    assocaition.setOperationStatus(0);
                    assocaition.setSyncStatus(0);
                    associationRepo.saveAssociation(assocaition);
                }
                updateDeviceState(dev);
                view.hideProgress();
                view.onGroupUpdated();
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
                deviceRepo.updateDeviceStatus(dev, i);
                for (WiSeGroupAssociation associatiopn : associations) {
                    if (associatiopn.getDeviceId() == dev.getDeviceId()) {
                        associatiopn.setOperationStatus(1);
                        associatiopn.setSyncStatus(0);
                        associationRepo.saveAssociation(associatiopn);
                    }
                }
                view.hideProgress();
                view.onDeviceRemoveFailed();
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

            }

        };

        group.setMeshGroupId(assocaition.getMeshGroupId());
        group.setCloudId(assocaition.getCloudId());
        group.setOrganizationId(assocaition.getOrganizationId());
        group.setGroupType(assocaition.getGroupType());
        group.setSceneType(assocaition.getSceneType());
        group.setSceneId(assocaition.getSceneId());
        group.setGroupId(assocaition.getGroupId());

        if (group.toMeshGroup(context) instanceof WiSeScene) {
            WiSeScene scene = (WiSeScene) group.toMeshGroup(context);
            scene.setSceneType(assocaition.getSceneType());
            OperationResult res = ((WiSeMeshDeviceV2) dev.toMeshDevice(context)).addScene(context, scene, cb);
            if (res.getStatus() == 0) {
                view.showProgress(context.getString(R.string.pd_msg));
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
                return deviceRepo.getSecurityKey(id);
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                WiSeDevice dev = deviceRepo.isDeviceInGroup(wiSeMeshDevice.getMeshId(), id[0]);
                deviceRepo.updateDeviceStatus(dev, i);
                success.add(dev);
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
                                    if (association.getDeviceId() == dev1.getDeviceId()) {

                                        association.setOperationStatus(1);
                                        association.setSyncStatus(0);
                                        association.setRetryCount(0);
                                        copyGroupToAssociation(group, association);
                                        associationRepo.saveAssociation(association);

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
                                    if (association.getDeviceId() == dev1.getDeviceId()) {
                                        association.setOperationStatus(0);
                                        association.setSyncStatus(0);
                                        association.setRetryCount(0);
                                        copyGroupToAssociation(group, association);
                                        associationRepo.saveAssociation(association);
                                    }
                                }
                                updateDeviceState(dev1);
                            }
                        }
                    }
                    view.hideProgress();
                    if (success.size() > 0) {
                        view.onDevicesAdded(success, failed);
                    } else {
                        view.onNoDevicesAdded();
                    }
                }
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {

            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, int i) {
                if (advertiseError.getErrorCode() == 1000) {
                    return;
                }

                WiSeDevice dev = deviceRepo.isDeviceInGroup(wiSeMeshDevice.getMeshId(), id[0]);
                deviceRepo.updateDeviceStatus(dev, i);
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
                                    if (association.getDeviceId() == dev1.getDeviceId()) {

                                        association.setOperationStatus(1);
                                        association.setSyncStatus(0);
                                        association.setRetryCount(0);
                                        copyGroupToAssociation(group, association);
                                        associationRepo.saveAssociation(association);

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
                                    if (association.getDeviceId() == dev1.getDeviceId()) {
                                        association.setOperationStatus(0);
                                        association.setSyncStatus(0);
                                        association.setRetryCount(0);
                                        copyGroupToAssociation(group, association);
                                        associationRepo.saveAssociation(association);
                                    }
                                }
                                updateDeviceState(dev1);
                            }
                        }
                    }

                    view.hideProgress();
                    if (success.size() > 0) {
                        view.onDevicesAdded(success, failed);
                    } else {
                        view.onNoDevicesAdded();
                    }

                    updateSceneInMesh(group);
                    groupRepo.updateGroup(group);
                }
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

            }
        };

        if (iterator.hasNext()) {
            WiSeDevice firstDev = iterator.next();
            id[0] = firstDev.getDeviceId();
            addSceneToDevice(firstDev, group, cb);
        } else {

            view.onGroupUpdated();
        }

    }
    
    /**
     * Method to refresh all the devices that was added to the group
     * @param group
     * @param isRefresh
     */
    public void refreshGroupDevices(WiSeGroup group,boolean isRefresh){
        groupRepo.updateGroup(group);
        ArrayList<WiSeDevice> devs = associationRepo.getAssociatedDevices(group.getOrganizationId(), group.getGroupId(),group.getDataSource());
        ArrayList<WiSeGroupAssociation> associations = associationRepo.getAssociations(group.getOrganizationId(), group.getGroupId(),group.getDataSource());

        if(!isRefresh){
            devs = Utility.filterDevicesInGroups(associations, devs);
        }
        
        if(devs != null && devs.size() > 0){
            addDevicesToGroup(group, associations, devs);
        }else{
            view.onGroupUpdated();
        }
    }
    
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
        ArrayList<WiSeGroupAssociation> associations = associationRepo.getAssociations(orgId,groupId,type);
        view.onGroupAssociationsLoaded(associations);
    }
    
    
    /**
     * Method to update a scene in mesh
     * @param group
     */
    public void updateSceneInMesh(final WiSeGroup group){
            WiSeScene scene = (WiSeScene)group.toMeshGroup(context);
            scene.setSequenceNumber(scene.getSequenceNumber() + 1);
            if(-1 == VersionComparator.compare(context)){
                view.onGroupSyncFailed(group,-1);
                return;
            }
            GroupCallback cb = new GroupCallback() {
                @Override
                public void onGroupStatus(WiSeMeshGroup wiSeMeshGroup, int i) {

                }

                @Override
                public void onGroupFailed(WiSeMeshGroup wiSeMeshGroup, int i, long l) {
                    if (wiSeMeshGroup != null) {
                        group.setSequenceNumber((int) wiSeMeshGroup.getSequenceNumber());
                    }
                    int op = group.getSceneType();
                    logGroupOperation(group, op);
                    view.onGroupSynced(group);
                }

                @Override
                public void onOperationFinished(WiSeMeshGroup wiSeMeshGroup, long l) {
                }

                @Override
                public void onGroupFeedback(WiSeMeshGroup wiSeMeshGroup, AdvertiseError advertiseError, int i) {
                    if (advertiseError.getErrorCode() != 1000) {
                        view.onGroupSyncFailed(group, advertiseError.getErrorCode());
                    }
                    if (wiSeMeshGroup == null)
                        return;

                    int op = group.getSceneType();
                    WiSeMeshGroup meshGroup = group.toMeshGroup(context);
                    meshGroup.setSequenceNumber(wiSeMeshGroup.getSequenceNumber());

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
            scene.updateScene(context,cb);
    }
    
    /**
     * Method to remove all the devices from group and group from scene
     * @param group
     */
    public void removeGroupDevices(final WiSeGroup group){
        WiSeGroupAssociationDao associationStore = new GroupAssociationStore(context);
        ArrayList<WiSeDevice>devs = associationStore.getDevicesOfGroup(group.getOrganizationId(), prefs.getLong("sub_org"),3);
        ArrayList<WiSeGroupAssociation> groupAssociations = associationStore.getAssociations(group.getOrganizationId(),
                prefs.getLong("sub_org"), 3);
        if (devs != null && devs.size() > 0) {
            removeDevicesFromGroup(group, groupAssociations, devs);
        } else {
            finishGroupDelete(group);
        }
    }
    
}
