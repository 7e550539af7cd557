/*
 * Picks the drawable an ImageView shows for a device from its numeric type code, its state and, in
 * setIconFromData, a raw data packet. setDeviceIcon sends each code to a helper by thousands band,
 * from bridges above 13000 down to lights at 2000 and below; each helper then switches on exact
 * codes and has its own fallback. setIconFromData reads fixed byte positions of the packet for
 * several sensor types and falls back to setSensorIcon when the packet is null or too short. The
 * device field is set only by the two-argument constructor and is read only for type 2009.
 */
package com.samsung.lighting.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.DeviceTypes;

public class DeviceIconSetter {
    static String TAG = "DisplayViews";
    /**
     * Only the type 2009 branch of setIconFromData reads this; with the one-argument constructor
     * it stays null.
     */
    WiSeDevice device;
    Context context;

    public DeviceIconSetter(Context context) {
        this.context = context;
    }

    public DeviceIconSetter(Context context, WiSeDevice device) {
        this.context = context;
        this.device = device;
    }

    /**
     * From API 21 the platform colorPrimary attribute is used; older versions look up the app's
     * own "colorPrimary" attribute by name. The theme resolves it, following references, and the
     * resolved color data is returned.
     */
    private static int resolveThemeColor(Context context) {
        int attrId = Build.VERSION.SDK_INT >= 21 ? android.R.attr.colorPrimary : context.getResources().getIdentifier("colorPrimary", "attr", context.getPackageName());
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    /**
     * The state argument does not affect the result; the icon depends only on the type code.
     */
    private void setLightIcon(ImageView imageView, int deviceType, int state) {
        int iconRes;
        // Codes 1005 and 1013 get the tube light icon; e.g. 1007 gives rgb_bulb_off, and an
        // unmatched code such as 1001, or any code of 0 or below sent here by setDeviceIcon, gives
        // the plain bulb.
        if (deviceType != 1005 && deviceType != 1013) {
            switch (deviceType) {
                case 1007:
                case 1018:
                    iconRes = R.drawable.rgb_bulb_off;
                    break;
                case 1008:
                case 1010:
                    imageView.setImageResource(R.drawable.bulb4);
                    return;
                case 1014:
                    iconRes = R.drawable.rgb_bulb_off;
                    break;
                case 1019:
                    iconRes = R.drawable.dimmer_switch_on;
                    break;
                case 1020:
                    iconRes = R.drawable.dimmer_switch_dual_control_on;
                    break;
                default:
                    imageView.setImageResource(R.drawable.bulb);
                    return;
            }
        } else {
            imageView.setImageResource(R.drawable.tube_light);
            return;
        }
        imageView.setImageResource(iconRes);
    }

    /**
     * Only 11001, 11002 and 11003 get an icon; any other code returns without touching the view,
     * so it keeps whatever image it had.
     */
    private void setListenerIcon(ImageView imageView, int deviceType, int state, boolean isActive) {
        int iconRes;
        switch (deviceType) {
            case 11001:
                iconRes = R.drawable.wise_mesh_listener_off;
                break;
            case 11002:
                iconRes = R.drawable.proximityoff;
                break;
            case 11003:
                iconRes = R.drawable.dispenser_listener_off;
                break;
            default:
                return;
        }
        imageView.setImageResource(iconRes);
    }

    private void setUartIcon(ImageView imageView, int deviceType, int state, boolean isActive) {
        // Code 12001 gets the UART icon; every other code in this band gets the generic device
        // icon.
        imageView.setImageResource(deviceType != 12001 ? R.drawable.default_wise_device_icon : R.drawable.uart_off);
    }

    private void setBridgeIcon(ImageView imageView, int deviceType, int state, boolean isActive) {
        imageView.setImageResource(deviceType != 13001 ? R.drawable.default_wise_device_icon : R.drawable.bridge_off);
    }

    /**
     * Unlike most setters here, this one also sets the circular off-state background.
     */
    public void setDefaultIcon(ImageView imageView, int deviceType) {
        imageView.setImageResource(R.drawable.default_wise_device_icon);
        imageView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.circle_off_state));
    }

    /**
     * State matters only for 2001/2006 (0 means no motion), 2008/2010 (0 means closed) and 2017;
     * any unmatched code, including the -1 passed from setIconFromData, gets the ldr icon.
     */
    public void setSensorIcon(ImageView imageView, int deviceType, int state) {
        int iconRes;
        switch (deviceType) {
            case 2001:
            case 2006:
                iconRes = state == 0 ? R.drawable.sensor_pir_nomotion : R.drawable.sensor_pir_motion;
                break;
            case 2002:
            case 2011:
                iconRes = R.drawable.sensor_switch_on;
                break;
            case 2003:
            case 2007:
                iconRes = R.drawable.sensor_ldr_high;
                break;
            case 2004:
                iconRes = R.drawable.smoke_sensor;
                break;
            case 2008:
            case 2010:
                iconRes = state == 0 ? R.drawable.door_sensor_close : R.drawable.door_sensor_open;
                break;
            case 2009:
                iconRes = R.drawable.sensor_pir_ldr;
                break;
            case 2012:
                iconRes = R.drawable.particle_sensor;
                break;
            case 2013:
                iconRes = R.drawable.sensor_leakage_dev;
                break;
            case 2014:
                iconRes = R.drawable.shutter_ldr_sensor;
                break;
            case 2015:
                iconRes = R.drawable.power_ambient_ldr_on;
                break;
            case 2016:
                iconRes = R.drawable.wind_sensor_on;
                break;
            case 2017:
                // For 2017, state 1 gives pir_type_pir and state 3 gives pir_type_pir_timer; every
                // other state, including 2, sets pir_type_timer directly.
                if (state == 1) {
                    iconRes = R.drawable.pir_type_pir;
                    break;
                } else {
                    if (state != 2 && state == 3) {
                        iconRes = R.drawable.pir_type_pir_timer;
                        break;
                    }
                    imageView.setImageResource(R.drawable.pir_type_timer);
                    return;
                }
            default:
                iconRes = R.drawable.ldr;
                break;
        }
        imageView.setImageResource(iconRes);
    }

    /**
     * Bands are checked from the highest down with strict comparisons, so the first match wins:
     * 3000 goes to setSensorIcon, 6000 to setRemoteShutterIcon, 8500 to setDefaultDeviceIcon and
     * 10001 to setCoolerIcon. A level above 0 makes isActive true.
     */
    public void setDeviceIcon(ImageView imageView, int deviceType, int state, int level) {
        boolean isActive;
        if (level > 0) {
            isActive = true;
        } else {
            isActive = false;
        }
        if (deviceType > 13000) {
            setBridgeIcon(imageView, deviceType, state, isActive);
            return;
        }
        if (deviceType > 12000) {
            setUartIcon(imageView, deviceType, state, isActive);
            return;
        }
        if (deviceType > 11000) {
            setListenerIcon(imageView, deviceType, state, isActive);
            return;
        }
        if (deviceType > 10000) {
            setCoolerIcon(imageView, deviceType, state, isActive);
            return;
        }
        if (deviceType > 9000) {
            setMixerIcon(imageView, deviceType, state, isActive);
            return;
        }
        if (deviceType > 8000) {
            setDefaultDeviceIcon(imageView, deviceType, state, isActive);
            return;
        }
        if (deviceType > 7000) {
            setFanIcon(imageView, deviceType, state, isActive);
            return;
        }
        if (deviceType > 6000) {
            setDefaultIcon(imageView, deviceType);
            return;
        }
        if (deviceType > 5000) {
            setRemoteShutterIcon(imageView, deviceType);
            return;
        }
        if (deviceType > 4000) {
            setShutterIcon(imageView, deviceType, isActive);
            return;
        }
        if (deviceType > 3000) {
            setPlugIcon(imageView, deviceType, state, isActive);
        } else if (deviceType > 2000) {
            setSensorIcon(imageView, deviceType, state);
        } else {
            setLightIcon(imageView, deviceType, state);
        }
    }

    /**
     * For 3001/3003 and 3002/3004, state 0 picks the off image and any other state picks the
     * matching on image; unmatched plug codes get plug3.
     */
    public void setPlugIcon(ImageView imageView, int deviceType, int state, boolean isActive) {
        int iconRes;
        switch (deviceType) {
            case 3001:
            case 3003:
                if (state == 0) {
                    imageView.setImageResource(R.drawable.plug2);
                    return;
                } else {
                    imageView.setImageResource(R.drawable.plug2_on);
                    return;
                }
            case 3002:
            case 3004:
                if (state == 0) {
                    imageView.setImageResource(R.drawable.plug3);
                    return;
                }
                iconRes = R.drawable.plug3_on;
                break;
            default:
                iconRes = R.drawable.plug3;
                break;
        }
        imageView.setImageResource(iconRes);
    }

    public void setShutterIcon(ImageView imageView, int deviceType, boolean isActive) {
        imageView.setImageResource(R.drawable.shutter);
    }

    /**
     * A 20-byte packet gives sensor_temp whatever the type. A null packet defers to setSensorIcon,
     * and type -1 is passed on with state 0. Other packets are decoded per type below; a packet
     * that is too short falls back to setSensorIcon.
     */
    public void setIconFromData(ImageView imageView, byte[] data, int deviceType, String value, int state) {
        int iconRes;
        if (data != null && data.length == 20) {
            iconRes = R.drawable.sensor_temp;
        } else {
            if (data == null) {
                if (deviceType == -1) {
                    setSensorIcon(imageView, -1, 0);
                    return;
                } else {
                    setSensorIcon(imageView, deviceType, state);
                    return;
                }
            }
            // Averages two readings, each a 2-byte value at bytes 4 to 5 and 6 to 7 divided by 10.
            // Below 600 is low, above 600 and below 1300 is medium, and exactly 600 or 1300 and
            // over is high. E.g. raw 5000 and 7000 give 500 and 700, an average of 600, which is
            // high. Packets of 7 bytes or fewer fall back with state 0.
            if (DeviceTypes.isTypeCode2012(deviceType)) {
                if (data == null || data.length <= 7) {
                    setSensorIcon(imageView, deviceType, 0);
                } else {
                    float firstReading = ByteUtils.toInt(new byte[]{data[4], data[5]}) / 10.0f;
                    float secondReading = ByteUtils.toInt(new byte[]{data[6], data[7]}) / 10.0f;
                    float average = (firstReading + secondReading) / 2.0f;
                    if (average < 600.0f) {
                        imageView.setImageResource(R.drawable.particle_sensor_low);
                    } else if (average <= 600.0f || average >= 1300.0f) {
                        imageView.setImageResource(R.drawable.particle_sensor_high);
                    } else {
                        imageView.setImageResource(R.drawable.particle_sensor_medium);
                    }
                }
                return;
            }
            if (2010 != deviceType && 2008 != deviceType) {
                if (2013 == deviceType) {
                    if (data == null || data.length <= 3) {
                        setSensorIcon(imageView, deviceType, state);
                        return;
                    }
                    // For 2013, byte 3 equal to 16 shows the no-leak icon; any other value shows
                    // the leakage icon.
                    iconRes = data[3] == 16 ? R.drawable.sensor_leakage_noleak : R.drawable.sensor_leakage_dev;
                } else if (2011 == deviceType) {
                    if (data == null || data.length <= 7) {
                        setSensorIcon(imageView, deviceType, state);
                        return;
                    } else if (data[7] == 1) {
                        imageView.setImageResource(R.drawable.sensor_switch_on);
                        return;
                    } else {
                        imageView.setImageResource(R.drawable.sensor_switch_off);
                        return;
                    }
                } else if (2003 == deviceType || 2007 == deviceType) {
                    if (data != null && data.length > 4) {
                        // Byte 4 is signed, so bytes that read 128 to 255 unsigned come through as
                        // negatives and count as low. Values up to 33 are low, 34 to 66 medium and
                        // above 66 high.
                        long ldrLevel = data[4];
                        if (ldrLevel <= 33) {
                            imageView.setImageResource(R.drawable.sensor_ldr_low);
                            return;
                        } else if (ldrLevel > 33 && ldrLevel <= 66) {
                            imageView.setImageResource(R.drawable.sensor_ldr_medium);
                            return;
                        } else if (ldrLevel <= 66) {
                            return;
                        } else {
                            imageView.setImageResource(R.drawable.sensor_ldr_high);
                            return;
                        }
                    } else {
                        setSensorIcon(imageView, deviceType, state);
                        return;
                    }
                } else if (2001 == deviceType || 2006 == deviceType) {
                    if (data == null || data.length <= 3) {
                        setSensorIcon(imageView, deviceType, state);
                        return;
                    }
                    // A byte 3 of 16 shows motion and schedules the no-motion icon two seconds
                    // later. new Handler() binds to the calling thread's Looper, so this has to
                    // run on a thread that has one, such as the UI thread. A later update within
                    // those two seconds is overwritten by the scheduled reset.
                    if (data[3] == 16) {
                        imageView.setImageResource(R.drawable.sensor_pir_motion);
                        // fall back to the idle icon after two seconds
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageResource(R.drawable.sensor_pir_nomotion);
                            }
                        }, 2000L);
                        return;
                    }
                    iconRes = R.drawable.sensor_pir_nomotion;
                } else {
                    if (2009 != deviceType || data == null || data.length <= 4) {
                        setSensorIcon(imageView, deviceType, state);
                        return;
                    }
                    // This branch needs the device given to the two-argument constructor.
                    int sensorMode = this.device.getSensorMode();
                    // Mode 31 reads byte 4 like types 2003/2007 but with the icons reversed: up to
                    // 33 shows ldr_high, 34 to 66 medium, and above 66 ldr_low.
                    if (sensorMode == 31) {
                        byte ldrLevel = data[4];
                        if (ldrLevel <= 33) {
                            imageView.setImageResource(R.drawable.sensor_ldr_high);
                            return;
                        } else if (ldrLevel > 33 && ldrLevel <= 66) {
                            imageView.setImageResource(R.drawable.sensor_ldr_medium);
                            return;
                        } else if (ldrLevel <= 66) {
                            return;
                        } else {
                            imageView.setImageResource(R.drawable.sensor_ldr_low);
                            return;
                        }
                    }
                    // Any mode other than 30 or 31 leaves the view unchanged; mode 30 shows motion
                    // when byte 3 is 1.
                    if (sensorMode != 30) {
                        return;
                    }
                    if (data[3] == 1) {
                        imageView.setImageResource(R.drawable.sensor_pir_motion);
                        return;
                    }
                    iconRes = R.drawable.sensor_pir_nomotion;
                }
            } else {
                if (data == null) {
                    setSensorIcon(imageView, deviceType, state);
                    return;
                }
                // A packet of 3 or fewer bytes, or one whose first byte is 28, leaves the view
                // unchanged; otherwise a byte 3 of 16 means open.
                if (data.length <= 3 || data[0] == 28) {
                    return;
                }
                iconRes = data[3] == 16 ? R.drawable.door_sensor_open : R.drawable.door_sensor_close;
            }
        }
        imageView.setImageResource(iconRes);
    }

    /**
     * Every remote shutter code gets the same icon, with the circular off-state background.
     */
    public void setRemoteShutterIcon(ImageView imageView, int deviceType) {
        imageView.setImageResource(R.drawable.shutter_remote);
        imageView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.circle_off_state));
    }

    /**
     * Only 7001 is drawn, as fan for state 0 and fan_on otherwise; other codes leave the view
     * unchanged.
     */
    public void setFanIcon(ImageView imageView, int deviceType, int state, boolean isActive) {
        int iconRes;
        if (deviceType != 7001) {
            return;
        }
        if (state == 0) {
            iconRes = R.drawable.fan;
        } else {
            iconRes = R.drawable.fan_on;
        }
        imageView.setImageResource(iconRes);
    }

    public void setDefaultDeviceIcon(ImageView imageView, int deviceType, int state, boolean isActive) {
        imageView.setImageResource(R.drawable.default_wise_device_icon);
    }

    /**
     * Only 9001 is drawn, as mixer for state 0 and mixer_on otherwise; other codes leave the view
     * unchanged.
     */
    public void setMixerIcon(ImageView imageView, int deviceType, int state, boolean isActive) {
        int iconRes;
        if (deviceType != 9001) {
            return;
        }
        if (state == 0) {
            iconRes = R.drawable.mixer;
        } else {
            iconRes = R.drawable.mixer_on;
        }
        imageView.setImageResource(iconRes);
    }

    /**
     * Unlike the fan and mixer setters, codes other than 10001 get the generic device icon instead
     * of leaving the view unchanged.
     */
    public void setCoolerIcon(ImageView imageView, int deviceType, int state, boolean isActive) {
        int iconRes;
        if (deviceType != 10001) {
            iconRes = R.drawable.default_wise_device_icon;
        } else if (state == 0) {
            iconRes = R.drawable.cooler_off;
        } else {
            iconRes = R.drawable.cooler_on;
        }
        imageView.setImageResource(iconRes);
    }
}
