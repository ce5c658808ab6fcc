// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client.http.Request): keeps its headers.
package microsoft.aspnet.signalr.client.http;

import java.util.HashMap;
import java.util.Map;

public class Request {

    private final Map<String, String> headers = new HashMap<>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
