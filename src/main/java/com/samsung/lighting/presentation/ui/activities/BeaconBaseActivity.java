/*
 * Configures beacon settings through hex text fields. Subclasses call initViews to bind the shared
 * views and setupKeyboard to attach the hex keyboard, and only then can the options menu wire up
 * the beacon-type radio group and a fill/clear action icon. Picking a type or pressing fill writes
 * a fixed prefix, and fill also writes sample values; clear empties the value fields.
 * getFullPrefix joins the custom prefix with its last byte, and validateInputs checks that prefix
 * along with the UUID, major, minor, interval and power, putting an error on each field that
 * fails.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.util.HexaCustomKeyboard;
import com.evrabex.wiseconnect.model.ByteUtils;

public class BeaconBaseActivity extends BaseActivity
{

  /**
   * These views are bound by initViews and stay null until it runs, so every method below that
   * reads them depends on that call.
   */
  protected EditText txRxPowerField,advertisingIntervalField;
  protected RadioGroup radioGroup;
  protected RadioButton customBeaconRadio, iBeaconRadio;
  protected EditText uuidField,majorField,minorField,prefixField,lastPrefixField;
  protected LinearLayout prefixLayout,radioButtonLayout,txAndIntervalLayout;
  protected Button configureButton,enableButton,calibrateButton,deleteButton;
  ScrollView mainScrollView;
  /**
   * Created by setupKeyboard and null before that call.
   */
  HexaCustomKeyboard keyboard;
  /**
   * Set in onCreateOptionsMenu from the menu's iBeacon item; clearImage and fillImage are found
   * inside that item's action view.
   */
  protected MenuItem iBeaconMenuItem;
  protected ImageView clearImage;
  ImageView fillImage;


  /**
   * Views are not bound here; initViews must run before the options menu is built or
   * setupKeyboard is called, since both use the bound fields.
   */
  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

  }


  @Override public boolean onCreateOptionsMenu(Menu menu)
  {

    // Inflate the menu; this adds items to the action bar if it is present.

    getMenuInflater().inflate(R.menu.menu_beacon_data, menu);
    // A one-element array lets the anonymous listener store the chosen id, since a captured local
    // must be effectively final and cannot be reassigned.
    final int[] checkedId = new int[1];
    // Read once while the menu is built, and the listener below keeps this value, so later edits
    // to the fields do not change which branch the custom choice takes.
    final boolean isEmpty = areFieldsEmpty();
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      @Override public void onCheckedChanged(RadioGroup group, int checkedID)
      {
        // Check changes are acted on only while the checked button reports pressed; other changes
        // leave the fields untouched.
        View checkedButton = group.findViewById(checkedID);
        if (checkedButton != null && checkedButton.isPressed())
        {
          checkedId[0] = checkedID;

          // Writes the fixed eight-character prefix and locks both prefix fields, so nothing is
          // typed there for this type.
          if (checkedId[0] == iBeaconRadio.getId())
          {


            prefixField.setEnabled(false);
            prefixField.setText("4c000215");
            lastPrefixField.setHint("");
            lastPrefixField.setEnabled(false);

          }

          // The six-character custom prefix leaves one byte for lastPrefixField, which
          // getFullPrefix appends to reach eight characters.
          if (checkedId[0] == customBeaconRadio.getId())
          {
            lastPrefixField.setEnabled(true);
            prefixField.setEnabled(false);

            // The custom prefix is written only if the fields held values when the menu was built;
            // otherwise lastPrefixField is cleared and disabled and prefixField keeps its previous
            // text.
            if (!isEmpty)
            {
              prefixField.setText("970107");
              lastPrefixField.setVisibility(View.VISIBLE);
              lastPrefixField.setHint("1 Bytes (2 Characters)");
              lastPrefixField.setEnabled(true);
            }

            else
            {
              lastPrefixField.setEnabled(false);
              lastPrefixField.setText("");
            }
          }
        }
      }
    });

    iBeaconMenuItem = menu.findItem(R.id.iBeacon);

    // Both icons live in the action view of the same menu item, so if that layout lacks iv_clear
    // or iv_fill the lookup returns null.
    clearImage= (ImageView) MenuItemCompat.getActionView(iBeaconMenuItem).findViewById(R.id.iv_clear);
    fillImage= (ImageView) MenuItemCompat.getActionView(iBeaconMenuItem).findViewById(R.id.iv_fill);

    // One listener serves both icons and tells them apart by view id: fill writes sample values
    // for the checked type, and any other id resets the fields.
    View.OnClickListener OnClickListener = new View.OnClickListener()
    {
      @Override public void onClick(View v)
      {
        boolean isIBeacon = iBeaconRadio.isChecked();



        if (v.getId() == fillImage.getId())
        {
          if(isIBeacon)
          {
            fillIBeaconDefaults();
          }

          else
          {
            setDefaultValues();
          }
        }
        else
        {

            resetFields();

        }


        // Recomputed after the change: if any of the five value fields has text, clear is shown
        // and fill hidden, and if all are empty it is the reverse, so exactly one icon is visible.
        if(!areFieldsEmpty())
        {
          clearImage.setVisibility(View.VISIBLE);
          fillImage.setVisibility(View.GONE);
        }

        else
        {
          clearImage.setVisibility(View.GONE);
          fillImage.setVisibility(View.VISIBLE);
        }
      }
    };

    fillImage.setOnClickListener(OnClickListener);
    clearImage.setOnClickListener(OnClickListener);

    // The same toggle runs when the menu is created, using the emptiness read above.
    if(!isEmpty)
    {
      clearImage.setVisibility(View.VISIBLE);
      fillImage.setVisibility(View.GONE);
    }

    else
    {
      clearImage.setVisibility(View.GONE);
      fillImage.setVisibility(View.VISIBLE);
    }
    return true;
  }


  /**
   * Writes the custom-type prefix and the sample values, clears earlier validation errors, then
   * enableFields unlocks every field except prefixField.
   */
  private void setDefaultValues()
  {

    prefixField.setText("970107"); prefixField.setEnabled(false);
    lastPrefixField.setVisibility(View.VISIBLE);
    lastPrefixField.setHint("1 Bytes (2 Characters)");
    lastPrefixField.setEnabled(true);

    majorField.setText("002D");
    minorField.setText("0044");
    advertisingIntervalField.setText("02");
    txRxPowerField.setText("06");
    uuidField.setText("B9407F30F5F8466EAFF925556B57FE6D");
    lastPrefixField.setError(null);
    majorField.setError(null);
    minorField.setError(null);
    advertisingIntervalField.setError(null);
    txRxPowerField.setError(null);
    uuidField.setError(null);
    enableFields();
  }

  private void enableFields()
  {
    lastPrefixField.setEnabled(true);
    prefixField.setEnabled(false);
    majorField.setEnabled(true);
    minorField.setEnabled(true);
    advertisingIntervalField.setEnabled(true);
    txRxPowerField.setEnabled(true);
    uuidField.setEnabled(true);
  }

  /**
   * Keeps the prefix that matches the checked type but empties the five value fields; errors set
   * by validateInputs and the text of lastPrefixField are left as they were.
   */
  private void resetFields()
  {
    if(iBeaconRadio.isChecked())
    {
      prefixField.setText("4c000215");
      prefixField.setEnabled(false);
      lastPrefixField.setHint("");
      lastPrefixField.setEnabled(false);
    }

    else
    {
      prefixField.setText("970107");
      lastPrefixField.setVisibility(View.VISIBLE);
      lastPrefixField.setEnabled(true);
      lastPrefixField.setHint("1 Bytes (2 Characters)");
    }

    majorField.setText("");
    minorField.setText("");
    advertisingIntervalField.setText("");
    txRxPowerField.setText("");
    uuidField.setText("");

  }


  /**
   * String.matches("") is true only for an empty string, so whitespace counts as a value; the
   * prefix fields are not checked, so a filled last prefix alone still reads as empty.
   */
  private boolean areFieldsEmpty()
  {
    String major,minor,advertisingInterval,txRxPower,uuid;
    major=majorField.getText().toString();
    minor=minorField.getText().toString();
    advertisingInterval=advertisingIntervalField.getText().toString();
    txRxPower=txRxPowerField.getText().toString();
    uuid=uuidField.getText().toString();

    return (major.matches("") && minor.matches("") &&
        advertisingInterval.matches("") && txRxPower.matches("")
        && uuid.matches(""));
  }

  /**
   * Fills the iBeacon prefix and the same major, minor, interval, power and UUID values that
   * setDefaultValues uses, and clears their errors. lastPrefixField stays disabled.
   */
  // Named apart from BaseActivity.hideKeyboardIfShown, which subclasses override for other work.
  private void fillIBeaconDefaults()
  {
    prefixField.setEnabled(false);
    prefixField.setText("4c000215");
    lastPrefixField.setHint("");
    lastPrefixField.setEnabled(false);

    majorField.setText("002D");
    minorField.setText("0044");
    advertisingIntervalField.setText("02");
    txRxPowerField.setText("06");
    uuidField.setText("B9407F30F5F8466EAFF925556B57FE6D");
    lastPrefixField.setError(null);
    majorField.setError(null);
    minorField.setError(null);
    advertisingIntervalField.setError(null);
    txRxPowerField.setError(null);
    uuidField.setError(null);
  }

  @Override protected void onResume()
  {
    super.onResume();
  }

  /**
   * findViewById searches the current content view, so this must run after setContentView; any id
   * missing from that layout leaves its field null.
   */
  protected void initViews(){
    txRxPowerField = (EditText) findViewById(R.id.et_configureBeaconTxRxPower);
    advertisingIntervalField  = (EditText) findViewById(R.id.et_configureBeaconAdvrtiseIntrvl);
    uuidField  = (EditText) findViewById(R.id.et_configureBeaconUUID);
    majorField  = (EditText) findViewById(R.id.et_configureBeaconMajor);
    minorField  = (EditText) findViewById(R.id.et_configureBeaconMinor);
    prefixField  = (EditText) findViewById(R.id.et_configureBeaconPrefix);
    lastPrefixField  = (EditText) findViewById(R.id.et_configureBeaconLastPrefix);

    prefixLayout=(LinearLayout) findViewById(R.id.linearLayout_prefix);



    radioButtonLayout=(LinearLayout) findViewById(R.id.linearLayout_radioButton);
    txAndIntervalLayout=(LinearLayout) findViewById(R.id.linearLayoutTxAndIntrvl);
    radioGroup=(RadioGroup) findViewById(R.id.myRadioGroup);
    customBeaconRadio=(RadioButton) findViewById(R.id.rb_custom_beacon);;
    iBeaconRadio=(RadioButton) findViewById(R.id.rb_iBeacon);

    mainScrollView=(ScrollView) findViewById(R.id.sv_main);
    configureButton=(Button) findViewById(R.id.btn_configure);
    enableButton=(Button) findViewById(R.id.btn_enable);
    calibrateButton=(Button) findViewById(R.id.btn_calibrate);
    deleteButton=(Button) findViewById(R.id.btn_delete);

  }

  public void setupKeyboard()
  {
    keyboard = new HexaCustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);

    keyboard.setScrollView(mainScrollView);

    // uuid, major and minor are registered with 0 as the last argument, and the prefix, last
    // prefix, interval and power fields with 1; all of them share prefixLayout.
    keyboard.setupEditText(uuidField,prefixLayout,0);
    keyboard.setupEditText(majorField,prefixLayout,0);
    keyboard.setupEditText(minorField,prefixLayout,0);
    keyboard.setupEditText(prefixField,prefixLayout,1);
    keyboard.setupEditText(lastPrefixField,prefixLayout,1);
    keyboard.setupEditText(advertisingIntervalField,prefixLayout,1);
    keyboard.setupEditText(txRxPowerField,prefixLayout,1);

  }

  public String getFullPrefix()
  {
      String prefix;

      prefix=prefixField.getText().toString();

      // A prefix shorter than eight characters is treated as the custom one. If lastPrefixField
      // has at least two characters, the prefix is rebuilt from the literal plus that text, so
      // "970107" plus "0A" gives "9701070A". A one-character last part leaves the short prefix,
      // which validateInputs then rejects by length.
      if(prefix.length()<8)
      {
        if(lastPrefixField.getText().toString().length()>1)
        {
          prefix="970107"+lastPrefixField.getText().toString();
          return prefix;
        }
      }

      return prefix;
  }

  /**
   * Every check runs even after one fails, so all bad fields get an error at once. Each failure
   * requests focus, so the last failing field in check order (prefix, interval, power, minor,
   * major, UUID) ends up focused; for example, with interval 0 and major "00A", focus lands on
   * majorField.
   */
  public boolean validateInputs(String uuid, String major, String minor, String prefix, int advertisingInterval, int txRxPower)
  {

      try{

        boolean flag=true;

        // The prefix must be 8 characters, not all zeros, and convert to 4 bytes; its error
        // appears on lastPrefixField while focus goes to prefixField.
        if (!TextUtils.isEmpty(prefix)&& prefix.length()==8&& !prefix.equals("00000000")&& ByteUtils.hexStringToBytes(prefix).length==4)
        {
          lastPrefixField.setError(null);
        }

        else
        {
          flag=false;
          lastPrefixField.setError("Invalid prefix");
          prefixField.setFocusable(true);
          prefixField.requestFocus();

        }

        // Both bounds are inclusive: 1 and 254 pass, while 0 and 255 fail.
        if (advertisingInterval<=254&&advertisingInterval>0)
        {
          advertisingIntervalField.setError(null);
        }

        else
        {
          flag=false;
          advertisingIntervalField.setError("Advertising Interval must be between 1 and 254");
          advertisingIntervalField.setFocusable(true);
          advertisingIntervalField.requestFocus();
        }

        // Values 1 through 7 pass; 0 or 8 fail.
        if (txRxPower<=7&&txRxPower>0)
        {
          txRxPowerField.setError(null);
        }

        else
        {
          flag=false;
          txRxPowerField.setError("Tx_RxPower must be between 1 and 7");
          txRxPowerField.setFocusable(true);
          txRxPowerField.requestFocus();
        }

        // Minor, and major below, must each be 4 characters, not "0000", and convert to 2 bytes.
        if (!TextUtils.isEmpty(minor)&& minor.length()==4&& !minor.equals("0000")&&ByteUtils.hexStringToBytes(minor).length==2 )
        {
          minorField.setError(null);
        }

        else
        {
          flag=false;
          minorField.setError("Invalid Minor");
          minorField.setFocusable(true);
          minorField.requestFocus();
        }

        if (!TextUtils.isEmpty(major)&& major.length()==4&& !major.equals("0000")&&ByteUtils.hexStringToBytes(major).length==2)
        {
          majorField.setError(null);
        }

        else
        {
          flag=false;
          majorField.setError("Invalid Major");
          majorField.setFocusable(true);
          majorField.requestFocus();
        }

        // The UUID needs 32 characters, not all zeros, converting to 16 bytes.
        if (!TextUtils.isEmpty(uuid)&& uuid.length()==32&& !uuid.equals("00000000000000000000000000000000")&& ByteUtils.hexStringToBytes(uuid).length==16)
        {
          uuidField.setError(null);
        }

        else
        {
          flag=false;
          uuidField.setError("Invalid UUID");
          uuidField.setFocusable(true);
          uuidField.requestFocus();
        }

        return  flag;

      }

      catch (Exception e)
      {
        // Any exception raised by the checks yields false, and error marks set before it stay in
        // place.
        return false;
      }
  }

}
