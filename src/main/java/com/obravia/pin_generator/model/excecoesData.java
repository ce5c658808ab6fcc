/*
 * Plain string holder; bancaConfig.excecoes holds a list of these.
 */
package com.obravia.pin_generator.model;

public class excecoesData {
    public String id;
    public String mercadoid;
    public String mercado;
    public String esporte;
    public String detalhe;
}
