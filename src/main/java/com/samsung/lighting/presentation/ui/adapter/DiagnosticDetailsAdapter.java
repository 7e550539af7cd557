/*
 * Lists per-device failure statistics in a RecyclerView, showing each device's model name, RSSI
 * and failure rate as labelled text. No list exists until setDevices supplies one, and until then
 * the item count is zero and no row is bound. Each holder looks up its three text views once when
 * it is created, and onBindViewHolder only fills them in.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.DeviceFailureStat;

import java.util.List;

public class DiagnosticDetailsAdapter extends RecyclerView.Adapter<DiagnosticDetailsAdapter.DiagnosticViewHolder> {
    Context context;
    /**
     * Null until setDevices is called; getItemCount treats null as zero rows.
     */
    List<DeviceFailureStat> devices;

    public DiagnosticDetailsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (devices == null) {
            return 0;
        }
        return devices.size();
    }

    @Override
    public DiagnosticViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated against the parent but not attached, because RecyclerView attaches
        // it; the parent's layout params still apply.
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_diagnostic_details_item, viewGroup, false);
        return new DiagnosticViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(DiagnosticViewHolder holder, int position) {
        DeviceFailureStat stat = devices.get(position);
        holder.deviceNameView.setText(stat.getDevice().getModelName());
        // Each value is appended to a fixed label, so a value of -70 shows as "Rssi: -70".
        holder.rssiView.setText("Rssi: " + stat.getRssi());
        holder.failureView.setText("Failure Rate: " + stat.getFailureRate());
    }

    /**
     * Swaps the list reference and redraws every row, because no range-level change notice is
     * sent.
     */
    public void setDevices(List<DeviceFailureStat> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    class DiagnosticViewHolder extends RecyclerView.ViewHolder {
        TextView deviceNameView;
        TextView rssiView;
        TextView failureView;

        public DiagnosticViewHolder(View itemView) {
            super(itemView);
            deviceNameView = (TextView) itemView.findViewById(R.id.tv_deviceName);
            rssiView = (TextView) itemView.findViewById(R.id.tv_rssi);
            failureView = (TextView) itemView.findViewById(R.id.tv_failureCount);
        }
    }
}
