/*
 * Lists scanned sensor devices in a ListView and decodes each device's latest reading into its
 * row. getView reuses a row's SensorViewHolder through the view tag. updateVisibility then picks
 * which panel shows from the raw manufacturer data and the type code, and bindSensorData clears
 * every value field and writes the decoded reading. The reading kind is chosen by the 2012 type
 * code or, failing that, by byte 3 of the sensor data: temperature, humidity, light level, colour,
 * or a plain hex dump. A tap on a row stores its ScanItem in the static selectedItem.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.ScanItem;
import com.samsung.lighting.util.ContextHelper;
import com.samsung.lighting.util.Logger;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.sensors.WiSeSensorScanResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SensorListAdapter extends BaseAdapter {

    Context context;
    /**
     * Static, so it holds the last row tapped in any adapter instance and outlives the adapter.
     */
    public static ScanItem selectedItem;
    private static final String TAG = "SensorListViewAdapterWorking";
    LayoutInflater inflater;
    ArrayList<ScanItem> items;


    /**
     * Caches a row's views, found once per inflated row by initViewHolder and kept as the view
     * tag.
     */
    class SensorViewHolder {

        RelativeLayout rootLayout;

        LinearLayout particleSensorView, updatedFromView;
        TextView deviceName, lastUpdated, battery,valueOfSensor, uuid, pm10Value, pm25Value,humidityValue,temperatureValue,colorRValue,colorGValue,colorBValue,ldrValue;

        ProgressBar pm10Bar, pm25Bar;

    }

    //region initialize the constructor
    public SensorListAdapter(Context context, ArrayList<ScanItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    //endregion

    private int toUnsignedByte(byte b) {
        // Masking gives the byte's value in 0..255: (byte)0x80 is -128 but returns 128, which lets
        // the 0x80 and 0x81 comparisons below match.
        return b & 0xFF;
    }

    private SensorViewHolder initViewHolder(final View rowView, SensorViewHolder mHolder) {
        mHolder.rootLayout = (RelativeLayout) rowView.findViewById(R.id.rl_child);

        mHolder.particleSensorView = (LinearLayout) rowView.findViewById(R.id.ll_particle_sensor_view);

        mHolder.updatedFromView = (LinearLayout) rowView.findViewById(R.id.ll_updatedFrom);

        mHolder.pm10Bar = (ProgressBar) rowView.findViewById(R.id.pb_10);

        mHolder.pm25Bar = (ProgressBar) rowView.findViewById(R.id.pb_25);

        mHolder.valueOfSensor = (TextView) rowView.findViewById(R.id.tv_value_of_sensor);

        mHolder.battery = (TextView) rowView.findViewById(R.id.tv_battery);

        mHolder.lastUpdated = (TextView) rowView.findViewById(R.id.tv_lastUpdated);

        mHolder.deviceName = (TextView) rowView.findViewById(R.id.tv_deviceName);

        mHolder.uuid = (TextView) rowView.findViewById(R.id.tv_uuid);

        mHolder.pm10Value = (TextView) rowView.findViewById(R.id.tv_10);

        mHolder.pm25Value = (TextView) rowView.findViewById(R.id.tv_25);

        mHolder.humidityValue = (TextView) rowView.findViewById(R.id.txt_humidity_value);

        mHolder.temperatureValue = (TextView) rowView.findViewById(R.id.txt_temprature_value);

        mHolder.colorRValue = (TextView) rowView.findViewById(R.id.txt_color_value_r);

        mHolder.colorGValue = (TextView) rowView.findViewById(R.id.txt_color_value_g);

        mHolder.colorBValue = (TextView) rowView.findViewById(R.id.txt_color_value_b);

        mHolder.ldrValue = (TextView) rowView.findViewById(R.id.txt_ldr_value);

        // Initial values when a row is inflated; bindSensorData resets them on every bind.
        mHolder.colorRValue.setText("R :0");
        mHolder.colorGValue.setText("G :0");
        mHolder.colorBValue.setText("B :0");

        return mHolder;
    }

    /**
     * Formats the epoch-millisecond time with SimpleDateFormat in the default locale and time
     * zone; any exception yields the "Not available" text instead.
     */
    private String formatLastUpdated(long lastUpdated) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(lastUpdated);
            SimpleDateFormat sdf = new SimpleDateFormat("dd,MMM yyyy hh:mm:ss a");
            return "Last updated on : " + sdf.format(c.getTime());
        } catch (Exception e) {
            return "Last updated on : " + "Not available";
        }
    }

    /**
     * Builds a space-led hex dump, e.g. {0x0A, (byte)0xFF} gives " 0A FF"; null or empty input
     * gives "".
     */
    private String bytesToHex(byte[] array) {

        String result = "";
        if (array != null)
            for (byte b : array) {

                int convertedByte ;
                convertedByte = 0xFF & b;
                result += " " + String.format("%02X", convertedByte);

            }
        return result;
    }

    /**
     * Returns early when the scan result or its mesh device is null, leaving the row's texts as
     * they were last bound. Otherwise every field is cleared first because rows are recycled, and
     * only the branch for this reading's kind fills its own field. Bytes are indexed directly, so
     * the colour branch needs at least 8 bytes of sensor data and the 2012 branch needs at least 8
     * bytes of manufacturer data.
     */
    private void bindSensorData(SensorViewHolder mHolder, ScanItem item) {
        if (item != null) {
            int typeCode = item.getTypeCode();
            byte[] manufaturerData = ByteStringCodec.toBytes(item.getRawData());
            WiSeSensorScanResult scanResult = item.getScanResult();
            if (scanResult == null)
                return;
            WiSeMeshDevice meshDevice = scanResult.getMeshDevice();
            if (meshDevice == null)
                return;
            mHolder.deviceName.setText(meshDevice.getDeviceName());
            mHolder.lastUpdated.setText("Last updated on : Not available");
            mHolder.colorRValue.setText("R :0");
            mHolder.colorGValue.setText("G :0");
            mHolder.colorBValue.setText("B :0");
            mHolder.temperatureValue.setText("");
            mHolder.humidityValue.setText("");
            mHolder.ldrValue.setText("");
            mHolder.valueOfSensor.setText("");
            mHolder.pm10Value.setText("");
            mHolder.pm25Value.setText("");
            setBarProgress(mHolder.pm10Bar, 0);
            setBarProgress(mHolder.pm25Bar, 0);
            // Decoding needs both the sensor data and the manufacturer data; without them the row
            // keeps the cleared fields and the "Not available" text.
            if (scanResult.getSensorData() != null && manufaturerData != null) {

                mHolder.lastUpdated.setTextColor(context.getResources().getColor(R.color.ash_2e));
                mHolder.lastUpdated.setText(formatLastUpdated(scanResult.getLastUpdatedTime()));
                //region 2012 device
                if (DeviceTypes.isTypeCode2012(typeCode)) {
                    // Particle values are stored in tenths: a raw 253 becomes 25.3 in the text,
                    // while the bar gets the truncated 25.
                    float pm25 = ByteUtils.bytesToValue(new byte[]{manufaturerData[4], manufaturerData[5]}) / 10.f;
                    float pm10 = ByteUtils.bytesToValue(new byte[]{manufaturerData[6], manufaturerData[7]}) / 10.f;
                    setBarProgress(mHolder.pm10Bar, (int) pm10);
                    setBarProgress(mHolder.pm25Bar, (int) pm25);

                    mHolder.pm10Value.setText("PM 10  : " + pm10);
                    mHolder.pm25Value.setText("PM 2.5  : " + pm25);

                }
                //endregion


                //region Temperature
                else if(toUnsignedByte(scanResult.getSensorData()[3])==0x80){
                    ContextHelper contextHelper = new ContextHelper(context);
                    mHolder.valueOfSensor.setText(bytesToHex(scanResult.getSensorData()));

                    // Bytes 5 and 4 form a 16-bit value that is shifted left two places and masked
                    // to 16 bits, which drops the top two bits of byte 5 and clears the lowest
                    // two. For byte 5 = 0x20 and byte 4 = 0x00: 0x2000 << 2 = 0x8000 = 32768, and
                    // 32768 * 175.72 / 65536 - 46.85 = 41.01.
                    int tempInBits=((toUnsignedByte(scanResult.getSensorData()[5])<<8 & 0XFF00) + toUnsignedByte(scanResult.getSensorData()[4]))<<2 & 0XFFFC;
                    Double  temperatureCal=0.0;


                            temperatureCal=(Double) (((double)tempInBits * 175.72)/65536)-46.85;
                    temperatureCal=contextHelper.roundTo(temperatureCal,2);

                    mHolder.temperatureValue.setText(""+String.valueOf(temperatureCal));
                }
                //endregion

                //region Humidity
                else if(toUnsignedByte(scanResult.getSensorData()[3])==0X81){
                    mHolder.valueOfSensor.setText(bytesToHex(scanResult.getSensorData()));
                    int humidityInBit=((toUnsignedByte(scanResult.getSensorData()[5])<<8 & 0XFF00) + toUnsignedByte(scanResult.getSensorData()[4]))<<2 & 0XFFFC;
                    // 2 is added to the masked value, and the math below is integer: 32768 + 2 =
                    // 32770, 125 * 32770 / 65535 = 62 after truncation, minus 6 gives 56.
                    humidityInBit=humidityInBit+ (1<<1);

                    int humidityCalculation=((125 * humidityInBit)/65535)-6;
                    mHolder.humidityValue.setText(""+ String.valueOf(humidityCalculation));
                }
                //endregion

                //region LDR
                else if(toUnsignedByte(scanResult.getSensorData()[3])==0X18) {
                    mHolder.valueOfSensor.setText(bytesToHex(scanResult.getSensorData()));
                    // The shown percentage is 100 minus byte 4, e.g. byte 4 = 30 shows "70%"; the
                    // lux bytes are passed to bytesToInt as byte 6 then byte 5.
                    int levelValue=toUnsignedByte(scanResult.getSensorData()[4]);
                    byte[] luxValue ={scanResult.getSensorData()[6],scanResult.getSensorData()[5]};
                    int intensityValue=ByteUtils.bytesToInt(luxValue,2);
                    mHolder.ldrValue.setText(100-levelValue +"%"+" Lux value :"+String.valueOf(intensityValue));
                }

                //endregion

                //region Color
                else if(toUnsignedByte(scanResult.getSensorData()[3])==0X15)
                {
                    // Each channel is a little-endian 16-bit value: red from bytes 2 and 1, green
                    // from 5 and 4, blue from 7 and 6. For example, byte 2 = 0x01 and byte 1 =
                    // 0x2C give "R :300".
                    int red_16bit=(toUnsignedByte(scanResult.getSensorData()[2])<<8)+toUnsignedByte(scanResult.getSensorData()[1]);
                    int green_16bit=(toUnsignedByte(scanResult.getSensorData()[5])<<8)+toUnsignedByte(scanResult.getSensorData()[4]);
                    int blue_16bit=(toUnsignedByte(scanResult.getSensorData()[7])<<8)+toUnsignedByte(scanResult.getSensorData()[6]);
                    mHolder.colorRValue.setText("R :"+red_16bit);
                    mHolder.colorGValue.setText("G :"+green_16bit);
                    mHolder.colorBValue.setText("B :"+blue_16bit);
                }
                //endregion
                else
                {
                    // The log prints byte 3 as a signed byte, so 0x90 appears as -112.
                    Logger.log(TAG,"Selected byte :"+scanResult.getSensorData()[3]);
                    mHolder.valueOfSensor.setText(bytesToHex(scanResult.getSensorData()));

                }
            }
        }
    }

    /**
     * && binds tighter than ||, so null data or data of exactly 20 bytes hides both the particle
     * panel and the hex field. Otherwise a non-2012 type code shows the hex field instead of the
     * particle panel, and a 2012 type code shows the particle panel and hides the hex field.
     */
    private SensorViewHolder updateVisibility(SensorViewHolder mHolder, ScanItem item) {

        byte[] manufaturerData = ByteStringCodec.toBytes(item.getRawData());
        int typeCode = item.getTypeCode();

        if (manufaturerData != null && manufaturerData.length==20 || manufaturerData == null) {
            mHolder.particleSensorView.setVisibility(View.GONE);


        } else {
            if(!DeviceTypes.isTypeCode2012(typeCode))
            {
                mHolder.particleSensorView.setVisibility(View.GONE);
                mHolder.valueOfSensor.setVisibility(View.VISIBLE);
                return mHolder;
            }
            mHolder.particleSensorView.setVisibility(View.VISIBLE);
        }
        mHolder.valueOfSensor.setVisibility(View.GONE);
        return mHolder;
    }

    public void setBarProgress(ProgressBar bar, int progress) {
        bar.setProgress(progress);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The new holder is used only when a row is inflated; a recycled row replaces it with the
        // holder kept in its tag.
        SensorViewHolder mHolder = new SensorViewHolder();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sensor_scan_list, null);
            mHolder = initViewHolder(convertView, mHolder);

            convertView.setTag(mHolder);
        } else {
            mHolder = (SensorViewHolder) convertView.getTag();
        }

        mHolder = updateVisibility(mHolder, items.get(position));
        bindSensorData(mHolder, items.get(position));

        // The listener is replaced on each bind and captures this position, so a tap selects the
        // item the row shows now.
        mHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = items.get(position);
            }
        });


        return convertView;

    }
}
