/*
 * Dialog holding lighting and fan controls (intensity and warm/cool sliders, a colour picker, fan
 * speed buttons, a swing switch and an all-device checkbox) in one layout. onCreate inflates the
 * layout and bindViews looks up each view into a field, so setTitleText, setOkClickListener,
 * setCancelClickListener and setControlsEnabled work only after onCreate has run, which for a
 * dialog happens on show or create; before that the fields are null. The constructor is protected,
 * so instances come only through subclasses, which read and wire the protected fields. The close
 * icon dismisses the dialog and then notifies an optional OnCloseListener.
 */
package com.samsung.lighting.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.rgb.ColorPicker;

public class FanControlDialog extends AlertDialog {
    private ImageView closeButton;
    protected TextView offText, onText;
    protected TextView cancelButton, okButton, resetButton;
    protected SeekBar intensitySeekBar, warmCoolSeekBar;
    protected ColorPicker colorPicker;
    protected Button fanOffButton, speedHighButton, speedLowButton, speedMediumButton;
    protected Switch swingSwitch;
    protected CheckBox allDeviceCheckBox;
    protected TextView intensityText, warmCoolText;
    private ImageView rotateLeftIcon, rotateRightIcon;

    protected ImageView intensityIncrementIcon, intensityDecrementIcon, warmCoolIncrementIcon,
            warmCoolDecrementIcon;
    protected Group fanControlGroup;
    /**
     * May stay null; the close handler checks for that before calling it.
     */
    protected OnCloseListener closeListener;
    private TextView titleText;

    protected FanControlDialog(@NonNull Context context) {
        super(context);
    }

    private void bindViews() {
        fanControlGroup = (Group) findViewById(R.id.group_fanControl);

        titleText = (TextView) findViewById(R.id.tv_title);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        okButton = (TextView) findViewById(R.id.ll_ok);
        resetButton = (TextView) findViewById(R.id.ll_reset);
        cancelButton = (TextView) findViewById(R.id.ll_cancel);

        intensitySeekBar = (SeekBar) findViewById(R.id.sb_intensity);
        warmCoolSeekBar = (SeekBar) findViewById(R.id.sb_warmCool);
        onText = (TextView) findViewById(R.id.tv_on);
        offText = (TextView) findViewById(R.id.tv_off);

        colorPicker = (ColorPicker) findViewById(R.id.cp_rgb);

        fanOffButton = (Button) findViewById(R.id.btnFanOff);
        speedLowButton = (Button) findViewById(R.id.btnSpeedLow);
        speedMediumButton = (Button) findViewById(R.id.btnSpeedMedium);
        speedHighButton = (Button) findViewById(R.id.btnSpeedHigh);
        swingSwitch = (Switch) findViewById(R.id.swhSwing);
        allDeviceCheckBox = (CheckBox) findViewById(R.id.cb_allDevice);

        intensityText = (TextView) findViewById(R.id.tv_intensity);
        warmCoolText = (TextView) findViewById(R.id.tv_warmCool);

        rotateLeftIcon = (ImageView) findViewById(R.id.imgRotateCounterClockWise);
        rotateRightIcon = (ImageView) findViewById(R.id.imgRotateClockWise);
        // SRC_IN keeps each icon's shape but paints it fully in the primary colour.
        rotateLeftIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        rotateRightIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // Back presses and taps outside do not dismiss the dialog, so the close icon and the
        // button listeners are the ways out.
        setCancelable(false);

        intensityDecrementIcon = (ImageView) findViewById(R.id.ivIntensityDecrement);
        intensityIncrementIcon = (ImageView) findViewById(R.id.ivIntensityIncrement);
        warmCoolDecrementIcon = (ImageView) findViewById(R.id.ivWCDecrement);
        warmCoolIncrementIcon = (ImageView) findViewById(R.id.ivWCIncrement);

        // Dismisses first and then notifies, so the listener runs with the dialog already closed.
        closeButton.setOnClickListener(view -> {
            dismiss();
            if (closeListener != null) closeListener.onClose();
        });
    }

    public void setOkClickListener(View.OnClickListener onClickListener) {
        okButton.setOnClickListener(onClickListener);
    }

    public void setCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * The close icon is disabled along with the controls; OK, cancel, reset, the checkbox and the
     * value labels are left as they are.
     */
    public void setControlsEnabled(boolean isEnabled) {
        intensitySeekBar.setEnabled(isEnabled);
        warmCoolSeekBar.setEnabled(isEnabled);
        onText.setEnabled(isEnabled);
        offText.setEnabled(isEnabled);
        colorPicker.setEnabled(isEnabled);

        fanOffButton.setEnabled(isEnabled);
        speedLowButton.setEnabled(isEnabled);
        speedMediumButton.setEnabled(isEnabled);
        speedHighButton.setEnabled(isEnabled);
        swingSwitch.setEnabled(isEnabled);
        closeButton.setEnabled(isEnabled);
        warmCoolIncrementIcon.setEnabled(isEnabled);
        warmCoolDecrementIcon.setEnabled(isEnabled);
        intensityIncrementIcon.setEnabled(isEnabled);
        intensityDecrementIcon.setEnabled(isEnabled);
    }

    public void setCancelClickListener(View.OnClickListener onClickListener) {
        cancelButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before super.onCreate and setContentView, since
        // window features cannot be changed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_operation_dialog_view);

        // Must follow setContentView, because findViewById returns null until the layout is
        // inflated.
        bindViews();

        if (Utility.isBrandBuild()) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            int height = getContext().getResources()
                    .getDisplayMetrics().heightPixels;
            // Copying the current attributes first keeps everything else about the window and
            // overrides only the height.
            params.copyFrom(getWindow().getAttributes());
            // Height becomes nine tenths of the screen, e.g. 1920 px gives 1920 - 192 = 1728 px.
            params.height = height - height / 10;
            getWindow().setAttributes(params);
            int[] colors = {Color.parseColor("#FF6D06"), Color.parseColor("#FFCA25"),
                    Color.parseColor("#FAFCFF"), Color.parseColor("#B8D4FF")};
            // With RIGHT_LEFT the first colour sits at the right end of the warm/cool track and
            // the last at the left.
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT, colors);
            warmCoolSeekBar.setProgressDrawable(gradientDrawable);
        }
    }

    /**
     * Called when the close icon is tapped, after the dialog is dismissed.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
