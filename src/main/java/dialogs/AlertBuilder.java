/*
 * A builder for dialogs. The add methods append views to one vertical area in call order. show
 * wraps that area in a new ScrollView, builds an AlertDialog with the optional title icon, message
 * and two buttons, and keeps the dialog for dismiss. A view can have only one parent, so show is
 * called once per builder, after every add.
 */
package dialogs;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with an emoji icon, a title, a message and a vertical area of inputs, views, buttons
 * and options. The positive and negative buttons run their action, then close the dialog.
 */
public class AlertBuilder {

    private final Context context;
    private final LinearLayout area;
    private final float density;
    private String icon = "";
    private String title = "";
    private String message = "";
    private String positiveLabel, negativeLabel;
    private Runnable positiveAction, negativeAction;
    private AlertDialog dialog;

    public AlertBuilder(Context context) {
        this.context = context;
        // The density factor that dp() multiplies by, taken once from the current display metrics.
        this.density = context.getResources().getDisplayMetrics().density;
        area = new LinearLayout(context);
        area.setOrientation(LinearLayout.VERTICAL);
        // 20dp padding on the sides, 4dp on top and none at the bottom.
        int pad = dp(20);
        area.setPadding(pad, dp(4), pad, 0);
    }

    public AlertBuilder setIcon(String emoji) {
        icon = emoji;
        return this;
    }

    public AlertBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Returns the EditText itself, so the caller can read its text when a button is pressed.
     */
    public EditText addInput(String hint, int inputType) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setInputType(inputType);
        area.addView(input);
        return input;
    }

    public EditText addPhoneInput(String hint) {
        return addInput(hint, InputType.TYPE_CLASS_PHONE);
    }

    public AlertBuilder addView(View view) {
        area.addView(view);
        return this;
    }

    /** Adds a full-width button; the caller sets its click listener. */
    public View addButton(String label) {
        TextView button = new TextView(context);
        button.setText(label);
        // 15sp, so the text follows the user's font-size setting.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        button.setPadding(dp(4), dp(12), dp(4), dp(12));
        button.setClickable(true);
        area.addView(button);
        return button;
    }

    /** Adds a tappable option with an optional subtitle. */
    public AlertBuilder addOption(String label, String subtitle, Runnable onClick) {
        // A subtitle goes on a second line, e.g. "Call" and "Now" give "Call\nNow". A null or
        // empty subtitle shows the label alone.
        View option = addButton(subtitle == null || subtitle.isEmpty() ? label : label + "\n" + subtitle);
        // Running an option does not close the dialog; the caller calls dismiss when needed.
        option.setOnClickListener(v -> onClick.run());
        return this;
    }

    public AlertBuilder setPositiveButton(String label, Runnable action) {
        positiveLabel = label;
        positiveAction = action;
        return this;
    }

    public AlertBuilder setNegativeButton(String label, Runnable action) {
        negativeLabel = label;
        negativeAction = action;
        return this;
    }

    public AlertBuilder show() {
        ScrollView scroll = new ScrollView(context);
        scroll.addView(area);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(icon.isEmpty() ? title : icon + "  " + title)
                .setView(scroll);
        // An empty message is not set, so no blank message area appears.
        if (!message.isEmpty()) builder.setMessage(message);
        // A button appears only when its label was set. The AlertDialog closes after the action
        // returns.
        if (positiveLabel != null) builder.setPositiveButton(positiveLabel, (d, w) -> positiveAction.run());
        if (negativeLabel != null) builder.setNegativeButton(negativeLabel, (d, w) -> negativeAction.run());
        // AlertDialog.Builder.show() creates and shows the dialog in one call. The reference is
        // kept for dismiss.
        dialog = builder.show();
        return this;
    }

    public void dismiss() {
        // Does nothing before show or after the dialog has already closed.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private int dp(int value) {
        // Rounds to whole pixels, e.g. density 2.75 gives 55px for 20dp and 11px for 4dp.
        return Math.round(value * density);
    }
}
