package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendeno.emilocker.retailer.ui.activities.AllUsersActivity;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;

/** "OPEN_NEW_ACTIVITY" (sent for every push message): the screen that registered it reloads. */
public class OpenActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"OPEN_NEW_ACTIVITY".equals(intent.getAction())) return;
        if (context instanceof DashboardActivity) ((DashboardActivity) context).refreshDashboard();
        else if (context instanceof AllUsersActivity) ((AllUsersActivity) context).loadUsers();
    }
}
