/*
 * Robolectric test of DetalhesAposta. It opens the screen with a coupon code and house id as
 * intent extras and waits for the load to fill the status text. For one coupon each that was won,
 * lost, open or cancelled, it checks the status message, the header colour and the last
 * selection's status. It also opens the screen from a data URI carrying the same two values, and
 * checks that an unknown code ends in the request-error toast.
 */
package com.obravia.pin_generator;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 13: a coupon's details by code and house, as a shared link opens them. */
@RunWith(RobolectricTestRunner.class)
public class DetalhesApostaTest {

    @BeforeClass
    public static void servidor() {
        // Called once for the class, before any screen is built.
        TestHost.start();
    }

    private static DetalhesAposta abrir(String codigo) {
        // setup drives the activity through create, start and resume, so a resumed screen is
        // returned.
        return Robolectric.buildActivity(DetalhesAposta.class, new Intent(RuntimeEnvironment.getApplication(), DetalhesAposta.class)
                .putExtra("codigo", codigo).putExtra("bancaid", "12")).setup().get();
    }

    private static String texto(DetalhesAposta tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void selecoesResumoECorPorStatus() {
        // code, status text, colour, last selection's status
        String[][] casos = {
                {"GANHOU01", "VOCÊ GANHOU R$ 64.00", "#2E7D32", "CANCELADO"},
                {"PERDEU01", "POSSÍVEL RETORNO: R$ 19.00\n APOSTA PERDIDA, NÃO FOI DESSA VEZ", "#C62828", "ERROU"},
                {"ABERTO01", "POSSÍVEL RETORNO: R$ 84.00", "#303F9F", "AGUARDANDO RESULTADO SER LANÇADO"},
                {"CANCEL01", "POSSÍVEL RETORNO: R$ 15.00\n APOSTA CANCELADA", "#F9A825", "CANCELADO"}};
        for (String[] caso : casos) {
            DetalhesAposta tela = abrir(caso[0]);
            // The status text is filled after setup returns, so each case waits until it is
            // non-empty before asserting.
            TestHost.waitFor(() -> texto(tela, R.id.txt_status).length() > 0);
            // For GANHOU01, the won amount 64.00 equals the summary's odds 6.40 times the stake
            // 10.00.
            assertEquals(caso[1], texto(tela, R.id.txt_status));
            assertEquals(Color.parseColor(caso[2]),
                    ((ColorDrawable) tela.findViewById(R.id.relativeLayout2).getBackground()).getColor());
            RecyclerView lista = tela.findViewById(R.id.cardList);
            Sessao.medir(lista);
            // The last laid-out child is the final selection row, and its own txt_status view is
            // read.
            TextView ultima = lista.getChildAt(lista.getChildCount() - 1).findViewById(R.id.txt_status);
            assertEquals(caso[3], ultima.getText().toString());
            // the won coupon's summary: hits, misses, cancelled, awaiting, selections, odds, stake
            if (caso == casos[0]) assertEquals("2 0 1 0 3 6.40 10.00", texto(tela, R.id.txt_acertos) + " " + texto(tela, R.id.txt_erros) + " "
                    + texto(tela, R.id.txt_cancelados) + " " + texto(tela, R.id.txt_aguardando_resultado) + " "
                    + texto(tela, R.id.txt_total_aposta) + " " + texto(tela, R.id.txt_cotacao_total) + " " + texto(tela, R.id.txt_valor_apostado));
        }
        // opened by a shared link: the intent's load and the link's, and no wait left open
        DetalhesAposta link = Robolectric.buildActivity(DetalhesAposta.class, new Intent(RuntimeEnvironment.getApplication(), DetalhesAposta.class)
                .setData(Uri.parse("https://pin.example/?cod=GANHOU01&b=12"))).setup().get();
        // The link passes the code as cod and the house as b, the same pair the extras carry.
        TestHost.waitFor(() -> texto(link, R.id.txt_status).length() > 0);
        // Passes only once no dialog shown during the loads is still showing.
        TestHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        abrir("NAOEXISTE");
        // An unknown code has to end in the generic request-error toast.
        TestHost.waitFor(() -> "Houve um erro na requisição, tente novamente...".equals(ShadowToast.getTextOfLatestToast()));
    }
}
