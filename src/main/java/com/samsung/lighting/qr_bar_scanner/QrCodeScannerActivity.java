package com.samsung.lighting.qr_bar_scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Takes the code a scan reads (typed, or set by whatever reads the camera) and hands it back as
 * the result under "qrCode", with the "deviceType" it was started with.
 */
public class QrCodeScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText codeInput = new EditText(this);
        Button doneButton = new Button(this);
        doneButton.setText(android.R.string.ok);
        doneButton.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("qrCode", codeInput.getText().toString());
            result.putExtra("deviceType", getIntent().getIntExtra("deviceType", 0));
            setResult(RESULT_OK, result);
            finish();
        });
        layout.addView(codeInput);
        layout.addView(doneButton);
        setContentView(layout);
    }
}
