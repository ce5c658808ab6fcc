/*
 * Robolectric tests of eventosLayout, the event list for one championship. Each test sets up a
 * session and a championship through Sessao, builds the screen, waits for the list adapter and
 * reads rows by adapter position. The tests check the prices after the house's discount rules,
 * adding and removing picks in the stored slip, the slip's refusal toasts, opening an event's
 * markets, search filtering, suspended or two-way prices, and the per-slip bet limit.
 */
package com.obravia.pin_generator;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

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

/** Job 9: eventosLayout, started by intent after a championship was chosen on UserList. */
@RunWith(RobolectricTestRunner.class)
public class EventosLayoutTest {

    @BeforeClass
    public static void servidor() {
        TestHost.start();
    }

    private static RecyclerView abrir() {
        eventosLayout tela = Robolectric.buildActivity(eventosLayout.class,
                new Intent(RuntimeEnvironment.getApplication(), eventosLayout.class)).setup().get();
        RecyclerView lista = tela.findViewById(R.id.cardList2);
        // The adapter is not set yet when setup returns, so the test waits for it before reading
        // any row.
        TestHost.waitFor(() -> lista.getAdapter() != null);
        Sessao.medir(lista);
        return lista;
    }

    private static View linha(RecyclerView lista, int i) {
        // Returns null, and throws here, for a position that has not been laid out, which is why
        // callers run Sessao.medir first.
        return lista.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Joins the home, draw and away button texts with spaces, for example "1.67 Empate -".
     */
    private static String odds(View linha) {
        return ((Button) linha.findViewById(R.id.btn_casa)).getText() + " " + ((Button) linha.findViewById(R.id.btn_empate)).getText()
                + " " + ((Button) linha.findViewById(R.id.btn_fora)).getText();
    }

    @Test
    public void descontosDaBancaCotacoesBuscaEMercados() throws Exception {
        Sessao.abrir(Sessao.entrar(), "Brasileirão Série A");
        RecyclerView lista = abrir();
        // sport 102: -10%, house: +0,05, event 50002: -0.20; float results cut to two decimals
        assertEquals("1.93 2.93 3.2", odds(linha(lista, 1)));
        assertEquals("1.56 2.82 3.62", odds(linha(lista, 2)));
        assertEquals(5, lista.getAdapter().getItemCount());
        // in play at 35:10: the bet's kick-off is 35 minutes ago
        View saoPaulo = linha(lista, 3);
        saoPaulo.findViewById(R.id.btn_casa).performClick();
        // The stored kick-off is compared with the current time, with one minute allowed either
        // way.
        assertEquals(35, Sessao.minutosAtras(Sessao.bilhete().apostas.get(0).eventoDataInicio), 1);
        // A second click on the same button removes the pick, so the slip is empty again before
        // the Flamengo checks.
        saoPaulo.findViewById(R.id.btn_casa).performClick();

        View flamengo = linha(lista, 1);
        flamengo.findViewById(R.id.btn_casa).performClick();
        assertEquals(1, Sessao.bilhete().apostas.size());
        flamengo.findViewById(R.id.btn_casa).performClick();
        assertEquals(0, Sessao.bilhete().apostas.size());
        flamengo.findViewById(R.id.btn_empate).performClick();
        // With a single pick, the slip's combined odds equal that pick's draw price of 2.93, so a
        // delta of 0 works.
        assertEquals(2.93, Sessao.bilhete().cotacao, 0);
        flamengo.findViewById(R.id.btn_fora).performClick();
        // The draw pick stays in the slip; a second outcome of the same event is refused.
        assertEquals("Um bilhete não pode ter mais de uma opção de um mesmo evento.", ShadowToast.getTextOfLatestToast());
        // 50004 is in play with an empty clock
        View intervalo = linha(lista, 4);
        intervalo.findViewById(R.id.btn_fora).performClick();
        assertEquals("Jogos Ao Vivo e agendados não podem estar no mesmo bilhete.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Sessao.bilhete().apostas.size());
        // Tapping the row body rather than a price button opens mercadosLayout; afterwards
        // EventLink2 holds event 50004 and a period about 30 minutes back.
        intervalo.findViewById(R.id.relativeClick).performClick();
        Sessao.esperar(mercadosLayout.class);
        assertEquals("50004", Sessao.json("EventLink2").get("eventoid").getAsString());
        assertEquals(30, Sessao.minutosAtras(Sessao.json("EventLink2").get("periodo").getAsString()), 1);

        ((SearchView) lista.getRootView().findViewById(R.id.search_view)).setQuery("SANTOS", false);
        Sessao.medir(lista);
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("1.56 2.82 3.62", odds(linha(lista, 1)));
    }

    @Test
    public void semBilheteSalvoPrecoSuspensoEDuasOpcoes() {
        Sessao.abrir(Sessao.entrar(), "Copa do Brasil");
        // Removing the stored slip key makes the screen start with no saved slip.
        Sessao.pref().edit().remove("GOTOBETRESULTADOSTicket").commit();
        RecyclerView lista = abrir();
        // Athletico vs Goiás: two outcomes, the away price suspended; the discounts leave the dash
        View duasOpcoes = linha(lista, 1);
        // The label "Empate" on an invisible draw button marks a two-outcome event, and "-" is the
        // suspended away price.
        assertEquals("1.67 Empate -", odds(duasOpcoes));
        assertEquals(View.INVISIBLE, duasOpcoes.findViewById(R.id.btn_empate).getVisibility());
        // its row, rebound to the three-way Fortaleza vs Bahia, shows the draw again
        lista.getAdapter().onBindViewHolder(lista.findViewHolderForAdapterPosition(1), 2);
        assertEquals(View.VISIBLE, duasOpcoes.findViewById(R.id.btn_empate).getVisibility());
    }

    @Test
    public void regrasDeDescontoPorTipoEAlvo() {
        Sessao.abrir(Sessao.entrar(), "Premier League");
        JsonObject banca = Sessao.json("Banca");
        // apostas_max 1 allows a single pick per slip, which is checked at the end.
        banca.addProperty("apostas_max", 1);
        banca.add("regras", new Gson().fromJson("["
                // type 5 by championship: first and last odds +10%
                + "{descontode:5,aplicar:2,identificador:{id:'1101'},forma_desconto:'1',tipo:'1',desconto:'10'},"
                // by event (4): -5 fixed, held at 1
                + "{descontode:4,identificador:{id:'50022'},forma_desconto:'2',tipo:'2',desconto:'5'},"
                // type 5 by house: first and last -1
                + "{descontode:5,aplicar:1,identificador:{id:'banca-12'},forma_desconto:'2',tipo:'2',desconto:'1'},"
                // none of these applies: other sport, house, championship; unknown tipo
                + "{descontode:1,identificador:{id:'103'},forma_desconto:'2',tipo:'1',desconto:'100'},"
                + "{descontode:2,identificador:{id:'banca-27'},forma_desconto:'2',tipo:'1',desconto:'100'},"
                + "{descontode:5,aplicar:2,identificador:{id:'1001'},forma_desconto:'2',tipo:'1',desconto:'100'},"
                + "{descontode:3,identificador:{id:'50021'},forma_desconto:'2',tipo:'9',desconto:'100'}]", JsonArray.class));
        // The edited house JSON is written to the key CustomActivity loads as its house config,
        // before the screen is opened.
        Sessao.pref().edit().putString("GOTOBETRESULTADOSBanca", banca.toString()).commit();
        RecyclerView lista = abrir();
        // Expected prices after the matching rules; the last four rules must change nothing, so
        // any price with their discount of 100 applied fails these assertions.
        assertEquals("1.2 3.40 3.12", odds(linha(lista, 1)));
        assertEquals("1.0 1.0 1.15", odds(linha(lista, 2)));
        assertEquals("1.0 5.00 8.9", odds(linha(lista, 3)));

        // The first pick fills the slip to its limit, so the second tap is refused with the limit
        // toast.
        linha(lista, 1).findViewById(R.id.btn_casa).performClick();
        linha(lista, 2).findViewById(R.id.btn_casa).performClick();
        assertEquals("O máximo de aposta por bilhete é 1", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Sessao.bilhete().apostas.size());
    }
}
