package receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendeno.emilocker.retailer.data.RetailerApp;
import com.fendeno.emilocker.retailer.ui.activities.AllUsersActivity;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;

/** "OPEN_NEW_ACTIVITY" (sent for every push message): the screen that registered it reloads. */
public class OpenActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"OPEN_NEW_ACTIVITY".equals(intent.getAction())) return;
        // On a device the context is the registering activity; a host that hands over its base
        // context instead means the activity in front.
        Context screen = context instanceof Activity ? context : RetailerApp.getCurrentActivity();
        if (screen instanceof DashboardActivity) ((DashboardActivity) screen).refreshDashboard();
        else if (screen instanceof AllUsersActivity) ((AllUsersActivity) screen).loadUsers();
    }
}
