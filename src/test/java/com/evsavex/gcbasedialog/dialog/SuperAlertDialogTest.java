package com.evsavex.gcbasedialog.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evsavex.gcprinterassister.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SuperAlertDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private String result;
    private boolean answered;

    private SuperAlertDialog show(SuperAlertDialog dialog) {
        dialog.setTitleText("Title").setConfirmClickListener(new SuperAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SuperAlertDialog d, String selectInfo, boolean[] selections) {
                answered = true;
                result = selectInfo;
            }
        }).setCancelText("No").setCancelClickListener(new SuperAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SuperAlertDialog d, String selectInfo, boolean[] selections) {
                answered = true;
                result = selectInfo;
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static boolean visible(SuperAlertDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachTypeShowsItsOwnView() {
        int[] types = {SuperAlertDialog.ERROR_TYPE, SuperAlertDialog.SUCCESS_TYPE, SuperAlertDialog.WARNING_TYPE,
                SuperAlertDialog.CUSTOM_IMAGE_TYPE, SuperAlertDialog.PROGRESS_TYPE, SuperAlertDialog.INPUT_TYPE,
                SuperAlertDialog.CHECK_BOX_TYPE, SuperAlertDialog.WHEEL_VIEW, SuperAlertDialog.RADIO_GROUP,
                SuperAlertDialog.LOADING_TYPE};
        int[] views = {R.id.error_frame, R.id.success_frame, R.id.warning_frame, R.id.custom_image,
                R.id.ll_progress_layout, R.id.edit_text, R.id.sv_check_box, R.id.wheel_view, R.id.sv_radio_list,
                R.id.progress_dialog};
        for (int i = 0; i < types.length; i++) {
            SuperAlertDialog dialog = new SuperAlertDialog(activity, types[i]).setCustomImage(new ColorDrawable(0xFF00FF00));
            show(dialog);
            for (int j = 0; j < views.length; j++) {
                assertEquals("type " + types[i] + " view " + j, i == j, visible(dialog, views[j]));
            }
            dialog.dismiss();
        }
        SuperAlertDialog normal = show(new SuperAlertDialog(activity, SuperAlertDialog.NORMAL_TYPE).setContentText("Body"));
        assertTrue(visible(normal, R.id.content_text));
        for (int view : views) {
            assertFalse(visible(normal, view));
        }
    }

    @Test
    public void warningGetsTheRedConfirmButton() {
        SuperAlertDialog dialog = show(new SuperAlertDialog(activity, SuperAlertDialog.WARNING_TYPE));
        GradientDrawable shape = (GradientDrawable) dialog.findViewById(R.id.confirm_button).getBackground().getCurrent();
        assertEquals(0xFFE53935, shape.getColor().getDefaultColor());
        SuperAlertDialog normal = show(new SuperAlertDialog(activity, SuperAlertDialog.NORMAL_TYPE));
        shape = (GradientDrawable) normal.findViewById(R.id.confirm_button).getBackground().getCurrent();
        assertEquals(0xFFFF8A00, shape.getColor().getDefaultColor());
    }

    @Test
    public void shownAgainAfterClosingItIsVisible() {
        SuperAlertDialog dialog = show(new SuperAlertDialog(activity, SuperAlertDialog.NORMAL_TYPE));
        dialog.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(answered);
        assertFalse(dialog.isShowing());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getWindow().getDecorView().findViewById(android.R.id.content).getVisibility());
    }

    @Test
    public void confirmReportsTheChoiceOfEachTypeAndCancelReportsNull() {
        show(new SuperAlertDialog(activity, SuperAlertDialog.CHECK_BOX_TYPE)
                .setCheckBoxSelectionsAndContents(new boolean[]{true, false, true}, new String[]{"A", "B", "C"}))
                .findViewById(R.id.confirm_button).performClick();
        assertEquals("A;C;", result);

        SuperAlertDialog radio = show(new SuperAlertDialog(activity, SuperAlertDialog.RADIO_GROUP)
                .setRadioGroupOptions(new String[]{"x", "y", "z"}));
        ((RadioButton) radio.findViewById(R.id.radio_group).findViewById(2)).performClick();
        radio.findViewById(R.id.confirm_button).performClick();
        assertEquals("z", result);
        // a starting selection outside the options, confirmed as it is, chooses nothing
        show(new SuperAlertDialog(activity, SuperAlertDialog.RADIO_GROUP).setRadioGroupOptions(new String[]{"x"})
                .setRadioGroupSelection(-1)).findViewById(R.id.confirm_button).performClick();
        assertEquals("", result);

        SuperAlertDialog input = show(new SuperAlertDialog(activity, SuperAlertDialog.INPUT_TYPE));
        ((EditText) input.findViewById(R.id.edit_text)).setText("typed");
        input.findViewById(R.id.confirm_button).performClick();
        assertEquals("typed", result);

        show(new SuperAlertDialog(activity, SuperAlertDialog.WHEEL_VIEW)
                .setWheelViewList(new String[]{"one", "two", "three"}).setWheelViewCurrentIndex(1))
                .findViewById(R.id.confirm_button).performClick();
        assertEquals("two", result);

        answered = false;
        show(new SuperAlertDialog(activity, SuperAlertDialog.NORMAL_TYPE)).findViewById(R.id.cancel_button).performClick();
        assertTrue(answered);
        assertNull(result);
    }
}
