/*
 * Android service that holds a SignalR connection to the "monitoramento" hub at Const.SERVER,
 * using the server-sent-events transport and a fixed User-Name header. Starting or binding the
 * service runs startSignalR, which builds the connection and its proxy. Clients bind, get the
 * instance through LocalBinder, then call registerUsuario and stopUsuario, which invoke hub
 * methods on that proxy. onDestroy stops the connection.
 */
package com.obravia.pin_generator.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obravia.pin_generator.utils.Const;

import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class SignalRService extends Service {

    private Handler mHandler;
    private final IBinder mBinder = new LocalBinder(); // Binder given to clients
    /**
     * Public so bound clients can reach the connection directly, but each startSignalR call
     * replaces it, so a reference kept elsewhere can end up pointing at a stopped connection.
     */
    public HubConnection mHubConnection;
    private HubProxy mHubProxy;
    public SignalRService() { }

    public class LocalBinder extends Binder {
        public  SignalRService getService() {
            // Return this instance so clients can call public methods
            return SignalRService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);

        startSignalR();

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHubConnection != null) mHubConnection.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        startSignalR();
        return mBinder;
    }

    /**
     * mHubProxy is assigned only in startSignalR, so the service must already be started or bound;
     * the four arguments reach the hub method in this order.
     */
    public void registerUsuario(String id, String banca, String nome, String empresa ){
        mHubProxy.invoke("usuario3", id, banca ,nome, empresa);
    }
    public void stopUsuario(String dados){
        mHubProxy.invoke("remover", dados );
    }

    private void startSignalR() {

        // Registers the Android HTTP component with the SignalR client library before any
        // connection is built.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
          String serverUrl = Const.SERVER;
          String userName = "BNK";

        // Each HTTP request the connection makes passes through prepareRequest, so the User-Name
        // header goes out on all of them.
        Credentials credentials = new Credentials() {
            @Override
            public void prepareRequest(Request request) {
                request.addHeader("User-Name", userName);
            }
        };

        // A second start (started and bound, or started again) replaces the connection, so the
        // one before it is stopped.
        if (mHubConnection != null) mHubConnection.stop();
         mHubConnection = new HubConnection(serverUrl) ;
        mHubConnection.setCredentials(credentials);
         mHubProxy = mHubConnection.createHubProxy("monitoramento");

        ServerSentEventsTransport transport = new ServerSentEventsTransport(mHubConnection.getLogger());
        // start returns a future at once; the handshake completes in the background.
        final SignalRFuture<Void> signalRFuture = mHubConnection.start(transport);

        // The service's callbacks run on the main thread, so the connect is awaited on another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker until the connect completes; an interruption or failure
                    // is only printed, and the thread then ends.
                    signalRFuture.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



}
