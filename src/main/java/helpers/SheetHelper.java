package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendeno.emilocker.retailer.data.RetailerApp;

public abstract class SheetHelper {

    /** A plain-text share of the app's store link. */
    public static Intent buildShareIntent(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Manage your EMI customers with this app: "
                + "https://play.google.com/store/apps/details?id=" + ctx.getPackageName());
        return intent;
    }

    /** Opens the share chooser from the screen in front. */
    public static void shareApp(Intent shareIntent) {
        Activity activity = RetailerApp.getCurrentActivity();
        if (activity != null) activity.startActivity(Intent.createChooser(shareIntent, "Share app"));
    }
}
