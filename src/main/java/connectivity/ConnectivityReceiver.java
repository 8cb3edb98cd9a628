package connectivity;

import app.core.AppToasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendeno.emilocker.retailer.data.api.Connection;

/** Tells the user when a connectivity change leaves the device offline. */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Connection.checkConnection(context)) AppToasts.showWarning(context, "No internet connection");
    }
}
