/*
 * Shows an event's betting markets in an expandable, searchable list, loaded from the server and
 * pruned by the exception rules in bancaData. Each onResume and each swipe-refresh runs Resume.
 * Resume refreshes the bottom toolbar from Ticket and starts AsyncTaskCustom, whose background
 * call fills a JsonArray. onPostExecute hands that array to setItens, which hides excluded markets
 * and quotes, groups the rest by market title and installs a new ExpandableMercadosAdapter that
 * the search view then filters. onResume also opens a bet's details from a pending Firebase
 * dynamic link, and a Bluetooth printer is chosen through the PairedDevices screen, whose result
 * opens or reuses an RFCOMM socket that print writes to.
 */
package com.obravia.pin_generator;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obravia.pin_generator.adapters.ExpandableMercadosAdapter;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.model.excecoesData;
import com.obravia.pin_generator.services.IDadosService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

public class mercadosLayout extends CustomActivity implements SearchView.OnQueryTextListener{

    private Button btnChart;
    private Toolbar mToolbar;
    private Toolbar mToolbarBottom;
    private ProgressBar progressBar;

    ExpandableListView expandableListView;
    ExpandableMercadosAdapter adapter;
    private SearchView searchView;
    private ImageButton searchButton;

    SwipeRefreshLayout swipeRefreshLayout;

    private AdView mAdView;



    /**
     * Stream of the connected printer socket, set only at the end of a successful
     * selecionarImpressora and written by print.
     */
    private OutputStream outputStream;
    private BluetoothDevice bluetoothDevice;
    /**
     * Request codes for startActivityForResult; SELECT_PAIRED_DEVICE is the one launched by
     * searchPairedDevices and matched in onActivityResult.
     */
    public static int ENABLE_BLUETOOTH = 1;
    public static int SELECT_PAIRED_DEVICE = 2;
    public static int SELECT_DISCOVERED_DEVICE = 3;

