/*
 * Binds one match per row. The row shows the period and clock text, the two team names split from
 * "nome", and the values of the first three "cotacao" entries on the home, draw and away buttons.
 * Before binding, any odds whose selectionid is already in the ticket get a "selecionado" flag
 * written into the dataset. setData follows the same flow as the championship adapter. It restores
 * the ticket and event link from the shared preferences file, and setCupom and setLinkEvento2
 * write them back.
 */
package com.obravia.pin_generator.adapters;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.model.mApostas;
import com.obravia.pin_generator.model.mCupons;

public class NewEventoPartidasAdapter extends RecyclerView.Adapter<NewEventoPartidasAdapter.ViewHolder> {
    private JsonArray mDataset_original = new JsonArray();
    public JsonArray mDataset = new JsonArray();
    private LayoutInflater inflater;
    private CustomActivity activity;
    private JsonObject linkEvento2;
    private JsonObject dataAuxiliar;
    private Button btnChart;
    private mCupons Ticket;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    public static int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "GOTOBETRESULTADOSRef";
    private static final String TICKET = "GOTOBETRESULTADOSTicket";
    private static final String TRANSFER_EVENTOLINK2 = "GOTOBETRESULTADOSEventLink2";

    public NewEventoPartidasAdapter(CustomActivity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mItem = inflater.inflate(R.layout.card_view_ne_partida, parent, false);
        return new ViewHolder(mItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each record needs "cotacao" with at least three entries, plus "periodo", "tempo" and
        // "nome".
        JsonObject mRecord = mDataset.get(position).getAsJsonObject();
        JsonArray arrayCotacao = mRecord.get("cotacao").getAsJsonArray();

        // Marca como selecionadas as cotações já presentes no bilhete
        for(JsonElement res : arrayCotacao){
            JsonObject item = res.getAsJsonObject();
            // With no ticket there is nothing to mark, so the whole loop is left at once.
            if (Ticket == null) break;
            for(mApostas opt : Ticket.apostas) {

                try {
                    if (opt.selectionId == item.get("selectionid").getAsLong()) {
                        // The flag is written into the dataset's own JSON object, so it persists
                        // across later binds. Nothing here ever sets it back to false.
                        item.add("selecionado", new JsonPrimitive(true));
                    }
                }catch (Exception err) {
                    Log.i("DEBUG_APP", ""); //Caso o Json não tenha hash
                }
            }
        }

        holder.txt_time.setText(mRecord.get("periodo").getAsString() + " " + mRecord.get("tempo").getAsString());
        // "Alpha vs Beta" splits into ["Alpha", "Beta"]. A name without the " vs " separator
        // yields one element, so times[1] requires the separator to be present.
        String[] times = mRecord.get("nome").getAsString().split(" vs ");
        holder.txt_casa.setText(times[0]);
        holder.txt_fora.setText(times[1]);

        // Entry 0 is home, entry 1 is draw and entry 2 is away. Each button shows its entry's
        // "valor" as text.
        holder.btn_casa.setText(arrayCotacao.get(0).getAsJsonObject().get("valor").getAsString());
        holder.btn_empate.setText(arrayCotacao.get(1).getAsJsonObject().get("valor").getAsString());
        holder.btn_fora.setText(arrayCotacao.get(2).getAsJsonObject().get("valor").getAsString());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Relies on the same ordering as the championship adapter: editor is created before any stored
     * ticket or link is restored. An empty stored string means nothing is restored.
     */
    public void setData(JsonArray mData, JsonObject data, Button btn) {
        mDataset = mData;
        mDataset_original = mDataset;
        pref = activity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        dataAuxiliar = data;
        btnChart = btn;
        // Dados Persistentes
        String ticketTMP = pref.getString(TICKET, "");
        if(!ticketTMP.equals("")) setCupom(mCupons.loadFromJSON(ticketTMP));
        String eventolink2TMP = pref.getString(TRANSFER_EVENTOLINK2, "");
        if(!eventolink2TMP.equals("")) setLinkEvento2((JsonObject) new JsonParser().parse(eventolink2TMP));
        notifyDataSetChanged();
    }

    protected void setLinkEvento2(JsonObject value) {
        editor.putString(TRANSFER_EVENTOLINK2, value.toString());
        editor.commit();
        linkEvento2 = value;
    }

    /**
     * Relabels the chart button with the bet count, so btn passed to setData must be non-null
     * whenever a ticket is stored.
     */
    protected void setCupom(mCupons value) {
        editor.putString(TICKET, value.getJsonString());
        editor.commit();
        btnChart.setText(String.valueOf(value.apostas.size()));
        Ticket = value;
    }

    /**
     * The btn_1, btn_x and btn_2 views map to the home, draw and away odds buttons.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView txt_time;
        protected TextView txt_casa;
        protected TextView txt_fora;
        protected Button btn_casa;
        protected Button btn_empate;
        protected Button btn_fora;

        public ViewHolder(@NonNull View view) {
            super(view);
            txt_casa = view.findViewById(R.id.txt_casa);
            txt_fora = view.findViewById(R.id.txt_fora);
            txt_time = view.findViewById(R.id.txt_time);
            btn_casa = view.findViewById(R.id.btn_1);
            btn_empate = view.findViewById(R.id.btn_x);
            btn_fora = view.findViewById(R.id.btn_2);
        }

    }

}
