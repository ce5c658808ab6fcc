/*
 * Shows the details of one bet coupon, found by a code and a bank id that come from the intent
 * extras or from a Firebase dynamic link's "cod" and "b" query parameters. onCreate binds the
 * toolbar, the list and the header views. onResume calls LoadData, which shows a wait dialog and
 * sends a Retrofit ByCodigo2 request. The callback fills the list from "lista" and the header from
 * the first element of "cupom_value", then picks the header colour and status text from the
 * coupon's status. When a link is found later, the code and bank are replaced and the data is
 * loaded again.
 */
package com.obravia.pin_generator;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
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
import com.google.gson.JsonObject;
import com.obravia.pin_generator.adapters.DetalhesCardViewAdapter;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.services.IApostasService;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetalhesAposta extends CustomActivity {

    /**
     * Holds at most one loading dialog: LoadData replaces it, and both callback methods close it.
     */
    private ProgressDialog progressDlg;
    /**
     * Sent to ByCodigo2 and shown as the toolbar title in onCreate; a dynamic link's "cod"
     * parameter replaces it but does not change the title.
     */
    private String codigo;
    /**
     * Bank id sent with each request, from the "bancaid" extra or the link's "b" parameter.
     */
    private String banca;
    private DetalhesCardViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;

    protected TextView txtCodigo;
    protected TextView txtAcertos;
    protected TextView txtErros;
    protected TextView txtCancelados;
    protected TextView txtApostas;
    protected TextView txtAguardandoResultado;
    protected TextView txtStatus;
    protected TextView txtHora;
    protected TextView txtValor;
    protected TextView txtCotacao;
    protected RelativeLayout relativeLayout2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhes_apostas);

        // getStringExtra returns null when an extra is absent, as when the screen is opened only
        // by a link; the link listener in onResume then supplies both values.
        codigo = getIntent().getStringExtra("codigo");
        banca = getIntent().getStringExtra("bancaid");
        mToolbar = (Toolbar) findViewById(R.id.tb_main);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setTitle(codigo);

        setSupportActionBar(mToolbar);

        mRecyclerView = (RecyclerView) findViewById(R.id.cardList);
        mRecyclerView .setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new DetalhesCardViewAdapter(DetalhesAposta.this);
        mRecyclerView.setAdapter(mAdapter);

        txtCodigo = (TextView) findViewById(R.id.txt_codigo);
        txtAcertos = (TextView) findViewById(R.id.txt_acertos);
        txtErros = (TextView) findViewById(R.id.txt_erros);
        txtCancelados = (TextView) findViewById(R.id.txt_cancelados);
        txtApostas = (TextView) findViewById(R.id.txt_total_aposta);
        txtAguardandoResultado = (TextView) findViewById(R.id.txt_aguardando_resultado);
        txtStatus = (TextView) findViewById(R.id.txt_status);
        txtHora = (TextView) findViewById(R.id.txt_hora);
        txtValor = (TextView) findViewById(R.id.txt_valor_apostado);
        txtCotacao = (TextView) findViewById(R.id.txt_cotacao_total);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);

    }

    @Override
    protected void onResume(){
        super.onResume();


        // The link lookup is asynchronous, so the LoadData call at the end of onResume runs first
        // with the current fields, and a found link triggers a second load with its own values.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            DetalhesAposta.this.codigo = deepLink.getQueryParameter("cod");
                            DetalhesAposta.this.banca = deepLink.getQueryParameter("b");
                            // The bank id is passed to CustomActivity's setCodBanca before the
                            // reload, so that state matches the request.
                            DetalhesAposta.this.setCodBanca(DetalhesAposta.this.banca);
                            DetalhesAposta.this.LoadData();
                        }
                    }

                }).addOnFailureListener(this, new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                Log.w("TAG", "getDynamicLink:onFailure", e);
            }

        });
        // Logged and OnClickDrawer come from CustomActivity; only a logged-in user gets the drawer
        // button.
        if (Logged) {
            mToolbar.setNavigationIcon(R.drawable.ic_drawer);
            mToolbar.setNavigationOnClickListener(OnClickDrawer);
        }

        LoadData();

    }

    private void LoadData() {
        // Each call opens a new dialog over the field, so a dialog still open from an earlier load
        // is closed first.
        if (this.progressDlg != null) this.progressDlg.dismiss();
        this.progressDlg = ProgressDialog.show(this, null, getString(R.string.alert_wait));
        // retrofit and getAuthorization come from CustomActivity, and each load builds a new
        // service proxy from them.
        IApostasService apiService = retrofit.create(IApostasService.class);

        Call<JsonObject> call = apiService.ByCodigo2(getAuthorization(), this.codigo, this.banca);
        // Retrofit on Android delivers this callback on the main thread, so the views can be set
        // directly inside it.
        call.enqueue(getCallbackDetalhes());

    }

    private Callback<JsonObject> getCallbackDetalhes() {
        return new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Only 200 and 400 are handled; any other code shows nothing and just closes the
                // dialog further down.
                switch (response.code()) {
                    case HttpURLConnection.HTTP_OK:

                        JsonObject jsonObject = response.body();
                        mAdapter.setData(jsonObject.get("lista").getAsJsonArray());
                        // The header values come from the first element of the "cupom_value"
                        // array, and the remaining elements are ignored.
                        JsonObject cupomJson = jsonObject.get("cupom_value").getAsJsonArray().get(0).getAsJsonObject();

                        txtAcertos.setText(cupomJson.get("vitoria").getAsString());
                        txtErros.setText(cupomJson.get("derrota").getAsString());
                        txtCancelados.setText(cupomJson.get("devolucao").getAsString());
                        txtApostas.setText(cupomJson.get("total").getAsString());
                        txtAguardandoResultado.setText(cupomJson.get("aguardando").getAsString());

                        // The status arrives as a string and is parsed to an int to choose the
                        // header branch below.
                        final int status = Integer.parseInt(cupomJson.get("status").getAsString());
                        final String possivelRetorno = cupomJson.get("possivel_retorno").getAsString();
                        final String data = cupomJson.get("data_aposta").getAsString();
                        final String valorApostado = cupomJson.get("valor_apostado").getAsString();
                        final String cotacao = cupomJson.get("cotacao").getAsString();

                        txtValor.setText(valorApostado);
                        // A comma decimal is shown with a dot, so "2,50" becomes "2.50".
                        txtCotacao.setText(cotacao.replace(',', '.'));
                        try {
                            // A value shaped yyyy-MM-ddTHH:mm:ss puts HH:mm:ss in txtHora and
                            // dd/MM/yyyy in txtCodigo. Without a "T", the exception is swallowed
                            // and neither view changes; if the date part lacks two dashes, only
                            // the time is set.
                            txtHora.setText(data.split("T")[1]);
                            String[] datetime = data.split("T")[0].split("-");
                            txtCodigo.setText(datetime[2] + "/" + datetime[1] + "/" + datetime[0]);
                        } catch (Exception ex) {

                        }


                        // 0 shows the possible return on the dark primary colour, 2 the lost
                        // message on red, and 3 the cancelled message on yellow; any other value
                        // leaves the background and status text unchanged.
                        switch (status) {
                            case 0:
                                relativeLayout2.setBackgroundResource(R.color.colorPrimaryDark);
                                txtStatus.setText("POSSÍVEL RETORNO: R$ " + possivelRetorno);
                                break;
                            case 1:

                                // The refund and total counts are read again as numbers: 3
                                // refunded out of 3 gives the yellow cancelled text, while 1 out
                                // of 3 gives the green won text.
                                long cancelados = cupomJson.get("devolucao").getAsLong();
                                long total = cupomJson.get("total").getAsLong();

                                if (cancelados == total) {
                                    relativeLayout2.setBackgroundResource(R.color.Yellow);
                                    txtStatus.setText("POSSÍVEL RETORNO: R$ " + possivelRetorno + "\n APOSTA CANCELADA");
                                } else {
                                    relativeLayout2.setBackgroundResource(R.color.Green);
                                    txtStatus.setText("VOCÊ GANHOU R$ " + possivelRetorno);
                                }

                                break;
                            case 2:
                                relativeLayout2.setBackgroundResource(R.color.Red);
                                txtStatus.setText("POSSÍVEL RETORNO: R$ " + possivelRetorno + "\n APOSTA PERDIDA, NÃO FOI DESSA VEZ");
                                break;
                            case 3:
                                relativeLayout2.setBackgroundResource(R.color.Yellow);
                                txtStatus.setText("POSSÍVEL RETORNO: R$ " + possivelRetorno + "\n APOSTA CANCELADA");
                                break;
                            default:
                                break;
                        }


                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        Toast.makeText(DetalhesAposta.this, "Houve um erro na requisição, tente novamente...", Toast.LENGTH_SHORT).show();
                        break;
                }


                // progressDlg was set in LoadData before the request was queued, so it is always
                // present here and is closed whatever the response code.
                if (DetalhesAposta.this.progressDlg.isShowing()) {
                    DetalhesAposta.this.progressDlg.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Runs on network or conversion errors, with no response code.
                if (progressDlg != null)
                    progressDlg.dismiss();

                Toast.makeText(DetalhesAposta.this, "Houve um erro na requisição, tente novamente...", Toast.LENGTH_SHORT).show();
            }
        };
    }

}
