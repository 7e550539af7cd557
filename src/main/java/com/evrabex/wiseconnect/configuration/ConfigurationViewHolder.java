/*
 * Looks up every widget of the configuration screen from one root view in the constructor and
 * keeps them in public fields, so callers read and change the widgets without repeating lookups.
 * The widgets fall into text labels, six switches plus one spinner, two continue/cancel buttons
 * with their texts, and the RelativeLayout rows that hold each setting. The caller supplies one
 * OnCheckedChangeListener, and all six switches share it.
 */
package com.evrabex.wiseconnect.configuration;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evrabex.wiseconnect.R;

/**
 * Holds no state beyond the view references, which are fixed once the constructor returns.
 */
public class ConfigurationViewHolder {

    public LinearLayout parentLayout;
    public TextView behaviorTitle;
    public EditText indexEdit;

    public TextView independentChannelText;
    public TextView noChannelText;
    public TextView mixingText;
    public TextView relayPresentText;
    public TextView relayToIntensityText;
    public TextView overrideZeroIntensityText;
    public TextView addDaliText;

    public Switch independentChannelSwitch;
    public Spinner noChannelSpinner;
    public Switch mixingSwitch;
    public Switch relayPresentSwitch;
    public Switch relayToIntensitySwitch;
    public Switch overrideZeroIntensitySwitch;
    public Switch addDaliSwitch;

    public Button configContinueButton;
    public Button cancelContinueButton;

    public TextView continueText;
    public TextView cancelContinueText;

    public RelativeLayout configurationIndexLayout;
    public RelativeLayout independentChannelLayout;
    public RelativeLayout numberChannelLayout;
    public RelativeLayout mixingLayout;
    public RelativeLayout relayPresentLayout;
    public RelativeLayout linkedIntensityLayout;
    public RelativeLayout overrideZeroIntensityLayout;
    public RelativeLayout addDaliLayout;

    /**
     * The root view must already contain every id used here: findViewById returns null for a
     * missing id, and each cast throws ClassCastException if the view has a different type.
     */
    public ConfigurationViewHolder(View rootView, CompoundButton.OnCheckedChangeListener checkedChangeListener) {

        // These three views are found the same way as the rest but get no listener.
        parentLayout = (LinearLayout) rootView.findViewById(R.id.ll_parent);
        behaviorTitle = (TextView) rootView.findViewById(R.id.tv_behavior_title);
        indexEdit = (EditText) rootView.findViewById(R.id.et_index);

        independentChannelText = (TextView) rootView.findViewById(R.id.tv_independentChannel);
        noChannelText = (TextView) rootView.findViewById(R.id.tv_noChannel);
        mixingText = (TextView) rootView.findViewById(R.id.tv_mixing);
        relayPresentText = (TextView) rootView.findViewById(R.id.tv_relayPresent);
        relayToIntensityText = (TextView) rootView.findViewById(R.id.tv_relayToIntensity);
        overrideZeroIntensityText = (TextView) rootView.findViewById(R.id.tv_overrideZeroIntensity);
        addDaliText = (TextView) rootView.findViewById(R.id.tv_addDali);

        // Each switch pairs with the text label above that carries the same suffix, and with a row
        // layout further down.
        independentChannelSwitch = (Switch) rootView.findViewById(R.id.sc_independentChannel);
        // The spinner gets no listener in this constructor, so changes to its selection are not
        // reported through checkedChangeListener.
        noChannelSpinner= (Spinner) rootView.findViewById(R.id.sp_noChannel);
        mixingSwitch = (Switch) rootView.findViewById(R.id.sc_mixing);
        relayPresentSwitch = (Switch) rootView.findViewById(R.id.sc_relayPresent);
        relayToIntensitySwitch = (Switch) rootView.findViewById(R.id.sc_relayToIntensity);
        overrideZeroIntensitySwitch = (Switch) rootView.findViewById(R.id.sc_overrideZeroIntensity);
        addDaliSwitch = (Switch) rootView.findViewById(R.id.sc_addDali);

        // The buttons are only looked up; click handling is left to whoever owns this holder.
        configContinueButton = (Button) rootView.findViewById(R.id.btn_configContinue);
        cancelContinueButton = (Button) rootView.findViewById(R.id.btn_cancelContinue);

        continueText = (TextView) rootView.findViewById(R.id.tv_continue);
        cancelContinueText = (TextView) rootView.findViewById(R.id.tv_cancelContinue);

        // The row layouts wrap each setting, so a caller can show or hide a whole setting through
        // its layout.
        configurationIndexLayout = (RelativeLayout) rootView.findViewById(R.id.rl_configuration_index);
        independentChannelLayout = (RelativeLayout) rootView.findViewById(R.id.rl_independent_channel);
        numberChannelLayout = (RelativeLayout) rootView.findViewById(R.id.rl_number_channel);
        mixingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mixing);
        relayPresentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_relay_present);
        linkedIntensityLayout = (RelativeLayout) rootView.findViewById(R.id.rl_linked_intensity);
        overrideZeroIntensityLayout = (RelativeLayout) rootView.findViewById(R.id.rl_override_zero_intensity);
        addDaliLayout = (RelativeLayout) rootView.findViewById(R.id.rl_addDali);

        // Listeners are attached only after every lookup is done; a switch id missing from the
        // layout leaves its field null, and that switch's call here throws NullPointerException.
        independentChannelSwitch.setOnCheckedChangeListener(checkedChangeListener);
        // A single listener serves all six switches, so it must tell them apart by the
        // CompoundButton it receives.
        mixingSwitch.setOnCheckedChangeListener(checkedChangeListener);
        relayPresentSwitch.setOnCheckedChangeListener(checkedChangeListener);
        relayToIntensitySwitch.setOnCheckedChangeListener(checkedChangeListener);
        overrideZeroIntensitySwitch.setOnCheckedChangeListener(checkedChangeListener);
        addDaliSwitch.setOnCheckedChangeListener(checkedChangeListener);

    }
}
