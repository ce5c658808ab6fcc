/*
 * Runs the login screen: it fills in the saved username on resume, opens a sign-up dialog, shows a
 * privacy PDF and acts on incoming dynamic links. Login is a chain of asynchronous Retrofit calls.
 * onClick asks for a token. Its callback stores the token and asks for user info. That callback
 * admits only perfil "4" and loads the banca config. The last callback logs analytics, registers
 * the Firebase token and opens UserList. Update checks need read-storage permission, which
 * callDialog requests and onRequestPermissionsResult follows up.
 */
package com.obravia.pin_generator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obravia.pin_generator.custom.AppUpdateChecker;
import com.obravia.pin_generator.custom.CustomActivity;
import com.obravia.pin_generator.custom.OnAppUpdateListener;
import com.obravia.pin_generator.custom.OnUpdateDialog;
import com.obravia.pin_generator.model.bancaConfig;
import com.obravia.pin_generator.model.erroAuthentication;
import com.obravia.pin_generator.model.mCliente;
import com.obravia.pin_generator.model.mCupons;
import com.obravia.pin_generator.model.token;
import com.obravia.pin_generator.model.userInfo;
import com.obravia.pin_generator.services.IAccountsService;
import com.obravia.pin_generator.services.IClienteService;
import com.obravia.pin_generator.services.SignalRService;
import com.obravia.pin_generator.utils.Const;
import com.obravia.pin_generator.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;

import me.drakeet.materialdialog.MaterialDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uses state inherited from CustomActivity (retrofit, User, bancaData, NomeUsuario, CodigoBanca,
 * mFirebaseAnalytics) and overrides its onClick to start a login.
 */
