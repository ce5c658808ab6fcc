/*
 * Base activity that loads shared session state in onCreate and exposes it to subclasses as public
 * fields: token, user, house config, slip, two event links and the logged-in flag, all read from
 * one private preferences file. Each setter commits to that file synchronously and then updates
 * its field, so the next screen that reads the file sees the change. The slip is reloaded in
 * onResume and before each stake edit or submission. The shared listeners handle the stake box,
 * opening Finalizar, sending the slip to the server through Retrofit, and the navigation menu.
 */
package com.obravia.pin_generator.custom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obravia.pin_generator.Finalizar;
import com.obravia.pin_generator.Login;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.UserList;
import com.obravia.pin_generator.model.bancaConfig;
import com.obravia.pin_generator.model.mApostas;
import com.obravia.pin_generator.model.mCupons;
import com.obravia.pin_generator.model.token;
import com.obravia.pin_generator.model.userInfo;
import com.obravia.pin_generator.services.IApostasService;
import com.obravia.pin_generator.utils.Const;
import com.obravia.pin_generator.utils.TouchEffect;
import com.obravia.pin_generator.utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of every screen. The session, the slip and the event links live in the preferences file
 * PREF_NAME, which the adapters also write, so every screen sees one state.
 */
public class CustomActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The tests write and remove these same key strings directly, so renaming a key breaks them.
     */
    private static final String PREF_NAME = "GOTOBETRESULTADOSRef";
    private static final String TICKET = "GOTOBETRESULTADOSTicket";
    private static final String TRANSFER_EVENTOLINK = "GOTOBETRESULTADOSEventLink";
    private static final String TRANSFER_EVENTOLINK2 = "GOTOBETRESULTADOSEventLink2";
    private static final String USER = "GOTOBETRESULTADOSUser";
    private static final String TOKEN = "GOTOBETRESULTADOSToken";
    private static final String IS_LOGIN = "GOTOBETRESULTADOSIsLoggedIn";
    private static final String BANCA = "GOTOBETRESULTADOSBanca";
    private static final String USER_NAME = "GOTOBETRESULTADOSUserName";
    private static final String COD_BANCA = "GOTOBETRESULTADOSCodBanca";
    private static final String APP_PAGO = "GOTOBETRESULTADOSAppPago";

    /**
     * Static, so it outlives any single screen; onCreate passes the current value as the default,
     * which keeps an in-memory code when nothing is stored.
     */
    public static String CodigoBanca;

    /**
     * Assigned in onCreate, so every setter and loader below needs onCreate to have run first.
     */
    SharedPreferences pref;
    public Retrofit retrofit;
    public token Token;
    public userInfo User;
    public bancaConfig bancaData;
    public mCupons Ticket;
    public JsonObject linkEvento;
    public JsonObject linkEvento2;
    public boolean Logged;
    public String NomeUsuario = "";
    public FirebaseAnalytics mFirebaseAnalytics;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public FirebaseDynamicLinks firebaseDynamicLinks;
    public BluetoothSocket bluetoothSocket;
    public boolean isConnected;

    // Bottom bar of the list screens.
    public TextView tvRetorno;
    /**
     * onTextChangeValor writes tvRetorno, so a subclass must assign tvRetorno before it attaches
     * that watcher to an EditText.
     */
    public EditText etValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // The loaders get an empty string for a key that was never stored; loadTicket is the only
        // loader whose null result is replaced with a fresh object.
        Token = token.loadAccessTokenFromJSON(pref.getString(TOKEN, ""));
        User = userInfo.loadFromJSON(pref.getString(USER, ""));
        bancaData = bancaConfig.loadFromJSON(pref.getString(BANCA, ""));
        loadTicket();
        linkEvento = new Gson().fromJson(pref.getString(TRANSFER_EVENTOLINK, ""), JsonObject.class);
        linkEvento2 = new Gson().fromJson(pref.getString(TRANSFER_EVENTOLINK2, ""), JsonObject.class);
        Logged = pref.getBoolean(IS_LOGIN, false);
        CodigoBanca = pref.getString(COD_BANCA, CodigoBanca);
        // Const.SERVER gets a trailing slash because Retrofit rejects a base URL that does not end
        // in /.
        retrofit = new Retrofit.Builder()
                .baseUrl(Const.SERVER + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseDynamicLinks = FirebaseDynamicLinks.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapters change the stored slip behind the screen's back.
        loadTicket();
    }

    public void loadTicket() {
        Ticket = mCupons.loadFromJSON(pref.getString(TICKET, ""));
        if (Ticket == null) Ticket = new mCupons();
    }

    public void setToken(token log) {
        // Storing a token also marks the session as logged in; commit blocks until the write is
        // done, so the next screen's onCreate reads it.
        pref.edit().putString(TOKEN, log.getJsonString()).putBoolean(IS_LOGIN, true).commit();
        Token = log;
        Logged = true;
    }

    public void setUser(userInfo log) {
        pref.edit().putString(USER, log.getJsonString()).commit();
        User = log;
    }

    public void setBancaData(bancaConfig banca) {
        pref.edit().putString(BANCA, banca.getJsonString()).commit();
        bancaData = banca;
    }

    // Stored only; nothing checks it.
    public void setAppPago(boolean pago) {
        pref.edit().putBoolean(APP_PAGO, pago).commit();
    }

    public void setCupom(mCupons cupom) {
        pref.edit().putString(TICKET, cupom.getJsonString()).commit();
        Ticket = cupom;
    }

    public void setLinkEvento(JsonObject jsonObject) {
        pref.edit().putString(TRANSFER_EVENTOLINK, jsonObject.toString()).commit();
        linkEvento = jsonObject;
    }

    public void setCodBanca(String codBanca) {
        pref.edit().putString(COD_BANCA, codBanca).commit();
        CodigoBanca = codBanca;
    }

    public void serUserName(String userName) {
        pref.edit().putString(USER_NAME, userName).commit();
        NomeUsuario = userName;
    }

    /**
     * Also refreshes NomeUsuario from the file, and returns an empty string when no name was ever
     * saved.
     */
    public String getUserNameSalvo() {
        NomeUsuario = pref.getString(USER_NAME, "");
        return NomeUsuario;
    }

    /**
     * Null without a token, so Retrofit leaves the header out.
     */
    public String getAuthorization() {
        return Token == null ? null : "Bearer " + Token.access_token;
    }

    /**
     * Gives the slip its bets together with the cap on combined odds, then stores it; bancaData
     * must already be loaded.
     */
    public void updateApostas(ArrayList<mApostas> apostas) {
        Ticket.setApostas(apostas, bancaData.cotacao_max_cupom);
        setCupom(Ticket);
    }

    /**
     * Half-up rounding through a scaled long, as mCupons does.
     */
    public double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        // Example: round(3.14159, 2) uses factor 100, 314.159 rounds to 314, giving 3.14;
        // round(0.125, 2) rounds 12.5 up to 13, giving 0.13.
        long factor = (long) Math.pow(10, places);
        return (double) Math.round(value * factor) / factor;
    }

    /**
     * A typed stake: a comma decimal counts as a dot, and text that is no number (empty, a lone
     * ".") as 0.
     */
    public double valorDigitado(String texto) {
        try {
            // Example: "12,5" becomes "12.5" and parses to 12.5.
            return Double.parseDouble(texto.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Forgets the session but keeps the saved username. Also called from background threads, so
     * Login is started through the application context.
     */
    public void logOut() {
        // The commit finishes before navigation, so the next screen to read the file finds no
        // session.
        pref.edit().remove(TOKEN).remove(USER).remove(IS_LOGIN).commit();
        Token = null;
        User = null;
        Logged = false;
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
        // return to a screen of the ended session.
        getApplicationContext().startActivity(new Intent(getApplicationContext(), Login.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * The id must exist in the current content view, so call this after setContentView; clicks go
     * to this class's onClick, which subclasses override.
     */
    public void setTouchNClick(int id) {
        View v = findViewById(id);
        v.setOnClickListener(this);
        v.setOnTouchListener(new TouchEffect());
    }

    /**
     * Empty default for the views wired through setTouchNClick.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * The stake into the slip and the possible return into tvRetorno, capped as in
     * Finalizar.updateValues. The slip is reloaded first because the adapters store theirs and then
     * re-set etValue's text.
     */
    public TextWatcher onTextChangeValor = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            loadTicket();
            // Example: typing "10,5" stores 10.5 as the stake.
            Ticket.valor = round(valorDigitado(s.toString()), 2);
            // Example: odds 8.0 with a cap of 5.0 and a stake of 10 give 50; a prize cap of 40
            // then shows 40.0.
            double retorno = Math.min(Ticket.cotacao, bancaData.cotacao_max_cupom) * Ticket.valor;
            tvRetorno.setText(String.valueOf(round(Math.min(retorno, bancaData.premio_max_cupom), 2)));
            // Stored on every keystroke, so the file always holds the last typed stake.
            setCupom(Ticket);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    public View.OnClickListener OnClickChart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(CustomActivity.this, Finalizar.class));
        }
    };

    /**
     * Submits the slip; the server's code (the PIN) is shown and the slip emptied. The stake in
     * memory is kept over the stored one (Finalizar does not store it).
     */
    public View.OnClickListener OnClickFinalizar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            double valor = Ticket.valor;
            loadTicket();
            Ticket.valor = valor;
            // The empty-slip check runs before the stake check, so an empty slip reports that
            // problem whatever the stake is.
            if (Ticket.apostas.size() == 0) {
                Toast.makeText(CustomActivity.this, "Nenhuma aposta foi selecionada...", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both limits are inclusive: a stake exactly equal to valor_min_cupom or
            // valor_max_cupom passes.
            if (valor < bancaData.valor_min_cupom || valor > bancaData.valor_max_cupom) {
                Toast.makeText(CustomActivity.this, "O valor da aposta deve ficar entre " + bancaData.valor_min_cupom
                        + " e " + bancaData.valor_max_cupom + ".", Toast.LENGTH_SHORT).show();
                return;
            }
            // Changes only the in-memory slip that is sent; nothing here stores it, so a failed
            // submit leaves the file as it was.
            Ticket.updatePreFinalizar(bancaData.cotacao_max_cupom, bancaData.premio_max_cupom);
            final ProgressDialog dlg = ProgressDialog.show(CustomActivity.this, null, getString(R.string.alert_wait));
            // getAuthorization may return null. The call is queued, and Retrofit runs its
            // callbacks on the main thread, where the dialog and toasts are handled.
            retrofit.create(IApostasService.class).NovaAposta(getAuthorization(), Ticket).enqueue(new Callback<mCupons>() {
                @Override
                public void onResponse(Call<mCupons> call, Response<mCupons> response) {
                    dlg.dismiss();
                    // Only 200 counts as success; any other code except 401, 201 included, gets
                    // the generic error toast.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        // The slip is emptied in both the file and the field before the PIN dialog
                        // appears, so this does not depend on the dialog's button being pressed.
                        setCupom(new mCupons());
                        // The screen is rebuilt from the emptied slip once the PIN is read.
                        Utils.showDialog(CustomActivity.this, "Aposta realizada. PIN: " + response.body().codigo,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                recreate();
                            }
                        });
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // A 401 ends the session and opens Login.
                        logOut();
                    } else {
                        Toast.makeText(CustomActivity.this, "Houve um erro na requisição, tente novamente...", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<mCupons> call, Throwable t) {
                    // Network failures and unreadable bodies end up here; both callbacks dismiss
                    // the progress dialog before anything else.
                    dlg.dismiss();
                    Toast.makeText(CustomActivity.this, "Houve um erro na requisição, tente novamente...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * The navigation icon: the sports list or log out.
     */
    public View.OnClickListener OnClickDrawer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(CustomActivity.this)
                    .setItems(new String[]{"Esportes", "Sair"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // which is the index into the items array: 0 is Esportes, and any
                            // other value logs out.
                            if (which == 0) {
                                // CLEAR_TOP finishes the activities above an existing UserList in
                                // the task; without SINGLE_TOP that UserList is itself recreated.
                                startActivity(new Intent(CustomActivity.this, UserList.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            } else {
                                logOut();
                            }
                        }
                    }).show();
        }
    };
}
