package dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public abstract class InfoDialog {

    /** A popup with a title, a message and OK. */
    public static void show(Context context, String message, String title) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
