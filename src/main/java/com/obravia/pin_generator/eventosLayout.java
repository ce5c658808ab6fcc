/*
 * Loads a list of championships and their games with odds from a Retrofit service, changes the
 * odds in place according to the banca's discount rules, and shows the active games in a sectioned
 * RecyclerView that the search box filters as the user types. Each resume and each
 * swipe-to-refresh sends the same request built from linkEvento, and the callback replaces
 * jogos_root and rebuilds the adapter. jogos_root is then read by search filtering, by the
 * Bluetooth ticket printout and by the PDF export. Printing needs an open RFCOMM socket:
 * selecionarImpressora connects to a bonded device by address, and when that fails the
 * PairedDevices picker returns a new address through onActivityResult. On resume a pending dynamic
 * link opens the bet-details screen.
 */
package com.obravia.pin_generator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obravia.pin_generator.adapters.SectionAdapter;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.services.IDadosService;
import com.obravia.pin_generator.utils.PrinterCommandTranslator;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfWriter;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the SearchView listener so that every change to the query text rebuilds the list from
 * the data already loaded, with no new request.
 */
public class eventosLayout extends CustomActivity implements SearchView.OnQueryTextListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar mToolbar, mToolbarBottom;
    private SearchView searchView;
    private RelativeLayout layout_Principal;
    private ImageButton searchButton;
    private Button btnChartDown;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SectionedRecyclerViewAdapter mAdapter;
    /**
     * Request codes for startActivityForResult; onActivityResult acts only on
     * SELECT_PAIRED_DEVICE.
     */
    public static int ENABLE_BLUETOOTH = 1;
    public static int SELECT_PAIRED_DEVICE = 2;
    public static int SELECT_DISCOVERED_DEVICE = 3;
    private BluetoothAdapter btAdapter;
    /**
     * Set by selecionarImpressora from the connected socket; print writes to it, so a connection
     * must succeed before any print call.
     */
    private OutputStream outputStream;
    /**
     * Latest response, an array of championships, each with a "header" and a "body" array of
     * games; it keeps games whose status is false and holds the odds after discounts. It starts
     * empty, so a search before the first response builds an empty list.
     */
    private JsonArray jogos_root = new JsonArray();
    private BluetoothDevice bluetoothDevice;
    /**
     * Static, so it is shared by every instance; it is reset and recounted on each successful
     * response.
     */
    private static int count_jogos = 0;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Shown before every request and dismissed by both callback paths; each refresh or resume
     * replaces it with a new dialog.
     */
    ProgressDialog dia;
    /**
     * Renders the view at its current laid-out size into an RGB_565 bitmap. That format has no
     * alpha, so the background drawable, or white when there is none, is painted before the view
     * itself. A view that has not been measured has zero width or height, and createBitmap rejects
     * that.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Writes the bitmap as fileName.png in the app cache directory, replacing any earlier file of
     * that name, and offers it through an ACTION_SEND chooser using a file URI. Any exception is
     * only printed, and then no share is started.
     */
    private void shareBitmap(Bitmap bitmap,String fileName){
        try {
            File file = new File(this.getCacheDir(),fileName+".png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fOut);
            fOut.flush();
            fOut.close();
            // ownerOnly set to false makes the file readable by every user, so the receiving app
            // can open it through the file path.
            file.setReadable(true, false);
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("image/png");
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for both storage permissions only when write access is not granted. The request is
     * asynchronous: the method returns at once and the user's answer arrives in the activity's
     * permission callback.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
    /**
     * Adds the image to the open document with a fixed height of 800 and a width that shrinks as
     * the event count grows. If Image.getInstance fails, the exception is printed and image stays
     * null.
     */
    private static void addImage(Document document, byte[] byteArray, int count) {
        com.itextpdf.text.Image image = null;
        try {
            image = com.itextpdf.text.Image.getInstance(byteArray);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Width starts at 500. For counts 2 to 10 it loses count*10, so 5 gives 450. For 11 to 30
        // it loses count*15, so 20 gives 200. Every other count loses count*19, so 1 gives 481 and
        // 0 keeps 500.
        float scaler = 500;
        if(count>1 && count<=10)
            scaler -= (count*10);
        else if(count>10 && count<=30)
            scaler -= (count*15);
        else
            scaler -= (count*19);
        image.scaleAbsolute(scaler, 800f);
        try {
            document.add(image);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes shared.pdf into a "sysbets" folder on external storage, overwriting it each time. The
     * PDF holds one JPEG copy of the bitmap sized by the number of games, and the file is then
     * offered through an ACTION_SEND chooser. The permission request does not wait for an answer,
     * so on first use the write can fail and the exception is only printed.
     */
    private void sharedPDF(Bitmap bitmap){
        verifyStoragePermissions(this);
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"sysbets");
        if(!folder.exists())
            folder.mkdir();
        File file =  new File(folder, "shared.pdf");
        try {
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            // Sums the sizes of every championship's "body", so games with a false status, which
            // are not listed on screen, still make the image narrower.
            int count_event = 0;
            for(JsonElement jogo:jogos_root){
                JsonObject jogoObj = jogo.getAsJsonObject();
                count_event += jogoObj.get("body").getAsJsonArray().size();
            }
            addImage(document,byteArray,count_event);
            document.close();
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("application/pdf");
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Only wires the views and listeners. The first data request is made in onResume, which also
     * runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.eventoslayout);
        mToolbar = (Toolbar) findViewById(R.id.tb_main);
        mToolbar.setTitle("Jogos");
        mToolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(mToolbar);
        mToolbarBottom = (Toolbar) findViewById(R.id.inc_tb_bottom);
        tvRetorno = (TextView)mToolbarBottom.findViewById(R.id.txt_retorno);
        etValue = (EditText)mToolbarBottom.findViewById(R.id.txt_valor_compra);
        etValue.addTextChangedListener(onTextChangeValor);
        layout_Principal =(RelativeLayout) findViewById(R.id.relativeLayout);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        searchButton = mToolbar.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same RelativeLayout.BELOW verb is set each time, so each call replaces the
                // anchor: below the search layout while searching, below the toolbar when the
                // search is closed.
                RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) layout_Principal.getLayoutParams();
                if (searchView.isIconified()) {
                    ll.addRule(RelativeLayout.BELOW, R.id.search_layout);
                    searchView.setIconified(false);
                } else {
                    ll.addRule(RelativeLayout.BELOW, R.id.tb_main);
                    searchView.setIconified(true);
                }
            }
        });
        mToolbarBottom.findViewById(R.id.btn_finalizar).setOnClickListener(OnClickFinalizar);
        btnChartDown = mToolbarBottom.findViewById(R.id.btnChart);
        btnChartDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(eventosLayout.this, Finalizar.class);
                startActivity(intent);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.cardList2);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Empty placeholder; each response or search query replaces it with a new adapter.
        mAdapter = new SectionedRecyclerViewAdapter();
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats the onResume request with the same link; the callback ends the refresh
                // animation and dismisses this dialog.
                dia = ProgressDialog.show(eventosLayout.this, null,
                        getString(R.string.alert_loading));
                String uri  = linkEvento.get("link").getAsString();
                IDadosService service = retrofit.create(IDadosService.class);
                Call<JsonArray> call = service.jogos(getAuthorization(), uri);
                call.enqueue(getEventos());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs after onCreate and every time the user returns from another screen. Each run checks for
     * a dynamic link, updates the bet count and reloads the games, so the discounts are applied
     * again to fresh data instead of to odds that were already changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A dynamic link carrying cod and b opens DetalhesAposta for that bet and stores b as the
        // banca code, once: the link is taken from the intent.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(getIntent())
            .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                    // Get deep link from result (may be null if no link is found)
                    if (pendingDynamicLinkData != null) {
                        // Clearing the intent data stops a later resume from handling the same
                        // link a second time.
                        getIntent().setData(null);
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        String codigo = deepLink.getQueryParameter("cod");
                        final String banca_id = deepLink.getQueryParameter("b");
                        eventosLayout.super.setCodBanca(banca_id);
                        Intent i = new Intent(eventosLayout.this, DetalhesAposta.class);
                        i.putExtra("codigo",codigo);
                        i.putExtra("bancaid",banca_id);
                        startActivity(i);
                    }
                }
            })
            .addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.w("TAG", "getDynamicLink:onFailure", e);
                }
            });
        // Ticket.apostas is read again on every resume, so the button shows the current number of
        // bets after returning from other screens.
        btnChartDown.setText(String.valueOf(Ticket.apostas.size()));
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        mToolbar.setNavigationOnClickListener(OnClickDrawer);
        dia = ProgressDialog.show(this, null,
                getString(R.string.alert_loading));
        String uri  = linkEvento.get("link").getAsString();
        IDadosService service = retrofit.create(IDadosService.class);
        Call<JsonArray> call = service.jogos(getAuthorization(), uri);
        call.enqueue(getEventos());
    }
    /**
     * Makes sure Bluetooth is present and enabled, connects to the address in CodigoBanca, then
     * shows the print options. When Bluetooth is off, the enable request is started and the dialog
     * is not shown, because isConnected is only true after a connection. selecionarImpressora
     * connects synchronously, so isConnected already holds its result when it is read below.
     */
    private void printEventos(){
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Toast.makeText(this,"Sem Bluetooth.",Toast.LENGTH_SHORT).show();
        } else {
            if (!btAdapter.isEnabled()) {
                Intent enableBTIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBTIntent, ENABLE_BLUETOOTH);

            } else
                selecionarImpressora(CodigoBanca);
        }
        if(isConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // One-element arrays let the anonymous click listener assign these values, since
            // captured locals must be effectively final.
            final Integer[] valor = {30};
            final boolean[] imprimir = {true};
            builder.setTitle("Escolha uma opção")
            .setItems(R.array.opcoes_array, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which){
                    case 0:
                        valor[0] = 30;
                        imprimir[0] = true;
                        break;
                    case 1:
                        valor[0] = 40;
                        imprimir[0] = true;
                        break;
                    case 2:
                        imprimir[0] = false;
                        break;
                }
                if(imprimir[0]) {
                    PrinterCommandTranslator pct = new PrinterCommandTranslator();
                    pct.setSize(valor[0]);
                    // The ticket has the banca name and phone, a block for each championship with
                    // its header and column titles, a block for each game, then the footer message
                    // and three blank lines.
                    print(pct.toNormalCenterAll(bancaData.nome));
                    print(pct.toNormalCenterAll(bancaData.telefone));
                    for (JsonElement jogo : jogos_root) {
                        JsonObject jogoObj = jogo.getAsJsonObject();
                        print(pct.toNormalRepeatTillEnd('-'));
                        print(pct.toNormalLeft(jogoObj.get("header").getAsString()));
                        print(pct.toNormalRepeatTillEnd('-'));
                        print(pct.toNormalTwoColumn3("Casa - Empate - Fora", "EVENTO"));
                        print(pct.toNormalRepeatTillEnd('-'));
                        print(pct.toNormalRepeatTillEnd('-'));
                        for (JsonElement evento : jogoObj.get("body").getAsJsonArray()) {
                            JsonObject eventoObj = evento.getAsJsonObject();
                            JsonArray cotas = eventoObj.get("cotacao").getAsJsonArray();
                            String escolhas = "";
                            // Three odds print as home - draw - away, for example "1.50 - 3.20 -
                            // 4.10". Any other count reads the first two entries around an X, for
                            // example "1.80 - X - 2.00", so at least two entries are needed.
                            if(cotas.size()==3){
                                escolhas = cotas.get(0).getAsJsonObject().get("valor").getAsString()+" - ";
                                escolhas +=  cotas.get(1).getAsJsonObject().get("valor").getAsString()+" - ";
                                escolhas +=  cotas.get(2).getAsJsonObject().get("valor").getAsString();
                            }else{
                                escolhas = cotas.get(0).getAsJsonObject().get("valor").getAsString()+" - X - ";
                                escolhas +=  cotas.get(1).getAsJsonObject().get("valor").getAsString();
                            }
                            print(pct.toNormalLeft(eventoObj.get("nome").getAsString()));
                            print(pct.toNormalLeft(eventoObj.get("periodo").getAsString()+" "+eventoObj.get("tempo").getAsString()));
                            print(pct.toNormalTwoColumn3(escolhas,""));
                            print(pct.toNormalRepeatTillEnd('-'));
                        }
                    }
                    print(pct.toNormalRepeatTillEnd('-'));
                    print(pct.toNormalLeft(bancaData.msg_rodape));
                    print(pct.toNormalCenterAll(""));
                    print(pct.toNormalCenterAll(""));
                    print(pct.toNormalCenterAll(""));
                }else{
                    selectionarDispositivo();
                }
                }
            });
            builder.create().show();
        }
    }
    /**
     * Only a successful return from the paired-device picker is handled. A different address, or
     * no socket yet, clears the connection state so that selecionarImpressora opens a new socket.
     * Picking the device already connected keeps the current socket.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PAIRED_DEVICE) {
            if (resultCode == RESULT_OK) {
                if(bluetoothSocket==null || !data.getStringExtra("btDevAddress").equals(bluetoothSocket.getRemoteDevice().getAddress())){
                    isConnected = false;
                    bluetoothSocket = null;
                }
                selecionarImpressora(data.getStringExtra("btDevAddress"));
            }

        }
    }
    /**
     * Finds the bonded device whose address equals the given one. The bluetoothDevice field is not
     * cleared first, so when nothing matches, a device found by an earlier call is used. When no
     * device has ever been found, the picker opens instead.
     */
    private void selecionarImpressora(String address){
        Toast.makeText(eventosLayout.this, address, Toast.LENGTH_SHORT).show();
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(address)) {
                    bluetoothDevice = device;
                    break;
                }
            }
        }
        if(bluetoothDevice==null)
            selectionarDispositivo();
        else {
            try {
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                // A socket is created only when there is none and no connection is marked; connect
                // runs only while not connected, so a connected socket is reused.
                if(bluetoothSocket==null && !isConnected)
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                if(!isConnected)
                    bluetoothSocket.connect();
                outputStream = bluetoothSocket.getOutputStream();
                // Stores the printer address through setCodBanca, the same setter the dynamic link
                // uses; printEventos passes CodigoBanca as the address to look up.
                super.setCodBanca(bluetoothDevice.getAddress());
                isConnected = true;
            }catch (Exception ex){
                // Any failure while connecting sends the user to pick a paired device, and the
                // result comes back in onActivityResult. The failed socket can't connect again,
                // so it is closed and dropped and the next pick opens a new one.
                try { if (bluetoothSocket != null) bluetoothSocket.close(); } catch (IOException ignored) { }
                bluetoothSocket = null;
                isConnected = false;
                selectionarDispositivo();
            }
        }
    }
    /**
     * Opens the picker, whose result comes back through onActivityResult with
     * SELECT_PAIRED_DEVICE.
     */
    private void selectionarDispositivo(){
        searchPairedDevices();
        Toast.makeText(eventosLayout.this, "Verifique se a impressora está ligada e conectada...", Toast.LENGTH_SHORT).show();
    }
    /**
     * Each buffer is written and flushed straight away. An IOException is only printed, so the
     * remaining lines of a ticket are still attempted.
     */
    private void print(byte[] buffer){
        try {
            outputStream.write(buffer);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void searchPairedDevices(){
        Intent connectIntent = new Intent(eventosLayout.this,PairedDevices.class);
        startActivityForResult(connectIntent,SELECT_PAIRED_DEVICE);
    }
    /**
     * Builds a new callback for each request. On Android, Retrofit delivers it on the main thread,
     * so it can touch the views directly.
     */
    private Callback<JsonArray> getEventos(){
        return new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // Retrofit returns a null body for non-2xx responses and for empty content; both
                // end the loading state and show an error toast.
                JsonArray arrCampeonatos = response.body();
                if(arrCampeonatos==null){
                    swipeRefreshLayout.setRefreshing(false);
                    if(dia.isShowing())
                        dia.dismiss();
                    Toast.makeText(eventosLayout.this, "Erro ao carregar dados.", Toast.LENGTH_SHORT).show();
                    return;
                }
                //inicio inserir descontos
                for(JsonElement regraEl:bancaData.regras){
                    JsonObject regra = regraEl.getAsJsonObject();
                    if(regra.get("descontode").getAsInt()==1){
                        if(regra.getAsJsonObject("identificador").get("id").getAsString().compareTo(linkEvento.get("desportoid").getAsString())!=0) {
                            Log.d("DEBUG", "CONTINUE 1");
                            continue;
                        }
                    }
                    else if(regra.get("descontode").getAsInt()==2) {
                        if(regra.getAsJsonObject("identificador").get("id").getAsString().compareTo(bancaData.identitymy)!=0) {
                            Log.d("DEBUG", "CONTINUE 2");
                            continue;
                        }
                    }
                    else if(regra.get("descontode").getAsInt()==5) {
                        if (regra.get("aplicar").getAsInt() == 1) {
                            if (regra.getAsJsonObject("identificador").get("id").getAsString().compareTo(bancaData.identitymy) != 0) {
                                Log.d("DEBUG", "CONTINUE 3");
                                continue;
                            }
                        }
                        else if (regra.get("aplicar").getAsInt() == 2) {
                            if (regra.getAsJsonObject("identificador").get("id").getAsString().compareTo(linkEvento.get("campeonatoid").getAsString()) != 0) {
                                Log.d("DEBUG", "CONTINUE 4");
                                continue;
                            }
                        }
                    }
                    for (JsonElement campeonato : arrCampeonatos) {
                        JsonArray jogos = campeonato.getAsJsonObject().getAsJsonArray("body");
                        for (JsonElement jogoEl : jogos) {
                            JsonObject jogoJs = jogoEl.getAsJsonObject();
                            if(regra.get("descontode").getAsInt()==3 || regra.get("descontode").getAsInt()==4)
                                if(regra.getAsJsonObject("identificador").get("id").getAsString().compareTo(jogoJs.get("eventid").getAsString()) != 0) {
                                    continue;
                                }
                            // j counts every odd, including the ones skipped below, so j == size
                            // marks the last odd. With three odds, a type 5 rule changes the first
                            // and third.
                            int j = 0;
                            Float desconto = 0f;
                            for (JsonElement cotaEl : jogoJs.get("cotacao").getAsJsonArray()) {
                                JsonObject cotaJs = cotaEl.getAsJsonObject();
                                desconto = 0f;
                                j++;
                                // Commas become dots so that Float.parseFloat accepts values such
                                // as "10,5".
                                String aplicar_desconto = regra.get("desconto").getAsString().replace(',', '.');
                                // forma_desconto 1 takes a percentage of the odd, where an empty
                                // odd counts as 0 and one with a dash as 1. Forma 2 uses the
                                // amount as it stands, and any other forma leaves the discount at
                                // 0.
                                switch (regra.get("forma_desconto").getAsString()){
                                    case "1":
                                        String value = cotaJs.get("valor").getAsString().equals("") ? "0" : cotaJs.get("valor").getAsString().replace(',', '.');
                                        if(value.contains("-"))value = "1";
                                        desconto = ((Float.parseFloat(aplicar_desconto)/100) * Float.parseFloat(value));
                                        break;
                                    case "2":
                                        desconto = Float.parseFloat(aplicar_desconto);
                                        break;
                                }
                                // rule type 5 only touches the first and last odds
                                if(j!=1 && j!=jogoJs.getAsJsonArray("cotacao").size() && regra.get("descontode").getAsInt()==5) continue;
                                String valorCota = cotaJs.get("valor").getAsString().replace(',', '.');
                                // an empty odd or one with a dash is no price: it is left as it is
                                if (valorCota.isEmpty() || valorCota.contains("-")) continue;
                                String[] exp;
                                // tipo 1 adds the amount and tipo 2 subtracts it with a floor of
                                // 1; any other tipo leaves the odd unchanged. For example, odd
                                // "2,50", desconto "10", forma 1 and tipo 2 give 2.50 - 0.25 =
                                // 2.25, stored as "2.25".
                                switch (regra.get("tipo").getAsString()){
                                    case "1":
                                        exp = String.valueOf(Float.parseFloat(valorCota) + desconto).replace(',', '.').split("\\.");
                                        break;
                                    case "2":
                                        float valor_desconto = Float.parseFloat(valorCota) - desconto;
                                        if(valor_desconto<1)valor_desconto=1;
                                        exp = String.valueOf(valor_desconto).replace(',', '.').split("\\.");
                                        break;
                                    default:
                                        continue;
                                }
                                // The decimals are cut to two, not rounded, and a single decimal
                                // stays as it is. A subtraction that ends below 1 becomes 1.0 and
                                // is stored as "1.0".
                                String text = exp[0]+".";
                                text += (exp[1].length()>2)?exp[1].substring(0,2):exp[1];
                                cotaJs.add("valor",new JsonPrimitive(text));

                            }
                        }
                    }
                }
//              fim
                mAdapter = new SectionedRecyclerViewAdapter();
                // The full array, with inactive games and the changed odds, is kept for search,
                // printing and the PDF.
                jogos_root = arrCampeonatos;
                count_jogos = 0;
                for (JsonElement campeonato : arrCampeonatos) {
                    JsonArray jogos = campeonato.getAsJsonObject().getAsJsonArray("body");
                    ArrayList<JsonObject> arrJogosAux = new ArrayList<JsonObject>();
                    for (JsonElement jogoEl : jogos) {
                        JsonObject jogoJs = jogoEl.getAsJsonObject();
                        // Only games whose status is true are listed and counted.
                        if(jogoJs.get("status").getAsBoolean()) {
                            arrJogosAux.add(jogoJs);
                            ++count_jogos;
                        }
                    }
                    SectionAdapter sectionAdapter = new SectionAdapter(eventosLayout.this);
                    if(arrJogosAux.size()>0) {
                        sectionAdapter.setData(campeonato.getAsJsonObject(), arrJogosAux, linkEvento,btnChartDown,etValue,tvRetorno);
                    }
                    mAdapter.addSection(sectionAdapter);
                }
                // The adapter is set after all sections are added, then the spinner and the dialog
                // are cleared, which mirrors the error paths.
                swipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.refreshDrawableState();
                if(dia.isShowing())
                    dia.dismiss();
            }

            // Called for network or conversion failures; it does the same cleanup as a null body
            // and leaves the earlier list on screen.
            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                if(dia.isShowing())
                    dia.dismiss();
                Toast.makeText(eventosLayout.this, "Erro ao carregar dados.", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // The list is already filtered on every change, so returning false leaves the submit to
        // SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Rebuilds the adapter from jogos_root on every keystroke and adds only championships that
        // have matching active games. The match is case-insensitive and runs on the JSON text of
        // "nome", which toString returns with its quotes. An empty query matches every active
        // game, which restores the full list.
        mAdapter = new SectionedRecyclerViewAdapter();
        for (JsonElement campeonato : jogos_root) {
            JsonArray jogos = campeonato.getAsJsonObject().getAsJsonArray("body");
            ArrayList<JsonObject> arrJogosAux = new ArrayList<JsonObject>();
            for (JsonElement jogoEl : jogos) {
                JsonObject jogoJs = jogoEl.getAsJsonObject();
                if(jogoJs.get("status").getAsBoolean() && jogoJs.get("nome").toString().toLowerCase().contains(s.toLowerCase())) {
                    arrJogosAux.add(jogoJs);
                }
            }
            if(arrJogosAux.size()>0) {
                SectionAdapter sectionAdapter = new SectionAdapter(eventosLayout.this);
                sectionAdapter.setData(campeonato.getAsJsonObject(), arrJogosAux, linkEvento,btnChartDown,etValue,tvRetorno);
                mAdapter.addSection(sectionAdapter);
            }
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.refreshDrawableState();
        return false;
    }
}
