/*
 * Declares one overloaded handle method for each archive request and record type, plus handleCount
 * for device archives. Each takes a request and a callback and returns an ApiResult. Java picks
 * the overload from the argument's static type at compile time. A request held in a variable typed
 * as ArchiveRequest therefore goes to the ArchiveRequest overload, even when its runtime class has
 * its own overload. The declared IllegalArgumentException and NullPointerException are unchecked,
 * so callers are not forced to catch them.
 */
package com.jaldevex.cloud.archive;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.archive.alert.AlertArchiveRequest;
import com.jaldevex.cloud.archive.asset.AssetArchiveRequest;
import com.jaldevex.cloud.archive.beacon.BeaconArchiveRequest;
import com.jaldevex.cloud.archive.beacon.history.BeaconHistoryRequest;
import com.jaldevex.cloud.archive.device.DeviceArchiveRequest;
import com.jaldevex.cloud.archive.event.EventArchiveRequest;
import com.jaldevex.cloud.archive.floor.FloorArchiveRequest;
import com.jaldevex.cloud.archive.group.GroupArchiveRequest;
import com.jaldevex.cloud.archive.infant.InfantListRequest;
import com.jaldevex.cloud.archive.location.LocationArchiveRequest;
import com.jaldevex.cloud.archive.map.MapArchiveRequest;
import com.jaldevex.cloud.archive.network.NetworkArchiveRequest;
import com.jaldevex.cloud.archive.organization.OrganizationArchiveRequest;
import com.jaldevex.cloud.archive.records.ArchiveDescriptor;
import com.jaldevex.cloud.archive.records.ArchiveEntry;
import com.jaldevex.cloud.archive.records.ArchiveHeader;
import com.jaldevex.cloud.archive.records.ArchiveJob;
import com.jaldevex.cloud.archive.records.ArchiveRecord;
import com.jaldevex.cloud.archive.rule.RuleArchiveRequest;
import com.jaldevex.cloud.archive.scene.SceneArchiveRequest;
import com.jaldevex.cloud.archive.sceneordering.SceneOrderingArchivedRequest;
import com.jaldevex.cloud.archive.schedule.ScheduleArchiveRequest;
import com.jaldevex.cloud.archive.sensor.SensorArchiveRequest;
import com.jaldevex.cloud.archive.tag.TagArchiveRequest;
import com.jaldevex.cloud.archive.user.UserArchiveRequest;
import com.jaldevex.cloud.utils.ApiResult;

public interface ArchiveRequestHandler {
	/**
	 * Every implementer must provide all of these overloads. Adding a request type here means
	 * adding a method to every implementing class.
	 */
	abstract ApiResult handle(InfantListRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(OrganizationArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(AssetArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(AlertArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(NetworkArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	/**
	 * SceneOrderingArchivedRequest extends ArchiveRequest, so both this overload and the
	 * ArchiveRequest one accept it. The compiler picks this more specific one only when the
	 * argument's static type is SceneOrderingArchivedRequest.
	 */
	abstract ApiResult handle(SceneOrderingArchivedRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(TagArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(FloorArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(LocationArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(EventArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(RuleArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(UserArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
	
	abstract ApiResult handle(SensorArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;

    abstract ApiResult handle(DeviceArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;

    /**
     * Its parameter list matches the device handle overload, so it needs its own name to sit next
     * to it. The method name, not the argument type, selects the count operation.
     */
    abstract ApiResult handleCount(DeviceArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;

    abstract ApiResult handle(MapArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;

    abstract ApiResult handle(BeaconArchiveRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;

    abstract ApiResult handle(BeaconHistoryRequest request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;

    /**
     * The record types below use the same request-and-callback shape as the requests above, so one
     * implementation handles both kinds.
     */
    abstract ApiResult handle(ArchiveRecord request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;


    abstract ApiResult handle(ArchiveHeader request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;

    abstract ApiResult handle(ArchiveEntry request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;

    abstract ApiResult handle(ArchiveDescriptor request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;

    abstract ApiResult handle(ArchiveJob request, ResponseCallback responseCallback) throws IllegalArgumentException, NullPointerException;
    
    /**
     * Catch-all for the base type. Because overloads are chosen at compile time, a subclass with
     * no overload for itself or a closer supertype is routed here.
     */
    abstract ApiResult handle(ArchiveRequest request, ResponseCallback callback) throws IllegalArgumentException, NullPointerException;

    /**
     * These last overloads omit the space after the comma but have the same parameters and
     * contract as the others.
     */
    abstract ApiResult handle(GroupArchiveRequest request,ResponseCallback responseCallback) throws IllegalArgumentException,NullPointerException;

	abstract ApiResult handle(ScheduleArchiveRequest request,ResponseCallback responseCallback) throws IllegalArgumentException,NullPointerException;
	
	abstract ApiResult handle(SceneArchiveRequest request,ResponseCallback responseCallback) throws IllegalArgumentException,NullPointerException;
}
