/*
 * Shows the championships for one sport in an expandable list. onCreate fixes the seven sport
 * names, wires the toolbars, the list listeners, pull-to-refresh and the banner ad. Every onResume
 * and refresh runs Resume, which drops sports the bank's exceptions disable and rebuilds the
 * spinner. Picking a sport stores it in esporte, builds the Filter in data and starts
 * AsyncTaskCustom, which fetches off the main thread and passes the reply's "lista" array to
 * setItens. Tapping a championship passes its details to setLinkEvento before opening
 * NewEventScreenLitho.
 */
package com.obravia.pin_generator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obravia.pin_generator.adapters.ExpandableListAdapter;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.model.Filter;
import com.obravia.pin_generator.model.excecoesData;
import com.obravia.pin_generator.services.IDadosService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserList extends CustomActivity {
    /**
     * Rebuilt by each setItens call; the child-click handler reads championships back from it by
     * group and child position.
     */
    ExpandableListAdapter adapter;
    ExpandableListView expandableListView;
    ProgressDialog dia;
    /**
     * Request filter for the chosen sport, replaced on each selection and sent by AsyncTaskCustom.
     */
    Filter data;
    private Toolbar mToolbarBottom;
    private Button btnChartDown;
    /**
     * Spinner entries in display order; preChange can only shrink this list, and its strings must
     * match the cases in preChange and onChangeSelected exactly.
     */
    private ArrayList<String> nomes = new ArrayList<String>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private Spinner spin;
    private Toolbar mToolbar;
    /**
     * Display name of the last chosen sport, or null before the first pick; kept so a rebuilt
     * spinner can reselect it and so child clicks can send it.
     */
    private String esporte;
    private ProgressBar progressBar;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);

        // All seven sports start enabled here; preChange removes the ones the bank's exceptions
        // turn off.
        nomes.add("Futebol");
        nomes.add("Tênis");
        nomes.add("Lutas");
        nomes.add("Basquete");
        nomes.add("Vôleibol");
        nomes.add("Futebol americano");
        nomes.add("Hóquei");
        mToolbar = (Toolbar) findViewById(R.id.tb_main);
        mToolbar.setTitle("Desportos");
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(mToolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_circular);
        // Starts hidden and clears the no-touch flag, so the window takes input until a load
        // begins.
        ProgressBarChange(false);

        mToolbarBottom = (Toolbar) findViewById(R.id.inc_tb_bottom);
        tvRetorno = (TextView) mToolbarBottom.findViewById(R.id.txt_retorno);
        etValue = (EditText) mToolbarBottom.findViewById(R.id.txt_valor_compra);
        etValue.addTextChangedListener(onTextChangeValor);
        mToolbarBottom.findViewById(R.id.btn_finalizar).setOnClickListener(OnClickFinalizar);
        btnChartDown = (Button) mToolbarBottom.findViewById(R.id.btnChart);
        btnChartDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserList.this, Finalizar.class));
            }
        });
        expandableListView = (ExpandableListView) findViewById(R.id.simple_expandable_listview);
        // A null indicator removes the list's default expand arrow from each group row.
        expandableListView.setGroupIndicator(null);
        // Must run after expandableListView is found, since both listeners are attached to it.
        setListener();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh rebuilds the spinner through Resume instead of fetching
                // directly; any new data comes from the selection listener.
                Resume();
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dynamic link is read from the starting intent and then taken from it, so a shared
        // bet link opens its details page once.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // Null when the intent carries no dynamic link, and then nothing is
                        // opened.
                        if (pendingDynamicLinkData != null) {
                            getIntent().setData(null);
                            deepLink = pendingDynamicLinkData.getLink();
                            // The link's "cod" and "b" query parameters go to the details screen
                            // as the "codigo" and "bancaid" extras. The "b" value is also stored
                            // through setCodBanca.
                            String codigo = deepLink.getQueryParameter("cod");
                            String codbanca = deepLink.getQueryParameter("b");
                            setCodBanca(codbanca);
                            Intent it = new Intent(UserList.this, DetalhesAposta.class);
                            it.putExtra("codigo", codigo);
                            it.putExtra("bancaid", codbanca);
                            startActivity(it);

                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.w("TAG", "getDynamicLink:onFailure", e);
            }
        });

        // The bottom bar mirrors the shared ticket: the button shows how many bets it holds and
        // the field shows its stake value.
        btnChartDown.setText(String.valueOf(Ticket.apostas.size()));
        etValue.setText(String.valueOf(Ticket.valor));
        Resume();
        mToolbar.setSubtitle(bancaData.nome);
        mToolbar.setSubtitleTextAppearance(this, R.style.ToolbarSubtitleAppearance);
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        mToolbar.setNavigationOnClickListener(OnClickDrawer);


    }

    /**
     * Runs on every resume and every pull-to-refresh. The spinner is rebuilt first, then its
     * listener is attached.
     */
    private void Resume() {

        preChange();

        // A fetch starts only from this listener, when the spinner reports a selected position.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                onChangeSelected(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });
    }

    /**
     * Filters nomes by the bank's exceptions and puts the result in a new spinner adapter.
     */
    private void preChange() {

        // Removing a name that is already gone does nothing, so repeated calls from Resume leave
        // the list unchanged after the first pass.
        for (excecoesData exc : bancaData.excecoes) {

            // an exception with no market or detail disables the whole sport
            if ("".equals(exc.mercado) && "".equals(exc.mercadoid) && "".equals(exc.detalhe)) {
                // An esporte value matching none of these cases disables nothing. Null market or
                // detail fields also fail the empty-string test above.
                switch (exc.esporte) {
                    case "FUTEBOL":
                        nomes.remove("Futebol");
                        break;
                    case "TENIS":
                        nomes.remove("Tênis");
                        break;
                    case "LUTA":
                        nomes.remove("Lutas");
                        break;
                    case "BASQUETE":
                        nomes.remove("Basquete");
                        break;
                    case "VOLEI":
                        nomes.remove("Vôleibol");
                        break;
                    case "FUTEBOL AMERICANO":
                        nomes.remove("Futebol americano");
                        break;
                    case "HOQUEI":
                        nomes.remove("Hóquei");
                        break;
                }
            }
        }

        // A new adapter replaces the old one on each call, so the spinner always shows the current
        // nomes.
        spin = (Spinner) findViewById(R.id.spinner_mercados);
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter
                (this, R.layout.support_simple_spinner_dropdown_item, nomes);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spin.setAdapter(spinnerArrayAdapter);
        // the new adapter starts on the first sport: the one picked before stays selected
        if (esporte != null) spin.setSelection(nomes.indexOf(esporte));

    }

    /**
     * Converts the spinner position into a display name and then into the key the service expects.
     * For example, "Futebol americano" becomes "americano" and "Vôleibol" becomes "volei".
     */
    private void onChangeSelected(int chosenEsporte) {

        // A fresh Filter is created for each selection, so no field from an earlier sport carries
        // over into the request.
        data = new Filter();

        esporte = nomes.get(chosenEsporte);

        switch (esporte) {
            case "Futebol":
                data.nome = "futebol";
                break;
            case "Tênis":
                data.nome = "tenis";
                break;
            case "Lutas":
                data.nome = "luta";
                break;
            case "Basquete":
                data.nome = "basquete";
                break;
            case "Vôleibol":
                data.nome = "volei";
                break;
            case "Futebol americano":
                data.nome = "americano";
                break;
            case "Hóquei":
                data.nome = "hoquei";
                break;
        }

        // data must be set before this line, because doInBackground reads it when building the
        // request.
        new AsyncTaskCustom().execute();

    }

    /**
     * Builds an asynchronous Retrofit callback. On HTTP 200 it fills the list from the body's
     * "lista" array and stops the refresh spinner. On 400 or a transport failure it stops the
     * spinner and shows an error toast. Any other status code is ignored.
     */
    private Callback<JsonObject> getCampeonato_Geral() {

        return new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                int code = response.code();

                switch (code) {

                    case HttpURLConnection.HTTP_OK:

                        JsonObject data = response.body();

                        JsonArray lista = data.getAsJsonArray("lista");

                        setItens(lista);

                        swipeRefreshLayout.setRefreshing(false);

                        if (dia.isShowing()) {
                            dia.dismiss();
                        }

                        break;

                    case HttpURLConnection.HTTP_BAD_REQUEST:

                        swipeRefreshLayout.setRefreshing(false);

                        if (dia.isShowing()) {
                            dia.dismiss();
                        }

                        Toast.makeText(UserList.this, "Erro ao carregar dados.", Toast.LENGTH_SHORT).show();


                        break;

                    default:

                        break;

                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                swipeRefreshLayout.setRefreshing(false);

                if (dia.isShowing()) {
                    dia.dismiss();
                }

                Toast.makeText(UserList.this, "Erro ao carregar dados.", Toast.LENGTH_SHORT).show();

            }
        };
    }

    /**
     * Each element of lista needs a "header" string and a "body" array. "logo" is optional and
     * becomes "" when missing. Headers and logos stay in parallel lists by index, and bodies are
     * stored in a map keyed by header.
     */
    void setItens(JsonArray lista) {

        ArrayList<String> listDataHeader = new ArrayList<>();
        ArrayList<String> listLogos = new ArrayList<>();
        HashMap<String, List<JsonObject>> listHashMap = new HashMap<>();

        for (JsonElement ll : lista) {

            JsonObject jo = ll.getAsJsonObject();

            listDataHeader.add(jo.get("header").getAsString());
            String logo = "";

            if (jo.get("logo") != null) {
                logo = jo.get("logo").getAsString();
            }

            listLogos.add(logo);

            JsonArray b = jo.get("body").getAsJsonArray();

            List<JsonObject> body = new ArrayList<>();

            for (JsonElement bb : b) {

                JsonObject caa = bb.getAsJsonObject();

                // Only championships whose "status" is true are kept. A group whose entries are
                // all false still appears, but with no children.
                boolean status = caa.get("status").getAsBoolean();

                if (status) body.add(caa);

            }

            // If two groups share a header, the later body replaces the earlier one in the map,
            // while the header appears twice in listDataHeader.
            listHashMap.put(jo.get("header").getAsString(), body);

        }

        // A new adapter is built on each load rather than updating the old one, so the child-click
        // handler always reads the latest data.
        adapter = new ExpandableListAdapter(this, listDataHeader, listLogos, listHashMap);
        expandableListView.setAdapter(adapter);

    }

    /**
     * Wires two listeners. Scrolling controls whether pull-to-refresh is allowed, and a child tap
     * opens that championship's event screen.
     */
    void setListener() {
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts false, so the first scroll report at the top of the list turns refreshing on.
            private boolean scrollEnabled;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The top of the first visible row is 0 or more only when that row is not scrolled
                // partly out of view. An empty list counts as 0.
                int topRowVerticalPosition =
                        (expandableListView == null || expandableListView.getChildCount() == 0) ?
                                0 : expandableListView.getChildAt(0).getTop();

                // Pull-to-refresh is allowed only when the list sits fully at its top, so a
                // downward drag inside the list scrolls it instead of refreshing.
                boolean enable = (firstVisibleItem == 0 && topRowVerticalPosition >= 0);


                if (swipeRefreshLayout != null) {
                    // setEnabled is called only when the allowed state changes, not on every
                    // scroll report.
                    if (scrollEnabled != enable) {
                        scrollEnabled = enable;
                        swipeRefreshLayout.setEnabled(enable);
                    }
                }

            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Collects the tapped championship's details into one JSON object for the event
                // screen, along with the current sport's display name.
                JsonObject jo = new JsonObject();
                jo.add("link", new JsonPrimitive(adapter.getChild(groupPosition, childPosition).get("link").getAsString()));
                jo.add("campeonatoid", new JsonPrimitive(adapter.getChild(groupPosition, childPosition).get("id").getAsString()));
                jo.add("campeonatonome", new JsonPrimitive(adapter.getChild(groupPosition, childPosition).get("name").getAsString()));
                jo.add("desporto", new JsonPrimitive(esporte));
                // The link is split on "-": the second part becomes desportoid and the third
                // becomes eventid. For example, "a-12-345" gives desportoid "12" and eventid
                // "345", so the link needs at least three parts.
                jo.add("desportoid", new JsonPrimitive(adapter.getChild(groupPosition, childPosition).get("link").getAsString().split("-")[1]));
                jo.add("eventid", new JsonPrimitive(adapter.getChild(groupPosition, childPosition).get("link").getAsString().split("-")[2]));
                jo.add("paisid", new JsonPrimitive(adapter.getChild(groupPosition, childPosition).get("paisid").getAsString()));
                jo.add("paisnome", new JsonPrimitive(adapter.getChild(groupPosition, childPosition).get("paisnome").getAsString()));
                setLinkEvento(jo);
                Intent it = new Intent(UserList.this, NewEventScreenLitho.class);
                startActivity(it);

                // Returning false reports the click as not consumed, so the list's default
                // child-click handling still runs.
                return false;

            }
        });
    }

    /**
     * true shows the spinner and sets FLAG_NOT_TOUCHABLE, so the window ignores taps during a
     * load. false hides the spinner and clears the flag.
     */
    private void ProgressBarChange(boolean b) {

        if (b) {
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

    }

    /**
     * Runs the championship request synchronously on a background thread. Its fields carry the
     * outcome to onPostExecute, which runs on the UI thread.
     */
    private class AsyncTaskCustom extends AsyncTask<String, Void, Void> {

        /**
         * These fields are written in doInBackground and read in onPostExecute. lista starts
         * empty, so a success with no items builds an empty list.
         */
        int code = 0;
        String msg = "";
        boolean error = false;
        JsonArray lista = new JsonArray();

        @Override
        protected void onPreExecute() {

            ProgressBarChange(true);

        }

        @Override
        protected Void doInBackground(String... strings) {

            try {

                IDadosService service = retrofit.create(IDadosService.class);
                Call<JsonObject> call = service.campeonatos(getAuthorization(), data);
                // execute() blocks, which is why the call sits in doInBackground and not on the UI
                // thread.
                Response<JsonObject> response = call.execute();

                code = response.code();

                switch (code) {

                    case HttpURLConnection.HTTP_OK:

                        JsonObject data = response.body();

                        lista = data.getAsJsonArray("lista");

                        break;

                    // An expired session logs the user out and sets a message, which onPostExecute
                    // shows.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:

                        msg = "É preciso efetuar login novamente";
                        error = true;
                        logOut();

                        break;

                    default:

                        // Unexpected status codes are logged with the code and the user id before
                        // a generic retry message is set.
                        Crashlytics.log("Erro em getCampeonatos. codigo : " + String.valueOf(code) + " iduser : " + User.id);
                        msg = "Houve um erro na requisição, tente novamente.";
                        error = true;

                        break;

                }


            } catch (Exception ex) {

                Crashlytics.logException(ex);

                msg = "Houve um erro na requisição, tente novamente.";
                error = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // On error the message appears in a Snackbar on the bottom toolbar, and the list keeps
            // its earlier contents.
            if (error) {
                Snackbar.make(mToolbarBottom, msg, Snackbar.LENGTH_LONG).show();
            } else {
                setItens(lista);
            }

            // Runs on both paths, so the spinner is hidden, touches are restored and the refresh
            // indicator stops whatever the outcome.
            ProgressBarChange(false);

            swipeRefreshLayout.setRefreshing(false);

        }
    }

}
