/*
 * Builds a title-less AlertDialog from its own layout and lets callers fill a content area, label
 * the buttons and attach click listeners. onCreate inflates the layout and binds every view in
 * bindViews, so the view setters only work once the dialog has been created, which in practice
 * means after show(). OK and Cancel start hidden and appear only when a listener is attached,
 * while the reset row keeps whatever visibility the layout gives it. The dialog cannot be
 * cancelled in the usual way, so the back key closes it explicitly and then runs the optional
 * DismissCallback.
 */
package com.samsung.lighting.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;

public class CustomAlertDialog extends AlertDialog
{
    LinearLayout buttonLayout;
    LinearLayout okLayout;
    RelativeLayout cancelLayout;
    RelativeLayout resetLayout;
    TextView okText;
    TextView cancelText;
    TextView resetText;
    TextView titleView;
    LinearLayout contentLayout;
    DismissCallback dismissCallback;
    Button negativeButton;
    Button positiveButton;
    Button neutralButton;
    View spacerView;
    LinearLayout footerLayout;

    @Override
    public void setView(View view)
    {
        // Appends to the content area instead of replacing the AlertDialog content, so each call
        // adds another child below the earlier ones.
        contentLayout.addView(view);
    }

    public interface DismissCallback
    {
        void onDismiss();
    }

    public CustomAlertDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Android rejects window feature requests once content has been added, so this must come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_dialog_view);
        bindViews();
    }

    private void bindViews()
    {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentLayout = (LinearLayout) findViewById(R.id.ll_dialogView);
        okLayout = (LinearLayout) findViewById(R.id.ll_ok);
        // OK and Cancel stay hidden until setOkListener or setCancelListener makes them visible.
        okLayout.setVisibility(View.GONE);
        cancelLayout = (RelativeLayout) findViewById(R.id.ll_cancel);
        cancelLayout.setVisibility(View.GONE);
        resetLayout = (RelativeLayout) findViewById(R.id.ll_reset);
        okText = (TextView) findViewById(R.id.tv_ok);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        resetText = (TextView) findViewById(R.id.tv_reset);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_buttonLayout);

        // With cancelable off, neither the back key nor Dialog.cancel() closes the dialog on its
        // own; onBackPressed handles closing explicitly.
        setCancelable(false);
    }

    /**
     * Shows the text as a message row in the content area (appended, like setView).
     */
    public void setMessageText(String message)
    {
        View messageView = getLayoutInflater().inflate(R.layout.layout_default_dialog_view, null);
        ((TextView) messageView.findViewById(R.id.tv_message)).setText(message);
        setView(messageView);
    }

    public void setCancelText(String message)
    {
        cancelText.setText(message);
    }

    public void setOkText(String message)
    {
        okText.setText(message);
    }

    public void setTitleText(String message)
    {
        // A null title leaves whatever text the layout already shows.
        if (message != null)
        {
            titleView.setText(message);
        }
    }

    public void setDismissCallback(DismissCallback dismissCallback)
    {
        this.dismissCallback = dismissCallback;
    }

    public void addContent(View view)
    {
        contentLayout.addView(view);
        // Unlike setView, this also removes the content area's padding so the added view fills it
        // edge to edge.
        contentLayout.setPadding(0, 0, 0, 0);
    }

    public void setCancelListener(View.OnClickListener listener)
    {
        cancelLayout.setVisibility(View.VISIBLE);
        cancelLayout.setOnClickListener(listener);
    }

    public void setOkListener(View.OnClickListener listener)
    {
        okLayout.setVisibility(View.VISIBLE);
        okLayout.setOnClickListener(listener);
    }

    public void setButtonsVisibility(int visibility)
    {
        buttonLayout.setVisibility(visibility);
    }

    public void setOkVisibility(int visibility)
    {
        okLayout.setVisibility(visibility);
    }

    public void setCancelVisibility(int visibility)
    {
        cancelLayout.setVisibility(visibility);
    }

    /**
     * @param titleColor : Title color
     */
    public void setTitleColor(int titleColor)
    {
        titleView.setTextColor(titleColor);
    }

    public void setResetListener(View.OnClickListener listener)
    {
        // Unlike OK and Cancel, attaching a reset listener does not change the row's visibility;
        // use setResetVisibility for that.
        resetLayout.setOnClickListener(listener);
    }

    public void setResetText(String message)
    {
        resetText.setText(message);
    }

    public void setResetVisibility(int visibility)
    {
        resetLayout.setVisibility(visibility);
    }

    @Override
    public void onBackPressed()
    {
        // Because the dialog is not cancelable, the superclass call does not close it; the
        // explicit dismiss does, and the callback runs only after that.
        super.onBackPressed();
        dismiss();
        if (dismissCallback != null)
        {
            dismissCallback.onDismiss();
        }
    }
}
