package com.samsung.lighting.util;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.samsung.lighting.presentation.ui.activities.DeviceCommissioningActivity;

/**
 * Keyboard driven by a KeyboardView in the host's layout. All views are looked up through the
 * activity passed in, never through this object's own activity state.
 */
public class HexaCustomKeyboard extends DeviceCommissioningActivity {

    private Activity activity;
    private KeyboardView keyboardView;
    private ScrollView scrollView;

    /**
     * Create a custom keyboard, that uses the KeyboardView (with resource id
     * <var>viewid</var>) of the <var>host</var> activity, and load the keyboard
     * layout from xml file <var>layoutid</var> (see {@link Keyboard} for
     * description). Note that the <var>host</var> activity must have a
     * <var>KeyboardView</var> in its layout (typically aligned with the bottom
     * of the activity). Note that the keyboard layout xml file may include key
     * codes for navigation; see the constants of the key listener for their values.
     *
     * @param host     The hosting activity.
     * @param viewId   The id of the KeyboardView.
     * @param layoutId The id of the xml file containing the keyboard layout.
     */
    public HexaCustomKeyboard(final Activity host, final int viewId,
                              final int layoutId) {
        this.activity = host;
        // The host layout must contain a KeyboardView with this id, or findViewById returns null
        // and the next call throws.
        this.keyboardView = (KeyboardView) this.activity
                .findViewById(viewId);
        Keyboard keyboard = new Keyboard(this.activity, layoutId);
        this.keyboardView.setKeyboard(keyboard);
        // Key previews are off, so taps show no popup balloon above the key.
        this.keyboardView.setPreviewEnabled(false);
        // keyListener is a field initializer, so it is already assigned when the constructor body
        // runs.
        this.keyboardView.setOnKeyboardActionListener(keyListener);
        // Hide the standard keyboard initially
        this.activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public HexaCustomKeyboard(Dialog host, final int viewId,
                              final int layoutId) {
        // Views are looked up in the dialog's owner activity, not in the dialog. The KeyboardView
        // must be in the activity layout, and the owner activity must be set before this runs.
        this.activity = host.getOwnerActivity();
        this.keyboardView = (KeyboardView) this.activity
                .findViewById(viewId);
        Keyboard keyboard = new Keyboard(this.activity, layoutId);
        this.keyboardView.setKeyboard(keyboard);
        this.keyboardView.setPreviewEnabled(false);
        this.keyboardView.setOnKeyboardActionListener(keyListener);
        this.activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Returns whether the CustomKeyboard is visible.
     */
    public boolean isHexaCustomKeyboardVisible() {
        return this.keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Make the CustomKeyboard visible, and hide the system keyboard for view v.
     */
    public void showCustomKeyboard(final View v) {
        this.keyboardView.setVisibility(View.VISIBLE);
        this.keyboardView.setEnabled(true);
        // With a null view only the custom keyboard is shown; the system keyboard is left as it
        // is.
        if (v != null)
            ((InputMethodManager) this.activity
                    .getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Make the CustomKeyboard invisible.
     */
    public void hideCustomKeyboard() {
        // GONE rather than INVISIBLE, so the layout gives back the keyboard's space.
        this.keyboardView.setVisibility(View.GONE);
        this.keyboardView.setEnabled(false);
    }

    /**
     * Register <var>EditText<var> for using this custom keyboard.
     *
     * @param editText EditText that registers to the custom keyboard.
     */
    public void setupEditText(EditText editText,
                              LinearLayout viewToSetMargin, int type) {
        // Make the custom keyboard appear
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // NOTE By setting the on focus listener, we can show the custom
            // keyboard when the edit box gets focus, but also hide it when the
            // edit box loses focus
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Type 1 scrolls to the bottom. Any other type scrolls near the top: 100 px above
                // it on focus, exactly to it on click.
                if (hasFocus) {
                    showCustomKeyboard(v);
                    if (scrollView != null) {
                        if (type == 1) {
                            // Posted so the scroll runs after this event is handled, once the
                            // visibility change has been applied to the layout.
                            scrollView
                                    .post(new Runnable() {
                                        public void run() {
                                            scrollView
                                                    .scrollTo(
                                                            0,
                                                            scrollView
                                                                    .getBottom());
                                        }
                                    });
                        } else {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    // getTop is relative to the parent, and ScrollView clamps
                                    // scrollTo to its range. For example, a top of 40 gives -60,
                                    // which ends up as 0.
                                    scrollView.scrollTo(0,
                                            scrollView.getTop() - 100);
                                }
                            });
                        }
                    }
                } else {
                    // The focus loss may come from moving to another registered field; that field
                    // shows the keyboard again in its own focus callback.
                    hideCustomKeyboard();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            // NOTE By setting the on click listener, we can show the custom
            // keyboard again, by tapping on an edit box that already had focus
            // (but that had the keyboard hidden).
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
                // Unlike the focus path, the non-bottom case scrolls to getTop with no 100 px
                // offset.
                if (type == 1) {
                    if (scrollView != null)
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0,
                                        scrollView.getBottom());
                            }
                        });
                } else {
                    if (scrollView != null)
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0, scrollView.getTop());
                            }
                        });
                }

            }
        });
        // Disable standard keyboard hard way
        // NOTE There is also an easy way:
        // 'edittext.setInputType(InputType.TYPE_NULL)' (but you will not have a
        // cursor, and no 'focus')
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Assumes this listener is only ever attached to an EditText.
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType(); // Backup the input type
                // TYPE_NULL is set only while the native handler runs. The system keyboard stays
                // closed, yet cursor placement and focus still happen.
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard
                // keyboard
                edittext.onTouchEvent(event); // Call native handler
                edittext.setInputType(inType); // Restore input type
                // Consuming the event is fine because onTouchEvent was already called directly.
                // Click and focus handling still run from there.
                return true; // Consume touch event
            }
        });
        // Disable suggestions
        editText.setInputType(editText.getInputType() | 524288);
    }

    /**
     * This is the only scroll target; while it is null, focus and click do not scroll.
     */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setupEditTextById(int editTextId, final int type) {
        // Same wiring as setupEditText, but the field is looked up in the host activity, so the id
        // must exist there.
        final EditText editText = (EditText) this.activity
                .findViewById(editTextId);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // NOTE By setting the on focus listener, we can show the custom
            // keyboard when the edit box gets focus, but also hide it when the
            // edit box loses focus
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    showCustomKeyboard(v);
                    if (scrollView != null) {
                        if (type == 1) {
                            scrollView
                                    .post(new Runnable() {
                                        public void run() {
                                            scrollView
                                                    .scrollTo(
                                                            0,
                                                            scrollView
                                                                    .getBottom());
                                        }
                                    });
                        } else {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0,
                                            scrollView.getTop() - 100);
                                }
                            });
                        }

                    }
                } else {
                    hideCustomKeyboard();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            // NOTE By setting the on click listener, we can show the custom
            // keyboard again, by tapping on an edit box that already had focus
            // (but that had the keyboard hidden).
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
                if (type == 1) {
                    if (scrollView != null)
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0,
                                        scrollView.getBottom());
                            }
                        });
                } else {
                    if (scrollView != null)
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0, scrollView.getTop());
                            }
                        });
                }

            }
        });
        // Disable standard keyboard hard way
        // NOTE There is also an easy way:
        // 'edittext.setInputType(InputType.TYPE_NULL)' (but you will not have a
        // cursor, and no 'focus')
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType(); // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard
                // keyboard
                edittext.onTouchEvent(event); // Call native handler
                edittext.setInputType(inType); // Restore input type
                return true; // Consume touch event
            }
        });
        // Disable suggestions
        editText.setInputType(editText.getInputType() | 524288);
    }

    /**
     * OnKeyboardActionListener for the CustomKeyboard
     */
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        /**
         * KeyCode value for keys that are on the xml layout of the keyboard,
         * but need to trigger some other functionality than to input characters.
         */
        public static final int KEY_HIDE = -3;
        // -3 and -5 are the framework's Keyboard.KEYCODE_CANCEL and KEYCODE_DELETE values; 55000
        // to 55006 are local codes. Any code not matched in onKey is inserted as a character, so a
        // new control code must be added to that chain.
        public static final int KEY_DELETE = -5;
        public static final int KEY_CLEAR = 55006;
        public static final int KEY_NEXT = 55000;
        public static final int KEY_HOME = 55001;
        public static final int KEY_LEFT = 55002;
        public static final int KEY_RIGHT = 55003;
        public static final int KEY_END = 55004;
        public static final int KEY_PREVIOUS = 55005;

        @Override
        public void onPress(final int primaryCode) {
        }

        @Override
        public void onKey(final int primaryCode, final int[] keyCodes) {
            // NOTE We can say '<Key android:codes="49,50" ... >' in the xml
            // file; all codes come in keyCodes, the first in this list in
            // primaryCode
            // Get the EditText and its Editable
            final View focusCurrent = activity.getWindow().getCurrentFocus();
            // Keys act only on the focused EditText; with no focus, or focus on another view type,
            // the key is dropped.
            if (focusCurrent == null
                    || !(focusCurrent instanceof EditText))
                return;
            final EditText edittext = (EditText) focusCurrent;
            final Editable editable = edittext.getText();
            final int start = edittext.getSelectionStart();
            // Apply the key to the edittext
            if (primaryCode == KEY_HIDE) {
                hideCustomKeyboard();
            } else if (primaryCode == KEY_DELETE) {
                // Removes the one character before the cursor; at position 0 nothing changes.
                if (editable != null && start > 0)
                    editable.delete(start - 1, start);
            } else if (primaryCode == KEY_CLEAR) {
                if (editable != null) {
                    editable.clear();
                }
            } else if (primaryCode == KEY_LEFT) {
                // Cursor moves stay within 0..length, so the keys do nothing at either end.
                if (start > 0)
                    edittext.setSelection(start - 1);
            } else if (primaryCode == KEY_RIGHT) {
                if (start < edittext.length())
                    edittext.setSelection(start + 1);
            } else if (primaryCode == KEY_HOME) {
                edittext.setSelection(0);
            } else if (primaryCode == KEY_END) {
                edittext.setSelection(edittext.length());
            } else if (primaryCode == KEY_NEXT) {
                View next = edittext.focusSearch(View.FOCUS_FORWARD);
                if (next == null) {
                    return;
                }
                next.requestFocus();
            } else if (primaryCode == KEY_PREVIOUS) {
                View prev = edittext.focusSearch(View.FOCUS_BACKWARD);
                if (prev == null) {
                    return;
                }
                prev.requestFocus();
            } else { // insert character
                // Inserts at the selection start without replacing a selected range. For example,
                // code 65 inserts "A".
                editable.insert(start,
                        Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onText(final CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void swipeUp() {
        }
    };
}
