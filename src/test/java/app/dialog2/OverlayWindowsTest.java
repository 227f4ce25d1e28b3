package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.evsavex.lib.ui.GlobalWindowManager;
import com.evsavex.lib.ui.ITaskView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.MainApplication;
import app.dialog.WaitingTask;
import app.download2.TimerManager;
import params.DialogCallback;
import params.PrintDialogParams;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class OverlayWindowsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WaitingTask parent;

    @Before
    public void setUp() throws Exception {
        WaitingTask.freshWindowManager();
        parent = WaitingTask.post(null);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int newId() {
        return TimerManager.getInstance().allocateId();
    }

    @Test
    public void loadingWindowClosesWhenItsTaskReports() {
        PrintDialogParams params = new PrintDialogParams();
        params.message = "Saving";
        params.layoutType = 2;
        LoadingDialog window = new LoadingDialog(context);
        window.setDialogParams(params);
        assertTrue(window.show(newId(), parent.taskId, false));
        idle();
        assertSame(window, parent.view);
        assertTrue(window.messageView.isAttachedToWindow());
        assertEquals("Saving", window.messageView.getText().toString());
        assertEquals(LinearLayout.HORIZONTAL, window.contentLayout.getOrientation());

        ((ITaskView) parent.view).onTaskSuccess(0, 0, null);
        idle();
        assertFalse(window.messageView.isAttachedToWindow());
        assertNull(parent.answer);
        assertNull(parent.view);
    }

    @Test
    public void printWindowShowsTheWarningOnReportAndClosesOnFailure() {
        PrintDialogParams params = new PrintDialogParams();
        params.title = "Printing";
        PrintLoadingDialog window = new PrintLoadingDialog(context);
        window.setDialogParams(params);
        assertTrue(window.show(newId(), parent.taskId, false));
        idle();
        View text = window.loadingText;
        assertEquals("Printing", window.loadingText.getText().toString());

        window.onTaskSuccess(2, 0, null);
        assertEquals(View.GONE, window.printingAnim.getVisibility());
        assertEquals(View.VISIBLE, window.warningAnim.getVisibility());
        assertTrue(text.isAttachedToWindow());

        window.onTaskFail(0, 0, null);
        idle();
        assertFalse(text.isAttachedToWindow());
    }

    @Test
    public void inTheBackgroundOnlyHideableWindowsGoAndTheyComeBack() {
        MessageDialog hideable = new MessageDialog(context);
        hideable.setDialogParams(new DialogCallback());
        hideable.show(newId(), parent.taskId, true);
        MessageDialog fixed = new MessageDialog(context);
        fixed.setDialogParams(new DialogCallback());
        fixed.show(newId(), parent.taskId, false);
        idle();

        GlobalWindowManager.getInstance().setBackground(true);
        idle();
        assertFalse(hideable.messageView.isAttachedToWindow());
        assertTrue(fixed.messageView.isAttachedToWindow());

        GlobalWindowManager.getInstance().setBackground(false);
        idle();
        assertTrue(hideable.messageView.isAttachedToWindow());
    }
}
