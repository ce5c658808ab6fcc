/*
 * Wraps a list of resumoTransacoes that starts empty, not null.
 */
package com.obravia.pin_generator.model;

import java.util.ArrayList;

public class AuxResumoTransacoes {
    public ArrayList<resumoTransacoes> lista = new ArrayList<>();
}
