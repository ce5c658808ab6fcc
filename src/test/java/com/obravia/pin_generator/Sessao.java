package com.obravia.pin_generator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obravia.pin_generator.model.mCupons;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test support: logs cliente in through Login and follows the screens' started intents. */
public final class Sessao {

    private Sessao() {
    }

    /** Logs in as cliente/cliente123 through Login and opens the UserList that Login starts. */
    public static UserList entrar() {
        // A new Login each time. seguir waits up to 10 s for the UserList that a successful login
        // starts.
        logIn(Robolectric.buildActivity(Login.class).setup().get(), "cliente", "cliente123");
        return seguir(UserList.class);
    }

    /** Fills Login's fields and taps its button. */
    public static void logIn(Login login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.pwd)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Taps the named championship on UserList's list; returns the intent of the screen it opens. */
    public static Intent abrir(UserList tela, String campeonato) {
        ExpandableListView lista = tela.findViewById(R.id.simple_expandable_listview);
        TestHost.waitFor(() -> lista.getExpandableListAdapter() != null);
        ExpandableListAdapter a = lista.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // The children are taken as JsonObjects with a "name". The loop goes on after a
                // match, so a repeated name is clicked again.
                if (!campeonato.equals(((JsonObject) a.getChild(g, c)).get("name").getAsString())) continue;
                // Expanding and laying out first creates the row's view. getChildAt(pos) assumes
                // the list starts at its top and the row falls within 1920 px.
                lista.expandGroup(g);
                medir(lista);
                int pos = lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                lista.performItemClick(lista.getChildAt(pos), pos, lista.getItemIdAtPosition(pos));
            }
        }
        // Fails after 10 s if no championship matched.
        return esperar(NewEventScreenLitho.class);
    }

    /** Waits for the next started intent for cls (others are skipped) and builds its screen. */
    public static <T extends Activity> T seguir(Class<T> cls) {
        return Robolectric.buildActivity(cls, esperar(cls)).setup().get();
    }

    public static Intent esperar(Class<?> cls) {
        // An array, so the lambda can set it.
        Intent[] it = new Intent[1];
        TestHost.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents for other classes are taken off the queue and lost.
            if (i != null && i.getComponent().getClassName().equals(cls.getName())) it[0] = i;
            return it[0] != null;
        });
        return it[0];
    }

    /** Runs the main looper and fails if a screen of cls was started. */
    public static void naoAbre(Class<?> cls) {
        ShadowLooper.idleMainLooper();
        // Drains the whole queue; intents for other classes are dropped too.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) throw new AssertionError(cls.getName() + " started");
        }
    }

    /** Minutes from the "dd/MM/yyyy HH:mm" or "dd-MM-yyyy HH:mm" time to now. */
    public static long minutosAtras(String quando) throws ParseException {
        // Integer division truncates, so 90 seconds ago gives 1. Every '-' becomes '/', and the
        // default time zone applies.
        return (System.currentTimeMillis() - new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(quando.replace('-', '/')).getTime()) / 60000;
    }

    /** The app's preferences file. */
    public static SharedPreferences pref() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GOTOBETRESULTADOSRef", 0);
    }

    /** A stored JSON preference, e.g. "EventLink" for GOTOBETRESULTADOSEventLink. */
    public static JsonObject json(String chave) {
        return new Gson().fromJson(pref().getString("GOTOBETRESULTADOS" + chave, ""), JsonObject.class);
    }

    /** The stored slip. */
    public static mCupons bilhete() {
        return mCupons.loadFromJSON(pref().getString("GOTOBETRESULTADOSTicket", ""));
    }

    /** Waits for a submitted slip's "Aposta realizada. PIN: <code>" dialog; returns the coupon the house stored under that code. */
    public static JsonObject cupomEnviado() {
        String[] pin = new String[1];
        // Polled until the latest dialog's message has the prefix; the text is kept in pin[0].
        TestHost.waitFor(() -> (pin[0] = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))
                .startsWith("Aposta realizada. PIN: "));
        // 23 is the length of "Aposta realizada. PIN: ", so the rest is the code.
        return TestHost.server.cupom(pin[0].substring(23));
    }

    /** Lays the view out at 1080x1920 so lists create their rows. */
    public static void medir(View v) {
        // EXACTLY forces the full 1080x1920, whatever the view's own layout params.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Whether a shown TextView under v holds the text. */
    public static boolean mostra(View v, String texto) {
        // Matches a substring, not the whole text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(texto)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (mostra(((ViewGroup) v).getChildAt(i), texto)) return true;
        }
        return false;
    }
}
