/*
 * Unit tests of mCupons' odds arithmetic on plain objects, with no Android or server involved.
 * They cover adding and removing bets, rounding each price to cents, the odds cap, and the prize
 * cap on the return.
 */
package com.obravia.pin_generator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The slip's odds: each odd rounded to cents, the product rounded, the house's caps. */
public class mCuponsTest {

    private static mApostas aposta(long selecao, double cotacao) {
        mApostas a = new mApostas();
        a.selectionId = selecao;
        a.cotacao = cotacao;
        return a;
    }

    @Test
    public void adicionarRemoverArredondando() {
        mCupons c = new mCupons();
        c.valor = 10;
        c.setAposta(aposta(1, 1.555));
        c.setAposta(aposta(2, 2.0));
        c.setAposta(aposta(3, 1.333));
        // 1.56 x 2.00 x 1.33 = 4.1496
        assertEquals(1.56, c.apostas.get(0).cotacao, 0);
        assertEquals(4.15, c.cotacao, 0);
        // Return is stake times odds: 10 x 4.15 = 41.5.
        assertEquals(41.5, c.retorno, 1e-9);
        assertTrue(c.containsAposta(2));
        c.removerAposta(2);
        assertFalse(c.containsAposta(2));
        // Without bet 2, the odds are 1.56 x 1.33 = 2.0748.
        assertEquals(1.56 * 1.33, c.cotacao, 1e-9);
        c.removerAposta(9);
        assertEquals(2, c.apostas.size());
        c.removerAposta(1);
        c.removerAposta(3);
        assertEquals(0, c.cotacao, 0);
    }

    @Test
    public void limitesDeCotacaoEPremioETipo() {
        mCupons c = new mCupons();
        // 8.004 rounds to 8.00, and 8 x 7 = 56 is cut to the cap of 50.
        c.setApostas(new ArrayList<>(Arrays.asList(aposta(1, 8.004), aposta(2, 7.0))), 50);
        assertEquals(50, c.cotacao, 0);
        assertEquals(8.0, c.apostas.get(0).cotacao, 0);
        c.setApostas(new ArrayList<mApostas>(), 50);
        assertEquals(0, c.cotacao, 0);

        c.valor = 100;
        c.apostas = new ArrayList<>(Arrays.asList(aposta(1, 3.5), aposta(2, 4.2), aposta(3, 3.75), aposta(4, 2), aposta(5, 1.5)));
        // 3.5 x 4.2 x 3.75 x 2 x 1.5 = 165.375 is cut to 50, and 100 x 50 = 5000 is cut to the
        // prize cap of 2000.
        c.updatePreFinalizar(50, 2000);
        assertEquals(4, c.tipo);
        assertEquals(50, c.cotacao, 0);
        assertEquals(2000, c.retorno, 0);
        c.apostas.subList(0, 3).clear();
        c.inplay = true;
        // Two bets are left, 2 x 1.5 = 3, so the return is 100 x 3 = 300, under both caps.
        c.updatePreFinalizar(50, 2000);
        assertEquals(20, c.tipo);
        assertEquals(300, c.retorno, 1e-9);
    }
}
