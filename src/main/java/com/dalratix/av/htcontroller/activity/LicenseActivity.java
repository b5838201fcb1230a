/*
 * Shows the open-source license notice for a bundled library and returns a RET_COM_GO_ACTIVITY
 * code when it closes. While the screen is in front it keeps the device connection resumed, and
 * onPause pauses it. The closeOnDisconnect flag ties onResume and onComplete together: it is armed
 * from the stored connected flag, and a connection found lost while armed closes the screen, with
 * code 6 from onResume or code 1 from onComplete.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * オープンソースライセンス画面
 *
 */
public class LicenseActivity extends Activity implements View.OnTouchListener, CompletionListener, SettingListener {
    /**
     * Helper for the back area, created in onCreate and released in onDestroy.
     */
    private NaviBarHelper naviController = null;
    /**
     * True between onResume and onPause; onComplete closes the screen only while it is set.
     */
    private boolean resumed = false;
	private boolean closeOnDisconnect = false;
	private WeakReference appRef;
	/**
	 * Overwritten in onCreate from the SYSTEM parameter and kept current by onValuesChanged.
	 */
	private int systemValue = 27;

    /**
     * Returns RET_COM_GO_ACTIVITY as 1 when toHome is true and 6 otherwise, then closes.
     */
    private void finishWithResult(boolean toHome) {
        Intent i = new Intent();

		if (!toHome){
			i.putExtra("RET_COM_GO_ACTIVITY", 6);
		}
		else{
			i.putExtra("RET_COM_GO_ACTIVITY", 1);
		}

		this.setResult(RESULT_OK, i);
		finish();
	}

    /**
     * Reads the stream to its end in 8192-byte chunks: a 10000-byte asset takes reads of 8192 and
     * 1808 bytes before read returns -1. The finally block closes the stream whether or not
     * reading failed and swallows errors from closing.
     */
    private static byte[] readAllBytes(InputStream is) throws IOException
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
        byte buffer[] = new byte[8192];
        BufferedInputStream in = new BufferedInputStream(is, 8192);
        try
        {
            int count;
            while ((count = in.read(buffer, 0, 8192)) > 0)
            {
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toByteArray();
        }
        finally
        {
            try {
                outputStream.reset();
                in.close();
            } catch (Exception e) {}
        }
    }

    @Override
    public final void onKeyChanged(KeyId keyId, int paramValue) {
	}

	@Override
    public final void onValuesChanged(int[] paramValues) {
		// Status arrays are 0-based and DeviceStatusKeys values 1-based, hence SYSTEM - 1.
		int sysParamValue = paramValues[DeviceStatusKeys.SYSTEM - 1];
		if (this.systemValue != sysParamValue) {
			this.systemValue = sysParamValue;
        }
	}

	/**
	 * A true refreshConnectedFlag() arms closeOnDisconnect. A later false result while resumed
	 * disarms it and finishes with code 1, which happens only once per arming.
	 */
	@Override
    public final void onComplete() {
		ApplicationCommon applicationCommon = (ApplicationCommon) appRef.get();

		if (applicationCommon.hasDeviceControl()) {
			if (applicationCommon.refreshConnectedFlag()) {
                closeOnDisconnect = true;
			}
			else if (resumed && closeOnDisconnect) {
                closeOnDisconnect = false;
                finishWithResult(true);
            }
        }
	}

    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_license);

		appRef = new WeakReference(this.getApplication());
		ApplicationCommon app = (ApplicationCommon) appRef.get();

        // closeOnDisconnect starts from the stored connected flag, not from a fresh check.
        closeOnDisconnect = app.getConnectedFlag();
		// Seeds systemValue before any onValuesChanged arrives.
		systemValue = app.getParamById(DeviceStatusKeys.SYSTEM);

        FrameLayout naviLicense = (FrameLayout) findViewById(R.id.navi_license);
		String infoItemTxt = getString(R.string.str_info_license);
		naviController = new NaviBarHelper((ApplicationCommon) appRef.get(), naviLicense, infoItemTxt);

        final View backView = naviLicense.findViewById(R.id.layNaviBack);
        backView.setOnTouchListener(this);

        // Tracked only on a fresh start, not when recreated from saved state.
        if (savedInstanceState == null){
            app.trackScreen(17);
        }

        ((TextView)findViewById(R.id.text_library1)).setText("Google Play Service");
        AssetManager am = getAssets();
        InputStream is;
        try {
            is = am.open("res/licenses/notice_googleplayservices.txt");
            // Decodes the whole file as UTF-8; if opening or reading fails, text_license1 keeps
            // its layout text.
            String license = new String(readAllBytes(is), "UTF-8");
			((TextView)findViewById(R.id.text_license1)).setText(license);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	protected void onDestroy()
	{
		super.onDestroy();
        UiUtils.releaseView(findViewById(R.id.root_license));

        if (naviController != null) {
            naviController.cancelPendingCallbacks();

            FrameLayout naviLicense = (FrameLayout) findViewById(R.id.navi_license);
            final View backView = naviLicense.findViewById(R.id.layNaviBack);
            backView.setOnTouchListener(null);

            naviController = null;
        }
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns code 6 instead of closing without a result.
            finishWithResult(false);
            return true;
		}

		return super.onKeyDown(keyCode, event);
    }

	protected void onPause() {
        super.onPause();

        ApplicationCommon app = (ApplicationCommon) appRef.get();

        resumed = false;
		// The connection pauses on every pause; onResume restarts it.
		app.pauseConnection(false);
        // Clears any pressed state on the back area so it does not stay highlighted.
        naviController.cancelPress();
    }

	protected void onResume()
	{
		super.onResume();
        resumed = true;
        ApplicationCommon app = (ApplicationCommon) appRef.get();
		// isConnected ends up true only when closeOnDisconnect is set and refreshConnectedFlag()
		// returns true. When it returns false, finishWithResult(false) runs, but resumeConnection
		// and the highlight reset below still execute.
		boolean isConnected = true;

		if(!closeOnDisconnect) {
			isConnected = false;
		}

		if(closeOnDisconnect && false == app.refreshConnectedFlag()) {
			isConnected = false;

            finishWithResult(false);
        }

		app.resumeConnection(isConnected, this);

        naviController.scheduleHighlightReset();
    }

	protected void onStop()
	{
		super.onStop();
    }

    public boolean onTouch(View v, MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		boolean handled;

        // 最初のポインタ以外のタッチは処理せずに消費する
        if(pointerIndex != 0) {
			return true;
		}

		// Only the back area is handled: its touches are always consumed, and when handleTouch
		// returns true the screen closes with code 6.
		switch (v.getId()) {
		case R.id.layNaviBack:
			FrameLayout naviLicense = (FrameLayout) findViewById(R.id.navi_license);
			int additionalMargin = (int) getResources().getDimension(R.dimen.dim_com_btn_area_plus);
			boolean naviResult = naviController.handleTouch(v, event, naviLicense, additionalMargin);

            if(naviResult) {
                finishWithResult(false);
            }

            handled = true;
            break;
		default:
			handled = false;
			break;
		}

        return handled;
	}
}
