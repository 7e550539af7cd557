/*
 * Holds the views of one scene row. bindScene writes the scene's name and marks the row selected
 * while the scene is enabled. The settings icon is looked up here but not filled, so callers set
 * it up themselves.
 */
package com.samsung.lighting.presentation.ui.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeGroup;

import java.util.List;

/**
 * Row of a scene: its name, a settings icon, and the row selected while the scene is enabled.
 */
public class SceneViewHolder extends RecyclerView.ViewHolder {
    public View root;
    public TextView nameView;
    public ImageView settingsIcon;
    private Context context;
    private List<WiSeGroup> groups;

    public SceneViewHolder(View itemView, Context context, List<WiSeGroup> groups) {
        super(itemView);
        this.context = context;
        this.groups = groups;
        root = itemView;
        nameView = (TextView) itemView.findViewById(R.id.tv_groupName);
        settingsIcon = (ImageView) itemView.findViewById(R.id.iv_settings);
    }

    public void bindScene(WiSeGroup scene, int position) {
        nameView.setText(scene.getName());
        // Set on every bind, true or false, because a recycled row may still carry the previous
        // scene's state.
        root.setSelected(scene.isEnabled());
    }
}
