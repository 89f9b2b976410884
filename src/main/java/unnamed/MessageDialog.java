/*
 * Builds a small dialog in code and offers setters that return the same instance, so a screen can
 * chain title, text, buttons and listeners and end with show. Each button dismisses the dialog
 * unless a listener is set; a set listener runs instead of the dismiss and must close the dialog
 * itself. The alias methods at the end only forward to the core setters.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's message box: a title coloured by its type (0 plain, 1 failure, 2 success, 3 warning),
 * a message (HTML, as the screens write it with <br/>; a plain line break stays one), a confirm
 * button and an optional cancel button. Every setter returns the dialog so that calls can be
 * chained; the screens use several names for each.
 */
public class MessageDialog {

    /**
     * Gets the dialog itself, so the listener can dismiss it or change its text.
     */
    public interface DialogAction {
        void onClick(MessageDialog dialog);
    }

    /**
     * Indexed by the type argument passed to the constructor.
     */
    private static final int[] TYPE_COLOURS = {Color.DKGRAY, Color.rgb(198, 40, 40), Color.rgb(46, 125, 50), Color.rgb(230, 81, 0)};

    private final Dialog dialog;
    private final TextView title, message;
    private final Button confirm, cancel;
    private DialogAction confirmAction, cancelAction;

    public MessageDialog(Context context, int type) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        title = new TextView(context);
        title.setTextSize(20);
        // A type outside 0–3 falls back to index 0, so -1 or 5 gives a dark grey title.
        title.setTextColor(TYPE_COLOURS[type >= 0 && type < TYPE_COLOURS.length ? type : 0]);
        message = new TextView(context);
        message.setTextColor(Color.BLACK);
        confirm = new Button(context);
        confirm.setText("OK");
        cancel = new Button(context);
        cancel.setText("Cancel");
        // Hidden until a cancel text, cancel listener or showCancelButton(true) makes it visible.
        cancel.setVisibility(View.GONE);
        layout.addView(title);
        layout.addView(message);
        layout.addView(confirm);
        layout.addView(cancel);
        layout.setBackgroundColor(Color.WHITE);
        dialog.setContentView(layout);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button just closes the dialog; with one, closing is left
                // to the listener.
                if (confirmAction != null) confirmAction.onClick(MessageDialog.this);
                else dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelAction != null) cancelAction.onClick(MessageDialog.this);
                else dismiss();
            }
        });
    }

    public MessageDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public MessageDialog setContentText(String text) {
        // Line breaks become <br/> before HTML parsing, since HTML would fold a raw newline into a
        // space; "a\nb" renders on two lines. Any other markup in the text is read as HTML too.
        message.setText(Html.fromHtml(text.replace("\n", "<br/>")));
        return this;
    }

    public MessageDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    public MessageDialog setCancelText(String text) {
        cancel.setText(text);
        // Setting a cancel label also makes the cancel button visible.
        return showCancelButton(true);
    }

    public MessageDialog showCancelButton(boolean shown) {
        cancel.setVisibility(shown ? View.VISIBLE : View.GONE);
        return this;
    }

    public MessageDialog setConfirmClickListener(DialogAction action) {
        confirmAction = action;
        return this;
    }

    public MessageDialog setCancelClickListener(DialogAction action) {
        cancelAction = action;
        // Setting a cancel listener also makes the cancel button visible.
        return showCancelButton(true);
    }

    public MessageDialog setCancelable(boolean cancelable) {
        // With false, neither the back key nor a touch outside closes the dialog.
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Returns the dialog so a caller can keep a reference for a later dismiss.
     */
    public MessageDialog show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Alternative names used by different screens; each only forwards to one of the setters above
     * and returns the same dialog.
     */
    public MessageDialog setTitle(String text) { return setTitleText(text); }
    public MessageDialog withTitle(String text) { return setTitleText(text); }
    public MessageDialog setMessage(String text) { return setContentText(text); }
    public MessageDialog withMessage(String text) { return setContentText(text); }
    public MessageDialog setPositiveText(String text) { return setConfirmText(text); }
    public MessageDialog setPositiveButton(String text) { return setConfirmText(text); }
    public MessageDialog withConfirmText(String text) { return setConfirmText(text); }
    public MessageDialog setNegativeText(String text) { return setCancelText(text); }
    public MessageDialog setNegativeButton(String text) { return setCancelText(text); }
    public MessageDialog withCancelText(String text) { return setCancelText(text); }
    public MessageDialog withCancelButton(boolean shown) { return showCancelButton(shown); }
    public MessageDialog setPositiveAction(DialogAction action) { return setConfirmClickListener(action); }
    public MessageDialog withConfirmListener(DialogAction action) { return setConfirmClickListener(action); }
    public MessageDialog setAction(DialogAction action) { return setConfirmClickListener(action); }
    public MessageDialog setNegativeAction(DialogAction action) { return setCancelClickListener(action); }
    public MessageDialog withCancelListener(DialogAction action) { return setCancelClickListener(action); }
    /**
     * Unlike the other aliases, these two return nothing, so they cannot be chained.
     */
    public void close() { dismiss(); }
    public void dismissDialog() { dismiss(); }
}
