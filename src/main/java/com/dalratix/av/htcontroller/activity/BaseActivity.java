/*
 * Base for text screens that show the licence layout under a navigation header whose back button
 * finishes the activity. A subclass calls setHeaderTitle to build the header helper and
 * setupHeader to send the back button's touches here; touches are ignored until setHeaderTitle has
 * run. The lifecycle methods keep the helper's press and highlight state in step with pause,
 * resume and destroy.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

/**
 * テキスト表示画面の基底クラス（ライセンス画面と同じレイアウト、ナビヘッダー付き）
 */
public class BaseActivity extends Activity implements View.OnTouchListener {
    /**
     * Null until setHeaderTitle runs and again after onDestroy; every use checks for null first.
     */
    private NaviBarHelper naviController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license);
    }

    /**
     * ヘッダーのタイトル設定
     */
    protected void setHeaderTitle(String title)
    {
        FrameLayout naviHeader = (FrameLayout) findViewById(R.id.navi_license);
        naviController = new NaviBarHelper((ApplicationCommon) getApplication(), naviHeader, title);
    }

    /**
     * ヘッダーの戻るボタン設定
     */
    protected void setupHeader()
    {
        FrameLayout naviHeader = (FrameLayout) findViewById(R.id.navi_license);
        naviHeader.findViewById(R.id.layNaviBack).setOnTouchListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        UiUtils.releaseView(findViewById(R.id.root_license));

        if (naviController != null) {
            naviController.cancelPendingCallbacks();
            FrameLayout naviHeader = (FrameLayout) findViewById(R.id.navi_license);
            // The back button's listener is removed only here, and only when a header helper
            // exists.
            naviHeader.findViewById(R.id.layNaviBack).setOnTouchListener(null);
            naviController = null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (naviController != null) {
            naviController.cancelPress();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (naviController != null) {
            naviController.scheduleHighlightReset();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (v.getId() != R.id.layNaviBack || naviController == null) {
            return false;
        }
        FrameLayout naviHeader = (FrameLayout) findViewById(R.id.navi_license);
        // The dimension comes back in pixels as a float and is truncated to whole pixels for
        // handleTouch.
        int additionalMargin = (int) getResources().getDimension(R.dimen.dim_com_btn_area_plus);
        if (naviController.handleTouch(v, event, naviHeader, additionalMargin)) {
            finish();
        }
        // Every event on the back button is consumed while the helper exists, so handleTouch sees
        // the whole gesture from press to release.
        return true;
    }
}
