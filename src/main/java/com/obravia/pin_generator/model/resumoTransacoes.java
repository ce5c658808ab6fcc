/*
 * Plain holder of seven double totals, each 0 until set.
 */
package com.obravia.pin_generator.model;

public class resumoTransacoes {
    public double entradas;
    public double entradas_consolidadas;
    public double entradas_aberto;
    public double saidas;
    public double total_aser_prestado_conta;
    public double lancamentos;
    public double comissao_cambistas;

}
