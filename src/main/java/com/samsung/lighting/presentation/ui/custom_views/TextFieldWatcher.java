/*
 * Lets one listener follow several EditText fields. Each call to watch attaches a separate
 * TextWatcher to one field, and every callback of that watcher forwards its arguments to the
 * shared listener together with the field it was attached to. Both watch and setListener return
 * this instance, so calls can be chained. Each callback reads the listener when it fires, so
 * setListener may come before or after watch.
 */
package com.samsung.lighting.presentation.ui.custom_views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * One TextWatcher for several fields: each change reaches the listener with the field it came from.
 */
public class TextFieldWatcher {

    /**
     * Shared by every watcher this instance attached. While it is null, changes are dropped
     * without error.
     */
    private Listener listener;

    public TextFieldWatcher watch(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (listener != null) listener.beforeTextChanged(editText, s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) listener.onTextChanged(editText, s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) listener.afterTextChanged(editText, editable);
            }
        });
        return this;
    }

    public TextFieldWatcher setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {
        void beforeTextChanged(EditText editText, CharSequence s, int start, int count, int after);

        void onTextChanged(EditText editText, CharSequence s, int start, int before, int count);

        void afterTextChanged(EditText editText, Editable editable);
    }
}
