/*
 * Shows the Google Play services license notice: onCreate sets the header, labels the library,
 * then loads a bundled asset through readAssetText and puts its text in the license view.
 */
package com.dalratix.av.htcontroller.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Google Play ServiceのLicenseを表示するActivity
 */
public class GooglePlayServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHeaderTitle(getString(R.string.str_info_license));	// title
		setupHeader();
		
		TextView text = (TextView)findViewById(R.id.text_library1);
		text.setText("Google Play Service");

		try {
			// If reading throws IOException, the library label is already set but the license view
			// is left as laid out; the error is only printed.
			String license = readAssetText("res/licenses/notice_googleplayservices.txt", this);

			text = (TextView)findViewById(R.id.text_license1);
			text.setText(license);
		}
		catch(IOException e){
			e.printStackTrace();
		}
    }

	/**
     * テキストファイルの読み込み
     * @param filename：Assetファイル名
     * @param activity：アクティビティ
     * @return テキストファイル内容
     * @throws java.io.IOException IO例外
     */
    private String readAssetText(String filename, Context activity)throws java.io.IOException {
    	InputStream iStream;
        iStream = activity.getAssets().open(filename);
    	ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
    	byte[] b = new byte[8192];
    	byte[] data;

    	BufferedInputStream bis = new BufferedInputStream(iStream, 8192);
    	try {
      		int len;
    		// Copies up to 8192 bytes per pass until read returns -1 at end of stream, so a
    		// 20000-byte asset needs at least three passes.
    		while ((len = bis.read(b, 0, b.length)) > 0) {
    			bos.write(b, 0, len);
    		}
    		data = bos.toByteArray();
    	}
    	finally {
    		try {
    			// Runs even when reading fails, so the asset stream is closed; errors here are
    			// swallowed so they don't replace the result or the read exception.
    			bos.reset();
    			bis.close();
    		} catch (Exception ignored) {
    		}
    	}
    	return new String(data, "UTF-8");
    }
}
