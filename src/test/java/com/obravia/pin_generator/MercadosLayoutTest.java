/*
 * Drives one match's markets screen under Robolectric against the house server that TestHost
 * starts. abrir follows the app's real path. Sessao logs in and taps the championship,
 * eventosLayout loads its matches, and a tap on the row at adapter position 1 starts
 * mercadosLayout. Every market group is then expanded and laid out so its selection rows exist as
 * views. preco finds a selection's price button among those rows, and the tests tap it and read
 * back the slip that Sessao.bilhete loads from shared preferences.
 */
package com.obravia.pin_generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: the markets of Flamengo vs Palmeiras, opened from its row, and the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class MercadosLayoutTest {

    @BeforeClass
    public static void servidor() {
        // Creates the server only when this sandbox has none yet, and points the app's server
        // setting at it before any screen is built.
        TestHost.start();
    }

    /**
     * Login, Brasileirão, eventosLayout, the first match's row: its markets, all groups open. With
     * exceptions, those are the house's and no slip is saved yet.
     */
    private static mercadosLayout abrir(String excecoes) {
        // The intent that Sessao.abrir waits for is dropped, and eventosLayout is built below from
        // a bare intent.
        Sessao.abrir(Sessao.entrar(), "Brasileirão Série A");
        if (excecoes != null) {
            // With exceptions given, the stored Banca object's excecoes array is replaced and the
            // saved slip is removed. Gson's lenient parsing accepts the single-quoted form that
            // the third test passes.
            JsonObject banca = Sessao.json("Banca");
            banca.add("excecoes", new Gson().fromJson(excecoes, JsonArray.class));
            Sessao.pref().edit().putString("GOTOBETRESULTADOSBanca", banca.toString()).remove("GOTOBETRESULTADOSTicket").commit();
        }
        RecyclerView jogos = Robolectric.buildActivity(eventosLayout.class,
                new Intent(RuntimeEnvironment.getApplication(), eventosLayout.class)).setup().get().findViewById(R.id.cardList2);
        TestHost.waitFor(() -> jogos.getAdapter() != null);
        // Without a measure and layout pass, the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null.
        Sessao.medir(jogos);
        jogos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.relativeClick).performClick();
        mercadosLayout tela = Sessao.seguir(mercadosLayout.class);
        ExpandableListView lista = tela.findViewById(R.id.simple_expandable_listview);
        TestHost.waitFor(() -> lista.getExpandableListAdapter() != null);
        // All groups are expanded before the layout pass, since preco only sees child rows that
        // exist as views.
        for (int g = 0; g < lista.getExpandableListAdapter().getGroupCount(); g++) lista.expandGroup(g);
        Sessao.medir(lista);
        return tela;
    }

    /** The price button of the named selection, or null. */
    private static Button preco(mercadosLayout tela, String selecao) {
        // Only rows laid out as children of the list are searched, so a selection outside the
        // measured 1080x1920 area gives null just as a hidden one does. Names must match exactly,
        // and rows with no R.id.child view are skipped.
        ExpandableListView lista = tela.findViewById(R.id.simple_expandable_listview);
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView nome = lista.getChildAt(i).findViewById(R.id.child);
            if (nome != null && nome.getText().toString().equals(selecao)) return lista.getChildAt(i).findViewById(R.id.child_button);
        }
        return null;
    }

    @Test
    public void mercadosMenosExcecoesPrecosEBusca() {
        mercadosLayout tela = abrir(null);
        ExpandableListView lista = tela.findViewById(R.id.simple_expandable_listview);
        // house 12 hides Ambas Marcam (whole market) and Mais de 4.5 (one selection)
        assertEquals(3, lista.getExpandableListAdapter().getGroupCount());
        assertEquals("Total de Gols", lista.getExpandableListAdapter().getGroup(1));
        assertEquals(3, lista.getExpandableListAdapter().getChildrenCount(1));
        assertNull(preco(tela, "Mais de 4.5"));
        assertEquals("1.35", preco(tela, "Flamengo ou Empate").getText().toString());

        Button flamengo = preco(tela, "Flamengo");
        assertEquals("2.1", flamengo.getText().toString());
        // One tap adds Flamengo to the slip; with a single bet, the slip's odds equal its price,
        // 2.1.
        flamengo.performClick();
        assertEquals(2.1, Sessao.bilhete().cotacao, 0);
        // the selected row, reused for Empate (not on the slip), is shown unselected
        View linha = (View) flamengo.getParent();
        // Passing the Flamengo row as convertView rebinds it to child 1, Empate. Empate is not on
        // the slip, so the button must lose its selected ColorDrawable background.
        lista.getExpandableListAdapter().getChildView(0, 1, false, linha, lista);
        assertFalse(flamengo.getBackground() instanceof ColorDrawable);
        // Rebinding child 0 puts Flamengo back on the same button, so the second tap removes it
        // and the slip ends up empty.
        lista.getExpandableListAdapter().getChildView(0, 0, false, linha, lista);
        flamengo.performClick();
        assertEquals(0, Sessao.bilhete().apostas.size());
        preco(tela, "Mais de 2.5").performClick();
        // Flamengo ou Empate belongs to the same match as Mais de 2.5, so the app refuses it with
        // a toast and the slip keeps only the first bet.
        preco(tela, "Flamengo ou Empate").performClick();
        assertEquals("Um bilhete não pode ter mais de uma opção de um mesmo evento.", ShadowToast.getTextOfLatestToast());
        assertEquals("Mais de 2.5", Sessao.bilhete().apostas.get(0).selectionNome);
        assertEquals("1", ((Button) tela.findViewById(R.id.btnChart)).getText().toString());

        ((SearchView) tela.findViewById(R.id.search_view)).setQuery("GOLS", false);
        // GOLS matches Total de Gols despite the case difference, and the list is filtered
        // asynchronously, hence the wait.
        TestHost.waitFor(() -> lista.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Total de Gols", lista.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void barraRetornoCarrinhoEFinalizar() {
        mercadosLayout tela = abrir(null);
        preco(tela, "Mais de 2.5").performClick();
        EditText valor = tela.findViewById(R.id.txt_valor_compra);
        TextView retorno = tela.findViewById(R.id.txt_retorno);
        valor.setText(".");
        // A lone dot counts as a zero stake instead of failing to parse.
        assertEquals("0.0", retorno.getText().toString());
        valor.setText("10");
        // 10 x 1.95 = 19.5.
        assertEquals("19.5", retorno.getText().toString());
        // 1.95 x 2000 passes the house's prize cap of 2000
        valor.setText("2000");
        // The shown return is the cap, not 3900.
        assertEquals("2000.0", retorno.getText().toString());

        Button carrinho = tela.findViewById(R.id.btnChart);
        assertEquals("1", carrinho.getText().toString());
        carrinho.performClick();
        // Tapping the cart must start Finalizar within waitFor's 10 seconds.
        Sessao.esperar(Finalizar.class);
    }

    @Test
    public void excecaoSoDoEsporteEComMercado() {
        // no slip saved yet, a market of another sport, and a FUTEBOL detail with no market:
        // the list shows, nothing hidden nor disabled
        mercadosLayout tela = abrir("[{esporte:'TENIS',mercadoid:'8034',mercado:'Vencedor do Encontro',detalhe:''},"
                + "{esporte:'FUTEBOL',mercadoid:'',mercado:'',detalhe:'Empate'}]");
        ExpandableListView lista = tela.findViewById(R.id.simple_expandable_listview);
        // Four groups, one more than under the house's own exceptions, so no market is hidden.
        // Group 0 keeps all 3 selections, Empate included.
        assertEquals(4, lista.getExpandableListAdapter().getGroupCount());
        assertEquals(3, lista.getExpandableListAdapter().getChildrenCount(0));
        // 7 sports against the 6 that UserListTest counts under the house's own exceptions, so the
        // replaced list disables no sport.
        assertEquals(7, ((Spinner) Robolectric.buildActivity(UserList.class).setup().get()
                .findViewById(R.id.spinner_mercados)).getCount());
    }
}
