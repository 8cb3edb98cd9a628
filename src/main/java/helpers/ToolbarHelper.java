package helpers;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import com.fendeno.emilocker.retailer.R;

public abstract class ToolbarHelper {

    /** Shows the title on the screen's R.id.toolbar Toolbar (and as the action bar's title, where it is one). */
    public static void setTitle(Activity activity, String title) {
        activity.setTitle(title);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) toolbar.setTitle(title);
    }
}
