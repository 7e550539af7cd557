/*
 * Static helpers shared by the app's screens and services: finders and filters over device, group,
 * schedule, sensor and privilege lists built on Guava predicates, unit and string formatting,
 * dialog and Glide image helpers, and firmware and device-type checks. Most finders and filters
 * need no shared state and return null or an empty list rather than throw. The mesh-network part
 * has a fixed order of calls. switchOrganization writes the organization into PreferenceStore,
 * starts an offline sync and calls resetSettings. resetSettings reaches updateCompatibilityMode,
 * which picks a manufacturer id from the stored firmware versions. Then loadNetworkInfo builds the
 * WiseNetworkInfo passed to WiseConnect.initializeNetwork.
 */
package com.samsung.lighting.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.domain.model.DeviceProfile;
import com.samsung.lighting.domain.model.MoreMenuItem;
import com.samsung.lighting.domain.model.PirTriggerSetting;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.loader.DeviceMappingLoader;
import com.samsung.lighting.presentation.contract.OrganizationContract;
import com.samsung.lighting.presentation.ui.activities.OtaFromCloudActivity;
import com.samsung.lighting.storage.contract.WiSeDeviceContract;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.user.model.UserGroup;
import com.jaldevex.cloud.client.CloudClient;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.configuration.WiSeBLESettingsActivity;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.model.WiSeLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

/**
 * Extends Activity, but every member is static, so callers use the class name and never need an
 * instance or a lifecycle.
 */
