/*
 * Looks up, once per holder, the three views of a user row. userLayout is kept as a plain View, so
 * it needs no cast.
 */
package com.samsung.lighting.presentation.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;

/**
 * One row of UserListAdapter: the clickable row, the user's name and icon.
 */
public class UserViewHolder extends RecyclerView.ViewHolder {
    public View userLayout;
    public TextView userName;
    public ImageView userIcon;

    public UserViewHolder(View itemView) {
        super(itemView);
        userLayout = itemView.findViewById(R.id.rl_userItem);
        userName = (TextView) itemView.findViewById(R.id.tv_userItemName);
        userIcon = (ImageView) itemView.findViewById(R.id.iv_userItemIcon);
    }
}
