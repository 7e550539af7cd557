package com.evrabex.wiseconnect.configuration;

import android.content.Context;

import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;

/**
 * Asks for the behaviour of a device being commissioned, before it is paired. The form is the
 * ConfigurationDialog's; continue reports the chosen behaviour, skip pairs without one.
 */
public class BehaviourDialog extends ConfigurationDialog {

    public interface Listener {
        void onSkipped();

        void onBehaviourSelected(BehaviourSettings behaviourSettings);
    }

    public BehaviourDialog(Context context, final Listener listener) {
        super(context, new ConfigurationListener() {
            @Override
            public void onCancel() {
                listener.onSkipped();
            }

            @Override
            public void onSave(BehaviourSettings settings) {
                listener.onBehaviourSelected(settings);
            }
        });
    }

    public void setBehaviour(BehaviourSettings behaviour) {
        setSettings(behaviour);
    }
}
