/*
 * Builds the AlertDialog-based dialogs that pages open. Alert, confirm and prompt share
 * addButtons, which puts up to three titled buttons on one listener. The action sheet lists its
 * buttons as items and adds a separate cancel button, and the picker chooses a date or time dialog
 * from the param's type. Callers get results only through the listeners they pass. showActionSheet
 * returns its dialog, and createProgressDialog returns an unshown ProgressDialog for the caller to
 * set up.
 */
package com.pelronor.hybird.md.engine.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.widget.EditText;

import com.pelronor.hybird.md.engine.bridge.PickerConfirmListener;
import com.pelronor.hybird.md.engine.entity.UIActionSheetParam;
import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIDatePickerParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;
import com.pelronor.hybird.md.engine.log.LogConfig;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The dialogs that pages open through md. A null param (the page passed no options) gives the
 * dialog with the default texts.
 */
public class DialogUtil {

    public static void showAlert(UIAlertParam param, Context context) {
        if (param == null) param = new UIAlertParam();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(param.title).setMessage(param.msg);
        // Alert passes a null listener, so any button simply closes the dialog.
        addButtons(builder, param.buttons, null, context.getString(android.R.string.ok));
        builder.show();
    }

    public static void showConfirm(UIAlertParam param, Context context, DialogInterface.OnClickListener listener) {
        if (param == null) param = new UIAlertParam();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(param.title).setMessage(param.msg);
        // Confirm defaults to OK then Cancel, on positive (-1) and negative (-2), so -1 - which
        // gives 0 and 1.
        addButtons(builder, param.buttons, listener, context.getString(android.R.string.ok), context.getString(android.R.string.cancel));
        builder.show();
    }

    public static void showPrompt(UIPromptParam param, Context context, DialogInterface.OnClickListener listener, TextWatcher watcher) {
        if (param == null) param = new UIPromptParam();
        EditText input = new EditText(context);
        // The watcher is attached before setText, so it also sees the default text being set.
        input.addTextChangedListener(watcher);
        input.setText(param.text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(param.title).setMessage(param.msg).setView(input);
        addButtons(builder, param.buttons, listener, context.getString(android.R.string.ok), context.getString(android.R.string.cancel));
        builder.show();
    }

    public static AlertDialog showActionSheet(UIActionSheetParam param, Context context, DialogInterface.OnClickListener itemListener, DialogInterface.OnClickListener cancelListener) {
        if (param == null) param = new UIActionSheetParam();
        // A null button list gives no items, leaving only the cancel button.
        String[] items = param.buttons == null ? new String[0] : param.buttons.toArray(new String[0]);
        String cancel = MDTextUtil.isEmpty(param.cancelTitle) ? context.getString(android.R.string.cancel) : param.cancelTitle;
        // The item listener gets the tapped item's index as which; cancel has its own listener.
        return new AlertDialog.Builder(context).setTitle(param.title).setItems(items, itemListener).setNegativeButton(cancel, cancelListener).show();
    }

    /**
     * A date picker, or a time picker for type "time", starting at the param's value or now.
     */
    public static void showPicker(UIDatePickerParam param, Context context, PickerConfirmListener confirm, DialogInterface.OnCancelListener cancel, DialogInterface.OnDismissListener dismiss) {
        if (param == null) param = new UIDatePickerParam();
        // Any type other than exactly "time", null included, gives a date picker.
        boolean time = "time".equals(param.type);
        Calendar start = Calendar.getInstance();
        if (!MDTextUtil.isEmpty(param.value)) {
            try {
                // Locale.US makes parsing independent of the device locale; a parsed "HH:mm"
                // carries a default date, but only hour and minute are read below.
                start.setTime(new SimpleDateFormat(time ? "HH:mm" : "yyyy-MM-dd", Locale.US).parse(param.value));
            } catch (ParseException e) {
                // An unparsable value is only logged, and the picker then starts at now.
                LogConfig.log("picker value: " + param.value);
            }
        }
        // Calendar.MONTH is zero-based, as DatePickerDialog expects; true selects the 24-hour
        // clock.
        AlertDialog dialog = time
                ? new TimePickerDialog(context, confirm, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), true)
                : new DatePickerDialog(context, confirm, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        dialog.setOnCancelListener(cancel);
        dialog.setOnDismissListener(dismiss);
        dialog.show();
    }

    public static ProgressDialog createProgressDialog(Context context) {
        return new ProgressDialog(context);
    }

    /**
     * The first three titles go on the positive, negative and neutral buttons, so a listener finds
     * a button's index as -1 - which. Without titles the defaults are used.
     */
    private static void addButtons(AlertDialog.Builder builder, List<String> buttons, DialogInterface.OnClickListener listener, String... defaults) {
        // Titles after the third get no button: four titles show three buttons.
        List<String> titles = buttons == null || buttons.isEmpty() ? Arrays.asList(defaults) : buttons;
        // AlertDialog's positive, negative and neutral constants are -1, -2 and -3, which give
        // indices 0, 1 and 2.
        builder.setPositiveButton(titles.get(0), listener);
        if (titles.size() > 1) builder.setNegativeButton(titles.get(1), listener);
        if (titles.size() > 2) builder.setNeutralButton(titles.get(2), listener);
    }
}
