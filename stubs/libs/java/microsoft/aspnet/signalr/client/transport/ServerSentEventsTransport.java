// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport).
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport {

    public ServerSentEventsTransport(Logger logger) {
    }
}
