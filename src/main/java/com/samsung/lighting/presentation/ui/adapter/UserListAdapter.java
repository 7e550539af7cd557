/*
 * RecyclerView adapter that shows one row per WiSeUser. The name is the part of the phone value
 * before any '@', shown next to a grey user icon. Users come from setUsers, which replaces the
 * list and redraws. Taps go to the ItemClickListener set through setOnUserClickListener.
 * onCreateViewHolder and onBindViewHolder hand off to typed methods that work with UserViewHolder.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.presentation.ui.holders.UserViewHolder;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter {

    Context context;
    private ArrayList<WiSeUser> users;
    private ItemClickListener clickListener;


    public UserListAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {

        // Before setUsers the list is null and counts as empty.
        if (users == null)
            return 0;
        return users.size();
    }

    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_user_list_item, parent, false);

        return new UserViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((UserViewHolder) holder, position);
    }


    public void bindViewHolder(UserViewHolder holder, final int position) {
        final WiSeUser user = users.get(position);
        // Set visible on every bind, so a reused row always shows.
        holder.userLayout.setVisibility(View.VISIBLE);
        String contactName = user.getPhone();
        // A null or empty phone becomes "", so split has a string to work on.
        if (TextUtils.isEmpty(contactName)) {
            contactName = "";
        }
        // Keeps the text before the first '@': "a@b" shows "a", and a value without '@' shows
        // whole. A value of just "@" splits into an empty array, so the guard leaves "@" on
        // screen.
        String[] strings = contactName.split("@");

        if (strings.length > 0) contactName = strings[0];
        holder.userName.setText(contactName);


        // Levels 1 to 32 get the ic_user image; any other level leaves whatever image the view
        // already has.
        if (user.getLevel() > 0 && user.getLevel() <= 32) {
            Utility.getGroupIconResource(user.getLevel());
            holder.userIcon.setImageResource(R.drawable.ic_user);
        }

        // Tints the icon grey in every case.
        holder.userIcon.setColorFilter(ContextCompat.getColor(context, R.color.text_grey), PorterDuff.Mode.SRC_IN);

        holder.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is made without a listener or when the role is 77. The position
                // passed is the one at bind time, and the third argument here is always 0.
                if (clickListener != null && user.getRole() != 77) {
                    clickListener.onItemClick(user, v, 0, position);
                }
            }
        });
    }

    public void setOnUserClickListener(ItemClickListener listener) {

        this.clickListener = listener;
    }

    public void setUsers(ArrayList<WiSeUser> items) {

        this.users = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row is a UserViewHolder.
        return createUserViewHolder(parent, viewType);
    }
}
