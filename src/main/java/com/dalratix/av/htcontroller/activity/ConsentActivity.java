package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

/**
 * Asks once whether usage data may be sent. MainActivity opens it (request 16) while no choice is
 * stored; the choice is stored through ApplicationCommon.setTrackingConsent, then it closes.
 */
public class ConsentActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);
        findViewById(R.id.btn_consent_agree).setOnClickListener(this);
        findViewById(R.id.btn_consent_decline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // true stores "tracking on", false stores the opt-out.
        ((ApplicationCommon) getApplication()).setTrackingConsent(v.getId() == R.id.btn_consent_agree);
        setResult(RESULT_OK);
        finish();
    }
}
