/*
 * Shows a scrollable list of bet summary cards built from JSON objects. setData replaces the list
 * and stores a bank id, onCreateViewHolder inflates one card layout per row, and onBindViewHolder
 * fills each card's counters, stake, odds and hour and colors it by the numeric "status" field.
 * Tapping a card opens DetalhesAposta for that bet's code and the stored bank id, then finishes
 * the hosting activity.
 */
package com.obravia.pin_generator.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obravia.pin_generator.DetalhesAposta;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.custom.CustomActivity;

import java.util.ArrayList;

public class ApostasCardViewAdapter extends RecyclerView.Adapter<ApostasCardViewAdapter.ApostasCardViewHolder> {
    /**
     * Owned copy of the rows, so the caller's list can change without affecting what the
     * RecyclerView shows.
     */
    private ArrayList<JsonObject> mDataset = new ArrayList<JsonObject>();
    private LayoutInflater inflater;
    private CustomActivity activity;
    /**
     * Read when a card is tapped, not when it is bound, so a click always carries the id from the
     * latest setData call.
     */
    private String banca;

    public ApostasCardViewAdapter(CustomActivity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Clears the old rows before copying, so repeated calls replace rather than append.
     * notifyDataSetChanged then rebinds every visible card. An empty list leaves no cards.
     */
    public void setData(ArrayList<JsonObject> dataset, String bancaId) {
        this.banca = bancaId;

        mDataset.clear();
        for (JsonElement jsonElement : dataset) {
            mDataset.add(jsonElement.getAsJsonObject());
        }

        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated card, so binding only sets values. Fields stay
     * null if the layout lacks an id.
     */
    public static class ApostasCardViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtCodigo;

        protected TextView txtAcertos;

        protected TextView txtErros;

        protected TextView txtCancelados;

        protected TextView txtApostas;

        protected TextView txtAguardandoResultado;

        protected CardView cardView;

        protected TextView txtStatus;

        protected RelativeLayout relativeLayout2;

        protected RelativeLayout relativeLayout1;

        protected TextView txtHora;

        protected LinearLayout linear_adds;

        protected TextView txtValor;
        protected TextView txtCotacao;

        public ApostasCardViewHolder(View v) {
            super(v);
            txtCodigo = (TextView) v.findViewById(R.id.txt_codigo);
            txtAcertos = (TextView) v.findViewById(R.id.txt_acertos);
            txtErros = (TextView) v.findViewById(R.id.txt_erros);
            txtCancelados = (TextView) v.findViewById(R.id.txt_cancelados);
            txtApostas = (TextView) v.findViewById(R.id.txt_total_aposta);
            txtAguardandoResultado = (TextView) v.findViewById(R.id.txt_aguardando_resultado);
            cardView = (CardView) v.findViewById(R.id.cardview_apostas);
            txtStatus = (TextView) v.findViewById(R.id.txt_status);
            relativeLayout2 = (RelativeLayout) v.findViewById(R.id.relativeLayout2);
            relativeLayout1 = (RelativeLayout) v.findViewById(R.id.relativelayout1);
            txtHora = (TextView) v.findViewById(R.id.txt_hora);
            linear_adds = (LinearLayout) v.findViewById(R.id.linear_adds);
            txtValor = (TextView) v.findViewById(R.id.txt_valor_apostado);
            txtCotacao = (TextView) v.findViewById(R.id.txt_cotacao_total);
        }
    }

    @Override
    public ApostasCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = inflater.inflate(R.layout.card_view_apostas, parent, false);
        final ApostasCardViewHolder vh = new ApostasCardViewHolder(v);
        return vh;
    }

    /**
     * Each key read here must be present. Gson's get returns null for a missing key, so
     * getAsString would throw and stop the bind.
     */
    @Override
    public void onBindViewHolder(ApostasCardViewHolder holder, int position) {
        final JsonObject c = mDataset.get(position);

        holder.txtCodigo.setText(c.get("codigo").getAsString());
        holder.txtAcertos.setText(c.get("vitoria").getAsString());
        holder.txtErros.setText(c.get("derrota").getAsString());
        holder.txtCancelados.setText(c.get("devolucao").getAsString());
        holder.txtApostas.setText(c.get("total").getAsString());
        holder.txtAguardandoResultado.setText(c.get("aguardando").getAsString());

        // "status" arrives as a string and is parsed. A non-numeric value throws
        // NumberFormatException.
        final int status = Integer.parseInt(c.get("status").getAsString());
        final String possivel_retorno = c.get("possivel_retorno").getAsString();
        final String data_aposta = c.get("data_aposta").getAsString();
        final String valor_apostado = c.get("valor_apostado").getAsString();
        final String cotacao = c.get("cotacao").getAsString();

        holder.txtValor.setText(valor_apostado);
        // Shows odds with a dot as the decimal separator, e.g. "1,85" becomes "1.85".
        holder.txtCotacao.setText(cotacao.replace(',', '.'));

        // Keeps only the text after the first "T", e.g. "AAAA-MM-DDT14:30:00" shows "14:30:00".
        // Without a "T", hora has one element and hora[1] throws. The catch then leaves txtHora as
        // it was.
        try{
            String[] hora = data_aposta.split("T");
            holder.txtHora.setText(hora[1]);
        }catch (Exception e){
        }

        // 0 means pending and shows the possible return, 1 won, 2 lost and 3 cancelled. Each case
        // sets the code color, band background and status text. Any other value matches no case
        // and leaves these views untouched.
        switch (status) {
            case 0:
                holder.txtCodigo.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
                holder.relativeLayout2.setBackgroundResource(R.color.colorPrimaryDark);
                holder.txtStatus.setText("POSSÍVEL RETORNO: R$ " + possivel_retorno);
                break;
            case 1:
                holder.txtCodigo.setTextColor(ContextCompat.getColor(this.activity, R.color.Green));
                holder.relativeLayout2.setBackgroundResource(R.color.Green);
                holder.txtStatus.setText("VOCÊ GANHOU R$ " + possivel_retorno);
                break;
            case 2:
                holder.txtCodigo.setTextColor(ContextCompat.getColor(this.activity, R.color.Red));
                holder.relativeLayout2.setBackgroundResource(R.color.Red);
                holder.txtStatus.setText("APOSTA PERDIDA");
                break;
            case 3:
                holder.txtCodigo.setTextColor(ContextCompat.getColor(this.activity, R.color.Yellow));
                holder.relativeLayout2.setBackgroundResource(R.color.Yellow);
                holder.txtStatus.setText("APOSTA CANCELADA");
                break;
        }
        // Captures this row's JsonObject c, so the intent gets the code of the tapped bet even
        // after later binds.
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(activity, DetalhesAposta.class);
                intent.putExtra("codigo", c.get("codigo").getAsString());
                intent.putExtra("bancaid", banca);
                activity.startActivity(intent);
                // Finishing right after starting the details screen takes this activity off the
                // back stack.
                activity.finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


}
