/*
 * Shows the bets of a slip as cards in a RecyclerView and lets each one be deleted. setData hands
 * in the list and redraws it, and each bind fills the card text and styles the price for suspended
 * or updated bets. Deleting removes the bet from that same list, passes the list to the activity's
 * updateApostas and then calls onCallback on the activity cast to Finalizar. The adapter must
 * therefore be created with a Finalizar instance.
 */
package com.obravia.pin_generator.adapters;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obravia.pin_generator.Finalizar;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.custom.CustomCallback;
import com.obravia.pin_generator.model.mApostas;

import java.util.ArrayList;

public class FinalizarCardViewAdapter extends RecyclerView.Adapter<FinalizarCardViewAdapter.ViewHolder> {

    private ArrayList<mApostas> mDataset;
    CustomCallback customCallback;
    CustomActivity activity;

    private LayoutInflater inflater;

    public FinalizarCardViewAdapter(CustomActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the given list itself, so later deletes change the caller's list as well. getItemCount
     * reads it, so setData must run before the RecyclerView asks for items.
     */
    public void setData(ArrayList<mApostas> data) {
        this.mDataset = data;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtDesporto;
        protected TextView txtEvento;
        protected TextView txtTipoAposta;
        protected TextView txtCotacao;
        protected TextView txtEscolha;
        protected ImageButton imgBtnExcluir;

        public ViewHolder(View v) {
            super(v);
            txtDesporto = (TextView) v.findViewById(R.id.txtDesporto);
            txtEvento = (TextView) v.findViewById(R.id.txtEvento);
            txtTipoAposta = (TextView) v.findViewById(R.id.txtTipoAposta);
            txtCotacao = (TextView) v.findViewById(R.id.txtCotacao);
            txtEscolha = (TextView) v.findViewById(R.id.txtEscolha);
            imgBtnExcluir = (ImageButton) v.findViewById(R.id.imgBtnExcluir);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.card_view_finalizar, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        mApostas item = mDataset.get(position);
        holder.txtDesporto.setText(item.desportoNome);
        holder.txtEvento.setText(item.eventoNome);
        holder.txtTipoAposta.setText(item.typeNome);
        holder.txtCotacao.setText(String.valueOf(item.cotacao));
        holder.txtEscolha.setText(item.selectionNome);
        // A suspended bet shows its price in red, smaller, with a suspension note. An updated bet
        // only turns the price red. Rows are recycled, so every row first takes back the plain
        // colour and size of its txtEscolha.
        holder.txtCotacao.setTextColor(holder.txtEscolha.getTextColors());
        // getTextSize returns pixels, hence the PX unit here, whereas setTextSize(9) below is in
        // sp.
        holder.txtCotacao.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.txtEscolha.getTextSize());
        if(item.suspenso) {
            holder.txtCotacao.setTextColor(Color.RED);
            holder.txtCotacao.setText(String.valueOf(item.cotacao)+" Suspenso temporariamente");
            holder.txtCotacao.setTextSize(9);
        }
        // Checked after suspenso, so a bet that is both suspended and updated keeps the red,
        // smaller suspended text.
        if(item.atualizado) {
            holder.txtCotacao.setTextColor(Color.RED);
        }
        holder.imgBtnExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. notifyDataSetChanged then rebinds every
                // row, so each listener gets a fresh position after a delete.
                mDataset.remove(position);
                activity.updateApostas(mDataset);
                ((Finalizar) activity).onCallback();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
