package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;

import java.util.List;

/**
 * Lets a spinner style its closed selection and its open drop-down separately, each with its own
 * layout and text colour. Both views look up android.R.id.text1 in the chosen layout, so any
 * layout set here must contain that id.
 */
public class SpinnerAdapter extends ArrayAdapter {

    int dropDownLayout;
    int dropDownTextColor = Color.BLACK;
    int layout;
    int textColor = Color.WHITE;

    /**
     * getView inflates layout instead of the resource passed to super. The defaults are
     * layout_sp_selected with white text for the selection and layout_sp with black text for the
     * drop-down.
     */
    public SpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        dropDownLayout = R.layout.layout_sp;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = objects;
        layout = R.layout.layout_sp_selected;
    }

    public int getDropDownLayout() {
        return dropDownLayout;
    }

    public void setDropDownLayout(int dropDownLayout) {
        this.dropDownLayout = dropDownLayout;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getDropDownTextColor() {
        return dropDownTextColor;
    }

    public void setDropDownTextColor(int dropDownTextColor) {
        this.dropDownTextColor = dropDownTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * The text comes from this list by position rather than from the base adapter's getItem.
     */
    List<String> items;
    LayoutInflater inflater;

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on each call without using convertView, so layout and colour changes
        // show on the next request.
        View v = inflater.inflate(getDropDownLayout(), parent, false);
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        tv.setTextColor(dropDownTextColor);
        tv.setText(items.get(position));
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = inflater.inflate(getLayout(), parent, false);
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        tv.setTextColor(textColor);
        tv.setText(items.get(position));
        return v;
    }
}
