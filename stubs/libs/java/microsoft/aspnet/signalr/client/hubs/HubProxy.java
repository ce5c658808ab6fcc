// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client.hubs.HubProxy):
// invoke() completes at once and logs the hub, method and arguments.
package microsoft.aspnet.signalr.client.hubs;

import java.util.Arrays;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {

    private final HubConnection connection;
    private final String hubName;

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        connection.getLogger().log("invoke " + hubName + "." + method + " " + Arrays.toString(args));
        return new SignalRFuture<>();
    }
}
