/*
 * A broadcast receiver that ignores the context and intent it receives and, for every broadcast,
 * calls NetworkMonitor.stopMonitoring with the monitor passed at construction.
 */
package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AppEventReceiver extends BroadcastReceiver {
   public final NetworkMonitor manager;

   public AppEventReceiver(NetworkMonitor manager) {
      this.manager = manager;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      NetworkMonitor.stopMonitoring(this.manager);
   }
}
