/*
 * Checkout screen for the current ticket held by CustomActivity: lists its bets, takes the stake
 * typed by the user, and shows the total odds and the expected return, each capped by the bank's
 * limits. onCreate binds the views and adds a text watcher, so every edit of the stake runs
 * updateValues. onResume fills the list, sets the simple or multiple title, puts a saved stake
 * back in the field and recomputes. onCallback does the same recompute on demand. A dynamic link
 * opened here forwards to DetalhesAposta.
 */
package com.obravia.pin_generator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.obravia.pin_generator.adapters.FinalizarCardViewAdapter;
import com.obravia.pin_generator.adapters.SpinnerClienteAdapter;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.custom.CustomCallback;
import com.obravia.pin_generator.model.mCupons;

import java.io.OutputStream;
import java.util.ArrayList;

public class Finalizar extends CustomActivity implements CustomCallback {
  private EditText etValor;
  private TextView txtCotacaoTotal;
  private TextView txtRetorno;
  private TextView txtTipoApostaPrincipal;
  private FinalizarCardViewAdapter mAdapter;
  private Button btnFinalizar;

  SpinnerClienteAdapter adapter;

  private double limite_geral;
  private double limite_simples;


  private ProgressDialog progressDlg;
  private RecyclerView mRecyclerView;
  private RecyclerView.LayoutManager mLayoutManager;
  private Toolbar mToolbar;
  private OutputStream outputStream;

  /**
   * Recomputes the totals from the stake field and writes the stake into Ticket; a ticket with no
   * bets shows a toast and leaves the odds and return views as they were.
   */
  public void updateValues() {


    double valor = 0.0;
    if (!etValor.getText().toString().equals("")) {
      // A comma decimal counts as a dot, and text that is no number, such as a lone ".", as 0.
      valor = valorDigitado(String.valueOf(etValor.getText()));
      valor = round(valor, 2);
    }

    Double retorno = 0.0;

    if (Ticket == null)
      setCupom(new mCupons());

    // The stake is stored before the empty-list check, so onResume can put it back in the field
    // even when there are no bets.
    Ticket.valor = valor;

    if (Ticket.apostas == null) {
      Ticket.apostas = new ArrayList<>();
    }

    if (Ticket.apostas.size() == 0) {
      Toast.makeText(Finalizar.this, "Nenhuma aposta foi selecionada...", Toast.LENGTH_SHORT).show();
      return;
    }


    // The odds are capped by the bank's maximum: odds of 12.5 with a cap of 10 and a stake of 5
    // give a return of 50.
    if (Ticket.cotacao > bancaData.cotacao_max_cupom) {
      retorno = bancaData.cotacao_max_cupom * valor;
      txtCotacaoTotal.setText(String.valueOf(bancaData.cotacao_max_cupom));
    } else {
      retorno = Ticket.cotacao * valor;
      txtCotacaoTotal.setText(String.valueOf(Ticket.cotacao));
    }
    // The return is capped as well: with a prize cap of 40, the 50 above is shown as 40.
    if (retorno > bancaData.premio_max_cupom) {
      retorno = bancaData.premio_max_cupom;
    }

    txtRetorno.setText(String.valueOf(round(retorno, 2)));
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.finalizar);
    mToolbar = (Toolbar) findViewById(R.id.tb_main);
    mToolbar.setTitle("Finalizar");
    mToolbar.setTitleTextColor(Color.WHITE);
    setSupportActionBar(mToolbar);

    mRecyclerView = (RecyclerView) findViewById(R.id.cardList);
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(mLayoutManager);

    mAdapter = new FinalizarCardViewAdapter(Finalizar.this);
    mRecyclerView.setAdapter(mAdapter);


    txtTipoApostaPrincipal = (TextView) findViewById(R.id.txtTipoApostaPrincipal);
    txtCotacaoTotal = (TextView) findViewById(R.id.txt_cotacao_total);
    txtRetorno = (TextView) findViewById(R.id.txt_retorno);
    etValor = (EditText) findViewById(R.id.txt_valor_compra);
    btnFinalizar = (Button) findViewById(R.id.btn_finalizar);


    // afterTextChanged also fires for programmatic setText calls, such as the stake restored in
    // onResume.
    etValor.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        updateValues();
      }

      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
      }
    });

    // OnClickFinalizar is defined in CustomActivity.
    btnFinalizar.setOnClickListener(OnClickFinalizar);
    }

  @Override
  protected void onResume() {
    super.onResume();

    // A dynamic link opened on this screen starts DetalhesAposta with the link's code and bank,
    // once: the link is taken from the intent. The rest of onResume still runs.
    FirebaseDynamicLinks.getInstance()
        .getDynamicLink(getIntent())
        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
          @Override
          public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
            if (pendingDynamicLinkData != null) {
              // The intent's data is cleared so the same link is not taken up again on a later
              // resume; the rest of onResume still runs.
              getIntent().setData(null);
              Uri deepLink = pendingDynamicLinkData.getLink();
              String codigo = deepLink.getQueryParameter("cod");
              String banca = deepLink.getQueryParameter("b");
              setCodBanca(banca);
              Intent detalhesIntent = new Intent(Finalizar.this, DetalhesAposta.class);
              detalhesIntent.putExtra("codigo", codigo);
              detalhesIntent.putExtra("bancaid", banca);

              startActivity(detalhesIntent);
            }
          }

        }).addOnFailureListener(this, new OnFailureListener() {

      @Override
      public void onFailure(@NonNull Exception e) {
        Log.w("TAG", "getDynamicLink:onFailure", e);
      }

    });

    // Both one bet and no bets give "SIMPLES" here, while onCallback shows "FAÇA SUA APOSTA" when
    // there are none.
    this.mAdapter.setData(Ticket.apostas);
    this.txtTipoApostaPrincipal.setText("APOSTA " + (Ticket.apostas.size() > 1 ? "MÚLTIPLA" : "SIMPLES"));


    // The capped odds are set here too, because updateValues returns before reaching them when the
    // ticket is empty.
    if (Ticket.cotacao > bancaData.cotacao_max_cupom) {
      txtCotacaoTotal.setText(String.valueOf(bancaData.cotacao_max_cupom));
    } else {
      txtCotacaoTotal.setText(String.valueOf(Ticket.cotacao));
    }

    // Only a positive stake is restored; that setText makes the watcher run updateValues once, and
    // the explicit call below runs it again.
    if (Ticket.valor > 0) {
      etValor.setText(String.valueOf(Ticket.valor));
    }

    updateValues();
  }

  /**
   * Brings the title and totals back in line with Ticket.apostas as they stand at the moment of
   * the call.
   */
  @Override
  public void onCallback() {

    if (Ticket.apostas.size() == 0) {
      this.txtTipoApostaPrincipal.setText("FAÇA SUA APOSTA");
    } else {
      this.txtTipoApostaPrincipal.setText("APOSTA " + (Ticket.apostas.size() > 1 ? "MÚLTIPLA" : "SIMPLES"));
    }


    updateValues();
  }
}
