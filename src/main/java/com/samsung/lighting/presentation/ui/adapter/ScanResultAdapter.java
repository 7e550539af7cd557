/*
 * Lists scan results in a RecyclerView, each row showing the result's model and UUID. Taps on the
 * add button go to onItemClick and taps on the name go to onItemSecondaryClick. Both calls carry
 * the result and the bound position, and both are skipped when no listener is set. setScanResults
 * replaces the whole list and rebinds.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.util.ItemClickListener;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;

import java.util.ArrayList;

public class ScanResultAdapter extends RecyclerView.Adapter {

    private ArrayList<WiSeScanResult> scanResults;
    private ItemClickListener clickListener;

    @Override
    public int getItemCount() {
        if(scanResults == null){
            return 0;
        }
        return scanResults.size();
    }


    /**
     * viewType is ignored, so every row uses the single scan-item layout.
     */
    public ScanResultViewHolder createScanResultViewHolder(ViewGroup parent, int viewType){
        return new ScanResultViewHolder(LayoutInflater.from(parent.getContext()).inflate
                (R.layout.rv_scan_device_list_item, parent, false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ScanResultViewHolder viewHolder = (ScanResultViewHolder)holder;
        bindViewHolder(viewHolder, position);
    }
    public void bindViewHolder(ScanResultViewHolder viewHolder, int position){

        // Captured as final so that the click handlers report the result bound to this row.
        final WiSeScanResult result = scanResults.get(position);

        viewHolder.nameView.setText(result.getModel());
        viewHolder.uuidView.setText(result.getUuid());
        // Both listeners are replaced on every bind, so a recycled holder reports its current row
        // and not the one it showed before.
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(ScanResultAdapter.this.clickListener != null){
                    ScanResultAdapter.this.clickListener.onItemClick(result,v,0,position);
                }
            }
        });
        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ScanResultAdapter.this.clickListener != null){
                    ScanResultAdapter.this.clickListener.onItemSecondaryClick(result,view,0,position);
                }

            }
        });
    }
    public void setClickListener(ItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public void setScanResults(ArrayList<WiSeScanResult> scanResults) {
        this.scanResults = scanResults;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createScanResultViewHolder(viewGroup,i);
    }

    /**
     * The constructor is private, but the enclosing adapter can still call it through
     * createScanResultViewHolder.
     */
    protected static class ScanResultViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        Button addButton;
        TextView uuidView;

        private ScanResultViewHolder(View view)
        {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_deviceName);
            addButton = (Button) view.findViewById(R.id.btn_addDevice);
            uuidView = (TextView) view.findViewById(R.id.tv_deviceUUID);
        }
    }
}
