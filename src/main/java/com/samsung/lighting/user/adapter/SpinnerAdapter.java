package com.samsung.lighting.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ArrayAdapter whose rows, shown and dropped down, take one text colour.
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {

    private Integer textColor;

    public SpinnerAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return colour(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return colour(super.getDropDownView(position, convertView, parent));
    }

    private View colour(View view) {
        if (textColor != null && view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
        return view;
    }
}