    private BluetoothAdapter btAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.mercados_layout);

       mToolbar = (Toolbar) findViewById(R.id.tb_main);
        mToolbar.setTitle("Detalhes");
        mToolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(mToolbar);

        progressBar = (ProgressBar) findViewById(R.id.progress_circular);
        // Starts hidden, so the window takes touches until the first load begins.
        ProgressBarChange(false);

        this.mToolbarBottom = (Toolbar) findViewById(R.id.inc_tb_bottom);
        mToolbarBottom.findViewById(R.id.btnChart).setOnClickListener(OnClickChart);
        mToolbarBottom.findViewById(R.id.btn_finalizar).setOnClickListener(OnClickFinalizar);

        this.tvRetorno = ((TextView) mToolbarBottom.findViewById(R.id.txt_retorno));
        this.etValue = ((EditText) mToolbarBottom.findViewById(R.id.txt_valor_compra));

        etValue.addTextChangedListener(onTextChangeValor);

        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);

        searchButton = (ImageButton) mToolbar.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {


                // Read at click time, after onCreate has assigned swipeRefreshLayout further down.
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();

                // A collapsed search view means search is being opened: add_relative is hidden,
                // the list is anchored below the search bar and the field is expanded. The else
                // branch undoes each step and anchors the list back under the top toolbar.
                if(searchView.isIconified()){
                    //Hide
                    findViewById(R.id.add_relative).setVisibility(View.INVISIBLE);
                    layout.addRule(RelativeLayout.BELOW, R.id.search_layout);
                    searchView.setIconified(false);
                }
                else{
                    //Show
                    findViewById(R.id.add_relative).setVisibility(View.VISIBLE);
                    layout.addRule(RelativeLayout.BELOW, R.id.tb_main);
                    searchView.setIconified(true);
                }

            }
        });

         btnChart = ((Button) mToolbarBottom.findViewById(R.id.btnChart));
         // A view keeps a single click listener, so this replaces the OnClickChart listener set on
         // the same button above; a tap opens Finalizar.
         btnChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mercadosLayout.this, Finalizar.class);
                startActivity(it);
            }
        });

        expandableListView = (ExpandableListView) findViewById(R.id.simple_expandable_listview);
        expandableListView.setGroupIndicator(null);

        // Runs before swipeRefreshLayout is assigned below, which is why the scroll listener
        // checks it for null.
        setListener();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the markets through the same path as onResume.
                Resume();
            }
        });


        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



    }



    /**
     * Besides the spinner, FLAG_NOT_TOUCHABLE stops the window taking touches, so the list and
     * toolbars can't be used while a request runs. Passing false clears the flag again.
     */
    private void ProgressBarChange(boolean show){
        if(show){
            progressBar.setVisibility(ProgressBar.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }else {
            progressBar.setVisibility(ProgressBar.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {


        super.onResume();

        // A pending dynamic link carrying "cod" and "b" opens that bet's details and sets the
        // banca from "b". It is taken from the intent once read, so it opens the details once.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            getIntent().setData(null);
                            deepLink = pendingDynamicLinkData.getLink();

                            // Uri.getQueryParameter gives null for a missing parameter, and that
                            // null is passed on to setCodBanca and the extras.
                            String id = deepLink.getQueryParameter("cod");
                            String bancaid = deepLink.getQueryParameter("b");

                            setCodBanca(bancaid);

                            Intent it = new Intent(mercadosLayout.this, DetalhesAposta.class);
                            it.putExtra("codigo", id);
                            it.putExtra("bancaid", bancaid);

                            startActivity(it);

                        }


                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("TAG", "getDynamicLink:onFailure", e);
                    }
                });

        // Runs without waiting for the dynamic link listener, which reports asynchronously, so the
        // markets load whether or not a link is pending.
        Resume();
    }

    void Resume(){
        // The bet count and purchase value are re-read from the static Ticket state on every
        // resume and refresh.
        btnChart.setText(String.valueOf(Ticket.apostas.size()));
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        mToolbar.setNavigationOnClickListener(OnClickDrawer);

        this.etValue.setText(String.valueOf(Ticket.valor));

        // A new task is made on each call because an AsyncTask instance can be executed only once.
        new AsyncTaskCustom().execute();
    }

    /* ---------------------- IMPRESSORA ---------------------- */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        // Only the paired-device picker's result is handled, and only with RESULT_OK; a cancelled
        // pick leaves the connection as it was.
        if(requestCode == SELECT_PAIRED_DEVICE){

            if(resultCode == Activity.RESULT_OK){
                // When no socket exists or it points at another address than the one picked, the
                // socket and the connected flag are dropped, so selecionarImpressora builds a new
                // socket. Picking the printer already connected keeps the socket.
                if(this.bluetoothSocket == null
                        || !data.getStringExtra("btDevAddress").equals(this.bluetoothSocket.getRemoteDevice().getAddress())){
                    this.isConnected = false;
                    this.bluetoothSocket = null;
                }
                selecionarImpressora(data.getStringExtra("btDevAddress"));
           }

        }

    }

    private void selecionarImpressora(String address){


        Toast.makeText(this, address, Toast.LENGTH_SHORT).show();
        // Looks the picked address up among the bonded devices and stores the first match in
        // bluetoothDevice.
        Set<BluetoothDevice> disponiveis = this.btAdapter.getBondedDevices();

        if(disponiveis.size() > 0){
            for(BluetoothDevice bt : disponiveis){
                if(bt.getAddress().equals(address)){
                    this.bluetoothDevice = bt;
                    break;
                }
            }
        }

        // With no device stored in the field, the user is sent back to the picker.
        if (bluetoothDevice == null) {
           selectionarDispositivo();
        }else {

            try{

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID

            // A socket is created only when none is kept, and connect runs only while not yet
            // connected. A repeat pick of the connected printer therefore reuses the socket and
            // just fetches its stream again.
            if(bluetoothSocket == null && this.isConnected == false) {
                this.bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
            }
            if(this.isConnected == false) {
                this.bluetoothSocket.connect();
            }

            outputStream = bluetoothSocket.getOutputStream();

            setCodBanca(bluetoothDevice.getAddress());
            this.isConnected = true;

           }catch (Exception e){
                // A failed socket can't connect again: it is closed and dropped, so the next pick
                // of this printer opens a new one.
                try { if (bluetoothSocket != null) bluetoothSocket.close(); } catch (IOException ignored) { }
                this.bluetoothSocket = null;
                this.isConnected = false;
                selectionarDispositivo();
           }

        }

    }

    /**
     * Falls back to the picker, whose result returns through onActivityResult and
     * selecionarImpressora.
     */
    private void selectionarDispositivo(){

        //Caso nenhuma impressora seja encontrada podemos iniciar a busca de impressoras pareadas ao dispositivo (Pareadas e disponíveis)
        searchPairedDevices();

        Toast.makeText(this, "Verifique se a impressora está ligada e conectada...", Toast.LENGTH_SHORT).show();
    }





    /**
     * Writes the bytes and flushes them so they reach the printer at once. It relies on
     * outputStream, which only a successful selecionarImpressora sets; an IOException is only
     * printed.
     */
    private void print(byte[] bs){
        try{
                outputStream.write(bs);
                outputStream.flush();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void searchPairedDevices(){
        Intent intent = new Intent(this, PairedDevices.class);
        startActivityForResult(intent, SELECT_PAIRED_DEVICE);
    }


    /**
     * Builds the list contents in two passes over the same JsonArray. Both passes change its
     * objects in place and read titulo, marketid, status and cotacao from them; Gson's get returns
     * null for a missing key, so a market or quote without these fails with an exception.
     */
    void setItens(JsonArray Mercados){

        final ArrayList<String> header = new ArrayList<String>();
        final HashMap<String, List<JsonObject>> body = new HashMap<String, List<JsonObject>>();

        // First pass: each exception with a non-empty mercado and an esporte equal to the event's
        // sport in upper case marks its market as hidden. For example, market 10 with quotes Casa,
        // Empate and Fora, plus an exception with mercadoid "10" and detalhe "Empate", sets only
        // Empate's status to false. With an empty or null detalhe, the whole market 10 gets status
        // false instead.
        for(excecoesData excecao : bancaData.excecoes){
            if(excecao.mercado.compareTo("")!= 0 && excecao.esporte.compareTo(linkEvento.get("desporto").getAsString().toUpperCase()) == 0){
                for(JsonElement _item : Mercados){
                    JsonObject item = _item.getAsJsonObject();
                    if(excecao.mercadoid.compareTo(item.get("marketid").getAsString()) == 0){
                        if(excecao.detalhe != null && excecao.detalhe.compareTo("") != 0){
                            JsonArray cotacoes = item.get("cotacao").getAsJsonArray();
                            for(JsonElement _cotacao : cotacoes){
                                JsonObject cotacao = _cotacao.getAsJsonObject();
                                if( cotacao.get("selectionname").getAsString().compareTo(excecao.detalhe) == 0){
                                    cotacao.addProperty("status",false);
                                }
                            }
                        }else {
                            item.addProperty("status",false);
                        }
                    }
                }
            }
        }

        // Second pass: each market still marked true adds its title to header, and its quotes
        // still marked true are tagged with the market title and id and listed under that title.
        // The example above gives header ["Resultado"] and body {"Resultado": [Casa, Fora]}. Two
        // markets with one title add two header entries, but the map keeps only the later list.
        for(JsonElement item : Mercados){

            JsonObject mercado = item.getAsJsonObject();


            if(mercado.get("status").getAsBoolean()) {

                    header.add(item.getAsJsonObject().get("titulo").getAsString());

                    JsonArray cotacoes = mercado.get("cotacao").getAsJsonArray();
                    List<JsonObject> ApostasJogar = new ArrayList<JsonObject>();
                    for (JsonElement _cotacao : cotacoes) {
                        JsonObject cotacao = _cotacao.getAsJsonObject();

                        if (cotacao.get("status").getAsBoolean()) {
                            cotacao.add("market", mercado.get("titulo"));
                            cotacao.add("marketid", mercado.get("marketid"));

                            ApostasJogar.add(cotacao);
                        }
                    }
                    body.put(mercado.get("titulo").getAsString(), ApostasJogar);
                }
        }

        // A new adapter replaces the old one on each load and is given the bottom toolbar's
        // button, value field and text view so it can update them.
        this.adapter = new ExpandableMercadosAdapter(this, header, body, this.btnChart, this.etValue, this.tvRetorno);
        expandableListView.setAdapter(this.adapter);




    }


    void setListener(){

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last state passed to the refresh layout, so setEnabled is called only when it
            // changes; it starts false.
            private boolean scrollEnabled;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, if row 0 is shown but scrolled 12 px up, its top is -12, so refresh
                // stays off and a downward drag scrolls the list instead.
                boolean enabled = false;
                // top of the first visible row, 0 when the list has no children
                int topOfFirstItem = (expandableListView != null && expandableListView.getChildCount() != 0)
                        ? expandableListView.getChildAt(0).getTop() : 0;
                // enabling the refresh layout only when the list is scrolled to the top
                if(firstVisibleItem == 0 && topOfFirstItem >= 0){
                    enabled = true;
                }
                if(swipeRefreshLayout != null && scrollEnabled != enabled ){
                    swipeRefreshLayout.setEnabled(enabled);
                    scrollEnabled = enabled;
                }
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
        }
    });

    }


    /////////////////// SEARCH VIEW//////////////////////////////
    @Override
    public boolean onQueryTextSubmit(String query) {
        // False lets the SearchView do its default submit action; the filtering already happens as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {


        // The adapter stays null until the first successful load reaches setItens, so typing
        // before that does nothing.
        if(this.adapter == null) {return false;}
        if(this.adapter.getFilter() == null) {return false;}

        this.adapter.getFilter().filter(newText);

        return false;

    }


    /**
     * Loads the event's markets. onPreExecute and onPostExecute run on the main thread around
     * doInBackground, which runs on a worker thread.
     */
    private class AsyncTaskCustom extends AsyncTask<String, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute, which runs after doInBackground has
         * returned.
         */
        int code = 0;
        String msg = "";
        boolean error = false;
        /**
         * Starts empty and is replaced only by the body of a 200 response.
         */
        JsonArray mercados = new JsonArray();



        @Override
        protected void onPreExecute() {
            //loading de algo que esteja aguardando

            ProgressBarChange(true);

        }

        @Override
        protected Void doInBackground(String... string) {
            try {

                IDadosService service = retrofit.create(IDadosService.class);
                Call<JsonArray> callMercados = service.mercados(getAuthorization(),linkEvento2.get("link").getAsString());

                // execute makes the call synchronously, which doInBackground allows because it
                // runs off the main thread.
                Response<JsonArray> response = callMercados.execute();
                code = response.code();

                switch (code) {
                    case HttpURLConnection.HTTP_OK:
                        mercados = response.body();
                        break;
                    // On 401 the user is logged out as well as shown the message.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        this.msg = "É preciso efetuar login novamente";
                        this.error = true;
                        logOut();

                        break;
                    default:
                        // Any other status is logged to Crashlytics with the code and User.id
                        // before the generic message is set.
                        Crashlytics.log( "Erro em getMercados. codigo : " + String.valueOf(code) + " iduser : " + User.id);
                        this.msg = "Houve um erro na requisição, tente novamente.";
                        this.error = true;
                        break;
                }

            }catch (Exception error){
                // Network and parsing failures land here with the same generic message as an
                // unexpected status.
                Crashlytics.logException(error);
                this.msg = "Houve um erro na requisição, tente novamente.";
                this.error = true;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

                // On error the Snackbar is shown and setItens is skipped, so the list keeps
                // whatever adapter it had.
                if(this.error){
                    Snackbar snakbar = Snackbar.make(mToolbarBottom, this.msg, Snackbar.LENGTH_LONG);
                    snakbar.show();
                }else {
                    setItens(mercados);
                }
            // Both steps run on every outcome, so touch input and the refresh spinner are restored
            // after failures too.
            ProgressBarChange(false);
            swipeRefreshLayout.setRefreshing(false);
        }




    }




}
