/*
 * An Android screen that fetches a list of games from a remote service, renders them as a Litho
 * recycler and filters them as the user types in a search box. Each onResume and each
 * pull-to-refresh starts AsyncTaskCustom. Its background step makes a blocking Retrofit call. Its
 * UI step marks quotes already in Ticket, counts the active games and stores the response in
 * jogos_root. LoadData then replaces the list view. onQueryTextChange builds a filtered copy of
 * jogos_root and passes it to the same LoadData. The static count_jogos carries the game count
 * into the toolbar title.
 */
package com.obravia.pin_generator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.litho.ComponentContext;
import com.facebook.litho.LithoView;
import com.facebook.litho.sections.SectionContext;
import com.facebook.litho.sections.widget.RecyclerCollectionComponent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obravia.pin_generator.LithoComponents.ListSection;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.services.IDadosService;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Iterator;

import retrofit2.Response;

public class NewEventScreenLitho extends CustomActivity implements SearchView.OnQueryTextListener {

    /**
     * Static, so it is shared by every instance. It is reset and recounted before each LoadData
     * call, which shows it in the title as "N Partidas".
     */
    private static int count_jogos;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar mToolbar;
    private ImageButton searchButton;
    private RelativeLayout layoutSearch;
    private SearchView searchView;
    private AdView mAdView;
    LithoView view_print;

