// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client.hubs.HubConnection):
// no hub exists here, so start() completes at once and logs the url and the headers the credentials set;
// stop() logs the url.
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class HubConnection {

    private final String url;
    private final Logger logger = new Logger();
    private Credentials credentials;

    public HubConnection(String url) {
        this.url = url;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(this, hubName);
    }

    /**
     * Ignores the transport; the SignalR client connects through it.
     */
    public SignalRFuture<Void> start(ServerSentEventsTransport transport) {
        Request request = new Request();
        if (credentials != null) {
            credentials.prepareRequest(request);
        }
        logger.log("start " + url + " " + request.getHeaders());
        return new SignalRFuture<>();
    }

    public void stop() {
        logger.log("stop " + url);
    }
}
