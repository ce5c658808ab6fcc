/*
 * Shows the bets of a slip as read-only cards with sport, championship, event, market, choice,
 * price, start date, selection id and a result label. setData replaces the list and redraws every
 * card. The list starts empty, so the adapter reports no items until data arrives.
 */
package com.obravia.pin_generator.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obravia.pin_generator.R;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.model.mApostas;

import java.util.ArrayList;

public class ImprimirCardViewAdapter extends RecyclerView.Adapter<ImprimirCardViewAdapter.ViewHolder> {

    private ArrayList<mApostas> mDataset = new ArrayList<>();
    private LayoutInflater inflater;
    private CustomActivity activity;
    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtDesporto;
        protected TextView txtCampeonato;
        protected TextView txtPartida;
        protected TextView txtAposta;
        protected TextView txtEscolha;
        protected TextView txtCotacao;
        protected TextView txtStatus;
        protected TextView txtData;
        protected TextView txtId;

        public ViewHolder(View v) {
            super(v);
            txtDesporto = (TextView) v.findViewById(R.id.txt_desporto);
            txtCampeonato = (TextView) v.findViewById(R.id.txt_campeonato);
            txtPartida = (TextView) v.findViewById(R.id.txt_partida);
            txtAposta = (TextView) v.findViewById(R.id.txt_aposta);
            txtEscolha = (TextView) v.findViewById(R.id.txt_escolha);
            txtCotacao = (TextView) v.findViewById(R.id.txt_cotacao);
            txtStatus = (TextView) v.findViewById(R.id.txt_status);
            txtData = (TextView) v.findViewById(R.id.txt_data);
            txtId = (TextView) v.findViewById(R.id.txt_id);
        }
    }

    public ImprimirCardViewAdapter(CustomActivity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Replaces the list reference and redraws all rows; nothing here edits the list.
     */
    public void setData(ArrayList<mApostas> data) {
        this.mDataset = data;
        notifyDataSetChanged();
    }

    @Override
    public ImprimirCardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.card_view_impressao, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        mApostas item = mDataset.get(position);
        holder.txtDesporto.setText(item.desportoNome);
        holder.txtCampeonato.setText(item.campeonatoNome);
        holder.txtPartida.setText(item.eventoNome);
        holder.txtAposta.setText(item.typeNome);
        holder.txtEscolha.setText(item.selectionNome);
        holder.txtCotacao.setText(String.valueOf(item.cotacao));
        holder.txtData.setText(item.eventoDataInicio);
        // Prefixes the selection id, so 12345 shows as "ID: 12345".
        holder.txtId.setText("ID: " + item.selectionId);
        // Status codes 1 to 4 map to the four labels below. Any other code, such as 0, leaves the
        // status text empty, which also clears the label of a recycled row.
        String status = "";
        switch(item.status) {
            case 1:
                status = "NÃO APURADO";
                break;
            case 2:
                status = "VITÓRIA";
                break;
            case 3:
                status = "DERROTA";
                break;
            case 4:
                status = "CANCELAMENTO";
                break;
            default:
                // Do nothing
                break;
        }
        holder.txtStatus.setText(status);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
