/*
 * Builds a dialog holding a spinner beside a text label and wraps it so that show and dismiss act
 * only when the window is in the other state, making repeated calls harmless.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small modal progress dialog with a line of text. */
public class LoadingDialog {

    private final Dialog dialog;

    public LoadingDialog(Context context, String text) {
        // Padding is 24 density-independent pixels turned into pixels, so at density 2.0 it is 48
        // px; the label reuses it on its left only, to space it from the spinner.
        int pad = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        TextView label = new TextView(context);
        label.setText(text);
        label.setPadding(pad, 0, 0, 0);
        box.addView(label);
        dialog = new Dialog(context);
        dialog.setContentView(box);
        // Back presses and outside taps do not close it; only dismiss does.
        dialog.setCancelable(false);
    }

    public void show() {
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
