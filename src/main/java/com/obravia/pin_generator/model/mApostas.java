/*
 * Holds one bet selection's market, event, odds and status data as public fields; mCupons keeps a
 * list of these and multiplies their cotacao values into the coupon odds.
 */
package com.obravia.pin_generator.model;

public class mApostas {
    public int id;
    public String marketId;
    public long selectionId;
    public String selectionNome;
    public String typeCod;
    public String typeNome;
    public double cotacao;
    public String eventoDataInicio;
    public String eventoDataFim;
    public int desportoId;
    public String desportoNome;
    public int paisId;
    public String paisNome;
    public long campeonatoId;
    public String campeonatoNome;
    public long eventoId;
    public String eventoNome;
    public int status;
    public boolean inplay;
    public boolean suspenso;
    public boolean remover;
    public boolean atualizado;
    public int cupomId;

        /**
         * Maps status codes 1 through 4 to fixed Portuguese display labels; any other code,
         * including the default 0, yields an empty string.
         */
        public String getStatus() {
        String _status = "";
        switch (status) {
            case 1:
                _status = "Aguardando Resultado";
                break;
            case 2:
                _status = "Vitória";
                break;
            case 3:
                _status = "Derrota";
                break;
            case 4:
                _status = "Cancelado";
                break;
        }
        return _status;
    }
}
