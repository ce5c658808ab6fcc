/*
 * Backs an expandable list whose groups are market names and whose children are JSON selection
 * objects with prices, and builds a bet slip from taps on those prices. A tap on an unselected
 * price builds an mApostas from the selection plus two event JSON objects and adds it through
 * setSelection, which applies the slip rules. A tap on a selected price removes that bet by
 * selectionid. Each setter for the slip or the event objects also commits its value to
 * SharedPreferences, and the constructor reads those keys back, so a new adapter resumes the saved
 * slip. A Filter narrows the group list by name while the child map stays whole.
 */
package com.obravia.pin_generator.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.model.mApostas;
import com.obravia.pin_generator.model.mCupons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableMercadosAdapter extends BaseExpandableListAdapter {
    private CustomActivity _context;
    public List<String> header;
    /**
     * header_original keeps the full list of group names for the filter, while header is what is
     * shown and is swapped by publishResults. Both start as the same list object.
     */
    public List<String> header_original;
    /**
     * Maps each group name to its selection objects. getChild and getChildrenCount look children
     * up by the name taken from header, so every shown name needs an entry here.
     */
    public HashMap<String, List<JsonObject>> child;
    private Button btnChart;
    private EditText etValue;
    private TextView tvRetorno;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    // Shared pref mode
    public static int PRIVATE_MODE = 0;
    /**
     * Preference keys for the saved slip and the two event objects, all kept in the preferences
     * file named by PREF_NAME.
     */
    private static final String TICKET = "GOTOBETRESULTADOSTicket";
    private static final String PREF_NAME = "GOTOBETRESULTADOSRef";
    private static final String TRANSFER_EVENTOLINK = "GOTOBETRESULTADOSEventLink";
    private static final String TRANSFER_EVENTOLINK2 = "GOTOBETRESULTADOSEventLink2";
    /**
     * Event objects read by setSelection: linkEvento supplies the sport and championship fields,
     * and linkEvento2 supplies the event name, id, inplay flag and periodo. Both must be set
     * before a price is tapped, because setSelection reads them directly.
     */
    private JsonObject linkEvento;
    private JsonObject linkEvento2;
    private mCupons Ticket;
    /**
     * Commits the value before storing the field, so it persists across adapter instances; the
     * constructor restores through this same method.
     */
    protected void setLinkEvento(JsonObject jsonObject) {
        editor.putString(TRANSFER_EVENTOLINK, jsonObject.toString());
        editor.commit(); // commit changes
        this.linkEvento = jsonObject;
    }

    protected void setLinkEvento2(JsonObject jsonObject) {
        editor.putString(TRANSFER_EVENTOLINK2, jsonObject.toString());
        editor.commit(); // commit changes
        this.linkEvento2 = jsonObject;
    }

    /**
     * Persists the slip as JSON, shows its bet count on btnChart and keeps the slip in Ticket.
     * Giving etValue its own text again fires any text watchers on that field, so values computed
     * from the stake and the slip can refresh. Needs btnChart and etValue to be non-null.
     */
    protected void setCupom(mCupons cupom) {
        editor.putString(TICKET, cupom.getJsonString());
        editor.commit(); // commit changes
        btnChart.setText(String.valueOf(cupom.apostas.size()));
        this.Ticket = cupom;
        etValue.setText(etValue.getText());
    }

    /**
     * Builds a bet from the tapped selection and the two event objects, then adds it to the slip
     * if the rules allow, and returns whether it was added. marketid fills both typeCod and
     * marketId.
     */
    private boolean setSelection(JsonObject child, double cotacao) {
        mApostas aposta = new mApostas();
        aposta.desportoNome = linkEvento.get("desporto").getAsString();
        aposta.desportoId = linkEvento.get("desportoid").getAsInt();
        aposta.campeonatoNome = linkEvento.get("campeonatonome").getAsString();
        aposta.campeonatoId = linkEvento.get("campeonatoid").getAsLong();
        aposta.eventoNome = linkEvento2.get("eventonome").getAsString();
        aposta.eventoId = linkEvento2.get("eventoid").getAsLong();
        aposta.selectionId = child.get("selectionid").getAsLong();
        aposta.selectionNome = child.get("selectionname").getAsString();
        aposta.typeNome = child.get("market").getAsString();
        aposta.typeCod = child.get("marketid").getAsString();
        aposta.marketId = child.get("marketid").getAsString();
        aposta.inplay = linkEvento2.get("inplay").getAsBoolean();
        aposta.cotacao = cotacao;
        aposta.eventoDataInicio = linkEvento2.get("periodo").getAsString();
        boolean apostaFeita = true;
        // An empty slip always takes its first bet, with no conflict or limit checks.
        if(Ticket == null) {
            Ticket = new mCupons();
            Ticket.setAposta(aposta);
        } else {
            boolean maxApostas = false;
            // Each existing bet is checked. One on the same eventoId, or one whose inplay flag
            // differs from the new bet's, rejects the new bet, with one toast shown per conflict
            // found.
            for (mApostas apostas:Ticket.apostas) {
                if(apostas.eventoId == aposta.eventoId) {
                maxApostas = true;
                Toast.makeText(this._context.getApplicationContext(),
                "Um bilhete não pode ter mais de uma opção de um mesmo evento.", Toast.LENGTH_SHORT).show();
                }
                if(apostas.inplay != aposta.inplay) {
                    maxApostas = true;
                    Toast.makeText(this._context.getApplicationContext(),
                            "Jogos Ao Vivo e agendados não podem estar no mesmo bilhete.", Toast.LENGTH_SHORT).show();
                }
            }
            if(!maxApostas) {
                // The count limit depends on the slip's own inplay flag: apostas_max for scheduled
                // bets, apostas_max_aovivo for live ones. With apostas_max at 10 and ten scheduled
                // bets already on the slip, 10 >= 10 rejects an eleventh.
                if (!Ticket.inplay && Ticket.apostas.size() >= _context.bancaData.apostas_max) {
                    // Multipla
                    maxApostas = true;
                    Toast.makeText(_context,
                            "O máximo de aposta por bilhete é " + _context.bancaData.apostas_max, Toast.LENGTH_SHORT).show();
                } else if (Ticket.inplay && Ticket.apostas.size() >= _context.bancaData.apostas_max_aovivo) {
                    // MultiplaAo vivo
                    maxApostas = true;
                    Toast.makeText(_context,
                            "O máximo de aposta por bilhete (AO VIVO) é " + _context.bancaData.apostas_max_aovivo, Toast.LENGTH_SHORT).show();
                }
            }
            if(!maxApostas) {
                Ticket.setAposta(aposta);
            } else {
                apostaFeita = false;
            }
        }
        // Runs whether or not the bet was added, so the slip is persisted and the counter
        // refreshed either way.
        setCupom(Ticket);
        return apostaFeita;
    }

    /**
     * btnChart and etValue are assigned before the preference restore because setCupom writes to
     * both. A saved value is restored only when it differs from the empty default.
     */
    public ExpandableMercadosAdapter(CustomActivity context, List<String> mercados, HashMap<String, List<JsonObject>> selecoes,  Button btnChart, EditText etValue, TextView tvRetorno) {
        this._context = context;
        this.header = mercados;
        this.header_original = mercados;
        this.child = selecoes;
        this.btnChart = btnChart;
        this.etValue = etValue;
        this.tvRetorno = tvRetorno;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        String ticket = pref.getString(TICKET, "");
        if (!ticket.equals("")) {
            setCupom(mCupons.loadFromJSON(ticket));
        }
        String evento1 = pref.getString(TRANSFER_EVENTOLINK, "");
        if (!evento1.equals("")) {
            setLinkEvento((JsonObject) new JsonParser().parse(evento1));
        }
        String evento2 = pref.getString(TRANSFER_EVENTOLINK2, "");
        if (!evento2.equals("")) {
            setLinkEvento2((JsonObject) new JsonParser().parse(evento2));
        }
    }

    @Override
    public JsonObject getChild(int listPosition, int expandedListPosition) {
        // Resolves the group position to its name through header, the possibly filtered list, and
        // then indexes that name's child list.
        return this.child.get(this.header.get(listPosition)).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        // Reads the raw selectionid text. The button is enabled, and the id parsed, only when that
        // text is not empty; otherwise the id is taken as 0.
        String selectionIdJson = getChild(listPosition, expandedListPosition).get("selectionid").toString();
        long selectionId = selectionIdJson.equals("") ? 0 : getChild(listPosition, expandedListPosition).get("selectionid").getAsLong();
        final String selectionName = getChild(listPosition, expandedListPosition).get("selectionname").getAsString();
        // Prices may use a comma as the decimal separator; replacing it lets parseDouble read
        // "1,85" as 1.85.
        double novo_valor = Double.parseDouble(getChild(listPosition, expandedListPosition).get("novo_valor").getAsString().replace(',', '.'));
        double valor = Double.parseDouble(getChild(listPosition, expandedListPosition).get("valor").getAsString().replace(',', '.'));
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.childs2, parent, false);
        }
        TextView txtListChild = (TextView) view.findViewById(R.id.child);
        final Button ib = (Button) view.findViewById(R.id.child_button);
        ib.setEnabled(!selectionIdJson.equals(""));
        // A recycled row starts unselected. With no slip saved yet nothing is selected; a child
        // whose selectionId is on the slip is flagged "selecionado" in its JSON and given the
        // selected colour.
        ib.setBackgroundResource(R.drawable.bg_btn);
        // A null slip is treated as an empty list, so no row is marked. Marking writes selecionado
        // into the shared child JSON, so the flag outlives recycling of the row view.
        for ( mApostas item : Ticket == null ? new ArrayList<mApostas>() : Ticket.apostas) {
            if(item.selectionId == selectionId) {
                getChild(listPosition, expandedListPosition).add("selecionado", new JsonPrimitive(true));
                ib.setBackgroundColor(Color.parseColor("#303F9F"));
            }
        }
        // The updated price wins unless it is zero: novo_valor "0" with valor "2,10" gives "2.1".
        // The same text is parsed back as the bet price on click.
        final String button_text = String.valueOf(novo_valor != 0 ? novo_valor : valor);
        // Captured for the listener so that the click acts on this row's JSON object.
        final JsonObject object = getChild(listPosition, expandedListPosition);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonElement jsonElement = object.get("selecionado");
                // A selected row removes its bet by selectionid, persists the slip and clears the
                // flag. Otherwise the flag and colour are set only if setSelection accepted the
                // bet, so a rejected tap leaves the row unselected.
                if(jsonElement != null && jsonElement.getAsBoolean()) {
                    if(jsonElement.getAsBoolean()) {
                        Ticket.removerAposta(object.get("selectionid").getAsLong());
                        setCupom(Ticket);
                        JsonPrimitive selecionado = new JsonPrimitive(false);
                        object.add("selecionado", selecionado);
                        v.setBackgroundResource(R.drawable.bg_btn);
                    }
                }else {
                    if(setSelection(object, Double.parseDouble(button_text))) {
                        JsonPrimitive selecionado = new JsonPrimitive(true);
                        object.add("selecionado", selecionado);
                        v.setBackgroundColor(Color.parseColor("#303F9F"));
                    }
                }
            }
        });
        txtListChild.setText(selectionName);
        ib.setText(button_text);
        return view;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.child.get(this.header.get(listPosition)).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.header.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.header.size();
    }

    @Override
    public long getGroupId(int listPosition) { return listPosition; }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.header, parent, false);
        }
        TextView tv = (TextView) view.findViewById(R.id.header);
        tv.setText(listTitle);
        // Expanded groups get bold text and an up arrow, collapsed ones normal text and a down
        // arrow. Both branches set the style, so a recycled header never keeps a stale look.
        if(isExpanded) {
            tv.setTypeface(null, Typeface.BOLD);
            tv.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_up,0);
        } else {
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_down,0);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Builds a new Filter on each call; it reads header_original and replaces header.
     */
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only header is replaced and child is untouched, so children are still found by
                // group name after filtering.
                ExpandableMercadosAdapter.this.header = (List<String>) results.values;
                ExpandableMercadosAdapter.this.notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null or empty text restores the full list. Otherwise names that contain the
                // text, ignoring case, are kept in their original order: "gol" keeps "Total de
                // Gols".
                if(constraint ==null || constraint.length()==0){
                    results.count=header_original.size();
                    results.values=header_original;
                }else{
                    List<String> FilteredArrayNames = new ArrayList<String>();
                    for (int i = 0; i < header_original.size(); i++) {
                        String dataNames = header_original.get(i);
                        if (dataNames.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            FilteredArrayNames.add(dataNames);
                        }
                    }
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                }
                return results;
            }
        };
        return filter;
    }
}
