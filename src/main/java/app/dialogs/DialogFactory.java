/*
 * Lays out a dialog in code as a horizontal row holding an indeterminate spinner and a text label,
 * and lets callers read or replace the label while it is showing. Each call to either factory
 * method builds a new instance.
 */
package app.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * The app's progress dialog: a spinner and a message. The work that shows it dismisses it, so the
 * user can't cancel it.
 */
public class DialogFactory extends AppCompatDialog {

    private final TextView messageView;

    private DialogFactory(Context context, String message) {
        super(context);
        // Converts 24 dp to pixels and rounds the result: at density 2.0 this gives 48 px, used
        // around the row and as the gap before the text.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        layout.addView(spinner);
        messageView = new TextView(context);
        // Only the left side is padded, so the text is set apart from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setText(message);
        layout.addView(messageView);
        setContentView(layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static DialogFactory create(Context context, String message) {
        return new DialogFactory(context, message);
    }

    /**
     * Delegates to create, so both methods produce the same dialog.
     */
    public static DialogFactory createProgressDialog(Context context, String message) {
        return create(context, message);
    }

    /**
     * Reads the label's current text, which includes any text set later by updateMessage.
     */
    public String getMessage() {
        return messageView.getText().toString();
    }

    public void updateMessage(String message) {
        messageView.setText(message);
    }
}
