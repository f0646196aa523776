/*
 * Drives the md bridge's dialog methods on the root webview and checks each dialog shown through
 * Robolectric shadows. It also checks the JavaScript answer the page's callback receives. Each
 * test dispatches a method with JSON params and an optional callback id, then presses a button or
 * list item. It lets the main looper run with idle and then reads the last script evaluated on the
 * webview. Answers are compared after every backslash is stripped, so escaped quotes in the
 * callback payload match plain JSON literals.
 */
package com.pelronor.hybird.md.engine;

import static com.pelronor.hybird.md.engine.AppHarness.dispatch;
import static com.pelronor.hybird.md.engine.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The dialogs a page opens through md, and what its callback is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Root webview of the app that setUp starts fresh for each test; every dispatch and every
     * answer read goes through it.
     */
    private MDWebview wv;

    @Before
    public void setUp() {
        wv = AppHarness.start().root();
    }

    /** The last answer to callback cb, without the JS escapes. */
    private String answer(String cb) {
        // Only the latest script is kept, so an answer must be read before another dispatch
        // replaces it. The assert uses the script itself as its message when the script is not a
        // call to cb.
        String js = AppHarness.lastJs(wv);
        assertTrue(js, js.contains("md.callByMDNativie('" + cb + "'"));
        // Stripping backslashes turns escaped quotes into plain ones, so the tests can match JSON
        // literals directly.
        return js.replace("\\", "");
    }

    /**
     * Presses the button named by an AlertDialog constant, then idles the main looper so work
     * posted by the click runs before the answer is read. The cast also holds for the date and
     * time pickers, which are AlertDialog subclasses.
     */
    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    @Test
    public void alertShowsTextAndDefaultsWithoutOptions() {
        dispatch(wv, "alert", "{\"title\":\"Note\",\"msg\":\"Hello\"}", null);
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Note", shown.getTitle());
        assertEquals("Hello", shown.getMessage());

        // With no params the alert still shows, and its positive button defaults to the label OK.
        dispatch(wv, "alert", null, null);
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(plain.isShowing());
        assertEquals("OK", plain.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void confirmAnswersPressedIndex() {
        dispatch(wv, "confirm", "{\"title\":\"T\",\"msg\":\"Sure?\",\"buttons\":[\"a\",\"b\",\"c\"]}", "c1");
        // The answer carries an index into the page's buttons list, not AlertDialog's negative
        // button constant.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(answer("c1").contains("{\"buttonIndex\":1}"));
    }

    @Test
    public void promptAnswersIndexAndText() {
        dispatch(wv, "prompt", "{\"title\":\"T\",\"msg\":\"Name?\",\"text\":\"ab\"}", "p1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's custom view is the EditText, prefilled from the text param before the user
        // types.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("ab", input.getText().toString());
        input.setText("typed");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        String answer = answer("p1");
        assertTrue(answer, answer.contains("\"buttonIndex\":0") && answer.contains("\"text\":\"typed\""));
    }

    @Test
    public void actionSheetAnswersItemOrCancelIndex() {
        String sheet = "{\"title\":\"Pick\",\"cancelTitle\":\"No\",\"buttons\":[\"x\",\"y\"]}";
        dispatch(wv, "actionSheet", sheet, "s1");
        // Tapping list item 1 answers that item's own index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertTrue(answer("s1").contains("{\"buttonIndex\":1}"));

        dispatch(wv, "actionSheet", sheet, "s2");
        // The cancel button answers the index just past the last item. Items x and y take 0 and 1,
        // so cancel is 2.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(answer("s2").contains("{\"buttonIndex\":2}"));
    }

    @Test
    public void pickerAnswersOnceForConfirmOrCancel() {
        // The picker is confirmed without being moved, so the answer must echo the given value
        // unchanged.
        dispatch(wv, "openPicker", "{\"type\":\"date\",\"value\":\"2024-05-01\"}", "d1");
        Dialog date = ShadowDialog.getLatestDialog();
        assertTrue(date instanceof DatePickerDialog);
        click(date, AlertDialog.BUTTON_POSITIVE);
        // The dismiss that follows the confirm has run and answered nothing more.
        assertFalse(date.isShowing());
        assertTrue(answer("d1").contains("{\"value\":\"2024-05-01\"}"));

        dispatch(wv, "openPicker", "{\"type\":\"time\",\"value\":\"13:45\"}", "t1");
        Dialog time = ShadowDialog.getLatestDialog();
        assertTrue(time instanceof TimePickerDialog);
        click(time, AlertDialog.BUTTON_POSITIVE);
        assertTrue(answer("t1").contains("{\"value\":\"13:45\"}"));

        // Without a value the time picker still opens. Cancel answers null data with 'cancel' as
        // the last argument.
        dispatch(wv, "openPicker", "{\"type\":\"time\"}", "t2");
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(answer("t2").endsWith("'t2',null,'cancel')"));
    }

    @Test
    public void progressShowsAndHides() {
        dispatch(wv, "showProgress", "{\"content\":\"Loading\",\"modal\":true}", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertEquals("Loading", shadowOf((ProgressDialog) dialog).getMessage().toString());
        dispatch(wv, "hideProgress", null, null);
        assertFalse(dialog.isShowing());
        // After hideProgress, a showProgress with no params builds and shows a new dialog instead
        // of reshowing the hidden one.
        dispatch(wv, "showProgress", null, null);
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toastShowsMessage() {
        // A duration of 3000 ms is mapped to Toast.LENGTH_LONG.
        dispatch(wv, "toast", "{\"msg\":\"Hi\",\"duration\":3000}", null);
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
