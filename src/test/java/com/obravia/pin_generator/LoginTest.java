/*
 * Robolectric tests of the app's entry path and session handling: splash to Login, login and its
 * refusals, the register dialog, the privacy policy dialog, the update check, shared links, and
 * the toolbar menu. Most tests begin with start(), which builds SplashActivity and follows the
 * Login intent it starts. They then act on views, dialogs and the shared preferences the
 * activities read, against the test host started once for the class. erroEm swaps Login's Retrofit
 * client for one whose OkHttp interceptor turns the answers for one path into 500s. The register
 * test sets the static CustomActivity.CodigoBanca and clears it again at the end.
 */
package com.obravia.pin_generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.utils.Const;

import java.util.Arrays;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-6 and 14: start, login, register, privacy policy, update check, shared links, navigation menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The application Robolectric creates for the run; the first test checks that it is a
     * ChattApp.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void host() {
        TestHost.start();
    }

    /** The app's start: SplashActivity opens Login, which is returned built. */
    private Login start() {
        // setup() runs the splash through resume, and by then it must have finished itself after
        // starting Login.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return Sessao.seguir(Login.class);
    }

    private void waitToast(String text) {
        // Polls the latest toast, since the server's answer shows its toast only after the request
        // returns.
        TestHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first search, parent before children, that returns the first view passing p, or null
     * if none does.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    private static View text(View root, String text) {
        // Needs an exact match of the whole text.
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    @Test
    public void startOpensLoginAndClientLogsIn() {
        assertTrue(app instanceof ChattApp);
        Login login = start();
        Sessao.logIn(login, "cliente", "cliente123");
        // esperar returns the intent that started UserList, which is used below to build that
        // screen.
        Intent i = Sessao.esperar(UserList.class);
        assertTrue(login.isFinishing());
        // Both the token answer and the house data are stored as JSON strings under these keys.
        assertTrue(Sessao.pref().getString("GOTOBETRESULTADOSToken", "").contains("access_token"));
        assertTrue(Sessao.pref().getString("GOTOBETRESULTADOSBanca", "").contains("Banca Central"));
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        // The Firebase Analytics log must hold both a login event and the event for house 12.
        assertTrue(events, events.contains("logEvent login ") && events.contains("logEvent banca_12 "));
        String token = FirebaseInstanceId.getInstance().getToken();
        // Waits until the server has stored this device's token for the user cliente.
        TestHost.waitFor(() -> token.equals(TestHost.server.firebaseToken("cliente")));
        Robolectric.buildActivity(UserList.class, i).setup();
        // The saved username is filled in on the next Login.
        assertEquals("cliente", ((EditText) start().findViewById(R.id.user)).getText().toString());
    }

    @Test
    public void loginRefusals() {
        Login login = start();
        Sessao.logIn(login, "cliente", "");
        // An empty password is caught on the device and shown in a dialog.
        assertEquals(app.getString(R.string.err_fields_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Sessao.logIn(login, "cliente", "errada");
        waitToast("Usuário ou senha incorretos.");
        Sessao.logIn(login, "cambista", "cambista123");
        waitToast("APLICAÇÃO PARA USO EXCLUSIVO DOS CLIENTES");
        // A refused login, for any reason, starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        login = start();
        // The failed attempts saved no username, so a fresh Login starts with an empty field.
        assertEquals("", ((EditText) login.findViewById(R.id.user)).getText().toString());

        // any other answer of the profile or the house's config closes the wait with a message
        erroEm(login, "permissoes/mobile");
        Sessao.logIn(login, "cliente", "cliente123");
        waitToast("Erro na autenticação.");
        // The progress dialog is closed on the error as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        erroEm(login, "bancas/config-mobile");
        Sessao.logIn(login, "cliente", "cliente123");
        waitToast("Erro ao carregar dados da Banca.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The server answers 500 to Login's requests for the path. */
    private static void erroEm(Login login, String caminho) {
        // Builds a new Retrofit from the current one whose client passes every request on and
        // changes the answer code to 500 only when the encoded path ends with caminho.
        login.retrofit = login.retrofit.newBuilder().client(new OkHttpClient.Builder().addInterceptor(chain -> {
            okhttp3.Response r = chain.proceed(chain.request());
            return chain.request().url().encodedPath().endsWith(caminho) ? r.newBuilder().code(500).build() : r;
        }).build()).build();
    }

    private void register(Login login, String nome, String user, String senha, String conf, String banca) {
        // btnUpdate opens the register dialog.
        login.findViewById(R.id.btnUpdate).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String[] values = {nome, user, senha, conf, banca};
        int[] ids = {R.id.edit_nome, R.id.edit_username, R.id.edit_senha, R.id.edit_senha_confirmar, R.id.edit_banca};
        // A null value leaves that field as it was; the last register call relies on this to keep
        // the house code filled in from CodigoBanca.
        for (int k = 0; k < ids.length; k++) if (values[k] != null) ((EditText) d.findViewById(ids[k])).setText(values[k]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted tasks so any toast from the check is already shown when the caller reads
        // it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void registerChecksThenCreatesClient() {
        Login login = start();
        register(login, "Ana", "", "segredo1", "segredo1", "10596");
        assertEquals("PREENCHA TODOS OS CAMPOS.", ShadowToast.getTextOfLatestToast());
        // A space in the username is refused.
        register(login, "Ana", "ana maria", "segredo1", "segredo1", "10596");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("PREENCHA O CAMPO 'Nome de usuário'"));
        register(login, "Ana", "ana", "segredo1", "segredo2", "10596");
        assertEquals("CAMPO SENHA ESTÁ DIFERENTE DA CONFIRMAÇÃO DA SENHA.", ShadowToast.getTextOfLatestToast());
        // "curta" has 5 characters, one short of the minimum.
        register(login, "Ana", "ana", "curta", "curta", "10596");
        assertEquals("CAMPO SENHA DEVE TER NO MÍNIMO 6 CARACTERES.", ShadowToast.getTextOfLatestToast());
        // 10597 does not divide by 883, so it names no house.
        register(login, "Ana", "ana", "segredo1", "segredo1", "10597");
        assertEquals("ENTRE NO SITE DA SUA BANCA E OBTENHA O CÓDIGO CORRETO.", ShadowToast.getTextOfLatestToast());
        // A code that is not a number gets the general error.
        register(login, "Ana", "ana", "segredo1", "segredo1", "doze");
        assertEquals("Erro, verifique os dados e tente novamente.", ShadowToast.getTextOfLatestToast());
        register(login, "Ana", "cliente", "segredo1", "segredo1", "10596");
        // The username already exists on the server, so this refusal comes back from the request
        // and is waited for.
        waitToast("Erro, nome de usuário já existe, tente outro.");

        // The house code is shown times 883 and sent divided by it: the new client belongs to house 12.
        CustomActivity.CodigoBanca = "12";
        // The nanoTime suffix makes the name new on every run, so the server never refuses it as
        // taken.
        String user = "ana" + System.nanoTime();
        register(login, "Ana", user, "segredo1", "segredo1", null);
        // A successful registration puts the new username into the login field.
        TestHost.waitFor(() -> user.equals(((EditText) login.findViewById(R.id.user)).getText().toString()));
        ((EditText) login.findViewById(R.id.pwd)).setText("segredo1");
        login.findViewById(R.id.btnLogin).performClick();
        Sessao.esperar(UserList.class);
        assertEquals(12, login.bancaData.id);
        // Cleared because the field is static and would carry over to the other tests.
        CustomActivity.CodigoBanca = null;
    }

    @Test
    public void privacyPolicyShowsServerPdf() {
        start().findViewById(R.id.btn_privacidade).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The dialog's WebView loads a URL whose url parameter is the server's PDF.
        String url = shadowOf((WebView) shadowOf(d).getView()).getLastLoadedUrl();
        assertTrue(url, url.endsWith("url=" + Const.SERVER + "/Content/pin_generator.pdf"));
    }

    @Test
    public void updateCheckAsksPermissionThenOffersNewVersion() {
        Login login = start();
        // The first start shows a dialog that explains the storage permission.
        View permissao = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertNotNull(text(permissao, "Permita o acesso ao armazenamento para verificar atualizações."));
        text(permissao, "OK").performClick();
        // Tapping OK requests READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted in the shadow and the result is passed to the activity by
        // hand, with request code 128.
        login.onRequestPermissionsResult(128, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the check runs, it offers the server's version 2.0.
        TestHost.waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("(2.0)"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the offer starts an intent whose data is the APK URL on the server.
        assertEquals(Const.SERVER + "/Content/pin_generator.apk", shadowOf(app).getNextStartedActivity().getDataString());

        // Installed version 2 with the permission granted: the check runs at once and offers nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        start();
        // Runs the main looper for 1.5 seconds; if no new dialog appears in that time, no update
        // was offered.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) ShadowLooper.idleMainLooper();
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sharedLinksOnLogin() {
        // A house link reaches Login as Android resolves it (only resolved, never fetched).
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10:8081/?cod=GANHOU01&b=12"));
        // Resolved through the app's manifest intent filters, which must send this link to Login.
        ResolveInfo tela = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(Login.class.getName(), tela.activityInfo.name);
        // The class is set to the one that was resolved, so the activity is built the way Android
        // would start it.
        ActivityController<Login> login = Robolectric.buildActivity(Login.class, link.setClassName(app, tela.activityInfo.name)).setup();
        Intent i = Sessao.esperar(DetalhesAposta.class);
        assertEquals("GANHOU01", i.getStringExtra("codigo"));
        assertEquals("12", i.getStringExtra("bancaid"));
        // back from the details, the link is not opened again
        login.pause().resume();
        Sessao.naoAbre(DetalhesAposta.class);

        // A stored token that the link with t and username must clear before Login restarts with
        // that username.
        Sessao.pref().edit().putString("GOTOBETRESULTADOSToken", "{\"access_token\":\"x\"}").commit();
        Robolectric.buildActivity(Login.class, new Intent(app, Login.class)
                .setData(Uri.parse("https://pin.example/?t=1&username=fulano"))).setup();
        Intent again = Sessao.esperar(Login.class);
        assertNull(Sessao.pref().getString("GOTOBETRESULTADOSToken", null));
        assertEquals("fulano", ((EditText) Robolectric.buildActivity(Login.class, again).setup().get()
                .findViewById(R.id.user)).getText().toString());
    }

    @Test
    public void sharedLinkAfterLogin() {
        Sessao.abrir(Sessao.entrar(), "Brasileirão Série A");
        // Stores an event link so that mercadosLayout, when it is built below, has an event to
        // open.
        Sessao.pref().edit().putString("GOTOBETRESULTADOSEventLink2", "{link:'jogo-102-50001',eventoid:'50001',eventonome:'Flamengo vs Palmeiras',inplay:false}").commit();
        // Each of these screens must send the same cod and b link to DetalhesAposta, and must not
        // open it again after a pause and resume.
        for (Class<? extends Activity> tela : Arrays.asList(UserList.class, Finalizar.class, eventosLayout.class, mercadosLayout.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(tela, new Intent(app, tela)
                    .setData(Uri.parse("https://pin.example/?cod=PERDEU01&b=12"))).setup();
            Intent i = Sessao.esperar(DetalhesAposta.class);
            assertEquals("PERDEU01", i.getStringExtra("codigo"));
            assertEquals("12", i.getStringExtra("bancaid"));
            // back from the details, the link is not opened again
            c.pause().resume();
            Sessao.naoAbre(DetalhesAposta.class);
        }
    }

    @Test
    public void navigationMenuOpensSportsOrLogsOut() {
        UserList list = Sessao.entrar();
        // The first ImageButton inside the toolbar is the navigation button that opens the menu.
        View nav = find(list.findViewById(R.id.tb_main), v -> v instanceof ImageButton);
        nav.performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Esportes", menu.getItems()[0]);
        assertEquals("Sair", menu.getItems()[1]);
        menu.clickOnItem(0);
        // "Esportes" opens UserList again.
        Sessao.esperar(UserList.class);

        nav.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent login = Sessao.esperar(Login.class);
        // logOut forgets the session but keeps the saved username.
        assertNull(Sessao.pref().getString("GOTOBETRESULTADOSToken", null));
        assertNull(Sessao.pref().getString("GOTOBETRESULTADOSUser", null));
        assertEquals("cliente", ((EditText) Robolectric.buildActivity(Login.class, login).setup().get()
                .findViewById(R.id.user)).getText().toString());
    }
}
