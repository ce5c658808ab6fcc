// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent).
package microsoft.aspnet.signalr.client.http.android;

public class AndroidPlatformComponent {
}
