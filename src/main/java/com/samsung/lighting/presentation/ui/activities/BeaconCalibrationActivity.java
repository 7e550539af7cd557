/*
 * Shows the beacon calibration layout under a toolbar titled from the beacon_calibration string
 * resource, with all setup done in onCreate.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bridgelux.lighting.android.R;

public class BeaconCalibrationActivity extends BaseActivity
{

  @Override protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_beacon_calibration);
    initViews();
    setupToolbarWithTitle(getString(R.string.beacon_calibration), true);
  }

  private void initViews()
  {

  }

}
