// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client.Logger): writes to the log.
package microsoft.aspnet.signalr.client;

import android.util.Log;

public class Logger {

    public void log(String message) {
        Log.d("SignalR", message);
    }
}
