/*
 * Shows a dialog without a title, with two switches that map onto a BehaviourSettings. setSettings
 * pushes mode and type into the switches, and continue reads them back through readSettings before
 * handing the object to the listener. Continue and cancel each respond to both a button and a text
 * view, and both dismiss the dialog before calling the listener. BehaviourDialog reuses the dialog
 * by translating its two callbacks.
 */
package com.evrabex.wiseconnect.configuration;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.evrabex.wiseconnect.R;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;

/**
 * Edits the behaviour of a paired device (layout dialog_wise_configuration). Continue hands the
 * settings, with the switch states applied, to onSave; cancel calls onCancel. The mixing switch is
 * the behaviour mode (1 on, 0 off), the DALI switch its type (1 with DALI devices, 0 without).
 */
public class ConfigurationDialog extends Dialog {

    public interface ConfigurationListener {
        void onCancel();

        void onSave(BehaviourSettings settings);
    }

    final ConfigurationListener listener;
    BehaviourSettings settings;
    ConfigurationViewHolder viewHolder;

    public ConfigurationDialog(Context context, ConfigurationListener listener) {
        super(context);
        this.listener = listener;
        // The window feature must be requested before setContentView; Android rejects the request
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wise_configuration);
        // This switch listener does nothing; the switch states are read only when continue is
        // pressed.
        viewHolder = new ConfigurationViewHolder(findViewById(R.id.ll_parent), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        View.OnClickListener save = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onSave runs, so the listener is called with the
                // dialog already closed.
                dismiss();
                ConfigurationDialog.this.listener.onSave(readSettings());
            }
        };
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ConfigurationDialog.this.listener.onCancel();
            }
        };
        viewHolder.configContinueButton.setOnClickListener(save);
        viewHolder.continueText.setOnClickListener(save);
        viewHolder.cancelContinueButton.setOnClickListener(cancel);
        viewHolder.cancelContinueText.setOnClickListener(cancel);
    }

    /** Shows the given settings; null starts from empty settings. */
    public void setSettings(BehaviourSettings settings) {
        // The passed object is kept, not copied, and readSettings later writes mode and type into
        // it, so the caller's instance changes on continue. Only a value of exactly 1 turns a
        // switch on: a mode of 2 shows as off and is saved back as 0.
        this.settings = settings != null ? settings : new BehaviourSettings();
        viewHolder.mixingSwitch.setChecked(this.settings.getMode() == 1);
        viewHolder.addDaliSwitch.setChecked(this.settings.getType() == 1);
    }

    BehaviourSettings readSettings() {
        // Covers continue pressed with no earlier setSettings. The new object keeps zeros in every
        // field except mode and type, which come from the switches.
        if (settings == null) {
            settings = new BehaviourSettings();
        }
        settings.setMode(viewHolder.mixingSwitch.isChecked() ? 1 : 0);
        settings.setType(viewHolder.addDaliSwitch.isChecked() ? 1 : 0);
        return settings;
    }

    public ConfigurationViewHolder getViewHolder() {
        return viewHolder;
    }
}
