/*
 * Shows one beacon's name, major, minor and UUID, all read from the launching intent's extras; the
 * toolbar's navigation button finishes the screen, and the options menu has no items.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;

public class BeaconDetailsActivity extends BaseActivity
{

  TextView nameText, majorText, minorText, uuidText;

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_beacon_details);
    setupToolbarTitle("Beacon details");
    getToolbar().setNavigationOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View v)
      {
        finish();
      }
    });
    nameText = (TextView) findViewById(R.id.tv_nameset);
    majorText = (TextView) findViewById(R.id.tv_majorset);
    minorText = (TextView) findViewById(R.id.tv_minorset);
    uuidText = (TextView) findViewById(R.id.tv_uuidset);
    Intent intent = getIntent();
    String uuid = intent.getStringExtra("uuid");
    // A missing major or minor extra defaults to -1, which %04X prints as FFFFFFFF because Java
    // formats a negative int as its two's-complement hex.
    int major = intent.getIntExtra("major", -1);
    int minor = intent.getIntExtra("minor", -1);
    String date = intent.getStringExtra("date");
    String name = intent.getStringExtra("name");
    nameText.setText(name);
    // Printed as at least four uppercase hex digits with zero padding, so 45 becomes 002D.
    majorText.setText(String.format("%04X", major));
    minorText.setText(String.format("%04X", minor));
    uuidText.setText(uuid);
  }

  /**
   * Returns true without inflating anything, so the menu shows but holds no items.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu)
  {
    return true;
  }
}
