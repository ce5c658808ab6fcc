// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client.Credentials).
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.Request;

public interface Credentials {

    void prepareRequest(Request request);
}
