package app.dialogs;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import java.util.function.BooleanSupplier;

/**
 * Dialog over one of the app's dialog layouts (confirmation, message, error, cloud name...). The
 * callers look up the layout's views with findViewById and wire their own buttons.
 */
public class ConfirmDialog extends AppCompatDialog {

    /** Asked first on back; returns true when it consumed the back press. */
    private BooleanSupplier onBackPressedHandler;

    public ConfirmDialog(Context context, int layoutResId, String title) {
        super(context);
        setContentView(layoutResId);
        setTitle(title);
    }

    public void setOnBackPressedHandler(BooleanSupplier onBackPressedHandler) {
        this.onBackPressedHandler = onBackPressedHandler;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedHandler != null && onBackPressedHandler.getAsBoolean()) {
            return;
        }
        super.onBackPressed();
    }
}
