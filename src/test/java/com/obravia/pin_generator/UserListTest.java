/*
 * Walks UserList after a real login against the local server. It covers the sports spinner, the
 * championships grouped by country for the chosen sport, pull-to-refresh, and opening a
 * championship, which stores an EventLink in preferences. It ends with the logout that a 401 on a
 * bad stored token causes. Each change of sport or refresh installs a new adapter, so the test
 * waits for the adapter instance to change.
 */
package com.obravia.pin_generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: sports and championships on UserList. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

    @BeforeClass
    public static void servidor() {
        TestHost.start();
    }

    @Test
    public void esportesCampeonatosRecarregaEAbreJogos() {
        UserList tela = Sessao.entrar();
        Spinner esportes = tela.findViewById(R.id.spinner_mercados);
        ExpandableListView lista = tela.findViewById(R.id.simple_expandable_listview);
        // house 12 disables VOLEI by an exception with no market
        assertEquals(6, esportes.getCount());
        // None of the six items may be the disabled sport.
        for (int i = 0; i < 6; i++) assertFalse("Vôleibol".equals(esportes.getItemAtPosition(i)));

        TestHost.waitFor(() -> lista.getExpandableListAdapter() != null);
        ExpandableListAdapter futebol = lista.getExpandableListAdapter();
        // Futebol: Brasil (2) and Inglaterra (Premier League; FA Cup is inactive)
        assertEquals(2, futebol.getGroupCount());
        assertEquals("Brasil", futebol.getGroup(0));
        assertEquals(2, futebol.getChildrenCount(0));
        assertEquals(1, futebol.getChildrenCount(1));

        // Picking Tênis installs a new adapter, so the wait compares adapter instances rather than
        // counts.
        esportes.setSelection(1);
        TestHost.waitFor(() -> lista.getExpandableListAdapter() != futebol);
        assertEquals("Inglaterra", lista.getExpandableListAdapter().getGroup(0));
        assertEquals("Wimbledon", ((JsonObject) lista.getExpandableListAdapter().getChild(0, 0)).get("name").getAsString());

        // pull to refresh reloads the sport picked
        ExpandableListAdapter tenis = lista.getExpandableListAdapter();
        SwipeRefreshLayout swipe = tela.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read by reflection from SwipeRefreshLayout's mListener field and
        // called directly, in place of a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        TestHost.waitFor(() -> lista.getExpandableListAdapter() != tenis);
        assertEquals("Tênis", esportes.getSelectedItem());
        assertEquals("Wimbledon", ((JsonObject) lista.getExpandableListAdapter().getChild(0, 0)).get("name").getAsString());
        esportes.setSelection(0);
        TestHost.waitFor(() -> lista.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("Brasil", lista.getExpandableListAdapter().getGroup(0));

        lista.expandGroup(0);
        // Expanding Brasil and laying the list out makes its championship rows, such as Copa do
        // Brasil, exist as views beside the Inglaterra group.
        Sessao.medir(lista);
        assertTrue(Sessao.mostra(lista, "Copa do Brasil") && Sessao.mostra(lista, "Inglaterra"));
        Sessao.abrir(tela, "Brasileirão Série A");
        // The tap stores the link, the sport with its id, the event id and the country as JSON
        // under GOTOBETRESULTADOSEventLink.
        JsonObject link = Sessao.json("EventLink");
        assertEquals("camp-102-1001", link.get("link").getAsString());
        assertEquals("Futebol", link.get("desporto").getAsString());
        assertEquals("102", link.get("desportoid").getAsString());
        assertEquals("1001", link.get("eventid").getAsString());
        assertEquals("Brasil", link.get("paisnome").getAsString());

        // an invalid stored token: the load answers 401, which logs out with its message
        Sessao.pref().edit().putString("GOTOBETRESULTADOSToken", "{\"access_token\":\"invalido\"}").commit();
        // A fresh UserList loads with the bad token, is sent to Login, and shows the relogin
        // message while the token is removed.
        UserList outra = Robolectric.buildActivity(UserList.class).setup().get();
        Sessao.esperar(Login.class);
        TestHost.waitFor(() -> Sessao.mostra(outra.getWindow().getDecorView(), "É preciso efetuar login novamente"));
        assertFalse(Sessao.pref().contains("GOTOBETRESULTADOSToken"));
    }
}
