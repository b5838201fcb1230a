/*
 * Shows the privacy policy by reading a raw resource into a byte array sized from available(),
 * decoding it and placing the text in the license view under a fixed header title.
 */
package com.dalratix.av.htcontroller.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * プライバシーポリシーを表示するActivity
 */
public class PrivacyPolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHeaderTitle("Privacy Policy");	// title
		setupHeader();
		InputStream fis = null;
		String privacyPolicy = "";
		try {
			fis = getResources().openRawResource(R.raw.private_policy);
			byte[] buffer;
			buffer = new byte[fis.available()];
			while (fis.read(buffer) != -1);
			// Decodes with the platform default charset, unlike the explicit UTF-8 used for the
			// license asset.
			privacyPolicy = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If reading threw IOException, the view still receives privacyPolicy's initial value.
		TextView text = (TextView)findViewById(R.id.text_license1);
		text.setText(privacyPolicy);
    }
}
