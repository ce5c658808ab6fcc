/*
 * Checks the Bluetooth printer picker. One device is made bonded on Robolectric's default adapter,
 * and PairedDevices must list it as name and address. Tapping it must set RESULT_OK, return the
 * address under btDevAddress and finish the screen.
 */
package com.obravia.pin_generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Job 17: the printer picker lists the paired devices and returns the chosen address. */
@RunWith(RobolectricTestRunner.class)
public class PairedDevicesTest {

    @Test
    public void listaPareadosEDevolveEndereco() {
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(impressora).setName("Impressora");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressora));
        PairedDevices tela = Robolectric.buildActivity(PairedDevices.class).setup().get();
        // The list is taken as the first child of the activity's content view, then laid out so
        // its rows exist.
        ListView lista = (ListView) ((ViewGroup) tela.findViewById(android.R.id.content)).getChildAt(0);
        Sessao.medir(lista);
        assertTrue(Sessao.mostra(lista, "Impressora\n00:11:22:AA:BB:CC"));
        // A click on row 0 picks the only bonded device.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("00:11:22:AA:BB:CC", shadowOf(tela).getResultIntent().getStringExtra("btDevAddress"));
        assertTrue(tela.isFinishing());
    }
}
