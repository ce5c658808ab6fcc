/*
 * Holds a banca's settings as public fields and converts the whole object to and from JSON with
 * Gson, which matches JSON keys to these field names exactly, so renaming a field changes the JSON
 * it reads and writes.
 */
package com.obravia.pin_generator.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;

public class bancaConfig {
    public int id;
    public String identitymy;
    public String nome;
    public String descricao;
    /**
     * A Boolean object, so it stays null when the JSON omits the key, while the primitive fields
     * fall back to 0 or false.
     */
    public Boolean free;
    public String msg_rodape;
    public int apostas_max;
    public int apostas_minimas;
    public int apostas_max_aovivo;
    public int apostas_minimas_aovivo;
    public double valor_min_cupom;
    public double valor_max_cupom;
    public double premio_max_cupom;
    public double porcentagem_lucro;
    public double porcentagem_venda;
    public double cotacao_minima_cupom;
    public double cotacao_max_cupom;
    public double cotacao_max_individual;
    /**
     * Kept as a raw Gson JsonArray, so its elements are not mapped to a typed class and must be
     * read through the JsonArray API.
     */
    public JsonArray regras;
    public double alerta_cupom_acima;
    public double alerta_cupom_simples_cotacao_acima;
    public double alerta_cupom_multiplo_cotacao_acima;
    public String email_alerta;
    public String email_proprietario;
    public String telefone;
    public String telefone_proprietario;
    public String proprietario;
    public ArrayList<excecoesData> excecoes;
    public String adesao;
    public boolean pin_generator_pago;

    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public static bancaConfig loadFromJSON(String jsonString) {
        return new Gson().fromJson(jsonString, bancaConfig.class);
    }
    
}
