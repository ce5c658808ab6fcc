/*
 * Shows a list of championships, and each row holds a nested list of its matches, which
 * NewEventoPartidasAdapter binds. setData takes the row array, opens the shared preferences file
 * and restores the saved ticket and event link from their stored JSON strings. It then refreshes
 * the list. setCupom and setLinkEvento2 write their value back to preferences and keep it in
 * memory. setCupom also puts the bet count on the chart button. Both depend on the editor that
 * setData creates, so setData must run first. setSelection builds a bet from a match record and
 * one of its odds, checks it against the ticket, and saves the ticket.
 */
package com.obravia.pin_generator.adapters;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.model.mApostas;
import com.obravia.pin_generator.model.mCupons;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewEventoCampeonatoAdapter extends RecyclerView.Adapter<NewEventoCampeonatoAdapter.ViewHolder> {

    /**
     * setData makes this field point at the same array object as mDataset, not at a separate copy.
     */
    private JsonArray mDataset_original = new JsonArray();
    public JsonArray mDataset = new JsonArray();
    private LayoutInflater inflater;
    private CustomActivity activity;
    private JsonObject linkEvento2;
    private JsonObject dataAuxiliar;
    private Button btnChart;
    private mCupons Ticket;
    /**
     * pref and editor stay null until setData runs, and setCupom and setLinkEvento2 write through
     * editor.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * This is the mode value passed to getSharedPreferences.
     */
    public static int PRIVATE_MODE = 0;
    /**
     * NewEventoPartidasAdapter declares the same file name and keys, so both adapters read and
     * write one stored ticket and one stored event link.
     */
    private static final String PREF_NAME = "GOTOBETRESULTADOSRef";
    private static final String TICKET = "GOTOBETRESULTADOSTicket";
    private static final String TRANSFER_EVENTOLINK2 = "GOTOBETRESULTADOSEventLink2";

    public NewEventoCampeonatoAdapter(CustomActivity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mItem = inflater.inflate(R.layout.card_view_ne_campeonato, parent, false);
        return new ViewHolder(mItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each record must hold a "header" string for the title and a "body" array of matches for
        // the nested list.
        JsonObject mRecord = mDataset.get(position).getAsJsonObject();
        // A new child adapter is made on every bind. Its own setData reloads the ticket from
        // preferences, so each row reflects the ticket as stored at bind time. It also receives
        // btnChart, which it relabels with the bet count.
        NewEventoPartidasAdapter mAdpNEP = new NewEventoPartidasAdapter(activity);
        mAdpNEP.setData(mRecord.get("body").getAsJsonArray(), linkEvento2, btnChart);
        holder.txt_campeonato.setText(mRecord.get("header").getAsString());
        holder.rv_campeonato.setHasFixedSize(true);
        holder.rv_campeonato.setItemViewCacheSize(20);
        holder.rv_campeonato.setAlwaysDrawnWithCacheEnabled(true);
        holder.rv_campeonato.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        // A fresh layout manager and adapter are attached on each bind, replacing whatever a
        // recycled holder carried from its previous row.
        holder.rv_campeonato.setLayoutManager(new LinearLayoutManager(activity));
        holder.rv_campeonato.setAdapter(mAdpNEP);
        holder.rv_campeonato.refreshDrawableState();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Steps run in a fixed order: editor must exist before setCupom or setLinkEvento2 is called.
     * An empty stored string means nothing was saved. Restoring a ticket rewrites the same string
     * and relabels btn, so btn must be non-null whenever a ticket is stored.
     */
    public void setData(JsonArray mData, JsonObject data, Button btn) {
        mDataset = mData;
        mDataset_original = mDataset;
        pref = activity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        dataAuxiliar = data;
        btnChart = btn;
        String ticketTMP = pref.getString(TICKET, "");
        if(!ticketTMP.equals("")) setCupom(mCupons.loadFromJSON(ticketTMP));
        String eventolink2TMP = pref.getString(TRANSFER_EVENTOLINK2, "");
        // The stored link must parse to a JSON object, or the cast fails.
        if(!eventolink2TMP.equals("")) setLinkEvento2((JsonObject) new JsonParser().parse(eventolink2TMP));
        notifyDataSetChanged();
    }

    /**
     * commit writes to storage synchronously before the field is updated.
     */
    protected void setLinkEvento2(JsonObject value) {
        editor.putString(TRANSFER_EVENTOLINK2, value.toString());
        editor.commit();
        linkEvento2 = value;
    }

    /**
     * The button shows the number of bets. A ticket holding three apostas shows "3".
     */
    protected void setCupom(mCupons value) {
        editor.putString(TICKET, value.getJsonString());
        editor.commit();
        btnChart.setText(String.valueOf(value.apostas.size()));
        Ticket = value;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected RecyclerView rv_campeonato;
        protected TextView txt_campeonato;

        public ViewHolder(@NonNull View view) {
            super(view);
            txt_campeonato = view.findViewById(R.id.txt_campeonato);
            rv_campeonato = view.findViewById(R.id.rv_campeonato);
        }

    }

    /**
     * index picks an entry in mData's "cotacao" array. Sport, country and championship come from
     * dataAuxiliar, which setData must have set. Event fields come from mData. Returns true only
     * when the bet was added to the ticket.
     */
    private boolean setSelection(JsonObject mData, int index){
        JsonObject detailCotations = mData.get("cotacao").getAsJsonArray().get(index).getAsJsonObject();
        boolean LiberarCupom = true;
        mApostas mAposta = new mApostas();
        mAposta.desportoNome = dataAuxiliar.get("desporto").getAsString();
        mAposta.desportoId = dataAuxiliar.get("desportoid").getAsInt();
        mAposta.paisNome = dataAuxiliar.get("paisnome").getAsString();
        mAposta.paisId = dataAuxiliar.get("paisid").getAsInt();
        mAposta.campeonatoNome = dataAuxiliar.get("campeonatonome").getAsString();
        mAposta.campeonatoId = dataAuxiliar.get("campeonatoid").getAsLong();
        mAposta.eventoNome = mData.get("nome").getAsString();
        mAposta.eventoId = mData.get("eventid").getAsLong();
        mAposta.selectionId = detailCotations.get("selectionid").getAsLong();
        mAposta.selectionNome = detailCotations.get("selectionname").getAsString();
        // Every bet built here gets this fixed market name and code.
        mAposta.typeNome = "Vencedor do Encontro";
        mAposta.typeCod = "8034";
        mAposta.inplay = mData.get("inplay").getAsBoolean();
        mAposta.cotacao = detailCotations.get("valor").getAsDouble();
        Date dataPesq = new Date();
        // "tempo" is read as minutes before the first colon and taken from now: at 14:50 with
        // "35:12" the minute field becomes 15, giving 14:15.
        if(mAposta.inplay && !mData.get("tempo").getAsString().isEmpty()) {
            dataPesq.setMinutes(dataPesq.getMinutes() - Integer.parseInt(mData.get("tempo").getAsString().split(":")[0]));
        } else if (mAposta.inplay) {
            // Live with no clock: thirty minutes are taken from now, so 14:50 becomes 14:20.
            dataPesq.setMinutes(dataPesq.getMinutes() - 30);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        mAposta.eventoDataInicio = (mAposta.inplay ? formatter.format(dataPesq) : mData.get("periodo").getAsString());
        // The first selection starts a new ticket and is added without any checks.
        if(Ticket == null) {
            Ticket = new mCupons();
            Ticket.setAposta(mAposta);
        } else {
            // Every existing bet is checked without stopping early. If both conditions fail, the
            // user sees both toasts.
            for (mApostas item : Ticket.apostas) {
                if (item.eventoId == mAposta.eventoId){
                    Toast.makeText(activity.getApplicationContext(), "Um bilhete não pode ter mais de uma opção de um mesmo evento.", Toast.LENGTH_SHORT).show();
                    LiberarCupom = false;
                }
                if (item.inplay != mAposta.inplay){
                    Toast.makeText(activity.getApplicationContext(), "Jogos Ao Vivo e agendados não podem estar no mesmo bilhete.", Toast.LENGTH_SHORT).show();
                    LiberarCupom = false;
                }
            }
            // The bet is added only if no existing bet shares its event and all existing bets
            // share its live or scheduled state.
            if(LiberarCupom) Ticket.setAposta(mAposta);
        }

        // The ticket is saved and the button relabelled even when the bet was rejected, so the
        // stored copy always matches the one in memory.
        setCupom(Ticket);
        return LiberarCupom;
    }

}
