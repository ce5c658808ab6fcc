/*
 * Supplies the rows of a client spinner: the closed view and each drop-down row inflate the same
 * spinner_rows layout and show the nome of the client at that position in the list given to the
 * constructor.
 */
package com.obravia.pin_generator.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obravia.pin_generator.R;
import com.obravia.pin_generator.model.mCliente;

import java.util.ArrayList;

public class SpinnerClienteAdapter extends ArrayAdapter<mCliente> {

    mCliente tempValues=null;
    private Activity activity;
    /**
     * The same list handed to ArrayAdapter, kept untyped; getCustomView casts each item to
     * mCliente, so every element must be one.
     */
    private ArrayList data;
    LayoutInflater inflater;

    public SpinnerClienteAdapter(
            Activity activitySpinner,
            int textViewResourceId,
            ArrayList objects
    )
    {
        super( activitySpinner, textViewResourceId, objects );

        /********** Take passed values **********/
        activity = activitySpinner;
        data     = objects;


        /***********  Layout inflator to call external xml layout () **********************/
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // This funtion called for each row
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    // This function called to show each row
    public View getCustomView(int position, View convertView, ViewGroup parent)
    {

        // A new row is inflated on every call, and convertView is never reused.
        View row = inflater.inflate(R.layout.spinner_rows, parent, false);

        tempValues=null;
        // Shared field, overwritten on every call with the client for this position.
        tempValues = ( mCliente ) data.get( position );

        TextView label        = ( TextView )row.findViewById( R.id.data);
        label.setText( tempValues.nome);

        return row;
    }
}
