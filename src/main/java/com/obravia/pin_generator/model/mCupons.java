/*
 * Models a betting coupon whose cotacao is the product of its mApostas odds and whose retorno is
 * cotacao times valor; each mutator rebuilds cotacao from the current list, and updatePreFinalizar
 * caps odds and payout and sets origem and tipo.
 */
package com.obravia.pin_generator.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class mCupons {
    public int id;
    public String dtaposta;
    public String codigo;
    public int  tipo;
    public double valor;
    public double cotacao;
    public double retorno;
    public int  banca;
    public int  gerente;
    public String  gerenteNome;
    public int  origem;
    public int processado;
    public String status;
    public String vendedor;
    public String vendedorNome;
    public double percentual_vendedor;
    public double lucro;
    public int cliente;
    public Boolean pin;
    public String clienteNome;
    public boolean volta;
    public boolean inplay;
    public ArrayList<mApostas> apostas = new ArrayList<>();

    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public static mCupons loadFromJSON(String jsonString) {
        return new Gson().fromJson(jsonString, mCupons.class);
    }


    public boolean containsAposta(long selectionId){
        for (mApostas aposta : apostas) {
            if(aposta.selectionId == selectionId) return true;
        }

        return false;
    }


    /**
     * Appends without a duplicate check, rounds each bet's odds in place to two places and
     * multiplies them: 1.5 and 2.25 give 3.375, rounded to 3.38, and valor 10 gives retorno 33.8;
     * inplay takes the added bet's flag.
     */
    public void setAposta(mApostas aposta){
        apostas.add(aposta);
        inplay = aposta.inplay;
        cotacao = 1;
        for (mApostas _aposta : apostas) {
            _aposta.cotacao = round(_aposta.cotacao, 2);
            cotacao *= _aposta.cotacao ;
        }
        cotacao = round(cotacao, 2);

        if(apostas.size() == 0){
            cotacao = 0;
        }

        retorno = cotacao * valor;
    }


    /**
     * Multiplies the odds of the bets not matching selectionId, unrounded, and removes only the
     * last match; retorno is not recomputed, and an empty list sets cotacao to 0.
     */
    public void removerAposta(long selectionId){

        mApostas rem = null;

        cotacao = 1;
        for (mApostas _aposta : apostas) {

            if (_aposta.selectionId != selectionId) {
                cotacao *= _aposta.cotacao;
            }else{
                rem = _aposta;
            }
        }

        if(rem != null) apostas.remove(rem);

        if(apostas.size() == 0){
            cotacao = 0;
        }
    }



    /**
     * Keeps the caller's list reference, so later changes through either side are shared; the
     * product is capped at maxCotacao before rounding.
     */
    public void setApostas(ArrayList<mApostas> apostas,double maxCotacao){
        this.apostas = apostas;
        cotacao = 1;
        for (mApostas _aposta : apostas) {
            _aposta.cotacao = round(_aposta.cotacao, 2);
            cotacao *= _aposta.cotacao ;
        }

        if(cotacao > maxCotacao){
            cotacao = maxCotacao;
        }
        cotacao = round(cotacao, 2);

        if(apostas.size() == 0){
            cotacao = 0;
        }

    }


    public void updatePreFinalizar(double maxCotacao, double premioMaximo){

        origem = 2;

        // Bet count capped at 4, times 10 when inplay: 2 bets give 2, 6 live bets give 40.
        tipo = (apostas.size() < 4 ? apostas.size() : 4);
        tipo = tipo * (inplay ? 10 : 1);

        cotacao = 1;
        for (mApostas aposta : apostas) {
            aposta.cotacao = round(aposta.cotacao, 2);
            cotacao *= aposta.cotacao ;
        }

        if(cotacao > maxCotacao){
            cotacao = maxCotacao;
        }

        // Caps retorno at premioMaximo: cotacao 50, valor 10, premioMaximo 300 give 300, not 500.
        if ((cotacao * valor) > premioMaximo) {
            retorno = premioMaximo;
        }else {
            retorno = cotacao * valor;
        }
    }


    /**
     * Scales by 10^places, rounds half up with Math.round and scales back: 3.375 becomes 338 / 100
     * = 3.38.
     */
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
