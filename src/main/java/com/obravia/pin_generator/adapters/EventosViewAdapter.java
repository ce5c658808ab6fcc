/*
 * Shows sporting events as cards with two or three odds buttons, and builds a betting ticket from
 * the odds the user taps. setData must run before any tap, because it creates the
 * SharedPreferences editor and takes the count button that setCupom and setLinkEvento2 write to;
 * it also restores a saved ticket and event link. Tapping an odd either removes it from the ticket
 * or passes it to setSelection, which refuses a second pick from one event or a mix of live and
 * scheduled events; each change is saved as JSON and the count updated. Tapping a card saves an
 * event summary and opens mercadosLayout; getFilter narrows the list by event name.
 */
package com.obravia.pin_generator.adapters;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventosViewAdapter extends RecyclerView.Adapter<EventosViewAdapter.EventosViewHolder> {

    private LayoutInflater inflater;

    /**
     * Unfiltered list that the filter searches; setData puts the same list instance here and in
     * mDataset.
     */
    private ArrayList<JsonObject> mDataset_original = new ArrayList<>();
    private Button btnChart;
    private CustomActivity activity;
    /**
     * List currently shown; the filter swaps it for a list of matches or back to the unfiltered
     * list.
     */
    public ArrayList<JsonObject> mDataset = new ArrayList<>();
    /**
     * dataAuxiliar supplies the sport and championship names and ids copied into every bet that
     * setSelection builds.
     */
    private JsonObject linkEvento2, dataAuxiliar;
    /**
     * Ticket held in memory; it stays null until a saved ticket is restored or the first odd is
     * accepted.
     */
    private mCupons Ticket;

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    /**
     * Keys and file name under which the ticket and the last opened event are saved as JSON
     * strings.
     */
    private static final String TICKET = "GOTOBETRESULTADOSTicket";
    private static final String TRANSFER_EVENTOLINK2 = "GOTOBETRESULTADOSEventLink2";
    private static final String PREF_NAME = "GOTOBETRESULTADOSRef";

    // Shared pref mode
    public static int PRIVATE_MODE = 0;

    /**
     * Preferences are not set up here, so setCupom and setLinkEvento2 need setData to have run
     * first.
     */
    public EventosViewAdapter(CustomActivity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * commit writes synchronously before the field is updated; its boolean result is not checked.
     */
    protected void setLinkEvento2(JsonObject linkEvento2) {
        editor.putString(TRANSFER_EVENTOLINK2, linkEvento2.toString());
        editor.commit();
        this.linkEvento2 = linkEvento2;
    }

    /**
     * Saves the whole ticket and shows its bet count on the button, so a ticket with 3 bets shows
     * "3".
     */
    protected void setCupom(mCupons ticket) {
        editor.putString(TICKET, ticket.getJsonString());
        editor.commit();
        this.btnChart.setText(String.valueOf(ticket.apostas.size()));
        Ticket = ticket;
    }

    /**
     * Builds a bet from odd number select of the event, tries to add it to the ticket, and returns
     * true only when it was added, which tells the caller whether to highlight the button.
     */
    private boolean setSelection(JsonObject evento, int select) {
        // The index is the position in "cotacao": 0 and 1 for a two-outcome event, 0 to 2 for a
        // three-outcome one.
        JsonObject evento_select = evento.get("cotacao").getAsJsonArray().get(select).getAsJsonObject();

        mApostas aposta = new mApostas();
        aposta.desportoNome = dataAuxiliar.get("desporto").getAsString();
        aposta.desportoId = dataAuxiliar.get("desportoid").getAsInt();
        aposta.campeonatoNome = dataAuxiliar.get("campeonatonome").getAsString();
        aposta.campeonatoId = dataAuxiliar.get("campeonatoid").getAsLong();
        aposta.eventoNome = evento.get("nome").getAsString();
        aposta.eventoId = evento.get("eventid").getAsLong();
        aposta.selectionId = evento_select.get("selectionid").getAsLong();
        aposta.selectionNome = evento_select.get("selectionname").getAsString();
        aposta.typeNome = "Vencedor do Encontro";
        aposta.typeCod = "8034";
        aposta.marketId = "8034";
        aposta.inplay = evento.get("inplay").getAsBoolean();
        aposta.cotacao = evento_select.get("valor").getAsDouble();
        Date currentTime = new Date();
        // For live events the start time is worked out from the elapsed minutes in "tempo";
        // scheduled events keep their "periodo" text unchanged.
        if (aposta.inplay && !evento.get("tempo").getAsString().isEmpty()) {
            Integer minutos = Integer.parseInt(evento.get("tempo").getAsString().split(":")[0]);
            // Date.setMinutes with a negative value rolls the clock back across hour and day
            // boundaries. With "tempo" "25:10" and a current time of 20:10, minutes becomes -15,
            // giving 19:55. Only the part before the first ':' is parsed, so a non-numeric prefix
            // throws NumberFormatException.
            currentTime.setMinutes(currentTime.getMinutes() - minutos);
        } else if (aposta.inplay) {
            // An in-play event with an empty "tempo" is dated as if it started thirty minutes
            // before now.
            currentTime.setMinutes(currentTime.getMinutes() - 30);
        }
        // Live start times use slashes, unlike the dashed pattern in the card click handler.
        SimpleDateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        aposta.eventoDataInicio = aposta.inplay ? dataFormat.format(currentTime) : evento.get("periodo").getAsString();

        boolean isAddChartSucess = false;
        // The first accepted odd creates the ticket, so no duplicate checks are needed.
        if (Ticket == null) {
            Ticket = new mCupons();
            Ticket.setAposta(aposta);
            isAddChartSucess = true;
        } else {
            boolean naoDuplicar = false;
            // The loop does not stop at the first conflict, so one toast shows per conflicting
            // bet: with two live bets on the ticket, adding a scheduled one shows the
            // live/scheduled toast twice.
            for (mApostas ap : Ticket.apostas) {
                if (ap.eventoId == aposta.eventoId) {
                    Toast.makeText(activity.getApplicationContext(), "Um bilhete não pode ter mais de uma opção de um mesmo evento.", Toast.LENGTH_SHORT).show();
                    naoDuplicar = true;
                }
                if (ap.inplay != aposta.inplay) {
                    Toast.makeText(activity.getApplicationContext(), "Jogos Ao Vivo e agendados não podem estar no mesmo bilhete.", Toast.LENGTH_SHORT).show();
                    naoDuplicar = true;
                }
            }

            // The bet is added only when no existing bet shares its event id and all existing bets
            // share its live flag.
            if (!naoDuplicar) {
                Ticket.setAposta(aposta);
                isAddChartSucess = true;
            }
        }

        // Runs even when the bet was refused, so the ticket is saved again and the count stays the
        // same.
        this.setCupom(Ticket);
        return isAddChartSucess;
    }

    /**
     * Takes the events to show, the sport and championship data for new bets, and the button that
     * shows the ticket count.
     */
    public void setData(ArrayList<JsonObject> eventos, JsonObject dataAuxiliar, Button btnChart) {
        this.mDataset = eventos;
        this.mDataset_original = eventos;

        // cria as prefs
        pref = activity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // The editor and btnChart must be in place before the restore below, because setCupom uses
        // both.
        editor = pref.edit();

        this.dataAuxiliar = dataAuxiliar;

        this.btnChart = btnChart;

        // A missing key returns the default, so nothing is restored on a first run.
        String ticket = pref.getString(TICKET, "");
        if (!ticket.equals("")) {
            this.setCupom(mCupons.loadFromJSON(ticket));
        }

        String linkEvento2 = pref.getString(TRANSFER_EVENTOLINK2, "");
        if (!linkEvento2.equals("")) {
            // Restoring the link goes through setLinkEvento2 again, which writes the same JSON
            // back to preferences.
            this.setLinkEvento2((JsonObject) new JsonParser().parse(linkEvento2));
        }

        notifyDataSetChanged();
    }

    @Override
    public EventosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = inflater.inflate(R.layout.card_view_eventos, parent, false);
        EventosViewHolder viewHolder = new EventosViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EventosViewHolder viewHolder, int position) {
        final JsonObject object = this.mDataset.get(position);

        // The "selecionado" flag is stored on these shared JSON odds objects, so it survives
        // rebinding and is read and changed by the click handlers below.
        final JsonArray array = object.get("cotacao").getAsJsonArray();

        // verifica os jogos já selecionados
        if (this.Ticket != null) {
            // Marks each odd whose selection id is on the ticket; this loop only sets the flag to
            // true, and unmarking is done by the click handlers.
            for (JsonElement _cot : array) {
                JsonObject cot = _cot.getAsJsonObject();
                for (mApostas selecionado : this.Ticket.apostas) {
                    // An odd without "selectionid" makes get return null, and the resulting
                    // exception is caught, so that odd is left unmarked.
                    try {
                        if (selecionado.selectionId == cot.get("selectionid").getAsLong()) {
                            cot.add("selecionado", new JsonPrimitive(true));
                        }
                    } catch (Exception a) {
                        Log.i("DEBUG_APP", "");
                    }
                }
            }
        }

        // Shows "periodo" and "tempo" side by side with one space between them.
        viewHolder.txt_data.setText(object.get("periodo").getAsString() + " " + object.get("tempo").getAsString());
        viewHolder.txt_title.setText(object.get("nome").getAsString());
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a short summary of the tapped event: its link, id, name, live flag and
                // start time.
                JsonObject linkEvento2 = new JsonObject();

                linkEvento2.add("link", new JsonPrimitive(object.get("link").getAsString()));
                linkEvento2.add("eventoid", new JsonPrimitive(object.get("eventid").getAsString()));
                linkEvento2.add("eventonome", new JsonPrimitive(object.get("nome").getAsString()));
                linkEvento2.add("inplay", object.get("inplay"));
                Date currentTime = new Date();
                // Same elapsed-time rule as in setSelection: minutes from "tempo", or thirty
                // minutes when it is empty.
                if (object.get("inplay").getAsBoolean() && !object.get("tempo").getAsString().isEmpty()) {
                    Integer minutos = Integer.parseInt(object.get("tempo").getAsString().split(":")[0]);
                    currentTime.setMinutes(currentTime.getMinutes() - minutos);
                } else if (object.get("inplay").getAsBoolean()) {
                    currentTime.setMinutes(currentTime.getMinutes() - 30);
                }
                // Here the live start time uses dashes, for example 20-05-2024 19:55, while
                // scheduled events keep "periodo".
                linkEvento2.add("periodo", new JsonPrimitive(
                        (object.get("inplay").getAsBoolean() ?
                                new SimpleDateFormat("dd-MM-yyyy HH:mm").format(currentTime).toString() :
                                object.get("periodo").getAsString())
                ));

                // The summary is saved before the next screen starts.
                setLinkEvento2(linkEvento2);

                Intent intent = new Intent(activity.getApplicationContext(), mercadosLayout.class);
                activity.startActivity(intent);
            }
        });

        // Three odds map to home, draw and away; any other count maps entries 0 and 1 to home and
        // away and hides the draw button. Each branch sets the text, background and visibility
        // explicitly because recycled views keep the state of the row they showed before.
        if (array.size() == 3) {
            viewHolder.btn_casa.setText(array.get(0).getAsJsonObject().get("valor").getAsString());
            if (array.get(0).getAsJsonObject().get("selecionado") != null &&
                    array.get(0).getAsJsonObject().get("selecionado").getAsBoolean()) {
                viewHolder.btn_casa.setBackgroundColor(Color.parseColor("#303F9F"));
            } else {
                viewHolder.btn_casa.setBackgroundResource(android.R.drawable.btn_default);
            }

            viewHolder.btn_empate.setVisibility(View.VISIBLE);
            viewHolder.btn_empate.setText(array.get(1).getAsJsonObject().get("valor").getAsString());
            if (array.get(1).getAsJsonObject().get("selecionado") != null &&
                    array.get(1).getAsJsonObject().get("selecionado").getAsBoolean()) {
                viewHolder.btn_empate.setBackgroundColor(Color.parseColor("#303F9F"));
            } else {
                viewHolder.btn_empate.setBackgroundResource(android.R.drawable.btn_default);
            }

            viewHolder.btn_fora.setText(array.get(2).getAsJsonObject().get("valor").getAsString());
            if (array.get(2).getAsJsonObject().get("selecionado") != null &&
                    array.get(2).getAsJsonObject().get("selecionado").getAsBoolean()) {
                viewHolder.btn_fora.setBackgroundColor(Color.parseColor("#303F9F"));
            } else {
                viewHolder.btn_fora.setBackgroundResource(android.R.drawable.btn_default);
            }
        } else {
            viewHolder.btn_casa.setText(array.get(0).getAsJsonObject().get("valor").getAsString());
            if (array.get(0).getAsJsonObject().get("selecionado") != null &&
                    array.get(0).getAsJsonObject().get("selecionado").getAsBoolean()) {
                viewHolder.btn_casa.setBackgroundColor(Color.parseColor("#303F9F"));
            } else {
                viewHolder.btn_casa.setBackgroundResource(android.R.drawable.btn_default);
            }
            // INVISIBLE keeps the draw button's space, so the home and away buttons stay where
            // they are.
            viewHolder.btn_empate.setVisibility(View.INVISIBLE);

            viewHolder.btn_fora.setText(array.get(1).getAsJsonObject().get("valor").getAsString());
            if (array.get(1).getAsJsonObject().get("selecionado") != null &&
                    array.get(1).getAsJsonObject().get("selecionado").getAsBoolean()) {
                viewHolder.btn_fora.setBackgroundColor(Color.parseColor("#303F9F"));
            } else {
                viewHolder.btn_fora.setBackgroundResource(android.R.drawable.btn_default);
            }
        }

        // Each odds button toggles: a selected odd is taken off the ticket and unhighlighted, and
        // an unselected odd is highlighted only if setSelection accepts it.
        viewHolder.btn_casa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JsonElement selecionado = array.get(0).getAsJsonObject().get("selecionado");

                if (selecionado != null &&
                        selecionado.getAsBoolean()) {
                    if (selecionado.getAsBoolean()) {
                        // Removal is by selection id, and the flag is set to false on the JSON so
                        // the next bind shows it unselected.
                        Ticket.removerAposta(array.get(0).getAsJsonObject().get("selectionid").getAsLong());
                        setCupom(Ticket);
                        selecionado = new JsonPrimitive(false);
                        array.get(0).getAsJsonObject().add("selecionado", selecionado);
                        view.setBackgroundResource(android.R.drawable.btn_default);
                    }
                } else {
                    // When setSelection refuses the odd, the flag and background are left as they
                    // were.
                    if (setSelection(object, 0)) {
                        selecionado = new JsonPrimitive(true);
                        array.get(0).getAsJsonObject().add("selecionado", selecionado);
                        view.setBackgroundColor(Color.parseColor("#303F9F"));
                    }
                }
            }
        });

        viewHolder.btn_empate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JsonElement selecionado = array.get(1).getAsJsonObject().get("selecionado");

                if (selecionado != null &&
                        selecionado.getAsBoolean()) {
                    if (selecionado.getAsBoolean()) {
                        Ticket.removerAposta(array.get(1).getAsJsonObject().get("selectionid").getAsLong());
                        setCupom(Ticket);
                        selecionado = new JsonPrimitive(false);
                        array.get(1).getAsJsonObject().add("selecionado", selecionado);
                        view.setBackgroundResource(android.R.drawable.btn_default);
                    }
                } else {
                    if (setSelection(object, 1)) {
                        selecionado = new JsonPrimitive(true);
                        array.get(1).getAsJsonObject().add("selecionado", selecionado);
                        view.setBackgroundColor(Color.parseColor("#303F9F"));
                    }
                }
            }
        });

        viewHolder.btn_fora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The away button reads the last odd: index 1 for a two-outcome event and 2 for a
                // three-outcome one.
                int index = (array.size() == 2 ? 1 : 2);
                JsonElement selecionado = array.get(index).getAsJsonObject().get("selecionado");

                if (selecionado != null &&
                        selecionado.getAsBoolean()) {
                    if (selecionado.getAsBoolean()) {
                        Ticket.removerAposta(array.get(index).getAsJsonObject().get("selectionid").getAsLong());
                        setCupom(Ticket);
                        selecionado = new JsonPrimitive(false);
                        array.get(index).getAsJsonObject().add("selecionado", selecionado);
                        view.setBackgroundResource(android.R.drawable.btn_default);
                    }
                } else {
                    if (setSelection(object, index)) {
                        selecionado = new JsonPrimitive(true);
                        array.get(index).getAsJsonObject().add("selecionado", selecionado);
                        view.setBackgroundColor(Color.parseColor("#303F9F"));
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so it drops while a filter is active.
        return mDataset.size();
    }

    /**
     * Each call returns a new Filter; Android runs performFiltering off the UI thread and
     * publishResults on it. Matching is a case-insensitive substring test on "nome": "alp" matches
     * "Alpha x Beta". A null or empty query brings back the unfiltered list.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final ArrayList results = new ArrayList();
                if (constraint != null) {
                    if (constraint != null && constraint.length() != 0) {
                        for (int a = 0; a < mDataset_original.size(); a++) {
                            JsonObject evento = mDataset_original.get(a);
                            constraint = constraint.toString().toLowerCase();
                            if (evento.get("nome").getAsString().toLowerCase().contains(constraint)) {
                                results.add(evento);
                            }
                        }
                        oReturn.count = results.size();
                        oReturn.values = results;
                    } else {
                        oReturn.count = mDataset_original.size();
                        oReturn.values = mDataset_original;
                    }
                } else {
                    oReturn.count = mDataset_original.size();
                    oReturn.values = mDataset_original;
                }

                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list with the filter's result and redraws every row.
                mDataset = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the card's title, date and three odds buttons, plus the layout that takes card taps.
     */
    public static class EventosViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_title, txt_data;
        protected Button btn_casa, btn_empate, btn_fora;
        protected LinearLayout relativeLayout;

        public EventosViewHolder(View itemView) {
            super(itemView);
            this.txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            this.txt_data = (TextView) itemView.findViewById(R.id.txt_data);
            this.btn_casa = (Button) itemView.findViewById(R.id.btn_casa);
            this.btn_empate = (Button) itemView.findViewById(R.id.btn_empate);
            this.btn_fora = (Button) itemView.findViewById(R.id.btn_fora);

            this.relativeLayout = (LinearLayout) itemView.findViewById(R.id.relativeClick);
        }
    }

}
