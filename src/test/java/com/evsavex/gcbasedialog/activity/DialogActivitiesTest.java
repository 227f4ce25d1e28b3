package com.evsavex.gcbasedialog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.evsavex.gcbasedialog.view.AnimateView;
import com.evsavex.lib.ui.ITaskView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.core.MainApplication;
import app.dialog.WaitingTask;
import app.download2.TimerManager;
import params.DialogCallback;
import params.InputDialogParams;
import params.OptionsDialogParams;
import params.PrintDialogParams;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class DialogActivitiesTest {
    private WaitingTask parent;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the dialog as its starter does: its own id, the waiting task's id and the params. */
    private <T extends Activity> ActivityController<T> open(Class<T> dialog, DialogCallback params) {
        parent = WaitingTask.post(null);
        idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), dialog)
                .putExtra("HandlerId", TimerManager.getInstance().allocateId())
                .putExtra("ParentHandlerId", parent.taskId)
                .putExtra("params", params);
        return Robolectric.buildActivity(dialog, intent).setup();
    }

    private static void close(ActivityController<?> controller) {
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void inputDialogReturnsTheTypedText() {
        InputDialogParams params = new InputDialogParams();
        params.title = "Name";
        ActivityController<InputActivityDialog> controller = open(InputActivityDialog.class, params);
        InputActivityDialog dialog = controller.get();
        assertEquals("Name", dialog.tvTitle.getText().toString());
        dialog.etInput.setText("Ann");
        dialog.btnConfirm.performClick();
        close(controller);
        assertEquals("Ann", parent.answer);
    }

    @Test
    public void emptyInputShowsItsHintAndStays() {
        ActivityController<InputActivityDialog> controller = open(InputActivityDialog.class, new InputDialogParams());
        controller.get().btnConfirm.performClick();
        assertEquals("content is empty,please input.", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        assertEquals("none", parent.answer);
    }

    @Test
    public void loadingDialogIgnoresBackAndClosesWhenItsTaskReports() {
        PrintDialogParams params = new PrintDialogParams();
        params.message = "Saving";
        ActivityController<LoadingActivityDialog> controller = open(LoadingActivityDialog.class, params);
        LoadingActivityDialog dialog = controller.get();
        assertEquals("Saving", dialog.tvMessage.getText().toString());
        assertSame(dialog, parent.view);
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());

        ((ITaskView) parent.view).onTaskSuccess(0, 0, null);
        close(controller);
        assertNull(parent.answer);
        assertNull(parent.view);
    }

    @Test
    public void printStatusShowsTheWarningOnReportAndClosesOnFailure() {
        PrintDialogParams params = new PrintDialogParams();
        params.title = "Printing";
        ActivityController<PrintStatusActivityDialog> controller = open(PrintStatusActivityDialog.class, params);
        PrintStatusActivityDialog dialog = controller.get();
        assertEquals("Printing", dialog.loadingText.getText().toString());
        assertFalse(dialog.printingAnim.bitmap.isRecycled());

        ((ITaskView) parent.view).onTaskSuccess(2, 0, null);
        assertEquals(View.GONE, dialog.printingAnim.getVisibility());
        assertEquals(View.VISIBLE, dialog.warningAnim.getVisibility());
        assertFalse(dialog.isFinishing());

        ((ITaskView) parent.view).onTaskFail(0, 0, null);
        close(controller);
        assertNull(parent.answer);
    }

    @Test
    public void aBitmapHandedOverAfterLayoutIsDrawnAtItsSize() {
        AnimateView view = open(PrintStatusActivityDialog.class, new PrintDialogParams()).get().warningAnim;
        view.setVisibility(View.VISIBLE);
        idle();
        view.startAnimation(Bitmap.createBitmap(48, 96, Bitmap.Config.ARGB_8888), false, 0);
        idle();
        assertEquals(48, view.bitmap.getWidth());
        // measured again to fit its content, it keeps the bitmap's size
        int fit = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);
        view.measure(fit, fit);
        assertEquals(48, view.getMeasuredWidth());
        assertEquals(96, view.getMeasuredHeight());
    }

    @Test
    public void aChoiceDialogClosedWithoutChoosingReportsNull() {
        ActivityController<OptionsActivityDialog> controller = open(OptionsActivityDialog.class, new OptionsDialogParams());
        // turning the device recreates the dialog without answering for it
        controller.recreate();
        idle();
        assertEquals("none", parent.answer);
        controller.get().btnCancel.performClick();
        close(controller);
        assertNull(parent.answer);
    }
}
