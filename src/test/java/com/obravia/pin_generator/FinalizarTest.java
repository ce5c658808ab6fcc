/*
 * Robolectric test of the checkout screen for a bet slip. It stores a three-bet coupon as JSON in
 * the shared preferences, opens Finalizar with UserList's cart button, then works the stake field,
 * the row delete buttons and the finish button. Each assertion reads the total odds, return and
 * bet-type labels left by the step before it, so the steps must run in order: the first deletion
 * removes the suspended Palmeiras row, and the second leaves only Chelsea. The test ends by
 * reading the coupon the test server received and checking that the stored slip is empty.
 */
package com.obravia.pin_generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import com.obravia.pin_generator.model.mApostas;
import com.obravia.pin_generator.model.mCupons;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 12: Finalizar, opened by UserList's cart button with three scheduled bets on the slip. */
@RunWith(RobolectricTestRunner.class)
public class FinalizarTest {

    @BeforeClass
    public static void servidor() {
        // Starts the test server once for the class, before any test logs in.
        TestHost.start();
    }

    /**
     * Sets only the selection, event, odds and name; every other field keeps its mApostas default.
     */
    private static mApostas aposta(long selecao, long evento, double cotacao, String nome) {
        mApostas a = new mApostas();
        a.selectionId = selecao;
        a.eventoId = evento;
        a.cotacao = cotacao;
        a.selectionNome = nome;
        return a;
    }

    private static String texto(Finalizar tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static void excluirPrimeira(RecyclerView lista) {
        // The holder at position 0 is only available once the list is laid out, so the list is
        // measured before it is asked for.
        Sessao.medir(lista);
        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgBtnExcluir).performClick();
    }

    @Test
    public void listaExcluiLimitesRecusasEPin() {
        UserList inicio = Sessao.entrar();
        mCupons bilhete = new mCupons();
        bilhete.setAposta(aposta(5000103, 50001, 3.5, "Palmeiras"));
        // Set after the bet is added, so the row at position 0 is the suspended one drawn in red.
        bilhete.apostas.get(0).suspenso = true;
        bilhete.setAposta(aposta(5000203, 50002, 4.2, "Santos"));
        bilhete.setAposta(aposta(5002103, 50021, 3.75, "Chelsea"));
        // commit writes at once, so the slip is already stored when the cart button opens the
        // screen.
        Sessao.pref().edit().putString("GOTOBETRESULTADOSTicket", bilhete.getJsonString()).commit();
        inicio.findViewById(R.id.btnChart).performClick();
        Finalizar tela = Sessao.seguir(Finalizar.class);
        RecyclerView lista = tela.findViewById(R.id.cardList);
        Sessao.medir(lista);
        assertEquals(3, lista.getChildCount());
        assertTrue(Sessao.mostra(lista, "Santos"));
        // 55.13 capped at the house's 50; the return capped at its 2000 prize
        assertEquals("50.0", texto(tela, R.id.txt_cotacao_total));
        EditText valor = tela.findViewById(R.id.txt_valor_compra);
        valor.setText("10");
        // A stake of 10 gives 10 x 50 = 500; at 100 the raw 5000 goes over the prize cap, so 2000
        // is shown.
        assertEquals("500.0", texto(tela, R.id.txt_retorno));
        valor.setText("100");
        assertEquals("2000.0", texto(tela, R.id.txt_retorno));
        // a lone point is no stake, a comma decimal is one
        valor.setText(".");
        assertEquals("0.0", texto(tela, R.id.txt_retorno));
        valor.setText("2,5");
        // "2,5" is read as 2.5, and 2.5 x 50 = 125.
        assertEquals("125.0", texto(tela, R.id.txt_retorno));
        // The stake goes back to 100 so the return after the deletion is 100 x 15.75 = 1575, which
        // is under the 2000 cap.
        valor.setText("100");

        TextView suspensa = lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtCotacao);
        assertEquals("3.5 Suspenso temporariamente", suspensa.getText().toString());
        assertEquals(Color.RED, suspensa.getCurrentTextColor());
        excluirPrimeira(lista);
        // With Palmeiras gone, 4.2 x 3.75 = 15.75, which is under the odds cap, so it is shown as
        // is.
        assertEquals("15.75", texto(tela, R.id.txt_cotacao_total));
        assertEquals("1575.0", texto(tela, R.id.txt_retorno));
        assertEquals("APOSTA MÚLTIPLA", texto(tela, R.id.txtTipoApostaPrincipal));
        // the rows shown again, the suspended one's among them, are plain
        Sessao.medir(lista);
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView cotacao = lista.getChildAt(i).findViewById(R.id.txtCotacao);
            assertNotEquals(Color.RED, cotacao.getCurrentTextColor());
            assertEquals(((TextView) lista.getChildAt(i).findViewById(R.id.txtEscolha)).getTextSize(), cotacao.getTextSize(), 0);
        }
        // The second deletion removes Santos, which leaves Chelsea as a single bet.
        excluirPrimeira(lista);
        Sessao.medir(lista);
        assertEquals(1, lista.getChildCount());
        assertEquals("APOSTA SIMPLES", texto(tela, R.id.txtTipoApostaPrincipal));
        assertEquals("3.75", texto(tela, R.id.txt_cotacao_total));

        // 1000 is above the 500 upper limit the toast quotes, so the tap sends nothing.
        valor.setText("1000");
        tela.findViewById(R.id.btn_finalizar).performClick();
        assertEquals("O valor da aposta deve ficar entre 2.0 e 500.0.", ShadowToast.getTextOfLatestToast());
        valor.setText("10");
        tela.findViewById(R.id.btn_finalizar).performClick();
        // Read right after the successful finish, which also empties the stored slip, so the third
        // tap finds no bet.
        JsonObject cupom = Sessao.cupomEnviado();
        assertEquals(0, Sessao.bilhete().apostas.size());
        tela.findViewById(R.id.btn_finalizar).performClick();
        assertEquals("Nenhuma aposta foi selecionada...", ShadowToast.getTextOfLatestToast());

        // the house stored the coupon sent: Chelsea at 3.75, stake 10
        assertEquals(10, cupom.get("valor").getAsDouble(), 0);
        assertEquals(5002103, cupom.getAsJsonArray("apostas").get(0).getAsJsonObject().get("selectionId").getAsLong());
    }
}
