/*
 * Robolectric tests of the Litho match list for one championship, drawn with native graphics at a
 * fixed phone size so pixels can be sampled. The first test finds the rendered RecyclerView and
 * its ComponentHost views, taps a quote button and waits for its colour to change. The second
 * reaches past the views into the ListSection held by the LithoView's component tree and calls its
 * button and match listeners directly. Both tests log in and pick the championship through Sessao,
 * and the second also seeds a stored slip so one quote starts out selected. The reflection helpers
 * at the end walk the section's children by fixed positions.
 */
package com.obravia.pin_generator.LithoComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.litho.Component;
import com.facebook.litho.ComponentHost;
import com.facebook.litho.LithoView;
import com.facebook.litho.sections.Section;
import com.facebook.litho.sections.SectionContext;
import com.obravia.pin_generator.NewEventScreenLitho;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.Sessao;
import com.obravia.pin_generator.TestHost;
import com.obravia.pin_generator.mercadosLayout;
import com.obravia.pin_generator.model.mApostas;
import com.obravia.pin_generator.model.mCupons;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 8: the match screen shows its matches and takes taps; then its data path and
 * ListSectionSpec's slip rules, read from the props the section was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewEventScreenLithoTest {

    @BeforeClass
    public static void servidor() {
        // Starts the test server once for the class.
        TestHost.start();
    }

    @Test
    public void listaMostraPartidasEToques() {
        Intent it = Sessao.abrir(Sessao.entrar(), "Brasileirão Série A");
        // The activity is built only up to postCreate so its decor view can be measured before
        // resume, while the list is still empty.
        ActivityController<NewEventScreenLitho> controle = Robolectric.buildActivity(NewEventScreenLitho.class, it).create().start().postCreate(null);
        NewEventScreenLitho tela = controle.get();
        // laid out before its matches arrive, as on a device
        Sessao.medir(tela.getWindow().getDecorView());
        controle.resume().visible();
        Toolbar barra = tela.findViewById(R.id.tb_main);
        // The title ends with "Partidas" only once the match count is set, so it serves as the
        // sign that the data has arrived.
        TestHost.waitFor(() -> String.valueOf(barra.getTitle()).endsWith("Partidas"));
        Sessao.medir(tela.getWindow().getDecorView());
        // With RecyclerView.class the helper keeps the list even when it is not clickable, so
        // index 0 is the first list inside the LithoView held in view_print.
        RecyclerView lista = (RecyclerView) hosts(ReflectionHelpers.getField(tela, "view_print"), RecyclerView.class).get(0);
        // the championship's header and its 4 active matches
        assertEquals(5, lista.getChildCount());
        // row 2 (Corinthians): the match, then its quote buttons
        List<View> clicaveis = hosts(lista.getChildAt(2), ComponentHost.class);
        // The first clickable host is the match itself; its text items are home team, away team,
        // start time and an empty last item.
        assertEquals("[Corinthians, Santos, 21/12/2030 18:30, ]", ((ComponentHost) clicaveis.get(0)).getTextContent().getTextItems().toString());
        View cotacao = clicaveis.get(1);
        assertEquals("[1.90]", ((ComponentHost) cotacao).getTextContent().getTextItems().toString());
        // An unselected quote draws nothing at the sampled point.
        assertEquals(Color.TRANSPARENT, pixel(cotacao));
        assertTrue(cotacao.performClick());
        ShadowLooper.idleMainLooper();
        // The tap adds one bet to the stored slip, and the cart button shows that count.
        assertEquals(1, Sessao.bilhete().apostas.size());
        assertEquals("1", tela.<Button>findViewById(R.id.btnChart).getText().toString());
        // the button is marked once Litho has laid out its new state (off the main thread)
        TestHost.waitFor(() -> pixel(hosts(lista.getChildAt(2), ComponentHost.class).get(1)) == Color.parseColor("#303F9F"));

        // Tapping the match host, not a quote, opens the markets screen.
        assertTrue(clicaveis.get(0).performClick());
        Sessao.esperar(mercadosLayout.class);
    }

    /** The clickable views of the given type under v, in drawing order. */
    private static List<View> hosts(View v, Class<?> tipo) {
        List<View> achados = new ArrayList<>();
        // A view counts only if it is of the type and clickable; a RecyclerView is taken whether
        // it is clickable or not.
        if (tipo.isInstance(v) && (v.isClickable() || tipo == RecyclerView.class)) achados.add(v);
        if (v instanceof ViewGroup) {
            // Parent first, then each child in index order, recursively.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) achados.addAll(hosts(((ViewGroup) v).getChildAt(i), tipo));
        }
        return achados;
    }

    private static int pixel(View v) {
        // The bitmap has the view's own size, so the view must be laid out with a nonzero width
        // and height, or createBitmap throws.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Reads a point one pixel in from the top-left corner, taken as the button's background
        // colour.
        return b.getPixel(1, 1);
    }

    @Test
    public void partidasMarcadasBuscaERegrasDoBilhete() throws Exception {
        Intent it = Sessao.abrir(Sessao.entrar(), "Brasileirão Série A");
        mCupons bilhete = new mCupons();
        mApostas corinthians = new mApostas();
        corinthians.selectionId = 5000201;
        corinthians.eventoId = 50002;
        corinthians.cotacao = 1.9;
        // The seeded bet is Corinthians' first quote at 1.9, so that button starts out selected.
        bilhete.setAposta(corinthians);
        Sessao.pref().edit().putString("GOTOBETRESULTADOSTicket", bilhete.getJsonString()).commit();

        // Goes straight to resume with no visible step, since this test only reads the section's
        // props and calls its listeners.
        NewEventScreenLitho tela = Robolectric.buildActivity(NewEventScreenLitho.class, it).create().start().postCreate(null).resume().get();
        Toolbar barra = tela.findViewById(R.id.tb_main);
        TestHost.waitFor(() -> String.valueOf(barra.getTitle()).endsWith("Partidas"));
        // 50005 is inactive: 4 of the 5 matches count
        assertEquals("4 Partidas", barra.getTitle().toString());
        ListSection secao = secao(tela);
        List<Section> filhos = secao.createChildren(new SectionContext(tela)).getChildren();
        // The championship header plus the 4 active matches, as in the first test.
        assertEquals(5, filhos.size());
        assertEquals("Brasil - Brasileirão Série A", ((ListItem) componente(filhos.get(0))).txt_campeonato);
        assertEquals("Corinthians", partida(filhos.get(2)).casa);
        ButtonContainer corinthiansBtn = cotacao(filhos.get(2), 0);
        assertTrue(corinthiansBtn.initSelecionado);
        // Only the quote that matches the seeded bet starts selected; the next quote of the same
        // match does not.
        assertFalse(cotacao(filhos.get(2), 1).initSelecionado);

        Button carrinho = tela.findViewById(R.id.btnChart);
        // Clicking the selected quote removes it, so the cart shows 0; the next click adds it back
        // and the cart shows 1. Both clicks return true.
        assertTrue(corinthiansBtn.listener.onButtonClick());
        assertEquals("0", carrinho.getText().toString());
        assertTrue(corinthiansBtn.listener.onButtonClick());
        assertEquals("1", carrinho.getText().toString());
        // A second quote from the same event is refused: the listener returns false and a toast
        // gives the reason.
        assertFalse(cotacao(filhos.get(2), 1).listener.onButtonClick());
        assertEquals("Um bilhete não pode ter mais de uma opção de um mesmo evento.", ShadowToast.getTextOfLatestToast());
        // The match in row 3 is live, so it cannot join a slip that holds a scheduled bet.
        assertFalse(cotacao(filhos.get(3), 0).listener.onButtonClick());
        assertEquals("Jogos Ao Vivo e agendados não podem estar no mesmo bilhete.", ShadowToast.getTextOfLatestToast());
        // Rebuilds the children from the section's own data and cart button, with both int limits
        // set to 1, so a second scheduled bet from row 1 is over the limit.
        List<Section> max1 = ListSectionSpec.onCreateChildren(new SectionContext(tela), secao.dados, 1, 1, carrinho).getChildren();
        assertFalse(cotacao(max1.get(1), 0).listener.onButtonClick());
        assertEquals("O máximo de aposta por bilhete é 1", ShadowToast.getTextOfLatestToast());
        // After the refusals the slip still holds only Corinthians.
        assertEquals(1, Sessao.bilhete().apostas.size());

        // Tapping the match in row 1 stores its event link and opens the markets screen for event
        // 50001.
        partida(filhos.get(1)).listener.onPartidaClick();
        Sessao.esperar(mercadosLayout.class);
        assertEquals("50001", Sessao.json("EventLink2").get("eventoid").getAsString());

        ((SearchView) tela.findViewById(R.id.search_view)).setQuery("FLAMENGO", false);
        // The upper-case query still finds one match, so the title shows 1 and the section has
        // that match plus the header.
        assertEquals("1 Partidas", barra.getTitle().toString());
        assertEquals(2, secao(tela).createChildren(new SectionContext(tela)).getChildren().size());

        // a live slip is held to the live limit, and goes to the house as live (tipo 1 x 10)
        assertTrue(corinthiansBtn.listener.onButtonClick());
        // The click on Corinthians emptied the slip, so a live bet from row 3 is accepted; a
        // second live bet from row 4 then goes over the live limit of 1.
        assertTrue(cotacao(max1.get(3), 0).listener.onButtonClick());
        assertFalse(cotacao(max1.get(4), 0).listener.onButtonClick());
        assertEquals("O máximo de aposta por bilhete (AO VIVO) é 1", ShadowToast.getTextOfLatestToast());
        // in play at 35:10, and with no clock: kick-off 35 and 30 minutes ago
        assertEquals(35, Sessao.minutosAtras(Sessao.bilhete().apostas.get(0).eventoDataInicio), 1);
        partida(max1.get(3)).listener.onPartidaClick();
        // The periodo in the stored link, read as minutes before now, gives the same kick-off
        // within 1 minute.
        assertEquals(35, Sessao.minutosAtras(Sessao.json("EventLink2").get("periodo").getAsString()), 1);
        partida(max1.get(4)).listener.onPartidaClick();
        assertEquals(30, Sessao.minutosAtras(Sessao.json("EventLink2").get("periodo").getAsString()), 1);
        // A stake of 10 lets the finish go through, so a coupon is sent.
        tela.<EditText>findViewById(R.id.txt_valor_compra).setText("10");
        tela.findViewById(R.id.btn_finalizar).performClick();
        assertEquals(10, Sessao.cupomEnviado().get("tipo").getAsInt());
    }

    private static ListSection secao(NewEventScreenLitho tela) {
        // Follows the activity's view_print field, then the component tree's mRoot, then its
        // section field; these private names tie the test to those fields.
        LithoView vista = ReflectionHelpers.getField(tela, "view_print");
        Object raiz = ReflectionHelpers.getField(vista.getComponentTree(), "mRoot");
        return ReflectionHelpers.getField(raiz, "section");
    }

    private static Component componente(Section s) {
        return ReflectionHelpers.getField(s, "component");
    }

    private static List<Component> filhos(Component linha) {
        return ReflectionHelpers.getField(linha, "children");
    }

    private static ListPartida partida(Section s) {
        // The row's first child component is the match.
        return (ListPartida) filhos(componente(s)).get(0);
    }

    private static ButtonContainer cotacao(Section s, int i) {
        // The row's second child holds the quote columns; i picks a column, and that column's
        // first child is the ButtonContainer.
        return (ButtonContainer) filhos(filhos(filhos(componente(s)).get(1)).get(i)).get(0);
    }
}
