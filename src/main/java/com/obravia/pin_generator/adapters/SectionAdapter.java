/*
 * Renders one championship section of a sectioned RecyclerView: a header with a country flag and
 * title, and one card per event with up to three odds buttons that add selections to a betting
 * ticket or remove them. setData must run before the section is bound or clicked, because it
 * supplies the event list, the SharedPreferences store and the counter button and stake field that
 * setCupom updates. The ticket and the event link are kept in SharedPreferences as JSON, and
 * updateData reloads them before each odds click, so any object writing the same keys is seen.
 * setSelection checks each new selection against the ticket rules, and the chosen state is written
 * back into the event JSON as a "selecionado" flag that later binds read. getFilter narrows the
 * shown events by name.
 */
package com.obravia.pin_generator.adapters;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.mercadosLayout;
import com.obravia.pin_generator.model.mApostas;
import com.obravia.pin_generator.model.mCupons;
import com.obravia.pin_generator.utils.Const;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SectionAdapter extends StatelessSection {
    /**
     * Preference file name; the two keys below hold the saved ticket JSON and the JSON of the last
     * event link opened from a card.
     */
    private static final String PREF_NAME = "GOTOBETRESULTADOSRef";
    private static final String TICKET = "GOTOBETRESULTADOSTicket";
    private static final String TRANSFER_EVENTOLINK2 = "GOTOBETRESULTADOSEventLink2";
    /**
     * Passed as the mode to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE.
     */
    public static int PRIVATE_MODE = 0;
    private LayoutInflater inflater;
    private String title;
    private String logo;
    private CustomActivity activity;
    /**
     * Unfiltered event list that the filter searches; setData assigns the same list object to both
     * fields, so they are one instance until a filter result is published.
     */
    private ArrayList<JsonObject> mDataset_original = new ArrayList<>();
    /**
     * Events actually shown; its size is the section's item count, and publishResults replaces it.
     */
    public ArrayList<JsonObject> mDataset = new ArrayList<>();

    /**
     * Current ticket; stays null until updateData loads a saved one or setSelection creates one
     * for the first selection.
     */
    private mCupons  Ticket;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private Button btnChart;
    private EditText etValue;
    private TextView tvRetorno;
    private JsonObject linkEvento2;
    /**
     * Sport and championship data from setData; setSelection reads desporto, desportoid,
     * campeonatonome and campeonatoid from it.
     */
    private JsonObject dataAuxiliar;

    /**
     * Replaces the in-memory ticket and link with the stored ones; setCupom and setLinkEvento2
     * write them straight back and refresh the counter button. An empty stored string means
     * nothing is saved, and the current fields are left as they are.
     */
    private void updateData(){
        //recupera bilhete salvo
        String savedJson = pref.getString(TICKET, "");
        if(!savedJson.equals("")){
            setCupom(mCupons.loadFromJSON(savedJson));
        }
        //recupera link do evento
        String ttEventoLink = pref.getString(TRANSFER_EVENTOLINK2, "");
        if(!ttEventoLink.equals("")){
            // Gson's parse result is cast to JsonObject, so the stored value must be a JSON
            // object.
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(ttEventoLink);
            setLinkEvento2(jsonObject);
        }
    }

    /**
     * commit writes synchronously, so in the card click handler the link is on disk before the
     * next activity is started.
     */
    protected void setLinkEvento2(JsonObject linkEvento2){
        editor.putString(TRANSFER_EVENTOLINK2, linkEvento2.toString());
        editor.commit();
        this.linkEvento2 = linkEvento2;
    }

    /**
     * Persists the ticket, shows its number of selections on the counter button and keeps it in
     * memory. Setting the stake field to its own text leaves the value unchanged but fires any
     * TextWatcher attached to it. This needs editor, btnChart and etValue, which are null until
     * setData runs.
     */
    protected void setCupom(mCupons ticket){
        editor.putString(TICKET, ticket.getJsonString());
        editor.commit();
        btnChart.setText(String.valueOf(ticket.apostas.size()));
        this.Ticket = ticket;
        etValue.setText(etValue.getText());
    }

    /**
     * Items use the event card layout and the header uses the section header layout; the data and
     * views that binding needs arrive later through setData.
     */
    public SectionAdapter( CustomActivity activity) {
        super(new SectionParameters.Builder(R.layout.card_view_eventos)
                .headerResourceId(R.layout.section_header)
                .build());

        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * campeonato must have a "header" string; "logo" is optional and becomes an empty string when
     * absent. desporto is stored for setSelection, and the button, stake field and return view are
     * the ones the ticket methods update.
     */
    public void setData(JsonObject campeonato, ArrayList<JsonObject> list, JsonObject desporto, Button btnContaBilhete, EditText etValorAposta, TextView tvRetorno) {
        this.mDataset = list;
        this.mDataset_original = list;
        this.pref = activity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        this.editor = pref.edit();
        this.dataAuxiliar = desporto;
        this.btnChart = btnContaBilhete;
        this.etValue = etValorAposta;
        this.tvRetorno = tvRetorno;
        this.title = campeonato.get("header").getAsString();
        if(campeonato.get("logo") != null){
            this.logo = campeonato.get("logo").getAsString();
        } else {
            this.logo = "";
        }

        // Runs last because setCupom, reached through it, uses the editor and views assigned
        // above.
        updateData();
    }

    /**
     * Builds a bet from the event and the odds at index, then adds it to the ticket unless a rule
     * refuses it; it returns true only when the bet was added. A new ticket takes its first bet
     * without checks. Otherwise each existing bet is compared: the same eventId, or a different
     * in-play state, refuses the bet with a toast. Then the size limit is chosen by Ticket.inplay;
     * for example, with apostas_max 10 and ten pre-match bets, an eleventh is refused.
     */
    private boolean  setSelection(JsonObject data, int index){
        JsonObject cotacao = data.get("cotacao").getAsJsonArray().get(index).getAsJsonObject();
        mApostas apostas = new mApostas();
        apostas.desportoNome = dataAuxiliar.get("desporto").getAsString();
        apostas.desportoId = dataAuxiliar.get("desportoid").getAsInt();
        apostas.campeonatoNome = dataAuxiliar.get("campeonatonome").getAsString();
        apostas.campeonatoId = dataAuxiliar.get("campeonatoid").getAsLong();
        apostas.eventoNome = data.get("nome").getAsString();
        apostas.eventoId = data.get("eventid").getAsLong();
        apostas.selectionId = cotacao.get("selectionid").getAsLong();
        apostas.selectionNome = cotacao.get("selectionname").getAsString();
        // Every selection made from this list is recorded under the same fixed market name and
        // code, whichever odds button was pressed.
        apostas.typeNome = "Vencedor do Encontro";
        apostas.typeCod = "8034";
        apostas.marketId = "8034";
        apostas.inplay = data.get("inplay").getAsBoolean();
        apostas.cotacao = cotacao.get("valor").getAsDouble();

        Date agora = new Date();
        // In-play start time is backdated by the minutes part of "tempo" (text before the first
        // ':'); e.g. tempo "37:12" takes 37 minutes from now, which Date rolls back across the
        // hour. An empty tempo falls back to thirty minutes ago.
        if(apostas.inplay && !data.get("tempo").getAsString().isEmpty()){
            agora.setMinutes(agora.getMinutes() - Integer.parseInt(data.get("tempo").getAsString().split(":")[0]));
        } else if(apostas.inplay){
            agora.setMinutes(agora.getMinutes() - 30);
        }
        // Pre-match events keep the periodo string as given; in-play ones get the computed time in
        // a slash pattern, unlike the dash pattern used for the event link in
        // onBindItemViewHolder.
        SimpleDateFormat timestamp = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        apostas.eventoDataInicio = (apostas.inplay ? timestamp.format(agora) : data.get("periodo").getAsString());

        boolean refused = false;
        if(Ticket == null){
            Ticket = new mCupons();
            Ticket.setAposta(apostas);
        } else {
            boolean outOfRule = false;
            // The loop does not stop at the first conflict, so one selection can raise several
            // toasts.
            for(mApostas aposta: Ticket.apostas) {
                if(aposta.eventoId == apostas.eventoId){
                    Toast.makeText(activity.getApplicationContext(), "Um bilhete não pode ter mais de uma opção de um mesmo evento.", Toast.LENGTH_SHORT).show();
                    outOfRule = true;
                }
                if(aposta.inplay != apostas.inplay){
                    Toast.makeText(activity.getApplicationContext(), "Jogos Ao Vivo e agendados não podem estar no mesmo bilhete.", Toast.LENGTH_SHORT).show();
                    outOfRule = true;
                }
            }
            if(!outOfRule){
                if(!Ticket.inplay && Ticket.apostas.size() >= activity.bancaData.apostas_max) {
                    Toast.makeText(activity, "O máximo de aposta por bilhete é " + activity.bancaData.apostas_max, Toast.LENGTH_SHORT).show();
                    outOfRule = true;
                } else if(Ticket.inplay && Ticket.apostas.size() >= activity.bancaData.apostas_max_aovivo) {
                    Toast.makeText(activity, "O máximo de aposta por bilhete (AO VIVO) é " + activity.bancaData.apostas_max_aovivo, Toast.LENGTH_SHORT).show();
                    outOfRule = true;
                }
            }
            if(!outOfRule){
                Ticket.setAposta(apostas);
            } else {
                refused = true;
            }
        }
        // Runs even on refusal, so the unchanged ticket is saved again and the counter refreshed.
        setCupom(Ticket);
        return !refused;
    }

    @Override
    public int getContentItemsTotal() {
        return mDataset.size(); // number of items of this section
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // return a custom instance of ViewHolder for the items of this section
        return new EventosViewHolder(view);
    }

    /**
     * Fills one event card and wires its click handlers. The handlers capture data and cotacao
     * from this bind, which are the JSON objects held in mDataset, so the flags they change
     * persist into later binds of the same event.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        EventosViewHolder itemHolder = (EventosViewHolder) holder;
        final JsonObject data = mDataset.get(position);

        final JsonArray cotacao = data.get("cotacao").getAsJsonArray();

        // Marks odds already on the ticket as "selecionado" inside the event JSON itself, so the
        // flag survives rebinding. Ticket is only set once a saved ticket was loaded or a
        // selection was made; before that nothing is marked.
        for (JsonElement object : cotacao) {
            JsonObject cotacao2 = object.getAsJsonObject();
            // This loop only ever sets flags to true; only the click handlers set them back to
            // false.
            for(mApostas aposta : Ticket == null ? new ArrayList<mApostas>() : Ticket.apostas){
                try{
                    if(aposta.selectionId == cotacao2.get("selectionid").getAsLong()){
                        cotacao2.add("selecionado",new JsonPrimitive(true));
                    }
                } catch (Exception e){
                    Log.i("DEBUG_APP", "");
                }
            }
        }

        // The date line is periodo and tempo joined by a space; tempo may be empty.
        itemHolder.txt_data.setText(data.get("periodo").getAsString() + " " + data.get("tempo").getAsString());
        itemHolder.txt_title.setText(data.get("nome").getAsString());

        // A missing or empty team image name becomes "x", giving a URL ending in
        // /imgs/teamlogo/x.png; when a load fails, Picasso shows the error drawable for that side.
        String casaImg = "x";
        String foraImg = "x";
        if(data.get("casa_img1") == null || data.get("casa_img1").getAsString().equalsIgnoreCase("")){
            casaImg = "x";
        } else {
            casaImg = data.get("casa_img1").getAsString();
        }
        if(data.get("fora_img1") == null || data.get("fora_img1").getAsString().equalsIgnoreCase("")){
            foraImg = "x";
        } else {
            foraImg = data.get("fora_img1").getAsString();
        }

        Picasso.with(activity).load(Const.SERVER + "/imgs/teamlogo/"+casaImg+".png").error(R.drawable.logo_casa).into(itemHolder.casa_img);
        Picasso.with(activity).load(Const.SERVER + "/imgs/teamlogo/"+foraImg+".png").error(R.drawable.logo_fora).into(itemHolder.fora_img);

        // Opening the event stores a link object with link, eventoid, eventonome, inplay and
        // periodo, then starts mercadosLayout. For in-play events the start time is worked out as
        // in setSelection but formatted with dashes.
        itemHolder.relativeLayout.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject linkEvento2 = new JsonObject();
                linkEvento2.add("link", new JsonPrimitive(data.get("link").getAsString()));
                linkEvento2.add("eventoid", new JsonPrimitive(data.get("eventid").getAsString()));
                linkEvento2.add("eventonome", new JsonPrimitive(data.get("nome").getAsString()));
                linkEvento2.add("inplay", data.get("inplay"));

                Date agora = new Date();
                if(data.get("inplay").getAsBoolean() && !data.get("tempo").getAsString().isEmpty()){
                    agora.setMinutes(agora.getMinutes() - Integer.parseInt(data.get("tempo").getAsString().split(":")[0]));
                } else if(data.get("inplay").getAsBoolean()){
                    agora.setMinutes(agora.getMinutes() - 30);
                }
                SimpleDateFormat timestamp = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                linkEvento2.add("periodo", new JsonPrimitive((data.get("inplay").getAsBoolean() ? timestamp.format(agora).toString() : data.get("periodo").getAsString())));

                // Saved before startActivity so the link is committed before the next screen
                // starts.
                setLinkEvento2(linkEvento2);
                activity.startActivity(new Intent(activity.getApplicationContext(), mercadosLayout.class));
            }
        });

        // Three odds mean home, draw and away; any other size is handled as two, with home at
        // index 0 and away at index 1.
        if(cotacao.size() == 3){
            // a holder last bound to a two-way event has its draw button hidden
            itemHolder.btn_empate.setVisibility(View.VISIBLE);
            itemHolder.btn_casa.setText(cotacao.get(0).getAsJsonObject().get("valor").getAsString());
            // A flagged button gets a solid colour, otherwise the default background is set again;
            // both branches are needed because a holder can be reused for another event.
            if(cotacao.get(0).getAsJsonObject().get("selecionado") != null &&  cotacao.get(0).getAsJsonObject().get("selecionado").getAsBoolean() == true){
                itemHolder.btn_casa.setBackgroundColor(Color.parseColor("#303F9F"));
            } else {
                itemHolder.btn_casa.setBackgroundResource(R.drawable.bg_btn);
            }
            // An empty selectionid disables the button, so those odds cannot be clicked.
            boolean isDisabled = cotacao.get(0).getAsJsonObject().get("selectionid").getAsString().equals("");
            itemHolder.btn_casa.setEnabled(!isDisabled);

            itemHolder.btn_empate.setText(cotacao.get(1).getAsJsonObject().get("valor").getAsString());
            if(cotacao.get(1).getAsJsonObject().get("selecionado") != null && cotacao.get(1).getAsJsonObject().get("selecionado").getAsBoolean() == true){
                itemHolder.btn_empate.setBackgroundColor(Color.parseColor("#303F9F"));
            } else {
                itemHolder.btn_empate.setBackgroundResource(R.drawable.bg_btn);
            }
            itemHolder.btn_empate.setEnabled(!(cotacao.get(1).getAsJsonObject().get("selectionid").getAsString().equals("")));

            itemHolder.btn_fora.setText(cotacao.get(2).getAsJsonObject().get("valor").getAsString());
            if(cotacao.get(2).getAsJsonObject().get("selecionado") != null && cotacao.get(2).getAsJsonObject().get("selecionado").getAsBoolean() == true){
                itemHolder.btn_fora.setBackgroundColor(Color.parseColor("#303F9F"));
            } else {
                itemHolder.btn_fora.setBackgroundResource(R.drawable.bg_btn);
            }
            itemHolder.btn_fora.setEnabled(!(cotacao.get(2).getAsJsonObject().get("selectionid").getAsString().equals("")));
        } else {
            itemHolder.btn_casa.setText(cotacao.get(0).getAsJsonObject().get("valor").getAsString());
            if(cotacao.get(0).getAsJsonObject().get("selecionado") != null &&  cotacao.get(0).getAsJsonObject().get("selecionado").getAsBoolean() == true){
                itemHolder.btn_casa.setBackgroundColor(Color.parseColor("#303F9F"));
            } else {
                itemHolder.btn_casa.setBackgroundResource(R.drawable.bg_btn);
            }
            itemHolder.btn_casa.setEnabled(!(cotacao.get(0).getAsJsonObject().get("selectionid").getAsString().equals("")));
            // two-way market: no draw option
            itemHolder.btn_empate.setVisibility(View.INVISIBLE);

            itemHolder.btn_fora.setText(cotacao.get(1).getAsJsonObject().get("valor").getAsString());
            if(cotacao.get(1).getAsJsonObject().get("selecionado") != null && cotacao.get(1).getAsJsonObject().get("selecionado").getAsBoolean() == true){
                itemHolder.btn_fora.setBackgroundColor(Color.parseColor("#303F9F"));
            } else {
                itemHolder.btn_fora.setBackgroundResource(R.drawable.bg_btn);
            }
            itemHolder.btn_fora.setEnabled(!(cotacao.get(1).getAsJsonObject().get("selectionid").getAsString().equals("")));
        }

        // Each click first reloads the ticket from preferences, then toggles. Unflagged odds go
        // through setSelection and are flagged and coloured only if it accepts them; flagged odds
        // are removed from the ticket by selectionid, saved through setCupom, unflagged and reset
        // to the default background.
        itemHolder.btn_casa.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateData();
                int index = 0;
                JsonElement isSelecionado = cotacao.get(index).getAsJsonObject().get("selecionado");
                if(isSelecionado == null || isSelecionado.getAsBoolean() == false){
                    // On refusal the flag and the button colour stay as they were.
                    if (setSelection(data, index)) {
                        JsonPrimitive js = new JsonPrimitive(true);
                        cotacao.get(index).getAsJsonObject().add("selecionado", js);
                        v.setBackgroundColor(Color.parseColor("#303F9F"));
                    }
                } else {
                    if(isSelecionado.getAsBoolean() == true){
                        Ticket.removerAposta(cotacao.get(index).getAsJsonObject().get("selectionid").getAsLong());
                        setCupom(Ticket);
                        JsonPrimitive js = new JsonPrimitive(false);
                        cotacao.get(index).getAsJsonObject().add("selecionado", js);
                        v.setBackgroundResource(R.drawable.bg_btn);
                    }
                }

            }
        });
        itemHolder.btn_empate.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateData();
                int index = 1;
                JsonElement isSelecionado = cotacao.get(index).getAsJsonObject().get("selecionado");
                if(isSelecionado == null || isSelecionado.getAsBoolean() == false){
                    if (setSelection(data, index)) {
                        JsonPrimitive js = new JsonPrimitive(true);
                        cotacao.get(index).getAsJsonObject().add("selecionado", js);
                        v.setBackgroundColor(Color.parseColor("#303F9F"));
                    }
                }  else {
                    if(isSelecionado.getAsBoolean() == true){
                        Ticket.removerAposta(cotacao.get(index).getAsJsonObject().get("selectionid").getAsLong());
                        setCupom(Ticket);
                        JsonPrimitive js = new JsonPrimitive(false);
                        cotacao.get(index).getAsJsonObject().add("selecionado", js);
                        v.setBackgroundResource(R.drawable.bg_btn);
                    }
                }
            }
        });
        itemHolder.btn_fora.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateData();
                // The away button maps to index 1 in two-way markets and to index 2 in three-way
                // ones, while home and draw use fixed indices.
                int index = (cotacao.size() == 2) ? 1 : 2;
                JsonElement isSelecionado = cotacao.get(index).getAsJsonObject().get("selecionado");
                if(isSelecionado == null || isSelecionado.getAsBoolean() == false){
                    if (setSelection(data, index)) {
                        JsonPrimitive js = new JsonPrimitive(true);
                        cotacao.get(index).getAsJsonObject().add("selecionado", js);
                        v.setBackgroundColor(Color.parseColor("#303F9F"));
                    }
                } else {
                    if(isSelecionado.getAsBoolean() == true){
                        Ticket.removerAposta(cotacao.get(index).getAsJsonObject().get("selectionid").getAsLong());
                        setCupom(Ticket);
                        JsonPrimitive js = new JsonPrimitive(false);
                        cotacao.get(index).getAsJsonObject().add("selecionado", js);
                        v.setBackgroundResource(R.drawable.bg_btn);
                    }
                }
            }
        });
    }

    /**
     * Loads the country flag named by logo, showing the offline icon if the load fails, and sets
     * the championship title; both values come from setData.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ImageView bandeira = holder.itemView.findViewById(R.id.campeonato_logo);
        Picasso.with(activity).load(Const.SERVER + "/imgs/country/" + this.logo + ".png").error(R.drawable.ic_offline).into(bandeira);

        TextView titulo =  holder.itemView.findViewById(R.id.campeonato_nome);
        titulo.setText(title);
    }

    /**
     * Looks up the card's views once per inflated view so each bind reuses them; relativeLayout is
     * the clickable LinearLayout with id relativeClick.
     */
    public static class EventosViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_title;
        protected TextView txt_data;
        protected Button btn_casa;
        protected Button btn_empate;
        protected Button btn_fora;

        protected ImageView casa_img;
        protected ImageView fora_img;

        protected LinearLayout relativeLayout;


        public EventosViewHolder(View v) {
            super(v);
            txt_title =  (TextView) v.findViewById(R.id.txt_title);
            txt_data =  (TextView) v.findViewById(R.id.txt_data);
            btn_casa =  (Button) v.findViewById(R.id.btn_casa);
            btn_empate =  (Button) v.findViewById(R.id.btn_empate);
            btn_fora =  (Button) v.findViewById(R.id.btn_fora);
            relativeLayout = (LinearLayout) v.findViewById(R.id.relativeClick);
            casa_img = (ImageView) v.findViewById(R.id.img_casa);
            fora_img = (ImageView) v.findViewById(R.id.img_fora);
        }
    }

    /**
     * Case-insensitive substring match of each event's nome against the unfiltered list; a null or
     * empty query restores that list. For the query "time a", an event named "Time A x Time B"
     * matches. publishResults only swaps mDataset and sends no change notification, so the caller
     * must refresh the RecyclerView.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final ArrayList<JsonObject> results = new ArrayList<>();
                if (constraint != null && constraint.length() != 0) {
                    for (int j=0;j<mDataset_original.size();j++) {
                        JsonObject g = mDataset_original.get(j);
                        // Both the query and the name are lowercased with the default locale
                        // before comparing.
                        String constraintString = constraint.toString().toLowerCase();
                        String str = g.get("nome").getAsString().toLowerCase();
                        if (str.contains(constraintString)) {
                            results.add(g);
                        }
                    }
                    oReturn.count = results.size();
                    oReturn.values = results;
                }else{
                    oReturn.count = mDataset_original.size();
                    oReturn.values = mDataset_original;
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches of performFiltering store an ArrayList<JsonObject> in values, so
                // this cast holds.
                mDataset = (ArrayList<JsonObject>) results.values;
            }
        };
    }

}
