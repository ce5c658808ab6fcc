/*
 * Shows the selections of one bet as cards, one per element of a JSON array. setData copies the
 * array and triggers a rebind, and onBindViewHolder fills the event date, name, market and
 * selection. It then loads both team logos from the server and colors each card by its "status".
 * Its status codes run 1 to 4, a different numbering from the bet-summary list.
 */
package com.obravia.pin_generator.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.utils.Const;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DetalhesCardViewAdapter extends RecyclerView.Adapter<DetalhesCardViewAdapter.DetalhesCardViewHolder> {
    private ArrayList<JsonObject> mDataset = new ArrayList<JsonObject>();
    private LayoutInflater inflater;
    private CustomActivity activity;

    public DetalhesCardViewAdapter(CustomActivity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Each array element must be a JSON object, because getAsJsonObject throws otherwise. Old rows
     * are cleared first, so the array fully replaces the list.
     */
    public void setData(JsonArray detalhes) {
        mDataset.clear();
        for (JsonElement jsonElement : detalhes) {
            mDataset.add(jsonElement.getAsJsonObject());
        }
        notifyDataSetChanged();
    }

    public static class DetalhesCardViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_data;
        protected TextView txt_evento;
        protected TextView txt_mercado;
        protected TextView txt_selection;
        protected TextView txt_status;
        protected RelativeLayout relativeLayout;
        protected ImageView image_casa;
        protected ImageView image_fora;
        protected LinearLayout linear_adds;

        public DetalhesCardViewHolder(View v) {
            super(v);
            txt_data = (TextView) v.findViewById(R.id.txt_data);
            txt_evento = (TextView) v.findViewById(R.id.txt_evento);
            txt_mercado = (TextView) v.findViewById(R.id.txt_mercado);
            txt_selection = (TextView) v.findViewById(R.id.txt_selection);
            txt_status = (TextView) v.findViewById(R.id.txt_status);
            relativeLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout3);
            image_casa = (ImageView) v.findViewById(R.id.imageView_casa);
            image_fora = (ImageView) v.findViewById(R.id.imageView_fora);
            linear_adds = (LinearLayout) v.findViewById(R.id.linear_adds);
        }
    }

    @Override
    public DetalhesCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = inflater.inflate(R.layout.card_view_detalhes, parent, false);
        final DetalhesCardViewHolder vh = new DetalhesCardViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DetalhesCardViewHolder holder, int position) {
        // All keys used below are required. A missing one gives a null from get and a
        // NullPointerException on getAsString.
        final JsonObject c = mDataset.get(position);

        holder.txt_data.setText(c.get("eventodatainicio").getAsString());
        holder.txt_evento.setText(c.get("eventonome").getAsString());
        holder.txt_mercado.setText(c.get("mercado").getAsString());
        holder.txt_selection.setText(c.get("selection").getAsString());

        // Builds the logo URL from the "casa" id, e.g. id 42 gives SERVER +
        // "/imgs/teamlogo/42.png". If loading fails, the bundled home-logo drawable is shown.
        Picasso.with(activity).load(Const.SERVER + "/imgs/teamlogo/" + c.get("casa").getAsString() + ".png").error(R.drawable.logo_casa).into(holder.image_casa);
        // Same pattern for the away team, with its own fallback drawable.
        Picasso.with(activity).load(Const.SERVER + "/imgs/teamlogo/" + c.get("fora").getAsString() + ".png").error(R.drawable.logo_fora).into(holder.image_fora);

        final int status = Integer.parseInt(c.get("status").getAsString());

        // 1 means awaiting result, 2 hit, 3 missed and 4 cancelled. Any other value, or a
        // non-numeric string that makes parseInt throw first, leaves the background and status
        // text unset by this bind.
        switch (status) {
            case 1:
                holder.relativeLayout.setBackgroundResource(R.color.colorPrimaryDark);
                holder.txt_status.setText("AGUARDANDO RESULTADO SER LANÇADO");
                break;
            case 2:
                holder.relativeLayout.setBackgroundResource(R.color.Green);
                holder.txt_status.setText("ACERTOU");
                break;
            case 3:
                holder.relativeLayout.setBackgroundResource(R.color.Red);
                holder.txt_status.setText("ERROU");
                break;
            case 4:
                holder.relativeLayout.setBackgroundResource(R.color.Yellow);
                holder.txt_status.setText("CANCELADO");
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the copied rows, so it changes only through setData.
        return mDataset.size();
    }


}
