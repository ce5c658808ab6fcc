// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client.SignalRFuture):
// already done, get() returns at once.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.ExecutionException;

public class SignalRFuture<V> {

    public V get() throws InterruptedException, ExecutionException {
        return null;
    }
}
