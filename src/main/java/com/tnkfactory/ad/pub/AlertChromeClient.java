/*
 * Shows JavaScript alert and confirm calls as native dialogs with labels from StringResources, and
 * settles each JsResult through the listener classes. Returning true from each handler tells the
 * WebView the dialog is handled here, so page script waits until confirm or cancel is called. If
 * building or showing the dialog throws, the message appears as a Toast and the result is
 * confirmed at once so script does not stay blocked. Console messages are swallowed.
 */
package com.tnkfactory.ad.pub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.tnkfactory.ad.pub.resource.StringResources;

final public class AlertChromeClient extends WebChromeClient {

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        Context ctx = view.getContext();

        DialogInterface.OnClickListener onOk = new AlertOkListener(result);

        try {
            // The ContextThemeWrapper gives the dialog a light dialog theme without an action bar,
            // whatever the host's theme.
            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
            alert.setTitle(null);
            alert.setMessage(message);

            alert.setPositiveButton(StringResources.getInstance().okLabel, onOk);
            // Not cancelable, so the button is the only way out and result.confirm() always runs;
            // a back-press dismissal would leave the JsResult unsettled.
            alert.setCancelable(false);
            alert.show();
        } catch (Throwable t) {
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
            // Confirms directly with no dialog so the page's alert() call returns.
            onOk.onClick(null, 0);
        }

        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, final String url, final String message, JsResult result) {

        Context ctx = view.getContext();

        DialogInterface.OnClickListener onOk = new ConfirmOkListener(result);
        DialogInterface.OnClickListener onCancel = new ConfirmCancelListener(result);

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
            alert.setTitle(null);
            alert.setMessage(message);

            String okBtnName = StringResources.getInstance().okLabel;
            String cancelBtnName = StringResources.getInstance().cancelLabel;
            alert.setPositiveButton(okBtnName, onOk);
            alert.setNegativeButton(cancelBtnName, onCancel);

            alert.setCancelable(false);
            alert.show();
        } catch (Throwable t) {
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
            // On failure the confirm is answered as if OK was pressed, so confirm() returns true
            // in the page.
            onOk.onClick(null, 0);
        }

        return true;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        // Returning true marks the message as handled, so the WebView does not log it itself.
        return true;
    }


    public static final class AlertOkListener implements DialogInterface.OnClickListener {

        final private JsResult result;

        public AlertOkListener(JsResult result) {
            this.result = result;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            result.confirm();
        }
    }

    public static final class ConfirmOkListener implements DialogInterface.OnClickListener {

        final private JsResult result;

        public ConfirmOkListener(JsResult result) {
            this.result = result;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            result.confirm();
        }
    }

    /**
     * Cancel button of a confirm dialog; calling cancel makes the page's confirm() return false.
     */
    public static final class ConfirmCancelListener implements DialogInterface.OnClickListener {

        final private JsResult result;

        public ConfirmCancelListener(JsResult result) {
            this.result = result;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            result.cancel();
        }
    }
}
