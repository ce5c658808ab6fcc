// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client.Platform); no hub exists here.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

public class Platform {

    /**
     * Does nothing; the SignalR client keeps the component for its HTTP requests.
     */
    public static void loadPlatformComponent(AndroidPlatformComponent component) {
    }
}