public class Utility extends
        Activity {
    /**
     * Indexed by a nibble from 0 to 15 in bytesToHex, so the hex output is upper case.
     */
    protected static final char[] HEX_DIGITS =
            "0123456789ABCDEF".toCharArray();
    /**
     * Log tag for every Log, Logger and WiSeLog call in this class.
     */
    private static String TAG = "Utils";
    /**
     * Written by updateCompatibilityMode, which replaces it with a new store on each call. No
     * other method here reads it.
     */
    private static PreferenceStore prefs = null;

    /**
     * Multiplies by the display density and adds 0.5, so a caller that casts the result to int
     * gets the nearest whole pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0,
     * which casts to 28.
     */
    public static float dpToPixels(final Resources resources, final float dp) {
        float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up by the
     * divisor. With divisor 5, -3 % 5 is -3, which becomes 2, and 7 % 5 stays 2. A divisor of 0
     * throws ArithmeticException.
     */
    public static int positiveModulo(int dividend, int divisor) {
        int deltaCounter = dividend % divisor;
        return deltaCounter < 0 ? divisor + deltaCounter : deltaCounter;
    }

    /**
     * Returns the first index holding the value. A null array, or a value that is not present,
     * also yields 0, the same result as a match at index 0.
     */
    public static int indexOfValue(final int value, final int[] array) {
        int deviceindex = 0;
        if (array != null) {
            try {
                for (int index = 0; index < array.length; index++) {
                    if (array[index] == value) {
                        deviceindex = index;
                        break;
                    }
                }
            } catch (NoSuchElementException io) {
                Log.e(TAG, "No item in addedItem list");
            }
        }
        return deviceindex;
    }

    /**
     * Looks the profile up by sensor threshold when that is positive, and otherwise by device
     * type. When the profile has exactly one light entry, that entry's control element and mask
     * are written into the device's mode and channel mode, so the passed device is changed. The
     * return value is the number of light entries, or 0 when no profile or light list is found.
     */
    public static int applyDeviceProfile(Context context,
            WiSeDevice device) {
        DeviceProfile profile = null;
        DeviceMappingLoader deviceMappingLoader = new DeviceMappingLoader(
                context);
        if (device.getSensorThreshold() > 0) {
            profile = deviceMappingLoader
                    .findDeviceByCapability(device.getSensorThreshold());
        } else {
            profile = deviceMappingLoader
                    .findDeviceMapping(device.getDeviceType());
        }
        int size = 0;
        if (profile != null) {
            ArrayList<DeviceProfile.ProfileEntry> deviceProfiles = profile
                    .getLights();
            if (deviceProfiles != null) {
                size = deviceProfiles.size();
                if (size == 1) {
                    DeviceProfile.ProfileEntry firstEntry = deviceProfiles
                            .get(0);
                    device.setMode(firstEntry.getControlElement());
                    device.setChannelMode(firstEntry.getMask());
                }
            }
        }
        return size;
    }

    public static int countUniqueAssociations(
            ArrayList<WiSeGroupAssociation> associations) {
        // Orders associations by timeout alone, so two associations with equal timeouts compare as
        // 0.
        class AssociationComparator
                implements Comparator<WiSeGroupAssociation> {

            @Override
            public int compare(final WiSeGroupAssociation groupAssociation,
                    final WiSeGroupAssociation groupAssociation1) {
                return groupAssociation.getTimeout() < groupAssociation1
                        .getTimeout() ? -1
                        : groupAssociation.getTimeout() == groupAssociation1
                                .getTimeout() ? 0 : 1;
            }
        }
        AssociationComparator comparator = new AssociationComparator();
        // A TreeSet treats comparator-equal elements as duplicates, so the size is the number of
        // distinct timeouts. For example, timeouts 5, 5 and 9 give 2. An empty list gives 0, and a
        // null list makes addAll throw.
        Set<WiSeGroupAssociation> set =
                new TreeSet<WiSeGroupAssociation>(comparator);
        set.addAll(associations);
        ArrayList<WiSeGroupAssociation> uniqueAssociations =
                new ArrayList<WiSeGroupAssociation>(set);
        return uniqueAssociations.size();
    }

    /**
     * Asks hasGroupAssociationOfKind twice for the group: once for non-sensor timeouts (the true
     * flag) and once for sensor timeouts (the false flag).
     */
    public static int getGroupAccessLevel(
            ArrayList<WiSeGroupAssociation> associations, WiSeGroup group) {
        boolean isPriorityAssociationPresent =
                Utility.hasGroupAssociationOfKind(associations, true, group);
        boolean isSensorAssociationPresent =
                Utility.hasGroupAssociationOfKind(associations, false, group);
        // Codes: both kinds or neither give 1, sensor-only gives 2, and non-sensor-only gives 3.
        // For example, a group whose associations all carry sensor-model timeouts returns 2.
        return isSensorAssociationPresent && isPriorityAssociationPresent ? 1
                : isSensorAssociationPresent ? 2
                        : isPriorityAssociationPresent ? 3 : 1;
    }

    public static long randomLong() {
        Random rand = new Random();
        // nextInt is widened to long, so the value stays within the int range and may be negative.
        long generatedLong = rand.nextInt();
        return generatedLong;
    }


    /**
     * Reads the picked content URI through the content resolver. Null is returned after a toast
     * for an image over the size limit, an I/O failure or an out-of-memory error. Null is also
     * returned when the resolver gives no stream.
     */
    public static Bitmap loadBitmap(Context context, Uri url) {
        Bitmap image = null;
        InputStream inputStream = null;
        try {
            inputStream =
                    context.getContentResolver().openInputStream(url);

            if (inputStream != null) {
                // 5 MB upper limit for the picked image
                if (inputStream.available() > 5242880) {
                    // 5242880 is 5 × 1024 × 1024. The check uses available(), which reports how
                    // many bytes can be read without blocking.
                    ToastUtils
                            .showToast(context, context
                                    .getString(R.string.image_size_error));
                    return null;
                }

                final BitmapFactory.Options options =
                        new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // BitmapFactory returns null for data it cannot decode, and that null is passed
                // straight back to the caller.
                image =
                        BitmapFactory
                                .decodeStream(inputStream, null, null);
            }

            // Returning from inside try still runs the finally block, so the stream is closed
            // before the caller gets the bitmap.
            return image;
        } catch (final IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(context, "Image not found or invalid");
        } catch (final OutOfMemoryError e) {
            ToastUtils.showToast(context, context
                    .getString(R.string.image_size_error));
        } finally {
            // The stream is closed on every path, including the early return for oversized images.
            // A failure to close is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an IOException or OutOfMemoryError has been caught and toasted.
        return null;
    }

    /**
     * Bound to the main looper, so the callback runs on the UI thread whichever thread posts the
     * message.
     */
    public static Handler createMainHandler(Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback);
    }

    /**
     * Iterables.find throws NoSuchElementException when nothing matches. This finder and the ones
     * below turn that, and a null list, into null. Elements must be non-null, since every
     * predicate dereferences them. Groups are matched on cloud id.
     */
    public static WiSeGroup findGroupById(
            ArrayList<WiSeGroup> groups,
            final long deviceGroupId) {
        if (groups != null) {
            try {
                WiSeGroup group =
                        Iterables.find(
                                groups,
                                new Predicate<WiSeGroup>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeGroup groupItem) {
                                        return groupItem
                                                .getCloudId() == deviceGroupId;
                                    }
                                });
                return group;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No Item in addedItem list");
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Despite the parameter name, the id is compared with the association's channel. The first
     * match in list order is returned.
     */
    public static WiSeGroupAssociation findGroupAssociationById(
            ArrayList<WiSeGroupAssociation> associations,
            final int associationId) {
        if (associations != null) {
            try {
                WiSeGroupAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeGroupAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeGroupAssociation associatedItem) {
                                        return associatedItem
                                                .getChannel() == associationId;
                                    }
                                });
                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Both the group mesh id and the channel must match. A null list or no match gives null.
     */
    public static WiSeGroupAssociation findGroupAssociationByIds(
            ArrayList<WiSeGroupAssociation> associations,
            final int groupMeshId,
            final int channel) {
        if (associations != null) {
            try {
                WiSeGroupAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeGroupAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeGroupAssociation associatedItem) {
                                        return associatedItem
                                                .getGroupMeshId() == groupMeshId && associatedItem
                                                        .getChannel() == channel;
                                    }
                                });

                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The device's id is compared with the association's device cloud id, within the given group
     * mesh id.
     */
    public static WiSeGroupAssociation findGroupAssociationForDevice(
            ArrayList<WiSeGroupAssociation> associations,
            final int groupMeshId,
            final WiSeDevice device) {
        if (associations != null) {
            try {
                WiSeGroupAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeGroupAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeGroupAssociation associatedItem) {
                                        return associatedItem
                                                .getGroupMeshId() == groupMeshId && associatedItem
                                                        .getDeviceCloudId() == device
                                                                .getDeviceId();
                                    }
                                });

                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    public static WiSeGroupAssociation findGroupAssociationWithStorage(
            final ArrayList<WiSeGroupAssociation> associations,
            final int groupMeshId,
            final WiSeDevice device,
            final WiSeDeviceDao dao) {
        // Any device whose sensor threshold is not exactly 3 gets null before the dao is touched.
        if (device.getSensorThreshold() != 3) {
            return null;
        }
        // Loads the devices of the group keyed by this device's id. This query runs even when the
        // association list is null. Each association is then tested against every loaded device.
        final ArrayList<WiSeDevice> devices =
                dao.getDevicesInGroup(device.getDeviceId());
        if (associations != null) {
            try {
                WiSeGroupAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeGroupAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable final WiSeGroupAssociation associatedItem) {
                                        // Matches an association with the given group mesh id that is
                                        // addressed to a member whose created time equals this
                                        // device's id.
                                        return Iterables
                                                .any(
                                                        devices,
                                                        new Predicate<WiSeDevice>() {
                                                            @Override
                                                            public boolean apply(
                                                                    @Nullable WiSeDevice input) {
                                                                return associatedItem
                                                                        .getDeviceCloudId() == input
                                                                                .getDeviceId()
                                                                        && input.getCreatedTime() == device
                                                                                .getDeviceId()
                                                                        && associatedItem
                                                                                .getGroupMeshId() == groupMeshId;
                                                            }
                                                        });
                                    }
                                });

                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Level, device type, action type and start time must all be equal. The first association in
     * list order that matches is returned.
     */
    public static WiSeScheduleAssociation findScheduleAssociation(
            ArrayList<WiSeScheduleAssociation> associations,
            final int level, final int type, final int mode,
            final long time) {
        if (associations != null) {
            try {
                WiSeScheduleAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeScheduleAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeScheduleAssociation associatedItem) {
                                        return associatedItem
                                                .getLevel() == level && associatedItem
                                                        .getDeviceType() == type && associatedItem
                                                                .getActionType() == mode && associatedItem
                                                                        .getStartTime() == time;
                                    }
                                });

                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * An association matches when its action type and start time are equal, its priority4 is 1,
     * and its device type equals limit4 and limit5.
     */
    public static WiSeScheduleAssociation findScheduleAssociationByTime(
            ArrayList<WiSeScheduleAssociation> associations,
            final int mode, final long time,
            final int limit4, final int limit5) {
        if (associations != null) {
            try {
                WiSeScheduleAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeScheduleAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeScheduleAssociation associatedItem) {
                                        return associatedItem
                                                .getActionType() == mode && associatedItem
                                                        .getStartTime() == time && associatedItem
                                                                .getPriority4() == 1 && associatedItem
                                                                        .getDeviceType() == limit4 && associatedItem
                                                                                .getDeviceType() == limit5;
                                    }
                                });

                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The target level is compared with the association's target id and the value with its low
     * threshold, besides the source level and repeat mode.
     */
    public static WiSeSensorAssociation findSensorAssociation(
            ArrayList<WiSeSensorAssociation> associations,
            final int sourceLevel,
            final int targetLevel,
            final int value) {
        if (associations != null) {
            try {
                WiSeSensorAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeSensorAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeSensorAssociation associatedItem) {
                                        // Only associations with repeat mode 0 match here.
                                        // findSensorAssociationByDeviceType requires a positive one.
                                        return associatedItem
                                                .getLevel() == sourceLevel && associatedItem
                                                        .getTargetId() == targetLevel && associatedItem
                                                                .getLowThreshold() == value && associatedItem
                                                                        .getRepeatMode() == 0;
                                    }
                                });

                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Parameters are paired with fields as the code shows. sourceValue goes with source type,
     * sourceLevel with target id, low with low threshold, targetValue with event type and high
     * with high threshold.
     */
    public static WiSeSensorAssociation findSensorAssociationExact(
            ArrayList<WiSeSensorAssociation> associations,
            final int sourceValue,
            final int sourceLevel,
            final int low,
            final int targetValue,
            final int high) {
        if (associations != null) {
            try {
                WiSeSensorAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeSensorAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeSensorAssociation associatedItem) {
                                        return associatedItem
                                                .getSourceType() == sourceValue && associatedItem
                                                        .getTargetId() == sourceLevel && associatedItem
                                                                .getLowThreshold() == low && associatedItem
                                                                        .getEventType() == targetValue && associatedItem
                                                                                .getHighThreshold() == high;
                                    }
                                });

                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Matches on level, on sensor id equal to the given id, and on repeat mode 0.
     */
    public static WiSeSensorAssociation findSensorAssociationByDevice(
            ArrayList<WiSeSensorAssociation> associations, final int level,
            final long id) {
        if (associations != null) {
            try {
                WiSeSensorAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeSensorAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeSensorAssociation associatedItem) {
                                        return associatedItem
                                                .getLevel() == level && associatedItem
                                                        .getSensorId() == id && associatedItem
                                                                .getRepeatMode() == 0;
                                    }
                                });

                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    public static WiSeSensorAssociation findSensorAssociationForPair(
            ArrayList<WiSeSensorAssociation> associations, final int level,
            final WiSeDevice sourceDevice,
            final WiSeDevice targetDevice, final int mode,
            final int high) {
        if (associations != null) {
            try {
                WiSeSensorAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeSensorAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeSensorAssociation associatedItem) {
                                        boolean isCorrectMotionSensor;
                                        // With mode 0, the target device and high are not
                                        // consulted. The match is on level, on source type equal
                                        // to the source device's category id, on a positive repeat
                                        // mode and on event type 0.
                                        if (mode == 0) {
                                            isCorrectMotionSensor =
                                                    associatedItem
                                                            .getLevel() == level && associatedItem
                                                                    .getSourceType() == sourceDevice
                                                                            .getCategoryId()
                                                            && associatedItem
                                                                    .getRepeatMode() > 0
                                                            && mode == associatedItem.getEventType();
                                        } else {
                                            // With any other mode, level is not checked. The
                                            // association must have the source category, a sensor
                                            // id equal to the target device's id, an event type
                                            // equal to mode and a high threshold equal to high.
                                            isCorrectMotionSensor =
                                                    associatedItem
                                                            .getSourceType() == sourceDevice
                                                                    .getCategoryId() && associatedItem
                                                                            .getSensorId() == targetDevice
                                                                                    .getDeviceId()
                                                            && mode == associatedItem.getEventType() && associatedItem
                                                                    .getHighThreshold() == high;
                                        }
                                        return isCorrectMotionSensor;
                                    }
                                });

                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the first association whose level equals the group's location id and whose source id
     * belongs to one of subAssociations.
     */
    public static WiSeSensorAssociation findSensorAssociationInGroup(
            ArrayList<WiSeSensorAssociation> associations,
            final WiSeGroup group, final WiSeDevice item,
            final ArrayList<WiSeDevice> subAssociations) {
        if (associations != null) {
            try {
                WiSeSensorAssociation association =
                        Iterables.find(
                                associations,
                                new Predicate<WiSeSensorAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable final WiSeSensorAssociation associatedItem) {
                                        // The level check comes first, so subAssociations is
                                        // scanned only for associations on this group's location.
                                        // A null subAssociations throws once such an association
                                        // is reached.
                                        if (associatedItem.getLevel() == group
                                                .getLocationId()) {
                                            boolean isFound =
                                                    Iterables
                                                            .any(
                                                                    subAssociations,
                                                                    new Predicate<WiSeDevice>() {
                                                                        @Override
                                                                        public boolean apply(
                                                                                @Nullable WiSeDevice input) {
                                                                            return input
                                                                                    .getDeviceId() == associatedItem
                                                                                            .getSourceId();
                                                                        }
                                                                    });
                                            return isFound;
                                        } else {
                                            return false;
                                        }
                                    }
                                });
                return association;
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the dialog but never calls show itself. The callback must be non-null and is invoked
     * before the layout attributes are applied to the window.
     */
    public static CustomAlertDialog createDialog(Context context,
            String title, String message, View contentView,
            View.OnClickListener clickListener, ProgressView callback) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams();
        // The window's current attributes are copied first, so only the width and height change.
        // The dialog then spans the screen width and sizes its height to its content.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        callback.showDialogContent(dialog, title);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setTitleText(title);
        // A non-empty message wins: it is inflated into the default message layout, and
        // contentView is ignored. contentView is used only when the message is null or empty.
        if (!TextUtils.isEmpty(message)) {
            View messageView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_default_dialog_view, null);
            ((TextView) messageView.findViewById(R.id.tv_message))
                    .setText(message);
            dialog.setView(messageView);
        } else if (contentView != null) {
            dialog.setView(contentView);
        }
        // One listener handles both buttons, so it must tell them apart by the clicked view's id.
        dialog.setCancelListener(clickListener);
        dialog.setOkListener(clickListener);
        return dialog;
    }

    /**
     * Zero-pads to at least four upper-case hex digits: 26 gives "001A" and 65535 gives "FFFF". A
     * negative int is printed in two's complement, so -1 gives "FFFFFFFF".
     */
    public static String formatHexWord(int value) {
        return String.format("%04X", Integer.valueOf(value));
    }

    /**
     * Percent 0 maps to maxKelvin and percent 100 to minKelvin. For example, percent 25 with 6500
     * and 2700 gives 0.75 × 3800 = 2850, plus 2700, so "5550K". The fractional part is truncated
     * by the int cast.
     */
    public static String formatColorTemperature(int percent, int maxKelvin,
            int minKelvin) {
        return String.valueOf(
                (int) ((100 - percent) / 100.0 * (maxKelvin - minKelvin))
                        + minKelvin) + "K";
    }

    /**
     * Roles 1 to 5 have their own strings. Any other value, including 0 and negatives, gets the
     * unknown-user string.
     */
    public static String getUserRoleName(int role, @NonNull Context context) {
        int stringId;
        switch (role) {
            case 1:
                stringId = R.string.root_admin;
                break;
            case 2:
                stringId = R.string.manager;
                break;
            case 3:
                stringId = R.string.standard_user;
                break;
            case 4:
                stringId = R.string.tech_user;
                break;
            case 5:
                stringId = R.string.bridge_user;
                break;
            default:
                stringId = R.string.unknown_user;
                break;
        }
        return context.getString(stringId);
    }

    public static String formatTimestamp(long timeInMillis) {
        Date date = new Date(timeInMillis);
        // Uses hh with the a marker, a 12-hour clock with AM/PM, in the default locale and time
        // zone. A new formatter is made on each call, so no SimpleDateFormat instance, which is
        // not thread-safe, is shared.
        return new SimpleDateFormat("dd,MMM yyyy hh:mm:ss a").format(date);
    }

    public static final String getAppVersionName(Context context) {
        try {
            // The "" + prefix turns a null versionName into the text "null". Null is returned only
            // when the package lookup fails.
            return "" + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The 64-byte digest becomes 128 upper-case hex characters through bytesToHex. Null is
     * returned when the algorithm or encoding is unavailable, and a null text throws.
     */
    public static String sha512Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("sha512");
            byte[] bytes = text.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String splitFirstPart(String text, String separator) {
        if (text != null && separator != null) {
            // The separator is a regular expression, so a dot must be passed as "\\.". "user@host"
            // with "@" gives "user", and text that starts with the separator gives "".
            String[] tokens = text.split(separator);
            if (tokens != null && tokens.length > 0) {
                return tokens[0];
            }
            return "";
        }
        return "";
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            char[] hexChars = new char[bytes.length * 2];
            for (int index = 0; index < bytes.length; index++) {
                // Masking with 0xff stops the sign extension of negative bytes, so byte -1 becomes
                // 255. The high nibble is written first, giving "FF".
                int value = bytes[index] & 0xff;
                int position = index * 2;
                hexChars[position] = HEX_DIGITS[value >>> 4];
                hexChars[position + 1] = HEX_DIGITS[value & 0xf];
            }
            return new String(hexChars);
        }
        return "";
    }

    /**
     * Keeps devices that have an association to this group, matched on channel equal to category
     * id, on sub-channel, and on group mesh id equal to the group's location id. A null association
     * list yields an empty result. A null device list throws.
     */
    public static ArrayList<WiSeDevice> filterDevicesForGroup(
            ArrayList<WiSeDevice> devices, final WiSeGroup group,
            ArrayList<WiSeGroupAssociation> associations) {
        ArrayList<WiSeDevice> groupDevices = new ArrayList<>();
        for (final WiSeDevice device : devices) {
            // Switch-type groups admit only device type 1501 and need bit 2 of the association
            // threshold. All other groups use the second branch.
            if (isSwitchGroupType(group)) {
                if (device.getDeviceType() != 1501 || associations == null) {
                    continue;
                }
                WiSeGroupAssociation association;
                try {
                    association = Iterables.find(associations,
                            new Predicate<WiSeGroupAssociation>() {
                                @Override
                                public boolean apply(
                                        @Nullable WiSeGroupAssociation associatedItem) {
                                    // Threshold 2 or 3 passes the bit test, and threshold 1 does
                                    // not.
                                    return associatedItem.getChannel() == device.getCategoryId()
                                            && associatedItem.getGroupMask() == device.getMode()
                                            && (associatedItem.getThreshold() & 2) == 2
                                            && associatedItem.getGroupMeshId() == group.getLocationId();
                                }
                            });
                } catch (NoSuchElementException e) {
                    Log.e(TAG, "No item in addedItem list");
                    association = null;
                }
                if (association == null) {
                    continue;
                }
            } else {
                if (associations == null) {
                    continue;
                }
                WiSeGroupAssociation association;
                try {
                    association = Iterables.find(associations,
                            new Predicate<WiSeGroupAssociation>() {
                                @Override
                                public boolean apply(
                                        @Nullable WiSeGroupAssociation associatedItem) {
                                    // Threshold 0 or any odd threshold passes. A threshold of 2
                                    // alone does not, since it lacks bit 1.
                                    return associatedItem.getChannel() == device.getCategoryId()
                                            && associatedItem.getGroupMask() == device.getMode()
                                            && ((associatedItem.getThreshold() & 1) == 1
                                                    || associatedItem.getThreshold() == 0)
                                            && associatedItem.getGroupMeshId() == group.getLocationId();
                                }
                            });
                } catch (NoSuchElementException e) {
                    Log.e(TAG, "No item in addedItem list");
                    association = null;
                }
                if (association == null) {
                    continue;
                }
            }
            groupDevices.add(device);
        }
        return groupDevices;
    }

    public static <T> ArrayList<T> filterByName(ArrayList<T> items,
            String name) {
        // Matching is a case-insensitive substring test, so an empty name keeps every supported
        // item. A null name throws here. Elements of any type other than device, group, schedule
        // or user are dropped.
        final String query = name.toUpperCase();
        return Lists.newArrayList(Iterables.filter(items, new Predicate<T>() {
            @Override
            public boolean apply(T item) {
                String itemName;
                if (item instanceof WiSeDevice) {
                    itemName = ((WiSeDevice) item).getName();
                } else if (item instanceof WiSeGroup) {
                    itemName = ((WiSeGroup) item).getName();
                } else if (item instanceof WiSeSchedule) {
                    itemName = ((WiSeSchedule) item).getName();
                } else {
                    if (!(item instanceof WiSeUser)) {
                        return false;
                    }
                    itemName = ((WiSeUser) item).getUsername();
                }
                return itemName.toUpperCase().contains(query);
            }
        }));
    }

    /**
     * Keeps a menu item when some privilege's group id equals the item's privilege id. An empty
     * privilege list yields an empty result.
     */
    public static ArrayList<MoreMenuItem> filterByPrivilegeType(
            final ArrayList<WiSeUserPrivilege> privileges,
            ArrayList<MoreMenuItem> menuItems) {
        return Lists.newArrayList(Iterables.filter(menuItems,
                new Predicate<MoreMenuItem>() {
                    @Override
                    public boolean apply(final MoreMenuItem menuItem) {
                        return Iterables.any(privileges,
                                new Predicate<WiSeUserPrivilege>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeUserPrivilege privilege) {
                                        return menuItem.getPrivilegeId() == privilege
                                                .getPrivilegeGroupId(); // the privilege id UserPrivilegeManager stores
                                    }
                                });
                    }
                }));
    }

    public static ArrayList<UserGroup> filterUsersByPrivilege(
            final ArrayList<WiSeUserPrivilege> privileges,
            List<UserGroup> userGroups) {
        return Lists.newArrayList(Iterables.filter(userGroups,
                new Predicate<UserGroup>() {
                    @Override
                    public boolean apply(final UserGroup userGroup) {
                        return Iterables.any(privileges,
                                new Predicate<WiSeUserPrivilege>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeUserPrivilege privilege) {
                                        // Compares the user group's name with the privilege group
                                        // name ignoring case. An empty privilege list yields an
                                        // empty result.
                                        return userGroup.getName()
                                                .equalsIgnoreCase(privilege.getPrivilegeGroupName());
                                    }
                                });
                    }
                }));
    }

    /**
     * Keeps an organization when every entry in others has a different id, so one that others
     * holds is dropped. With an empty others every organization is kept.
     */
    public static ArrayList<WiSeOrganization> filterOrganizations(
            List<WiSeOrganization> organizations,
            final List<WiSeOrganization> others) {
        return Lists.newArrayList(Iterables.filter(organizations,
                new Predicate<WiSeOrganization>() {
                    @Override
                    public boolean apply(final WiSeOrganization organization) {
                        return Iterables.all(others,
                                new Predicate<WiSeOrganization>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeOrganization other) {
                                        return organization.getOrganizationId() != other
                                                .getOrganizationId();
                                    }
                                });
                    }
                }));
    }

    public static List<WiSeUserPrivilege> sortByPrivilege(
            List<WiSeUserPrivilege> privileges) {
        synchronized (new Object()) {
            // Sorts the passed list in place and returns that same list. Collections.sort is
            // stable, so privileges with equal indexes keep their order. Indexes are cast to int
            // before comparing.
            Collections.sort(privileges, new Comparator<WiSeUserPrivilege>() {
                @Override
                @SuppressLint("NewApi")
                public int compare(WiSeUserPrivilege privilege,
                        WiSeUserPrivilege privilege1) {
                    return Integer.compare((int) privilege.getPrivilegeIndex(),
                            (int) privilege1.getPrivilegeIndex());
                }
            });
            return privileges;
        }
    }

    /**
     * Uses the application context from EvraBexApp rather than the passed one, and does nothing
     * while that is not yet set. loadImageFromUrl, loadPlaceholderImageById and loadImageResized
     * follow the same rule.
     */
    public static void loadDrawableResized(Context context,
            @DrawableRes int resourceId, @DrawableRes int placeholderId,
            ImageView imageView) {
        Context appContext = EvraBexApp.getAppContext();
        if (appContext == null) {
            return;
        }
        // The image is fixed at 128 by 128 pixels, center-cropped and cached on disk in both
        // original and resized forms. It is shown without a fade, with the placeholder visible
        // until it loads.
        com.bumptech.glide.Glide.with(appContext).load(Integer.valueOf(resourceId))
                .apply(new com.bumptech.glide.request.RequestOptions().override(128, 128).centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(placeholderId).dontAnimate())
                .into(imageView);
    }

    public static void switchOrganization(Context context,
            WiSeOrganization organization, long currentOrganizationId,
            OrganizationContract.OrganizationPresenterView view) {
        // Does nothing when the organization is null, when it is already the current one, or when
        // its id is not positive.
        if ((organization != null && currentOrganizationId != organization.getOrganizationId())
                && organization.getOrganizationId() > 0L) {
            // The preferences are written before the sync and the mesh reset. resetSettings
            // re-reads "sub_org" through updateCompatibilityMode, and loadNetworkInfo reads
            // "network_id1" and "sub_org", so both must already hold the new organization.
            PreferenceStore preferenceStore = new PreferenceStore(context);
            preferenceStore.put("sub_org", organization.getOrganizationId());
            // The organization's updated-at value is stored as the network id, the same field
            // loadNetworkInfo falls back to.
            preferenceStore.put("network_id1", organization.getUpdatedAt());
            preferenceStore.put("selected_sub_org_name", organization.getName());
            preferenceStore.put("IS_SYNCED_PREFERENCE_API", true);
            // The sync is started with no listener and is not awaited before the mesh is reset.
            OfflineSyncManager.getInstance().startSyncWithListener(context, null);
            resetSettings();
            try {
                // Any exception from building the network info or initializing the network is
                // logged at debug level, and the method returns normally.
                WiseConnect.initializeNetwork(loadNetworkInfo(context));
                return;
            } catch (Exception e) {
                Logger.debug(TAG, e.getMessage());
                return;
            }
        }
    }

    public static void showUpdateTimeDialog(Context context, String time) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        new PreferenceStore(context);
        WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is shown before its window attributes and title are set. The full-width
        // layout is therefore applied to a window that already exists.
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setTitleText(
                context.getString(R.string.please_update_time) + ":" + time);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The OK listener can also be invoked for other views, so it dismisses the dialog
                // only for the view with id ll_ok.
                if (clickedView.getId() == R.id.ll_ok) {
                    dialog.dismiss();
                }
            }
        });
    }

    public static void loadImageFromUrl(Context context, String url,
            @DrawableRes int placeholderId, ImageView imageView) {
        Context appContext = EvraBexApp.getAppContext();
        if (appContext == null) {
            return;
        }
        // Loads the URL at its natural size, center-cropped and cached on disk in both forms, with
        // no fade.
        com.bumptech.glide.Glide.with(appContext).load(url)
                .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(placeholderId).dontAnimate())
                .into(imageView);
    }

    /**
     * Only device types 1023, 1029 and 1502 qualify, and then only with firmware at or above
     * 2.2.78 according to VersionComparator.
     */
    public static boolean supportsFirmwareVersion(int deviceType,
            String firmwareVersion) {
        return (deviceType == 1023 || deviceType == 1029 || deviceType == 1502)
                && VersionComparator.compare(firmwareVersion, "2.2.78") >= 0;
    }

    /**
     * Checks whether the organization (or any organization when the id is
     * not positive) has devices running firmware older than the supported
     * baseline.
     */
    public static boolean hasLegacyFirmwareDevices(Context context,
            long organizationId) {
        ContentResolver contentResolver = context.getContentResolver();
        int count;
        if (contentResolver != null) {
            // SQLite compares these version columns as text, character by character. So '1.4.3'
            // sorts above '1.4.25', because '3' follows '2', and '2.1.8' sorts above '2.1.75'. The
            // explicit 1.4.3–1.4.9 and 2.1.8–2.1.9 lists catch versions that the less-than tests
            // miss. The id is a long appended as a number.
            String selection = organizationId > 0L
                    ? "((hardware_version<'2.0.0' AND software_version<'1.4.25' ) OR ( software_version<'2.1.75' AND hardware_version>='2.0.0' AND hardware_version<'3.0.0' ) OR ( (software_version='1.4.3' OR software_version='1.4.4' OR software_version='1.4.5' OR software_version='1.4.6' OR software_version='1.4.7' OR software_version='1.4.8' OR software_version='1.4.9' ) AND hardware_version<'2.0.0' ) OR ((software_version='2.1.8' OR software_version='2.1.9' ) AND (hardware_version<'3.0.0' AND hardware_version>='2.0.0' ))) AND organization_id="
                            + organizationId
                    : "((hardware_version<'2.0.0' AND software_version<'1.4.25' ) OR ( software_version<'2.1.75' AND hardware_version>='2.0.0' AND hardware_version<'3.0.0' ) OR ( (software_version='1.4.3' OR software_version='1.4.4' OR software_version='1.4.5' OR software_version='1.4.6' OR software_version='1.4.7' OR software_version='1.4.8' OR software_version='1.4.9' ) AND hardware_version<'2.0.0' ) OR ((software_version='2.1.8' OR software_version='2.1.9' ) AND (hardware_version<'3.0.0' AND hardware_version>='2.0.0' )))";
            Cursor cursor = contentResolver.query(
                    WiSeDeviceContract.WiSeDeviceTable.contentUri, null, selection,
                    null, null);
            // The cursor is closed in finally even if getCount throws. A null cursor or resolver
            // counts as no devices.
            if (cursor != null) {
                try {
                    count = cursor.getCount();
                } finally {
                    cursor.close();
                }
            } else {
                count = 0;
            }
        } else {
            count = 0;
        }
        // A single matching row is enough to report legacy firmware.
        return count > 0;
    }

    public static boolean requiresFirmwareUpdate(WiSeDevice device) {
        // The parse check runs first, so VersionComparator sees only versions with three numeric
        // parts that parse above zero. "0.0.0" parses to 0 and is not new.
        boolean isNewFirmware = parseVersion(device.getFirmwareVersion()) > 0
                && VersionComparator.compare(device.getFirmwareVersion(),
                        OtaFromCloudActivity.MIN_FIRMWARE_VERSION) >= 0;
        // A non-zero created time counts as supported whatever the firmware. Otherwise a version
        // that fails to parse (-1) or has fewer than three parts (0) is not new; the others are
        // compared part by part.
        return device.getCreatedTime() != 0L ? true : isNewFirmware;
    }

    /**
     * Scene ids 514, 515, 525 and 526 mark switch groups for filterDevicesForGroup.
     */
    private static boolean isSwitchGroupType(WiSeGroup group) {
        return group.getSceneId() == 515 || group.getSceneId() == 526
                || group.getSceneId() == 525 || group.getSceneId() == 514;
    }

    /**
     * An instanceof test, so a null device gives false, as does any subclass outside the five
     * listed types.
     */
    public static boolean isDimmableDevice(WiSeMeshDevice device) {
        return device instanceof WiSeMeshRGBWLed || device instanceof WiSeCCTTube
                || device instanceof DimmerSwitchDualTone
                || device instanceof WiseMeshTwoToneBulb
                || device instanceof WiSeCeilingFan;
    }

    /**
     * The scan result's name is what gets compared as the version. It must be at or above 2.2.78,
     * and the device type must be 1023, 1029 or 1502.
     */
    public static boolean isSupportedScanResult(WiSeScanResult result) {
        return VersionComparator.compare(result.getName(), "2.2.78") >= 0
                && (result.getDeviceType() == 1023 || result.getDeviceType() == 1029
                        || result.getDeviceType() == 1502);
    }

    public static boolean hasDeviceOfKind(ArrayList<WiSeDevice> devices,
            final boolean excludeInputDevices) {
        WiSeDevice device;
        if (devices != null) {
            try {
                device = Iterables.find(devices, new Predicate<WiSeDevice>() {
                    @Override
                    public boolean apply(@Nullable WiSeDevice input) {
                        // With the flag set, the search is for a device whose type is not a sensor
                        // model. Without it, the search is for a sensor model. A null or empty
                        // list gives false.
                        if (excludeInputDevices) {
                            return !Utility.isSensorModel(input.getDeviceType());
                        }
                        return Utility.isSensorModel(input.getDeviceType());
                    }
                });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                device = null;
            }
        } else {
            device = null;
        }
        return device != null;
    }

    /**
     * Only associations whose group id equals the group's cloud id are considered. Their timeout
     * is then tested as a device type.
     */
    public static boolean hasGroupAssociationOfKind(
            ArrayList<WiSeGroupAssociation> associations,
            final boolean excludeInputDevices, final WiSeGroup group) {
        WiSeGroupAssociation association;
        if (associations != null) {
            try {
                association = Iterables.find(associations,
                        new Predicate<WiSeGroupAssociation>() {
                            @Override
                            public boolean apply(
                                    @Nullable WiSeGroupAssociation associatedItem) {
                                if (associatedItem.getGroupCloudId() == group.getCloudId()) {
                                    if (excludeInputDevices) {
                                        return !Utility.isSensorModel(associatedItem.getTimeout());
                                    }
                                    return Utility.isSensorModel(associatedItem.getTimeout());
                                }
                                return false;
                            }
                        });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                association = null;
            }
        } else {
            association = null;
        }
        return association != null;
    }

    /**
     * scaledDensity includes the user's font-size setting. Unlike dpToPixels, no 0.5 is added for
     * rounding.
     */
    public static float spToPixels(Resources resources, float sp) {
        return sp * resources.getDisplayMetrics().scaledDensity;
    }

    /**
     * Index 0 gives the picture-frame drawable, 1–10 and 13–16 give the matching group drawables,
     * 12 gives group_11, and 17–32 give scene_1 to scene_16. Index 11 and any value outside 0–32
     * give group_12. Through getGroupIconIndex, index 0 maps back to 10 rather than 0.
     */
    public static int getGroupIconResource(int iconIndex) {
        int drawableId = R.drawable.group_12;
        switch (iconIndex) {
            case 0:
                drawableId = R.drawable.img_light_control_picture_frame_off;
                break;
            case 1:
                return R.drawable.group_1;
            case 2:
                return R.drawable.group_2;
            case 3:
                return R.drawable.group_3;
            case 4:
                return R.drawable.group_4;
            case 5:
                return R.drawable.group_5;
            case 6:
                return R.drawable.group_6;
            case 7:
                return R.drawable.group_7;
            case 8:
                return R.drawable.group_8;
            case 9:
                return R.drawable.group_9;
            case 10:
                return R.drawable.group_10;
            // Index 11 falls through to the initial group_12.
            case 11:
                break;
            case 12:
                return R.drawable.group_11;
            case 13:
                return R.drawable.group_13;
            case 14:
                return R.drawable.group_14;
            case 15:
                return R.drawable.group_15;
            case 16:
                return R.drawable.group_16;
            case 17:
                return R.drawable.scene_1;
            case 18:
                return R.drawable.scene_2;
            case 19:
                return R.drawable.scene_3;
            case 20:
                return R.drawable.scene_4;
            case 21:
                return R.drawable.scene_5;
            case 22:
                return R.drawable.scene_6;
            case 23:
                return R.drawable.scene_7;
            case 24:
                return R.drawable.scene_8;
            case 25:
                return R.drawable.scene_9;
            case 26:
                return R.drawable.scene_10;
            case 27:
                return R.drawable.scene_11;
            case 28:
                return R.drawable.scene_12;
            case 29:
                return R.drawable.scene_13;
            case 30:
                return R.drawable.scene_14;
            case 31:
                return R.drawable.scene_15;
            case 32:
                return R.drawable.scene_16;
            default:
                return R.drawable.group_12;
        }
        return drawableId;
    }

    /**
     * nextInt(9998) returns 0 to 9997, so the result is from 1 to 9998.
     */
    public static long randomShortId() {
        int value = new Random().nextInt(9998) + 1;
        if (value > 9999) {
            randomShortId();
        }
        return value;
    }

    /**
     * Inflated with no parent, so the caller must attach the view, for example as a dialog's
     * content.
     */
    public static View createAlertView(Context context, String text) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_alert_window, null);
        ((TextView) view.findViewById(R.id.tv_dialog_text)).setText(text);
        return view;
    }

    public static WiSeGroupAssociation findAssociationByCode(
            ArrayList<WiSeGroupAssociation> associations) {
        if (associations != null) {
            try {
                return Iterables.find(associations,
                        new Predicate<WiSeGroupAssociation>() {
                            @Override
                            public boolean apply(
                                    @Nullable WiSeGroupAssociation associatedItem) {
                                // Returns the first association whose timeout DeviceTypes counts
                                // as a remote-range type, or null.
                                return DeviceTypes.isRemoteRangeType(
                                        associatedItem.getTimeout());
                            }
                        });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        }
        return null;
    }

    /**
     * Device type must equal the given type and priority4 must be 1.
     */
    public static WiSeScheduleAssociation findScheduleAssociationByType(
            ArrayList<WiSeScheduleAssociation> associations,
            final int type) {
        if (associations != null) {
            try {
                return Iterables.find(associations,
                        new Predicate<WiSeScheduleAssociation>() {
                            @Override
                            public boolean apply(
                                    @Nullable WiSeScheduleAssociation associatedItem) {
                                return associatedItem.getDeviceType() == type
                                        && associatedItem.getPriority4() == 1;
                            }
                        });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        }
        return null;
    }

    /**
     * Action type, device type and level must all match. The first match in list order wins.
     */
    public static WiSeScheduleAssociation findScheduleAssociationByMatch(
            ArrayList<WiSeScheduleAssociation> associations,
            final int mode, final int type, final int level) {
        if (associations != null) {
            try {
                return Iterables.find(associations,
                        new Predicate<WiSeScheduleAssociation>() {
                            @Override
                            public boolean apply(
                                    @Nullable WiSeScheduleAssociation associatedItem) {
                                return associatedItem.getActionType() == mode
                                        && associatedItem.getDeviceType() == type
                                        && associatedItem.getLevel() == level;
                            }
                        });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        }
        return null;
    }

    public static WiSeScheduleAssociation findScheduleAssociationByTimestamp(
            ArrayList<WiSeScheduleAssociation> associations,
            final int mode, final long time) {
        if (associations != null) {
            try {
                return Iterables.find(associations,
                        new Predicate<WiSeScheduleAssociation>() {
                            @Override
                            public boolean apply(
                                    @Nullable WiSeScheduleAssociation associatedItem) {
                                // Besides action type and start time, the association's status
                                // must be 1.
                                return associatedItem.getActionType() == mode
                                        && associatedItem.getStartTime() == time
                                        && associatedItem.getStatus() == 1;
                            }
                        });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        }
        return null;
    }

    /**
     * Requires a positive repeat mode and ignores target and threshold fields, matching only on
     * level and on the source device's category id.
     */
    public static WiSeSensorAssociation findSensorAssociationByDeviceType(
            ArrayList<WiSeSensorAssociation> associations, final int level,
            final WiSeDevice sourceDevice) {
        if (associations != null) {
            try {
                return Iterables.find(associations,
                        new Predicate<WiSeSensorAssociation>() {
                            @Override
                            public boolean apply(
                                    @Nullable WiSeSensorAssociation associatedItem) {
                                return associatedItem.getLevel() == level
                                        && associatedItem.getSourceType() == sourceDevice.getCategoryId()
                                        && associatedItem.getRepeatMode() > 0;
                            }
                        });
            } catch (NoSuchElementException e) {
                Log.e(TAG, "No item in addedItem list");
                return null;
            }
        }
        return null;
    }

    /**
     * With a skipped login, the network id, key and phone id all come from ConnectivityHelper.
     * Otherwise only the phone id does. The id and key then come from preferences, falling back to
     * the stored organization for "sub_org" when either is missing.
     */
    public static WiseNetworkInfo loadNetworkInfo(Context context) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        if (preferenceStore.getBoolean("is_skipped_log_in")) {
            int phoneId = ConnectivityHelper.getInstance(context).getSourceId();
            long networkId = ConnectivityHelper.getInstance(context).getNetworkId();
            byte[] networkKey = ConnectivityHelper.getInstance(context).getNetworkKey();
            return new WiseNetworkInfo(networkId, networkKey, phoneId);
        }
        int phoneId = ConnectivityHelper.getInstance(context).getSourceId();
        long networkId = preferenceStore.getLong("network_id1");
        String networkKey = preferenceStore.getString("network_key");
        // A stored id that is not positive, or a missing key, sends both values to the
        // organization record. The stored pair is replaced only where the record supplies a usable
        // value.
        if (networkId <= 0L || TextUtils.isEmpty(networkKey)) {
            WiSeOrganization organization = new OrganizationRepository(context)
                    .getOrganizationById(preferenceStore.getLong("sub_org"));
            networkKey = organization.getNetworkKey();
            networkId = organization.getUpdatedAt();
            // Only a positive id and a non-empty key are written back, so a later call can read
            // them straight from preferences.
            if (networkId > 0L) {
                preferenceStore.put("network_id1", networkId);
            }
            if (!TextUtils.isEmpty(networkKey)) {
                preferenceStore.put("network_key", networkKey);
            }
        }
        // ByteUtils turns the key string into the byte array WiseNetworkInfo takes.
        byte[] keyBytes = ByteUtils.stringToBytes(networkKey);
        return new WiseNetworkInfo(networkId, keyBytes, phoneId);
    }

    public static ArrayList<WiSeDevice> filterDevicesInGroups(
            final ArrayList<WiSeGroupAssociation> associations,
            List<WiSeDevice> devices) {
        return Lists.newArrayList(Iterables.filter(devices,
                new Predicate<WiSeDevice>() {
                    @Override
                    public boolean apply(final WiSeDevice device) {
                        return Iterables.any(associations,
                                new Predicate<WiSeGroupAssociation>() {
                                    @Override
                                    public boolean apply(
                                            @Nullable WiSeGroupAssociation associatedItem) {
                                        // A device is kept when some association carries its id as
                                        // the device cloud id and has a retry count of 0. An empty
                                        // association list yields an empty result.
                                        return device.getDeviceId() == associatedItem.getDeviceCloudId()
                                                && associatedItem.getRetry() == 0;
                                    }
                                });
                    }
                }));
    }

    public static List<WiSeDevice> filterDevicesByLocation(
            ArrayList<WiSeDevice> devices, final int zoneId,
            final int roomId) {
        if (devices == null) {
            return null;
        }
        // The device's group id is compared with zoneId and its zone id with roomId, as written.
        Predicate<WiSeDevice> predicate = device -> device.getGroupId() == zoneId
                && device.getZoneId() == roomId;
        List<WiSeDevice> filtered = FluentIterable.from(devices)
                .filter(predicate).toList();
        // FluentIterable.toList returns an immutable list. When nothing matches, null is returned
        // rather than an empty list.
        if (filtered != null && filtered.size() > 0) {
            return filtered;
        }
        return null;
    }

    public static void loadPlaceholderImageById(Context context,
            @DrawableRes int resourceId, @DrawableRes int placeholderId,
            ImageView imageView) {
        Context appContext = EvraBexApp.getAppContext();
        if (appContext == null) {
            return;
        }
        // Same as loadDrawableResized but without the 128-pixel override, so the drawable keeps
        // its size before cropping.
        com.bumptech.glide.Glide.with(appContext).load(Integer.valueOf(resourceId))
                .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(placeholderId).dontAnimate())
                .into(imageView);
    }

    public static void loadImageResized(Context context, String url,
            @DrawableRes int placeholderId, ImageView imageView) {
        Context appContext = EvraBexApp.getAppContext();
        if (appContext == null) {
            return;
        }
        // Requests a 128 by 128 fit-center image and shows a thumbnail at 20% of that size while
        // the full request loads.
        com.bumptech.glide.Glide.with(appContext).load(url)
                .apply(new com.bumptech.glide.request.RequestOptions().override(128, 128).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(placeholderId).fitCenter().dontAnimate())
                .thumbnail(0.2F).into(imageView);
    }

    /**
     * The path is resolved under the external storage root. File.delete removes a directory only
     * when it is empty.
     */
    public static void deleteFolder(String folderName) {
        File folder = new File(
                Environment.getExternalStorageDirectory() + "/" + folderName);
        if (folder.isDirectory()) {
            if (folder.exists()) {
                folder.delete();
                return;
            }
            WiSeLog.log(TAG, "Folder is not exist");
        }
    }

    /**
     * && binds tighter than ||, so the sensor-threshold-4 condition applies only to type 2018. The
     * six other types match on type alone.
     */
    public static boolean isSpecialDevice(WiSeDevice device) {
        return device.getDeviceType() == 1502 || device.getDeviceType() == 1501
                || device.getDeviceType() == 2009 || device.getDeviceType() == 1503
                || device.getDeviceType() == 5004 || device.getDeviceType() == 1505
                || device.getDeviceType() == 2018 && device.getSensorThreshold() == 4;
    }

    /**
     * nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE − 1, so adding 1 gives 1 to
     * Integer.MAX_VALUE without overflow.
     */
    public static int randomPositiveInt() {
        return Math.abs(new Random().nextInt(Integer.MAX_VALUE) + 1);
    }

    /**
     * Inverse of getGroupIconResource. group_11 gives 12 and group_12 gives 11, and any drawable not
     * listed gives 10.
     */
    public static int getGroupIconIndex(int drawableId) {
        switch (drawableId) {
            case R.drawable.group_1:
                return 1;
            case R.drawable.group_10:
                return 10;
            case R.drawable.group_11:
                return 12;
            case R.drawable.group_12:
                return 11;
            case R.drawable.group_13:
                return 13;
            case R.drawable.group_14:
                return 14;
            case R.drawable.group_15:
                return 15;
            case R.drawable.group_16:
                return 16;
            case R.drawable.group_2:
                return 2;
            case R.drawable.group_3:
                return 3;
            case R.drawable.group_4:
                return 4;
            case R.drawable.group_5:
                return 5;
            case R.drawable.group_6:
                return 6;
            case R.drawable.group_7:
                return 7;
            case R.drawable.group_8:
                return 8;
            case R.drawable.group_9:
                return 9;
            case R.drawable.scene_1:
                return 17;
            case R.drawable.scene_10:
                return 26;
            case R.drawable.scene_11:
                return 27;
            case R.drawable.scene_12:
                return 28;
            case R.drawable.scene_13:
                return 29;
            case R.drawable.scene_14:
                return 30;
            case R.drawable.scene_15:
                return 31;
            case R.drawable.scene_16:
                return 32;
            case R.drawable.scene_2:
                return 18;
            case R.drawable.scene_3:
                return 19;
            case R.drawable.scene_4:
                return 20;
            case R.drawable.scene_5:
                return 21;
            case R.drawable.scene_6:
                return 22;
            case R.drawable.scene_7:
                return 23;
            case R.drawable.scene_8:
                return 24;
            case R.drawable.scene_9:
                return 25;
            default:
                return 10;
        }
    }

    /**
     * Same codes as getGroupAccessLevel, for a device list: 1 for both kinds or none, 2 for
     * input devices only, 3 for other devices only.
     */
    public static int countDeviceCategories(ArrayList<WiSeDevice> devices) {
        boolean hasOtherDevices = hasDeviceOfKind(devices, true);
        boolean hasInputDevices = hasDeviceOfKind(devices, false);
        if (hasInputDevices && hasOtherDevices) {
            return 1;
        }
        if (hasInputDevices) {
            return 2;
        }
        return hasOtherDevices ? 3 : 1;
    }

    /**
     * Upper-cases the first character and any character after a space, and lower-cases the rest.
     * "hELLO wORLD" becomes "Hello World". Only a space starts a word, so a character after a tab
     * is lowered. A null text throws.
     */
    public static String capitalizeWords(String text) {
        if (text.length() == 0) {
            return "";
        }
        String result = "" + Character.toUpperCase(text.charAt(0));
        for (int index = 1; index < text.length(); index++) {
            char character = text.charAt(index);
            char converted;
            if (text.charAt(index - 1) == ' ') {
                converted = Character.toUpperCase(character);
            } else {
                converted = Character.toLowerCase(character);
            }
            result = new StringBuilder().append(result).append(converted)
                    .toString();
        }
        return result;
    }

    /**
     * Null or empty input gives null. Input with no matching group mesh id gives an empty list.
     */
    public static ArrayList<WiSeGroupAssociation> filterGroupAssociationsByIndex(
            ArrayList<WiSeGroupAssociation> associations, final int groupMeshId) {
        if (associations != null && associations.size() > 0) {
            Iterable<WiSeGroupAssociation> filtered = Iterables.filter(
                    associations, new Predicate<WiSeGroupAssociation>() {
                        @Override
                        public boolean apply(WiSeGroupAssociation associatedItem) {
                            return associatedItem.getGroupMeshId() == groupMeshId;
                        }
                    });
            if (filtered != null) {
                return Lists.newArrayList(filtered);
            }
        }
        return null;
    }

    /**
     * Reads "sub_org" from preferences and queries the content resolver, synchronously on the
     * calling thread. It then sets 38657 when that organization has legacy firmware devices, and
     * 407 otherwise.
     */
    public static void updateCompatibilityMode(Context context) {
        prefs = new PreferenceStore(context);
        // Legacy firmware in the selected organization needs a different mesh mode
        WiseConnect.setDefaultManufacturerId(
                hasLegacyFirmwareDevices(context, prefs.getLong("sub_org")) ? 38657 : 407);
    }

    /** Converts a "major.minor.patch" version into a comparable number, or -1 on failure. */
    private static int parseVersion(String version) {
        // The weights are 1000, 100 and 1, so "2.2.78" becomes 2*1000 + 2*100 + 78 = 2278. Fewer
        // than three parts yields 0, not -1. A null version or a non-numeric part such as
        // "78-beta" yields -1. Parts after the third are ignored.
        try {
            String[] parts = version.split("\\.");
            int length = parts.length;
            int value = 0;
            if (length > 2) {
                value = Integer.parseInt(parts[0]) * 1000
                        + Integer.parseInt(parts[1]) * 100
                        + Integer.parseInt(parts[2]);
            }
            Logger.debug(TAG, "FIRMWRAE CHECK>>>" + value + ":" + parts.length);
            return value;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Alpha is dropped. For example, 0xFF336699 gives "51,102,153".
     */
    public static String rgbToString(int color) {
        String rgb = Color.red(color) + "," + Color.green(color) + ","
                + Color.blue(color);
        Logger.info(TAG, "Color code in string format, comma separated : " + rgb);
        return rgb;
    }

    public static ArrayList<WiSeDevice> filterUnlinkedDevices(
            ArrayList<WiSeDevice> devices) {
        if (devices == null) {
            return null;
        }
        // Keeps devices with a zero created time whose state is not 3.
        Predicate<WiSeDevice> predicate = device -> device.getCreatedTime() == 0L
                && device.getDeviceState() != 3;
        List<WiSeDevice> filtered = FluentIterable.from(devices)
                .filter(predicate).toList();
        // Returns a mutable copy of the matches, or null when none match. A null input also gives
        // null.
        if (filtered != null && filtered.size() > 0) {
            return new ArrayList<WiSeDevice>(filtered);
        }
        return null;
    }

    public static ArrayList<WiSeDevice> filterDevicesByMode(
            ArrayList<WiSeDevice> devices, final int mode) {
        return Lists.newArrayList(Iterables.filter(devices,
                new Predicate<WiSeDevice>() {
                    @Override
                    public boolean apply(WiSeDevice device) {
                        // Every mode excludes remote, switch and sensor-range types. Mode 0 keeps
                        // tag types, and any other mode drops them as well. A null list throws.
                        if (mode == 0) {
                            return !DeviceTypes.isRemoteRangeType(device.getDeviceType())
                                    && !DeviceTypes.isSwitchType(device.getDeviceType())
                                    && !DeviceTypes.isSensorRangeType(device.getDeviceType());
                        }
                        return !DeviceTypes.isRemoteRangeType(device.getDeviceType())
                                && !DeviceTypes.isSwitchType(device.getDeviceType())
                                && !DeviceTypes.isSensorRangeType(device.getDeviceType())
                                && !DeviceTypes.isTagType(device.getDeviceType());
                    }
                }));
    }

    /**
     * API level 23 is Android 6.0.
     */
    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * nextInt(8191) + 1 gives 1 to 8191, a value that fits in 13 bits.
     */
    public static int randomGroupId() {
        return Math.abs(new Random().nextInt(8191) + 1);
    }

    /**
     * Each listed type lies in 1021–1999, so the result equals the range test alone. For example,
     * 1500 is a sensor model and 2000 is not.
     */
    public static boolean isSensorModel(int deviceType) {
        return deviceType == 1021 || deviceType == 1022 || deviceType == 1023
                || deviceType == 1029 || deviceType == 1030 || deviceType == 1501
                || deviceType == 1502 || deviceType == 1503 || deviceType == 1026
                || deviceType == 1025 || deviceType == 1024 || deviceType == 1027
                || deviceType >= 1021 && deviceType < 2000;
    }

    /**
     * Clears the BLE settings and resets WiseConnect before updateCompatibilityMode runs. Its
     * manufacturer id therefore replaces the 407 default set just before.
     */
    public static void resetSettings() {
        WiSeBLESettingsActivity.clearSettings();
        WiseConnect.reset();
        WiseConnect.setDefaultManufacturerId(407);
        updateCompatibilityMode(EvraBexApp.getAppContext());
    }

    /**
     * True only for device types 1009, 1011, 1018 and 1021.
     */
    public static boolean isSpecialModel(int deviceType) {
        return 1018 == deviceType || 1009 == deviceType || 1011 == deviceType
                || 1021 == deviceType;
    }

    /**
     * Clears the shared CloudClient's session.
     */
    public static void cancelCloudRequests() {
        CloudClient.getInstance().clearSession();
    }

    /**
     * True only for exactly 1, so 0, 2 and negatives give false.
     */
    public static boolean isSingleValue(int value) {
        return value == 1;
    }

    /**
     * Builds a new list on each call, so callers may change it. Mode 0 gets sensitivity 1 and mode
     * 1 gets sensitivity 0, both enabled with zero delay.
     */
    public static ArrayList<PirTriggerSetting> createDefaultPirSettings() {
        ArrayList<PirTriggerSetting> settings = new ArrayList<>();
        PirTriggerSetting setting = new PirTriggerSetting();
        setting.setMode(0);
        setting.setEnabled(1);
        setting.setDelay(0);
        setting.setSensitivity(1);
        settings.add(setting);
        PirTriggerSetting setting1 = new PirTriggerSetting();
        setting1.setMode(1);
        setting1.setEnabled(1);
        setting1.setDelay(0);
        setting1.setSensitivity(0);
        settings.add(setting1);
        return settings;
    }

    /**
     * The time a locally created row is stamped with, in milliseconds since the epoch.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Clones each privilege, so the copies can be changed without touching the stored list.
     */
    public static List<WiSeUserPrivilege> copyList(List<WiSeUserPrivilege> privileges) {
        List<WiSeUserPrivilege> copies = new ArrayList<>();
        for (WiSeUserPrivilege privilege : privileges) {
            copies.add((WiSeUserPrivilege) privilege.clone());
        }
        return copies;
    }

    public static boolean isBrandBuild() {
        return "partner".equals("partner");
    }

    public static boolean isPlatformBuild() {
        return "partner".equals("platform");
    }
}
