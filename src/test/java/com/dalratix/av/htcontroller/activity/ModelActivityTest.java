/*
 * Robolectric tests of the model picker screen. Each test resets ParameterManager, starts
 * ModelActivity through ScreenTestSupport, and checks the list rows against ParameterManager's
 * model tables and the MODEL status value. The first test sets MODEL to 2 before the screen
 * starts, then clicks a row and reads MODEL only after the controller has run to destroy. The
 * second test keeps the reset value and leaves through the navi back control.
 */
package com.dalratix.av.htcontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.ParameterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModelActivityTest {
    @Before
    public void setUp() {
        // ParameterManager holds static state shared by every test, so it is reset here; the
        // second test expects MODEL to read 0 after this reset.
        ParameterManager.initialize();
    }

    /**
     * Finds a model's list row by a linear search of MODEL_PARAMS, because the rows follow that
     * array's order and not model numbers. A model that is not listed fails the test at once
     * instead of returning -1.
     */
    private static int rowOf(int model) {
        for (int i = 0; i < ParameterManager.MODEL_PARAMS.length; i++) {
            if (ParameterManager.MODEL_PARAMS[i] == model) return i;
        }
        throw new AssertionError("model " + model + " not listed");
    }

    /** Job 3: the models with type and features, the current one marked; a pick sets the status MODEL. */
    @Test
    public void listsTheModelsMarksTheCurrentOneAndAPickSetsTheModel() {
        ParameterManager.setStatus(DeviceStatusKeys.MODEL, 2);
        ActivityController<ModelActivity> controller = ScreenTestSupport.start(ModelActivity.class);
        ModelActivity activity = controller.get();
        // Runs the pending main-looper tasks, so work the screen posted while starting is done
        // before the list is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview_model);

        assertEquals(ParameterManager.MODEL_PARAMS.length, list.getCount());
        assertEquals(rowOf(2), list.getCheckedItemPosition());
        int marked = activity.getColor(R.color.col_base_80);
        // Requires more than three rows on screen, so the loop below checks several rows and not
        // just one.
        assertTrue(list.getChildCount() > 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Child i holds adapter position getFirstVisiblePosition() + i, so the model is looked
            // up at that offset rather than at i alone.
            int model = ParameterManager.MODEL_PARAMS[list.getFirstVisiblePosition() + i];
            String name = ParameterManager.getModelName(model, null);
            // Rows whose name comes back null skip the text and icon checks but still get the
            // background check below.
            if (name != null) {
                assertEquals(name, ((TextView) row.findViewById(R.id.textview_model)).getText().toString());
                assertEquals(ParameterManager.MODEL_TYPE_NAMES.get(model),
                        ((TextView) row.findViewById(R.id.textview_type)).getText().toString());
                assertEquals(ParameterManager.POSITION_SUPPORT.get(model) ? View.VISIBLE : View.INVISIBLE,
                        row.findViewById(R.id.imageview_model_pos).getVisibility());
                assertEquals(ParameterManager.BEAM_SUPPORT.get(model) ? View.VISIBLE : View.INVISIBLE,
                        row.findViewById(R.id.imageview_model_beam).getVisibility());
            }
            int background = ((ColorDrawable) row.findViewById(R.id.layout_model).getBackground()).getColor();
            // Ties both ways: the row for model 2 must have the marked colour, and every other row
            // must not.
            assertEquals("row of model " + model, model == 2, background == marked);
        }

        int pick = rowOf(12);
        // Builds the view for the row of model 12 and clicks it, passing that row index as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
        assertTrue(activity.isFinishing());
        // MODEL is read only after the full teardown, so the assertion holds whether the value is
        // written on the click or later in the lifecycle.
        controller.pause().stop().destroy();
        assertEquals(12, ParameterManager.getValueById(DeviceStatusKeys.MODEL));
    }

    /** In demo mode (model 0) the screen opens and closes without a pick, leaving the model alone. */
    @Test
    public void leavingWithoutAPickKeepsTheModel() {
        ActivityController<ModelActivity> controller = ScreenTestSupport.start(ModelActivity.class);
        ScreenTestSupport.tapNaviBack(controller.get(), R.id.navi_model);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(0, ParameterManager.getValueById(DeviceStatusKeys.MODEL));
    }
}