public class Login extends CustomActivity {
	private EditText user;
	private EditText pwd;
	/**
	 * Shown when onClick starts a login and kept open through the token, user-info and config
	 * callbacks; each ending branch of those callbacks dismisses it.
	 */
	private ProgressDialog loginProgressDlg;
	/**
	 * Shown only while a sign-up request is pending; SalvarCliente dismisses it on every outcome,
	 * including network failure.
	 */
	private ProgressDialog progressDialog;
	private ImageButton btnconfig;
	private Button btnCadastro;
	private Button btn_privacidade;
	private final Context mContext = this;
	/**
	 * Held in a field so the dialog's own button handlers can dismiss it.
	 */
	private MaterialDialog mMaterialDialog = null;
	private TextView txtVersao;
	private ImageView imageLogo;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * verifyStoragePermissions requests both entries under REQUEST_EXTERNAL_STORAGE; onCreate also
	 * hands this array to callDialog, whose OK button asks only for read access.
	 */
	private static String[] PERMISSIONS_STORAGE = {
		    Manifest.permission.READ_EXTERNAL_STORAGE,
		    Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
	
    OnAppUpdateListener updateListener = null;
    /**
     * Created in onCreate and used again by onRequestPermissionsResult, which can only run after
     * onCreate has set it.
     */
    AppUpdateChecker updateChecker = null;
	
	/**
	 * The code callDialog's request uses, and the only request code onRequestPermissionsResult
	 * acts on.
	 */
	private static final int REQUEST_PERMISSIONS_CODE = 128;
	/**
	 * Builds and shows the sign-up dialog on each click; a valid form is sent to the server, and
	 * the new username is then placed in the login field.
	 */
	private OnClickListener onClickCadastro = new OnClickListener() {
		public void onClick(View v)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
			LayoutInflater inflater = getLayoutInflater();
			final View dialogLayout = inflater.inflate(R.layout.custom_dialog, null);
			builder.setView(dialogLayout);
			builder.setTitle("Cadastre-se");

			// The banca code is shown multiplied by 883; for example a CodigoBanca of "5" fills
			// the field with 4415, which the save step divides back to 5.
			if ((CustomActivity.CodigoBanca!=null)&&(!CustomActivity.CodigoBanca.isEmpty())){
				((EditText)dialogLayout.findViewById(R.id.edit_banca)).setText(String.valueOf(883*Integer.parseInt(CustomActivity.CodigoBanca)));
			}
			// Checks run in order and stop at the first failure: empty fields, forbidden
			// characters in the username, mismatched passwords, a password shorter than 6
			// characters, then a banca code that is not a multiple of 883.
			builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						String nome = ((EditText)((AlertDialog)dialog).findViewById(R.id.edit_nome)).getText().toString();
						String login = ((EditText)((AlertDialog)dialog).findViewById(R.id.edit_username)).getText().toString();
						String senha = ((EditText)((AlertDialog)dialog).findViewById(R.id.edit_senha)).getText().toString();
						String senhaconf = ((EditText)((AlertDialog)dialog).findViewById(R.id.edit_senha_confirmar)).getText().toString();
						String bancaid = ((EditText)((AlertDialog)dialog).findViewById(R.id.edit_banca)).getText().toString();

						if (nome.isEmpty()||login.isEmpty()||senha.isEmpty()||senhaconf.isEmpty()||bancaid.isEmpty()) {
							Toast.makeText(Login.this, "PREENCHA TODOS OS CAMPOS.", Toast.LENGTH_LONG).show();
						}
						else if ((login.contains(" "))||(login.contains("@"))||(login.contains("!"))||(login.contains("#"))||(login.contains("$"))||(login.contains("%"))||
								(login.contains("&"))||(login.contains("*"))||(login.contains("/"))||(login.contains("\\"))||(login.contains("-"))||(login.contains("\""))||
								(login.contains("+"))||(login.contains("="))||(login.contains(";"))||(login.contains("|"))||(login.contains("?"))||(login.contains(">"))||
								(login.contains("<"))||(login.contains("{"))||(login.contains("}"))||(login.contains("["))||(login.contains("]"))||(login.contains("`"))||
								(login.contains("´"))||(login.contains("^"))||(login.contains("~"))||(login.contains(":"))||(login.contains(","))||(login.contains("'"))) {
							// A space or any listed punctuation or accent mark rejects the
							// username, and the username field is cleared.
							Toast.makeText(Login.this, "PREENCHA O CAMPO 'Nome de usuário' SOMENTE COM NÚMEROS E LETRAS SEM ESPAÇOS OU CARACTERES ESPECIAIS.", Toast.LENGTH_LONG).show();
							((EditText)((AlertDialog)dialog).findViewById(R.id.edit_username)).setText("");
							((AlertDialog)dialog).findViewById(R.id.edit_username).setFocusable(true);
						}
						else if (!senha.equals(senhaconf))
						{
							// Both password fields are cleared, so the user must type the pair
							// again.
							Toast.makeText(Login.this, "CAMPO SENHA ESTÁ DIFERENTE DA CONFIRMAÇÃO DA SENHA.", Toast.LENGTH_LONG).show();
							((EditText)((AlertDialog)dialog).findViewById(R.id.edit_senha)).setText("");
							((AlertDialog)dialog).findViewById(R.id.edit_senha).setFocusable(true);
							((EditText)((AlertDialog)dialog).findViewById(R.id.edit_senha_confirmar)).setText("");
						}
						else if (senha.length()<6){
							Toast.makeText(Login.this, "CAMPO SENHA DEVE TER NO MÍNIMO 6 CARACTERES.", Toast.LENGTH_LONG).show();
						}
						else if (Integer.parseInt(bancaid)%883 != 0)
						{
							// Reached for a code such as 4416, since 4416 % 883 = 1; a code that
							// is not numeric or too large for an int makes parseInt throw and
							// lands in the catch below instead.
							Toast.makeText(Login.this, "ENTRE NO SITE DA SUA BANCA E OBTENHA O CÓDIGO CORRETO.", Toast.LENGTH_LONG).show();
							((EditText)((AlertDialog)dialog).findViewById(R.id.edit_banca)).setText("");
							((AlertDialog)dialog).findViewById(R.id.edit_banca).setFocusable(true);
						}
						else
						{
							progressDialog = ProgressDialog.show(Login.this, null, getString(R.string.alert_wait));
							mCliente data = new mCliente();
							data.nome = nome; data.username = login;
							data.senha = senha;
							// Reverses the prefill scaling: 4415 / 883 = 5.
							data.bancaid = Integer.parseInt(bancaid)/883;
							// The request is queued asynchronously; SalvarCliente is given data so
							// it can copy the username into the login field on success.
							retrofit.create(IClienteService.class).salvarCliente(data).enqueue(SalvarCliente(data));
							dialog.dismiss();
						}

					}
					catch (Exception ex){
						// Also reached through a NumberFormatException from parsing the banca
						// code.
						Toast.makeText(Login.this, "Erro, verifique os dados e tente novamente.", Toast.LENGTH_LONG).show();
					}
				}
			});
			builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	};
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==REQUEST_PERMISSIONS_CODE) {
            // Each returned permission is paired with its grant result by index; an update check
            // starts only when read-storage access comes back granted, and a denial does nothing.
            for (int x=0; x<permissions.length; x++) {
                if (permissions[x].equalsIgnoreCase(android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        grantResults[x] == PackageManager.PERMISSION_GRANTED) {
                    updateChecker.checkForUpdates();
                }
            }
        }
    }

    /**
     * Renders a PDF inside the given WebView by loading an online document viewer page, with
     * mPdfUrl appended as its url parameter; JavaScript is enabled for that viewer.
     */
    protected void linkPdf(WebView pdfWebView, String mPdfUrl) {
        WebSettings mWebSettings = pdfWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        
        // These two settings exist only from API 16, hence the version guard; they block file URLs
        // from reading other files or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        	mWebSettings.setAllowFileAccessFromFileURLs(false);
        	mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        mWebSettings.setBuiltInZoomControls(true);
        pdfWebView.setWebChromeClient(new WebChromeClient());
        // Load the document
        pdfWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+ mPdfUrl);	
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTouchNClick(R.id.btnLogin);
		// This intent targets SignalRService; it is only started after the update checker and the
		// permission check below are set up.
		Intent startSvcIntent = new Intent();
		startSvcIntent.setClass(mContext, SignalRService.class);
		user = findViewById(R.id.user);
		pwd = findViewById(R.id.pwd);
		// The sign-up button is the view with id btnUpdate.
		btnCadastro = (Button)findViewById(R.id.btnUpdate);
		txtVersao = (TextView)findViewById(R.id.txtVersao);	
		imageLogo = (ImageView)findViewById(R.id.imageView1);

        updateListener = new OnUpdateDialog(this, getResources().getText(R.string.app_name));
        updateChecker = new AppUpdateChecker(this, String.valueOf(getResources().getText(R.string.update_json)),updateListener);
		// With read-storage access the update check runs at once; without it, callDialog asks for
		// it and onRequestPermissionsResult starts the check once access is granted.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) updateChecker.checkForUpdates();
		else callDialog("Permita o acesso ao armazenamento para verificar atualizações.", PERMISSIONS_STORAGE);
		startService(startSvcIntent);
		btnCadastro.setOnClickListener(onClickCadastro);

		btn_privacidade = findViewById(R.id.btn_privacidade);
		btn_privacidade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new WebView is built on each click and becomes the whole content of a plain
				// alert dialog.
				WebView pdfWebView = new WebView(Login.this);
				linkPdf(pdfWebView, Const.SERVER + "/Content/pin_generator.pdf");
				new AlertDialog.Builder(Login.this).setView(pdfWebView).show();
			}
		});
	}

	/**
	 * Builds the callback for the sign-up request; data is captured so a 200 can put the new
	 * username in the login field, leaving only the password to type.
	 */
	private Callback<Void> SalvarCliente(final mCliente data){
		return new Callback<Void>() {
			public void onResponse(Call<Void> call, Response<Void> response) {
				int statusCode = response.code();
				if(statusCode==HttpURLConnection.HTTP_OK){
					user.setText(data.username);
					progressDialog.dismiss();


				} else if (statusCode==HttpURLConnection.HTTP_NOT_FOUND) {
					Toast.makeText(Login.this, "Erro, verifique os dados e tente novamente.", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();

				} else{
					// Any other status reads the error body; a message containing "is already
					// taken" gets the duplicate-username toast, and every other message gets the
					// generic one.
					String erro = "";
					try {
						erro = response.errorBody().string();
						if (erro.contains("is already taken")) {
							Toast.makeText(Login.this, "Erro, nome de usuário já existe, tente outro.", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(Login.this, "Erro, verifique os dados e tente novamente.", Toast.LENGTH_LONG).show();
						}

					} catch (IOException e) {
						// If the body can't be read, the stack trace is printed and no toast
						// appears, but the dialog below is still dismissed.
						e.printStackTrace();
					}
					progressDialog.dismiss();
				}
			}
			public void onFailure(Call<Void> call, Throwable t) {
				Toast.makeText(Login.this, "Erro, verifique os dados e tente novamente.", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		};
	}
	
	/**
	 * Shows a rationale dialog. OK asks the system for read-storage access under
	 * REQUEST_PERMISSIONS_CODE, and the answer arrives in onRequestPermissionsResult. Cancel only
	 * closes the dialog, so no update check runs.
	 */
	private void callDialog(String message,String[] permission){
        mMaterialDialog = new MaterialDialog(this)
                .setTitle("Permissão")
                .setMessage(message)
                .setPositiveButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	ActivityCompat.requestPermissions(Login.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_CODE);                       
                        mMaterialDialog.dismiss();
                    }
                })
                .setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }	

	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * A static helper for any Activity: if write access is missing, it requests both read and
	 * write under REQUEST_EXTERNAL_STORAGE; if write access is already granted, it does nothing.
	 */
	public static void verifyStoragePermissions(Activity activity) {
	    int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    if (permission != PackageManager.PERMISSION_GRANTED) {
	        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
	    }
	}
	
	@Override
	protected  void onResume()
	{
		super.onResume();
		String versionName = "";
				
		// NomeUsuario is read only after getUserNameSalvo() has run; when a name is present, focus
		// moves to the password field.
		getUserNameSalvo();
		user.setText(NomeUsuario);
		if (!NomeUsuario.isEmpty()) pwd.requestFocus();

		mCupons cupom = new mCupons();
		setCupom(cupom);
		
		try {
			// The label shows "versao " followed by versionName; if the package lookup fails, the
			// label is left blank.
			versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
			txtVersao.setText("versao "+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			txtVersao.setText("");
		}
		// Get the dynamic link from the incoming Intent
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						// Get deep link from result (may be null if no link is found)
						Uri deepLink = null;
						// The data is null when the intent carries no dynamic link. A link without
						// a "t" parameter opens the bet details using "cod" and "b". A link with
						// "t" replaces the saved username and logs out. The link is taken from the
						// intent, so a later resume does not act on it again.
						if (pendingDynamicLinkData != null) {
							getIntent().setData(null);
							deepLink = pendingDynamicLinkData.getLink();
							// Inside this handler the local user shadows the EditText field of the
							// same name.
							String user = deepLink.getQueryParameter("t");
							if (user == null) {
								String codetqp = deepLink.getQueryParameter("cod");
								String bancaid = deepLink.getQueryParameter("b");

								// The banca id from the link is stored before DetalhesAposta opens
								// with the same code and banca id as extras.
								setCodBanca(bancaid);

								Intent myIntent = new Intent(mContext, DetalhesAposta.class);
								myIntent.putExtra("codigo", codetqp);
								myIntent.putExtra("bancaid", bancaid);
								mContext.startActivity(myIntent);
							} else {
								String username = deepLink.getQueryParameter("username");
								serUserName(username);
								logOut();
							}
						}
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						Log.w("TAG", "getDynamicLink:onFailure", e);
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both fields must be non-empty; otherwise an error dialog appears and no request or
		// progress dialog is created.
		String s_user = user.getText().toString();
		String s_pwd = pwd.getText().toString();

		if (s_user.length() == 0 || s_pwd.length() == 0) {
			Utils.showDialog(Login.this,R.string.err_fields_empty);
			return;
		}
	
		loginProgressDlg = ProgressDialog.show(this, null, getString(R.string.alert_wait));

		IAccountsService service = retrofit.create(IAccountsService.class);
		PackageInfo pinfo = null;
		// versao stays 0 if the package lookup fails; it is sent as a string with the
		// password-grant request.
		int versao = 0;
		try {
			pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),0);
			versao = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Step one of login, a password-grant token request; getCallbackToken continues the chain.
		Call<token> myCallback = service.Authorization("password", s_pwd, s_user, String.valueOf(versao));
		myCallback.enqueue(getCallbackToken());
	}
	
	/**
	 * This is step two of login. Only perfil "4" continues on to load the bank config; every other
	 * profile is refused with a toast. Any other status closes loginProgressDlg with a message.
	 */
	private Callback<userInfo> getCallbackUserInfo()
	{
		return new Callback<userInfo>() {
			@Override
			public void onResponse(Call<userInfo> call,Response<userInfo> response) {
				int statusCode = response.code();
				if(statusCode==HttpURLConnection.HTTP_OK){
					userInfo info = response.body();
					setUser(info);

					if (User.perfil.equals("4"))
					{
						// The typed username is saved only after the profile passes, just before
						// the banca config is requested.
						serUserName(user.getText().toString());
						retrofit.create(IClienteService.class).getConfig(getAuthorization()).enqueue(getBancaConfig());
					}
					else
					{
						loginProgressDlg.dismiss();
						Toast toast = Toast.makeText(Login.this, "APLICAÇÃO PARA USO EXCLUSIVO DOS CLIENTES", Toast.LENGTH_LONG);
						toast.show();
					}		
				} else {
					Toast toast = Toast.makeText(Login.this, "Erro na autenticação.", Toast.LENGTH_SHORT);
					toast.show();
					loginProgressDlg.dismiss();
				}
			}
			@Override
			public void onFailure(Call<userInfo> call, Throwable t) {
				loginProgressDlg.dismiss();
				Toast toast = Toast.makeText(Login.this, "Erro na autenticação.", Toast.LENGTH_SHORT);
				toast.show();
			}
		};
	}
	
	private Callback<token> getCallbackToken() {
		return new Callback<token>() {
			@Override
			public void onResponse(Call<token> call,Response<token> response) {
				int statusCode = response.code();
				if(statusCode==HttpURLConnection.HTTP_OK){
					token loginAccessToken = response.body();
					// setToken runs before getAuthorization() is read for the user-info request,
					// and the next step is chained only from this success branch.
					setToken(loginAccessToken);
					IAccountsService service = retrofit.create(IAccountsService.class);
					Call<userInfo> myCallbackUserInfo = service.InfoUsuario(getAuthorization());
					myCallbackUserInfo.enqueue(getCallbackUserInfo());
					
				} else if (statusCode==HttpURLConnection.HTTP_BAD_REQUEST) {
					try {
						// A 400 carries a JSON error whose error_description is shown as it is; if
						// the body can't be read, no toast appears but the dialog is still
						// dismissed.
						erroAuthentication error = erroAuthentication.loadFromJSON(response.errorBody().string());
						Toast toast = Toast.makeText(Login.this, error.error_description, Toast.LENGTH_SHORT);
						toast.show();
					} catch (IOException e) {
						e.printStackTrace();
					}
					loginProgressDlg.dismiss();
				}
				else{
					loginProgressDlg.dismiss();
					Toast toast = Toast.makeText(Login.this, "Houve um erro na requisição, tente novamente...", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			@Override
			public void onFailure(Call<token> call, Throwable t) {
				loginProgressDlg.dismiss();
				Toast toast = Toast.makeText(Login.this, "Erro na autenticação.", Toast.LENGTH_SHORT);
				toast.show();
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 10 with RESULT_OK also closes the login screen; other codes and results are
		// ignored.
		switch (requestCode) {
			case 10:
				if (resultCode == RESULT_OK) finish();				
		}
	}
	
	/**
	 * The last login step, reached only for perfil "4"; on success it moves the user on to
	 * UserList, and on any failure it leaves them on this screen with a toast.
	 */
	private Callback<bancaConfig> getBancaConfig()
	{
		return new Callback<bancaConfig>() {
			public void onResponse(Call<bancaConfig> call, Response<bancaConfig> response) {
				int statusCode = response.code();
				if(statusCode==HttpURLConnection.HTTP_OK){
					bancaConfig bConfig = response.body();		
					// Runs before bancaData is read below for the paid flag, the analytics bundle
					// and the event name.
					setBancaData(bConfig);
					
					setAppPago(bancaData.pin_generator_pago);
					loginProgressDlg.dismiss();
			
					Bundle bundle = new Bundle();
					bundle.putString("BANCA", bancaData.nome);
					bundle.putString("USUARIO", User.nome);
					bundle.putString("nd", "");

					// The same bundle goes with two events: "login", and one named after the banca
					// id, for example banca_12 for id 12.
					mFirebaseAnalytics.logEvent("login",bundle);
					mFirebaseAnalytics.logEvent("banca_" + bancaData.id,bundle);

					// The Firebase instance token is sent on a background call whose result is
					// ignored, so navigation below does not wait for it.
					sendRegistrationToServer(User.id, FirebaseInstanceId.getInstance().getToken());

					Intent i = new Intent(Login.this, UserList.class);
					// NEW_TASK combined with CLEAR_TASK empties the back stack, so Back from
					// UserList does not return here; finish() then closes this instance.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TASK);						
					startActivity(i);
					finish();
				} else {
					loginProgressDlg.dismiss();
					Toast toast = Toast.makeText(Login.this, "Erro ao carregar dados da Banca.", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			@Override
			public void onFailure(Call<bancaConfig> call, Throwable t) {
				loginProgressDlg.dismiss();
				Toast toast = Toast.makeText(Login.this, "Erro ao carregar dados da Banca.", Toast.LENGTH_SHORT);
				toast.show();
			}
		};
	}

	/**
	 * Reuses mCliente as the payload: ide carries the user id and telefone carries the push token,
	 * sent with the current authorization.
	 */
	private void sendRegistrationToServer(String id,String token)
	{
		mCliente dados = new mCliente();
		dados.ide = id;
		dados.telefone = token;

		IAccountsService client = retrofit.create(IAccountsService.class);
		Call<Void> call = client.firebase_token(getAuthorization(), dados);
		call.enqueue(getCallback());
	}

	/**
	 * Returns a callback that ignores both the response and any failure.
	 */
	private Callback<Void> getCallback(){
		return new Callback<Void>() {
			public void onResponse(Call<Void> call, Response<Void> response) {
			}
			public void onFailure(Call<Void> call, Throwable t) {
			}
		};
	}	
}