    private RelativeLayout mRelativeLayout;
    /**
     * Holds the last successful response. It starts empty, so a search before the first load
     * renders an empty list.
     */
    private JsonArray jogos_root = new JsonArray();
    private Toolbar mToolbarBottom;
    private Button btnChartDown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_event_screen_litho);

        mToolbar = (Toolbar) findViewById(R.id.tb_main);
        mToolbar.setTitle("Jogos");
        mToolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(mToolbar);

        mToolbarBottom = (Toolbar) findViewById(R.id.inc_tb_bottom);
        tvRetorno = (TextView) mToolbarBottom.findViewById(R.id.txt_retorno);
        etValue = (EditText) mToolbarBottom.findViewById(R.id.txt_valor_compra);
        etValue.addTextChangedListener(onTextChangeValor);
        mToolbarBottom.findViewById(R.id.btn_finalizar).setOnClickListener(OnClickFinalizar);
        btnChartDown = (Button) mToolbarBottom.findViewById(R.id.btnChart);
        btnChartDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewEventScreenLitho.this, Finalizar.class));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_circular);
        // Hides the spinner and clears any leftover touch block from the start.
        ProgressBarChange(false);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.linear_card);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // When this load finishes, its onPostExecute stops the refresh indicator.
                new AsyncTaskCustom().execute();
            }
        });
        layoutSearch = (RelativeLayout) findViewById(R.id.search_layout);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        searchButton = (ImageButton) mToolbar.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // mAdView is assigned further down in onCreate, which has finished before any
                // click can run this code.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mAdView.getLayoutParams();
                // Opening the search bar anchors the ad below it. Closing the bar hides it and
                // anchors the ad back under the toolbar.
                if (searchView.isIconified()) {
                    layoutParams.topToBottom = R.id.search_layout;
                    layoutSearch.setVisibility(View.VISIBLE);
                    searchView.setIconified(false);
                } else {
                    layoutParams.topToBottom = R.id.tb_main;
                    layoutSearch.setVisibility(View.INVISIBLE);
                    searchView.setIconified(true);
                }
            }
        });

        mAdView = (AdView) findViewById(R.id.textView10);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ticket is read on every resume, so the bottom bar shows the current bet count and
        // amount.
        btnChartDown.setText(String.valueOf(Ticket.apostas.size()));
        etValue.setText(String.valueOf(Ticket.valor));
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        mToolbar.setNavigationOnClickListener(OnClickDrawer);
        // Without bancaData nothing is logged; LoadData then logs out.
        if (mFirebaseRemoteConfig.getBoolean("logar_eventos_litho") && bancaData != null) {
            Bundle params = new Bundle();
            params.putString("link_evento", this.linkEvento.get("link").getAsString());
            params.putString("logged", "GOTOBETRESULTADOSIsLoggedIn");
            params.putString("bancadata", bancaData.getJsonString());
            mFirebaseAnalytics.logEvent("litho_" + bancaData.id, params);
        }
        // Games are fetched again on every resume, not only on first creation.
        new AsyncTaskCustom().execute();

    }

    @Override
    protected void onDestroy() {
        // Clears the touch-blocking window flag along with hiding the spinner.
        ProgressBarChange(false);
        super.onDestroy();
    }

    // While loading, the window ignores touches
    private void ProgressBarChange(boolean show) {

        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering happens in onQueryTextChange on every keystroke, so submit adds nothing and
        // leaves default handling.
        return false;
    }

    /**
     * Fields are written in doInBackground and read in onPostExecute. AsyncTask runs these in that
     * order, with the second on the UI thread.
     */
    public class AsyncTaskCustom extends AsyncTask<String, Void, Void> {
        Date ini;
        int code = 0;
        String msg = "";
        boolean error = false;
        JsonArray jogos = null;

        @Override
        protected void onPreExecute() {
            ProgressBarChange(true);
            ini = new Date();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // execute() blocks, which is allowed here because doInBackground runs off the UI
                // thread.
                Response<JsonArray> call = retrofit
                        .create(IDadosService.class)
                        .jogos(getAuthorization(), linkEvento.get("link").getAsString())
                        .execute();
                code = call.code();

                // A 200 with a body is success, and a 200 with a null body is an error. A 401
                // shows a re-login message and logs out. Any other code is logged with the code
                // and user id.
                switch (code) {
                    case HttpURLConnection.HTTP_OK:
                        jogos = call.body();
                        if (jogos == null) {
                            error = true;
                            msg = "Consulta não retornou dados";
                        }
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED: {
                        msg = "É preciso efetuar login novamente";
                        error = true;
                        logOut();
                    }
                    break;
                    default:
                        Crashlytics.log("Erro em getEventos. codigo : " + String.valueOf(code) + " iduser : " + User.id);
                        msg = "Houve um erro na requisição, tente novamente.";
                        error = true;
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                msg = "Houve um erro na requisição, tente novamente.";
                error = true;

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // On error the previously rendered list stays on screen unchanged.
            if (error)
                Snackbar.make(btnChartDown, msg, Snackbar.LENGTH_LONG).show();
            else {

                // loadTicket runs before the Ticket.containsAposta checks below.
                loadTicket();
                jogos_root = jogos;
                count_jogos = 0;
                // Each element is a group object whose "body" holds games. A game has a boolean
                // "status" and a "cotacao" array of quotes with "selectionid". Only games with
                // status true are marked and counted. For example, two groups with 3 and 2 active
                // games give count_jogos 5.
                Iterator<JsonElement> dados_rootIterator = jogos.iterator();
                while (dados_rootIterator.hasNext()) {
                    JsonObject j = dados_rootIterator.next().getAsJsonObject();

                    for (JsonElement je : j.get("body").getAsJsonArray()) {

                        if (je.getAsJsonObject().get("status").getAsBoolean()) {
                            for (JsonElement jeCotacao : je.getAsJsonObject().get("cotacao").getAsJsonArray()) {

                                try {
                                    // The flag is added to the response objects themselves, which
                                    // jogos_root also holds, so it stays visible in later search
                                    // results.
                                    if (Ticket.containsAposta(jeCotacao.getAsJsonObject().get("selectionid").getAsLong()))
                                        jeCotacao.getAsJsonObject().add("selecionado", new JsonPrimitive(true));
                                } catch (Exception e) {
                                    String t = jeCotacao.getAsJsonObject().get("selectionid").getAsString();
                                }
                            }
                            count_jogos++;
                        }
                    }
                }
                LoadData(jogos_root);
            }
            // These run on both success and error, so the screen is never left blocked or
            // refreshing.
            ProgressBarChange(false);
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    /**
     * Builds a new Litho tree from the given groups, passing bancaData's bet limits and the cart
     * button to ListSection.
     */
    private void LoadData(JsonArray root) {
        if (bancaData == null) {
            Toast.makeText(this, "É preciso efetuar login novamente", Toast.LENGTH_SHORT).show();
            logOut();
            return;
        }
        ComponentContext c = new ComponentContext(getBaseContext());
        RecyclerCollectionComponent component =
                RecyclerCollectionComponent.create(c)
                .disablePTR(true)
                .section(
                        ListSection.create(new SectionContext(c))
                                .dados(root)
                                .apostas_max(bancaData.apostas_max)
                                .apostas_max_aovivo(bancaData.apostas_max_aovivo)
                                .btnChart(btnChartDown)
                                .build())
                .build();
        // The list is sized to the container's current width and the full display height.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        view_print = LithoView.create(c, component);
        // Removes the previous LithoView, so each load or search leaves exactly one list in the
        // container.
        mRelativeLayout.removeAllViews();
        mRelativeLayout.addView(view_print, mRelativeLayout.getWidth(), height);
        mToolbar.setTitle(count_jogos + " Partidas");
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each group is deep-copied with an empty body, then refilled with matching active games.
        // Groups left empty are dropped, and jogos_root keeps its structure.
        JsonArray j_newS = new JsonArray();
        JsonObject j;
        count_jogos = 0;
        for (JsonElement j_base : jogos_root) {
            j = j_base.getAsJsonObject().deepCopy();
            j.remove("body");
            j.add("body", new JsonArray());
            for (JsonElement jogo : j_base.getAsJsonObject().get("body").getAsJsonArray()) {
                if (jogo.getAsJsonObject().get("status").getAsBoolean()) {
                    // toString() returns the JSON text with its quotes. "Flamengo x Vasco" becomes
                    // "\"flamengo x vasco\"", which contains "vasco". An empty query matches every
                    // active game.
                    if (jogo.getAsJsonObject().get("nome").toString().toLowerCase().contains(newText.toLowerCase())) {
                        // The matched game object is shared with jogos_root, not copied, so any
                        // "selecionado" flags carry over.
                        j.get("body").getAsJsonArray().add(jogo.getAsJsonObject());
                        count_jogos++;
                    }
                }
            }
            if (j.get("body").getAsJsonArray().size() > 0)
                j_newS.add(j);
        }
        LoadData(j_newS);
        return false;
    }

    /**
     * The bitmap is 100 pixels tall per element of root. Three elements at width 480 give a
     * 480x300 bitmap. An empty root gives height 0, which Bitmap.createBitmap rejects with an
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromList(JsonArray root, int width) {
        int rowCount = root.size();
        Bitmap bitmap = Bitmap.createBitmap(width, rowCount * 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // drawPaint fills the whole canvas, covering the white fill, so the background ends up
        // black.
        canvas.drawPaint(paint);

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(14);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text baseline sits at y=100, the bottom edge of the first row.
        canvas.drawText("Hello Android!", (width / 2.0F), 100, paint);
        return bitmap;
    }

    public static Bitmap getBitmapFromView(View v) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        // RGB_565 keeps no alpha channel. The view must already have a nonzero width and height,
        // or createBitmap throws.
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = v.getBackground();
        // The background is painted first so that transparent parts of the view do not come out
        // black.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return returnedBitmap;
    }

}
