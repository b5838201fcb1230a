/*
 * Shows the model values from ParameterManager.MODEL_PARAMS as a single-choice list, checks the
 * one matching the device's current model, and sends the checked value to
 * ParameterManager.setStatus when the screen pauses. Device callbacks keep the list in step:
 * onValuesChanged re-checks a row when the reported model changes, and onKeyChanged closes the
 * screen on an IntelliBeam state other than 0 or 1. onComplete and onResume share resumed and
 * closeOnDisconnect to decide when a dropped connection finishes the screen. The back key and the
 * navigation bar's back area both finish the activity.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.ModelAdapter;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ModelActivity extends Activity implements View.OnTouchListener, CompletionListener, SettingListener
{
    private WeakReference<ApplicationCommon> appRef = null;

    private NaviBarHelper naviBar = null;
    private boolean resumed = false;
    private boolean closeOnDisconnect = false;

    /**
     * Replaced in onCreate by the application's stored MODEL parameter before any use; onPause
     * compares against it to decide whether a new value must be sent.
     */
    private int currentModel = 27;
    /**
     * Row used when a model value is not in modelList.
     */
    private final int defaultModel = 0;

    private ArrayList<Integer> modelList = new ArrayList<Integer>(0);

    private AdapterView.OnItemClickListener itemClickListener = new FinishOnItemClickListener(this);

    /**
     * Checks the row holding modelParam, falling back to the row of defaultModel. For a list
     * holding 0, 5 and 9, value 5 checks row 1, while value 7 is not found and checks row 0.
     */
    private void selectModelItem(int modelParam)
    {
        final ListView lv = (ListView) findViewById(R.id.listview_model);
        // The int is boxed to an Integer, so this is an equality search by value, not a position
        // lookup.
        int selectionIndex = modelList.indexOf(modelParam);
        if (selectionIndex < 0)
        {
            selectionIndex = modelList.indexOf(defaultModel);
        }
        lv.setItemChecked(selectionIndex, true);
    }

    @Override
    public final void onKeyChanged(KeyId key, int value)
    {
        switch (key)
        {
        case KEY_ID_INTELLIBEAM_STATE:
            /* Any state other than 0 or 1 closes this screen. */
            switch (value)
            {
            case 0:
            case 1:
                break;
            default:
                finish();
                break;
            }
            break;

        default:
            break;
        }
    }

    @Override
    public final void onValuesChanged(int[] values)
    {
        // Status keys are numbered from 1 while the array starts at 0, so MODEL is read one slot
        // lower. The list is only touched when the value actually changes.
        final int modelParam = values[DeviceStatusKeys.MODEL - 1];
        if (currentModel != modelParam)
        {
            currentModel = modelParam;
            selectModelItem(currentModel);
        }
    }

    @Override
    public final void onComplete()
    {
        final ApplicationCommon application = this.appRef.get();

        // Does nothing without device control. A connected refresh arms the close flag, and a
        // later non-connected refresh closes the screen only while it is in the foreground.
        if (application.hasDeviceControl() == false)
        {
            /* NOP */
        }
        else if (application.refreshConnectedFlag())
        {
            closeOnDisconnect = true;
        }
        else if (resumed && closeOnDisconnect)
        {
            // Cleared first so one disconnect finishes the screen only once.
            closeOnDisconnect = false;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        final ApplicationCommon application = this.appRef.get();
        if (application.hasDeviceControl())
        {
            // Results are forwarded so device control can complete requests it started from this
            // activity.
            application.getDeviceControl().handleActivityResult(requestCode, resultCode, data, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ListView lv;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_model);

        this.appRef = new WeakReference<ApplicationCommon>((ApplicationCommon) getApplication());
        final ApplicationCommon application = this.appRef.get();

        // Arms the close flag at once if a connection already exists when the screen opens.
        this.closeOnDisconnect = application.getConnectedFlag();

        currentModel = application.getParamById(DeviceStatusKeys.MODEL);

        lv = (ListView) findViewById(R.id.listview_model);

        // The order of MODEL_PARAMS fixes the row positions that selectModelItem and onPause rely
        // on.
        for (final int modelParam : ParameterManager.MODEL_PARAMS)
        {
            modelList.add(modelParam);
        }

        lv.setAdapter(new ModelAdapter(getApplicationContext(), modelList, currentModel));
        lv.setDivider(null);
        lv.setOnItemClickListener(itemClickListener);

        selectModelItem(currentModel);

        final FrameLayout layout = (FrameLayout) findViewById(R.id.navi_model);
        final String title = getString(R.string.str_switching_model);
        this.naviBar = new NaviBarHelper(appRef.get(), layout, title);
        final View layNaviBack = layout.findViewById(R.id.layNaviBack);
        layNaviBack.setOnTouchListener(this);

        final int titleBarOffset = ApplicationCommon.getTitleBarOffset();
        // Pads the background down by the title bar height so it starts below the bar.
        if (titleBarOffset > 0)
        {
            final ImageView background = (ImageView) findViewById(R.id.img_model_background);
            background.setPadding(0, titleBarOffset, 0, 0);
        }

        // Counts the screen only on first creation, not when the activity is rebuilt from saved
        // state.
        if (savedInstanceState == null)
        {
            application.trackScreen(14);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Tears down the view tree and detaches the back-area listener and adapter so the
        // destroyed activity's views and list are not left referenced.
        UiUtils.releaseView(findViewById(R.id.root_model));

        if (this.naviBar != null)
        {
            this.naviBar.cancelPendingCallbacks();
            final FrameLayout layout = (FrameLayout) findViewById(R.id.navi_model);
            layout.findViewById(R.id.layNaviBack).setOnTouchListener(null);
            this.naviBar = null;
        }

        ListView lv = (ListView) findViewById(R.id.listview_model);
        lv.setAdapter(null);
        modelList.clear();
        modelList = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consume = false;

        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            finish();
            consume = true;
            break;
        }

        // Keys other than back get the default handling.
        if (consume == false)
        {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;

        final ApplicationCommon application = this.appRef.get();
        // Pauses the device link while this screen is not in the foreground; onResume resumes it.
        application.pauseConnection(false);

        this.naviBar.cancelPress();

        {
            final ListView lv = (ListView) findViewById(R.id.listview_model);
            // The checked row is read here, so a choice made in the list is sent however the
            // screen is left. It is sent only when it differs from currentModel.
            final int checkItemPosition = lv.getCheckedItemPosition();
            final int value = modelList.get(checkItemPosition);
            if (currentModel != value)
            {
                currentModel = value;
                ParameterManager.setStatus(DeviceStatusKeys.MODEL, currentModel);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;

        final ApplicationCommon application = this.appRef.get();

        // Without a session the screen finishes. With one, the armed close flag is handed to
        // resumeConnection as its connect flag.
        boolean connect = false;
        if (application.getSessionFlag() == false)
        {
            finish();
        }
        else
        {
            connect = this.closeOnDisconnect;
        }
        // Runs even after finish() in the no-session case, with connect left false.
        application.resumeConnection(connect, this);

        this.naviBar.scheduleHighlightReset();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        final ApplicationCommon application = this.appRef.get();
        ImageView backgroundImage = (ImageView) findViewById(R.id.img_model_background);
        // Clears any previous drawable before showing the application's shared background bitmap.
        backgroundImage.setImageDrawable(null);
        backgroundImage.setImageBitmap(application.getBgBitmap());
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        ImageView backgroundImage = (ImageView) findViewById(R.id.img_model_background);
        // Drops the view's reference to the shared bitmap while the screen is stopped; onStart
        // sets it again.
        backgroundImage.setImageDrawable(null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        boolean result = true;
        // Events from a secondary pointer are consumed without any action.
        if (motionEvent.getActionIndex() != 0)
        {
            return result;
        }

        result = false;

        switch (view.getId())
        {
        case R.id.layNaviBack:
            final FrameLayout layout = (FrameLayout) findViewById(R.id.navi_model);
            // The margin is passed to handleTouch along with the layout.
            final int viewMargin = (int) getResources().getDimension(R.dimen.dim_com_btn_area_plus);

            // Finishes the screen when the navigation bar helper reports a completed press on the
            // back area.
            if (this.naviBar.handleTouch(view, motionEvent, layout, viewMargin))
            {
                finish();
            }

            result = true;
            break;
        }
        return result;
    }
}
