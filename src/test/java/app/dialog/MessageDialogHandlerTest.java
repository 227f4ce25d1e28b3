package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import com.evsavex.gcbasedialog.activity.MessageActivityDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import app.core.MainApplication;
import app.dialog2.MessageDialog;
import app.dialog3.DialogTaskHandle;
import app.download2.TimerManager;
import params.DialogCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MessageDialogHandlerTest {

    @Before
    public void setUp() throws Exception {
        WaitingTask.freshWindowManager();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WaitingTask ask() {
        DialogCallback params = new DialogCallback();
        params.title = "Notice";
        params.message = "Paper is low";
        params.cancelText = "Later";
        WaitingTask asker = WaitingTask.post(params);
        idle();
        return asker;
    }

    private ActivityController<MessageActivityDialog> openedDialog(WaitingTask asker) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivityDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals(asker.dialogId, intent.getIntExtra("ParentHandlerId", 0));
        return Robolectric.buildActivity(MessageActivityDialog.class, intent).setup();
    }

    private static void close(ActivityController<?> controller) {
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void confirmInTheDialogGivesTheParentTrue() {
        WaitingTask asker = ask();
        ActivityController<MessageActivityDialog> controller = openedDialog(asker);
        // turning the device recreates the dialog without answering for it
        controller.recreate();
        idle();
        assertEquals("none", asker.answer);
        MessageActivityDialog dialog = controller.get();
        assertEquals("Notice", dialog.tvTitle.getText().toString());
        assertEquals("Paper is low", dialog.tvMessage.getText().toString());
        assertEquals("Later", dialog.btnCancel.getText().toString());

        dialog.btnConfirm.performClick();
        close(controller);
        assertEquals(asker.dialogId, asker.answeredBy);
        assertEquals(Boolean.TRUE, asker.answer);
        // the dialog's task is over
        assertFalse(TimerManager.getInstance().table.hasNode(asker.dialogId));
    }

    @Test
    public void cancelOrBackGivesTheParentFalse() {
        WaitingTask asker = ask();
        ActivityController<MessageActivityDialog> controller = openedDialog(asker);
        controller.get().btnCancel.performClick();
        close(controller);
        assertEquals(Boolean.FALSE, asker.answer);

        asker = ask();
        controller = openedDialog(asker);
        controller.get().onBackPressed();
        close(controller);
        assertEquals(Boolean.FALSE, asker.answer);
    }

    @Test
    public void aTaskDialogStaysUntilAnsweredAndHandsTheAnswerOn() {
        WaitingTask parent = WaitingTask.post(null);
        idle();
        int id = TimerManager.getInstance().postTask(
                new DialogTaskHandle("Update", "A new version is ready", 0, 0, 0, 0, 0, 0, 0), parent.taskId, null);
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MessageActivityDialog> controller = Robolectric.buildActivity(MessageActivityDialog.class, intent).setup();
        MessageActivityDialog dialog = controller.get();
        assertEquals("A new version is ready", dialog.tvMessage.getText().toString());
        // the colour resource DialogTaskHandle reads by its number
        GradientDrawable confirm = (GradientDrawable) dialog.btnConfirm.getBackground().getCurrent();
        assertEquals(0xFFFF8A00, confirm.getColor().getDefaultColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isFinishing());

        dialog.btnConfirm.performClick();
        close(controller);
        assertEquals(id, parent.answeredBy);
        assertEquals(Boolean.TRUE, parent.answer);
    }

    @Test
    public void cancellingTheDialogTaskClosesTheDialog() {
        WaitingTask asker = ask();
        ActivityController<MessageActivityDialog> controller = openedDialog(asker);
        TimerManager.getInstance().cancelTask(asker.dialogId);
        idle();
        close(controller);
        assertEquals("none", asker.answer);
    }

    @Test
    public void withTheOverlayPermissionTheDialogIsAnOverlayWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        WaitingTask asker = ask();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MessageDialog window = (MessageDialog) ((MessageDialogHandler) TimerManager.getInstance().table.findNode(asker.dialogId).callback).view;
        assertEquals("Paper is low", window.messageView.getText().toString());
        assertTrue(window.messageView.isAttachedToWindow());

        window.confirmButton.performClick();
        idle();
        assertEquals(Boolean.TRUE, asker.answer);
        assertTrue(!window.messageView.isAttachedToWindow());
    }

    @Test
    public void aDialogWhoseParentIsGoneClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivityDialog.class)
                .putExtra("HandlerId", 0).putExtra("ParentHandlerId", 0x00500007).putExtra("params", new DialogCallback());
        ActivityController<MessageActivityDialog> controller = Robolectric.buildActivity(MessageActivityDialog.class, intent).setup();
        assertTrue(controller.get().isFinishing());
    }
}
