/*
 * Activity with no layout file: its only view is a ListView built in code. Two parallel lists are
 * filled in one pass over the bonded devices, so a row's position indexes both the label shown and
 * the address returned. With no bonded devices the list is empty, and the screen gives no
 * RESULT_OK until a row is tapped.
 */
package com.obravia.pin_generator;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices; a tap returns the chosen device's address in the
 * "btDevAddress" extra.
 */
public class PairedDevices extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> enderecos = new ArrayList<String>();
        ArrayList<String> nomes = new ArrayList<String>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            enderecos.add(device.getAddress());
            nomes.add(device.getName() + "\n" + device.getAddress());
        }
        ListView lista = new ListView(this);
        lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nomes));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("btDevAddress", enderecos.get(position)));
                // finish comes right after setResult, so the address reaches the caller's
                // onActivityResult as soon as one row is tapped.
                finish();
            }
        });
        setContentView(lista);
    }
}
