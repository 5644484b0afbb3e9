/*
 * Drives the login screen and offers four ways in: username and password, quick login with stored
 * or server-issued credentials, Facebook, and Google. Each path ends in a backend call through
 * NetworkOperator, and the JSON reply must carry status true and error_code 0. On success the user
 * data is written to encryptedPreferences, posted on the EventBus under "LoginSuccess" and
 * tracked, and then the hosting activity is finished. The shared field loginType is set by
 * whichever flow starts and is read later when the result is stored; the non-cancelable progress
 * dialog and the one-second click guard keep flows from overlapping. initVariables must run before
 * onCreateView, which reads the preference helper it creates.
 */
package com.selrifen.v5.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements FacebookCallback so that onSuccess, onCancel and onError receive the outcome of the
 * Facebook login whose callback is registered in initVariables.
 */
public class LoginFragment extends BaseFragment implements
		FacebookCallback<LoginResult>,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Time of the last accepted button press, taken from SystemClock.elapsedRealtime. It is shared
	 * by all four login buttons, so a press on any one of them blocks all of them for one second.
	 */
	private long mLastClickTime = 0;

	private static final String TAG = "GamotaSDK_"
			+ LoginFragment.class.getSimpleName();

	private Button btnLogin, btnLoginFacebook, btnLoginGoogle, btnPlayNow;

	private ImageButton btnSupport;

	private EditText editUserName, editPassword;

	private TextView tvForgotPassword;

	private ProgressDialog progressDialog;

	private CallbackManager callbackManager;

	private GamotaPreferencesHelper preferenceHelper;

	private NetworkOperator networkOperator;

	private Spinner spinner;

	/**
	 * Tag of the current login flow. Each flow overwrites it before its request, and loginSuccess
	 * stores it and renames the account-login value to "login_normal" for tracking.
	 */
	private String loginType = "login_appota";

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Request codes that onActivityResult uses to tell the Google account picker result
	 * (RC_SIGN_IN) from the return of the Google consent screen (REQ_SIGN_IN_REQUIRED).
	 */
	private static final int RC_SIGN_IN = 0;

	private static final int REQ_SIGN_IN_REQUIRED = 55664;

	private LinearLayout layoutAge18;

	private ImageView logoAge18;

	private TextView tvWarningMessage;

	private LinearLayout lnTerm;

	/**
	 * True while logging in with the stored quick-login credentials. If the reply is a rejection,
	 * login() then drops those credentials and asks the server for new ones instead of showing the
	 * error.
	 */
	private boolean isQuickLogin = false;

	/**
	 * E-mail of the Google account picked last, kept so the token fetch can be repeated after the
	 * consent screen returns.
	 */
	private String googleAccountName;

	private FirebaseAnalytics mFirebaseAnalytics;

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	/**
	 * Creates the helpers the rest of the fragment relies on. The Facebook SDK is initialised
	 * before the CallbackManager is created and the LoginManager callback is registered to it;
	 * callbackManager must later be fed every activity result.
	 */
	@Override
	public void initVariables() {
		networkOperator = NetworkOperator.getInstance().init(mContext);
		progressDialog = new ProgressDialog(getActivity());
		// Made non-cancelable so the back key cannot dismiss it and let a second request start
		// while one is pending.
		progressDialog.setCancelable(false);
		FacebookSdk.sdkInitialize(mContext);
		callbackManager = CallbackManager.Factory.create();
		preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
		LoginManager.getInstance().registerCallback(callbackManager, this);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates the layout, binds the views and wires each control. The inflated layout is kept
		// in mParent and returned at the end.
		mParent = inflater.inflate(R.layout.com_gamota_fragment_login,
				container, false);
		ButterKnife.bind(this, mParent);

		/** Binding view **/
		editUserName = ButterKnife.findById(mParent,
				R.id.com_gamota_editLoginName);
		editPassword = ButterKnife.findById(mParent,
				R.id.com_gamota_editPassword);
		btnSupport = ButterKnife.findById(mParent,
				R.id.com_gamota_btn_support);
		btnLogin = ButterKnife.findById(mParent,
				R.id.com_gamota_btnLogin);
		btnLoginFacebook = ButterKnife.findById(mParent,
				R.id.com_gamota_btn_fb);
		btnLoginGoogle = ButterKnife.findById(mParent,
				R.id.com_gamota_btn_gg);
		btnPlayNow = ButterKnife.findById(mParent,
				R.id.com_gamota_btnPlay);

		layoutAge18 = ButterKnife.findById(mParent,
				R.id.ln_com_gamota_logo_age18);
		logoAge18 = ButterKnife.findById(mParent,
				R.id.com_gamota_logo_age18);
		lnTerm = ButterKnife.findById(mParent,
				R.id.com_gamota_layout_term);

		tvWarningMessage = ButterKnife.findById(mParent,
				R.id.tvWarningMessage);

		tvForgotPassword = ButterKnife.findById(mParent,
				R.id.tvForgotPassword);

		/** Binding spinner select language */
		spinner = ButterKnife.findById(mParent, R.id.spinner);
		// Tints the spinner's background drawable grey; SRC_ATOP keeps the drawable's shape and
		// replaces its colour.
		spinner.getBackground().setColorFilter(Color.parseColor("#6C6D6F"),
				PorterDuff.Mode.SRC_ATOP);

		// Position 0 is Vietnamese and 1 is English, matching the mapping in
		// CustomOnItemSelectedListener. Any other stored value leaves the spinner where it is.
		if (preferenceHelper.getLang().equals("vi")) {
			spinner.setSelection(0);
		} else if (preferenceHelper.getLang().equals("en")) {
			spinner.setSelection(1);
		}
		// Because the spinner already shows the stored language, the selection callback that
		// follows layout finds no change and does not finish the activity.
		spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by gso.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

		// The age banner is hidden first and shown, with the stored message, only when the stored
		// status asks for it.
		boolean isHasAgeWarning = preferenceHelper.getAgeWarningStatus();
		layoutAge18.setVisibility(View.GONE);
		if (isHasAgeWarning) {
			layoutAge18.setVisibility(View.VISIBLE);
			tvWarningMessage.setText(preferenceHelper.getAgeWarningMessage());

			// A configured image URL is loaded with the avatar drawable as placeholder and on
			// error. With no URL, the bundled age18 drawable is used.
			if (!TextUtils.isEmpty(preferenceHelper.getAgeWarningImage())) {
				Picasso.with(mContext)
						.load(preferenceHelper.getAgeWarningImage())
						.placeholder(R.drawable.avatar)
						.error(R.drawable.avatar).into(logoAge18);
			} else {
				Picasso.with(mContext).load(R.drawable.age18)
						.placeholder(R.drawable.age18).into(logoAge18);
			}

		}

		/** set listener */
		tvForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The configured support address wins; the fixed address below is used only when
				// none is stored.
				String forgetPasswordUrl = "";

				if (!TextUtils.isEmpty(preferenceHelper
						.getSupportForgotPassword())) {
					forgetPasswordUrl = preferenceHelper
							.getSupportForgotPassword();

				} else {
					forgetPasswordUrl = "https://id.login-portal.example/forgot_password";
				}
				doShowBrowser(forgetPasswordUrl);
			}
		});

		lnTerm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShowBrowser(GamotaPreferencesHelper.getInstance().getTerms());
			}
		});

		// Prefills the username that loginSuccess cached after the last successful account login.
		// The social and quick-login buttons clear this cache.
		if (!TextUtils.isEmpty(preferenceHelper
				.getCacheLoginSessionUsername())) {
			editUserName.setText(preferenceHelper
					.getCacheLoginSessionUsername());
		}

		editUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables the login button by this field alone: clearing it disables the button,
				// and typing into it enables the button again.
				if (TextUtils.isEmpty(s.toString())) {
					btnLogin.setEnabled(false);
				} else {
					btnLogin.setEnabled(true);

				}

			}
		});

		editPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					btnLogin.setEnabled(false);
				} else {
					btnLogin.setEnabled(true);

				}

			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Ignores presses that come within 1000 ms of the last accepted one on any login
				// button. A press at 5000 ms followed by one at 5600 ms is dropped (600 < 1000); a
				// press at 6100 ms goes through.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Marks this as an ordinary account login, so a rejection shows the server message
				// instead of falling back to quick login.
				isQuickLogin = false;
				login(editUserName.getText().toString(), editPassword.getText()
						.toString());

			}
		});

		btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Forgets the prefilled username, which only account login caches and uses.
				preferenceHelper.clearCacheLoginSessionUsername();
				loginFacebook();

			}
		});

		btnLoginGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				preferenceHelper.clearCacheLoginSessionUsername();
				// Set here because the Google result arrives later through onActivityResult and
				// RetrieveTokenTask, and loginSuccess reads the tag at that point.
				loginType = "login_google";
				signIn();

			}
		});
		btnPlayNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				preferenceHelper.clearCacheLoginSessionUsername();
				// Set before either branch so that if the stored-credential login fails, it falls
				// back to a fresh quick login.
				isQuickLogin = true;
				// With no stored pair, the server is asked for a new quick-login account.
				// Otherwise the stored username and password are replayed through the normal login
				// call.
				if (TextUtils.isEmpty(preferenceHelper.getQuickLoginUsername())
						|| TextUtils.isEmpty(preferenceHelper
								.getQuickLoginPassword())) {

					quickLogin();
				} else {

					// The saved quick-login password is stored Base64-encoded
					byte[] data = Base64.decode(
							preferenceHelper.getQuickLoginPassword(),
							Base64.DEFAULT);
					// Decodes with the platform default charset; the result is the plain password
					// handed to login().
					String text = new String(data);

					login(preferenceHelper.getQuickLoginUsername(), text);
				}
			}
		});

		btnSupport.setVisibility(View.VISIBLE);

		btnSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showHelp(false, R.menu.menu_support);
			}
		});

		return mParent;
	}

	/**
	 * Maps the spinner position to a language code. When the code differs from the stored one, it
	 * saves it, posts "ChangeLanguageSuccess" on the EventBus and finishes the activity.
	 */
	private class CustomOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// A restored selection (after rotation) is reported before the spinner has its
			// child view.
			if (parent.getChildAt(0) != null) {
				((TextView) parent.getChildAt(0)).setTextColor(getResources()
						.getColor(R.color.color_logout));
			}
			// Defaults to "vi", so any position other than 0 or 1 also selects Vietnamese.
			String lang = "vi";
			if (pos == 0) {
				lang = "vi";
			} else if (pos == 1) {
				lang = "en";
			}
			// Comparing with the stored value keeps the initial callback, and re-selecting the
			// current item, from closing the activity.
			if (!preferenceHelper.getLang().equals(lang)) {
				preferenceHelper.setLang(lang);
				EventBus.getDefault().post(lang, "ChangeLanguageSuccess");
				getActivity().finish();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Account login: checks connectivity, shows the dialog, posts the credentials and, on an
	 * accepted reply, passes the user object to loginSuccess. Without network, the fixed message
	 * is both posted as "LoginError" on the EventBus and shown as a toast, and no request is made.
	 */
	private void login(String username, String password) {
		if (!Util.isNetworkConnected(mContext)) {
			String networkNotification = "Bạn hãy kiểm tra lại kết nối mạng";
			EventBus.getDefault().post(networkNotification,
					"LoginError");

			showErrorWithMessage(networkNotification);
			return;
		}
		showDialog();
		// Reset here because quick login with stored credentials also goes through this method. A
		// later fallback to quickLogin overwrites it again.
		loginType = "login_appota";
		networkOperator.login(username, password,
				new CancelableCallback<ResponseBody>() {
					@Override
					public void onSuccess(Call<ResponseBody> call,
							Response<ResponseBody> response) {
						dimissDialog();
						// If JsonUtil yields null, the screen stays as it is apart from the closed
						// dialog.
						JSONObject responseBody = JsonUtil
								.getResponseData(response);
						if (responseBody != null) {
							try {
								boolean status = responseBody
										.getBoolean("status");
								int errorCode = responseBody
										.getInt("error_code");
								// A reply is accepted only when status is true and error_code is
								// 0. Either one failing counts as a rejection; for example, status
								// true with error_code 5 is rejected.
								if (!status || errorCode != 0) {
									if (isQuickLogin) {
										// Stored quick-login credentials were rejected; start over
										preferenceHelper.clearGmoDeviceId();
										preferenceHelper.clearQuickLoginUsername();
										preferenceHelper.clearQuickLoginPassword();
										preferenceHelper
												.clearForceUpdateInfoQuickLogin();
										// quickLogin reports its own errors, so the rejected
										// message is not shown here.
										quickLogin();
									} else {
										showErrorWithMessage(responseBody
												.getString("message"));
									}
									return;
								}

								// The user fields may sit under "data" or at the top level of the
								// reply; both shapes go to loginSuccess.
								JSONObject dataResponse = null;
								if (responseBody.has("data")) {
									dataResponse = responseBody
											.getJSONObject("data");
								} else {
									dataResponse = responseBody;
								}
								loginSuccess(dataResponse);
							} catch (Exception e) {
								e.printStackTrace();
								showErrorDefault();
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						dimissDialog();
						t.printStackTrace();
						showErrorDefault();
					}
				});
	}

	/**
	 * Stores the session, posts it and closes the activity. Every getString argument is evaluated
	 * before apply(), so a missing key throws JSONException with nothing written, and the caller
	 * turns that into the generic error.
	 */
	private void loginSuccess(JSONObject data) throws JSONException {
		encryptedPreferences
				.edit()
				.putString("accessToken", data.getString("access_token"))
				.putString("userId", data.getString("user_id"))
				.putString("userName", data.getString("username"))
				.putString("userEmail", data.getString("email"))
				.putString("loginType", loginType)
				.putBoolean("isLogin", true).apply();
		GMOUserLoginResult userInfo = new GMOUserLoginResult();
		userInfo.setUserName(data.getString("username"));
		userInfo.setLoginType(loginType);
		userInfo.setUserId(data.getString("user_id"));
		userInfo.setEmail(data.getString("email"));
		userInfo.setAccessToken(data.getString("access_token"));
		userInfo.setPackageName(mContext.getPackageName());

		// The account-login tag is reported as "login_normal"; the Facebook and Google tags pass
		// through unchanged.
		String typeTracking = loginType;
		if (loginType.equals("login_appota")) {
			typeTracking = "login_normal";
		}
		trackEventLogin(typeTracking, data.getString("user_id"));

		EventBus.getDefault().post(userInfo, "LoginSuccess");

		// Only account logins cache the user id and name, read back from encryptedPreferences.
		// This cache feeds the username prefill in onCreateView.
		if (loginType.equals("login_appota")) {
			preferenceHelper.setCacheLoginSessionUserID(encryptedPreferences
					.getString("userId", ""));
			preferenceHelper
					.setCacheLoginSessionUsername(encryptedPreferences
							.getString("userName", ""));
		}

		// Runs last, after the event is posted and the caches are written.
		getActivity().finish();
	}

	/**
	 * Reports the login to Firebase Analytics and also, with an empty value, to the backend
	 * through saveEventTracking.
	 */
	private void trackEventLogin(String typeLogin, String userId) {
		// Firebase Tracking
		GMOFBEventTracking.trackEventLogin(mFirebaseAnalytics, typeLogin,
				userId);
		// Save Event This Login into our system
		saveEventTracking(typeLogin, "");
	}

	/**
	 * Asks the server for a quick-login account. Unlike login(), the reply's data is an array
	 * whose first element holds the user fields, with the token nested under "token". The result
	 * is stored here directly instead of through loginSuccess, so no username is cached.
	 */
	private void quickLogin() {
		if (!Util.isNetworkConnected(mContext)) {
			ErrorNotifier.showErrorToast(mContext,
					getString(R.string.no_network_connection));
			return;
		}
		showDialog();
		loginType = "login_quick";
		networkOperator.quickLogin(new CancelableCallback<ResponseBody>() {
			@Override
			public void onSuccess(Call<ResponseBody> call,
					Response<ResponseBody> response) {
				dimissDialog();
				JSONObject responseBody = JsonUtil.getResponseData(response);
				if (responseBody != null) {
					try {
						boolean status = responseBody.getBoolean("status");
						int errorCode = responseBody.getInt("error_code");
						if (!status || errorCode != 0) {
							showErrorWithMessage(responseBody
									.getString("message"));
							return;
						}
						JSONArray dataJsonArray = responseBody
								.getJSONArray("data");
						// An empty array counts as a failure and shows the server message.
						if (dataJsonArray.length() > 0) {
							JSONObject dataObject = dataJsonArray
									.getJSONObject(0);
							JSONObject tokenObject = dataObject
									.getJSONObject("token");
							// Besides the session fields, stores whether the account must update
							// its password (shouldUpdateInfo) and the top-level first_login value.
							// A missing key throws before apply(), so nothing is written.
							encryptedPreferences
									.edit()
									.putString("accessToken",
											tokenObject.getString("access_token"))
									.putString("userId",
											dataObject.getString("user_id"))
									.putString(
											"userName",
											dataObject.getString("username"))
									.putString("userEmail",
											dataObject.getString("email"))
									.putString("loginType", loginType)
									.putBoolean(
											"shouldUpdateInfo",
											dataObject.getBoolean(
													"require_update_password"))
									.putBoolean("isLogin", true)
									.putInt("firstLogin",
											responseBody.getInt("first_login"))
									.apply();
							GMOUserLoginResult userInfo = new GMOUserLoginResult();
							userInfo.setUserName(dataObject
									.getString("username"));
							userInfo.setLoginType(loginType);
							userInfo.setUserId(dataObject.getString("user_id"));
							userInfo.setEmail(dataObject.getString("email"));
							userInfo.setAccessToken(tokenObject
									.getString("access_token"));
							userInfo.setPackageName(mContext.getPackageName());

							// Tracks with the quick tag as it is, without the renaming that
							// loginSuccess applies.
							trackEventLogin(loginType,
									dataObject.getString("user_id"));

							EventBus.getDefault().post(userInfo,
									"LoginSuccess");

							getActivity().finish();
						} else {
							showErrorWithMessage(responseBody
									.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showErrorDefault();
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				t.printStackTrace();
				dimissDialog();
				showErrorDefault();
			}
		});
	}

	@Override
	public void loadData() {
	}

	/**
	 * Starts the Facebook login with profile, email and friends read permissions. The answer comes
	 * back through onActivityResult into callbackManager, which then calls onSuccess, onCancel or
	 * onError.
	 */
	private void loginFacebook() {
		if (!Util.isNetworkConnected(mContext)) {
			showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
			return;
		}
		loginType = "login_facebook";
		LoginManager.getInstance().logInWithReadPermissions(
				this,
				Arrays.asList("public_profile", "email",
						"user_friends"));
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		// Exchanges the Facebook access token for a backend session.
		loginToFacebook(loginResult.getAccessToken().getToken());
	}

	@Override
	public void onCancel() {
		// A cancelled Facebook login shows the same generic toast as an error.
		showErrorDefault();
	}

	@Override
	public void onError(FacebookException e) {
		e.printStackTrace();
		showErrorDefault();
	}

	/**
	 * Uses the same reply rules as login(): status true and error_code 0, with user fields under
	 * "data" or at the top level, then loginSuccess with loginType already set to the Facebook
	 * tag. There is no quick-login fallback here.
	 */
	private void loginToFacebook(String token) {
		showDialog();
		networkOperator.loginFacebook(token,
				new CancelableCallback<ResponseBody>() {
					@Override
					public void onSuccess(Call<ResponseBody> call,
							Response<ResponseBody> response) {
						dimissDialog();
						JSONObject responseBody = JsonUtil
								.getResponseData(response);
						if (responseBody != null) {
							try {
								boolean status = responseBody
										.getBoolean("status");
								int errorCode = responseBody
										.getInt("error_code");
								if (!status || errorCode != 0) {
									showErrorWithMessage(responseBody
											.getString("message"));
									return;
								}
								JSONObject dataResponse = null;

								if (responseBody.has("data")) {
									dataResponse = responseBody
											.getJSONObject("data");
								} else {
									dataResponse = responseBody;
								}

								loginSuccess(dataResponse);
							} catch (Exception e) {
								e.printStackTrace();
								showErrorDefault();
							}
						}

					}

					@Override
					public void onFailure(Throwable t) {
						dimissDialog();
						t.printStackTrace();
						showErrorDefault();
					}
				});
	}

	/**
	 * Every result goes to callbackManager first so the Facebook callbacks fire; the request codes
	 * then select the Google branches.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result returned from launching the Intent from
		// LoginManager.getInstance().logInWithReadPermissions(...);
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// RC_SIGN_IN is the account picker started by signIn.
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(data);
			handleSignInResult(result);
		} else if (requestCode == REQ_SIGN_IN_REQUIRED) {
			// The answer of the consent screen: once given, the token is fetched again.
			if (resultCode == Activity.RESULT_OK) {
				// Reuses the e-mail saved in handleSignInResult to fetch the token again.
				new RetrieveTokenTask().execute(googleAccountName);
			} else {
				// Declined consent ends the Google flow with the generic error.
				showErrorDefault();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Opens the Google account picker; its result returns with RC_SIGN_IN.
	 */
	private void signIn() {

		Intent signInIntent = Auth.GoogleSignInApi
				.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	private void handleSignInResult(GoogleSignInResult result) {
		// A failed or cancelled sign-in is dropped silently, with no toast and no dialog.
		if (result.isSuccess()) {
			// Signed in successfully, fetch an OAuth token for the account.
			GoogleSignInAccount acct = result.getSignInAccount();
			// Saved so the token fetch can be repeated after the consent screen.
			googleAccountName = acct.getEmail();
			new RetrieveTokenTask().execute(acct.getEmail());

		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		showErrorDefault();
	}

	/**
	 * Fetches an OAuth token for the given account off the main thread, then exchanges it with the
	 * backend. An IO or auth error leaves the token null, which ends in the generic toast.
	 */
	private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String accountName = params[0];
			// The "oauth2:" prefix asks GoogleAuthUtil for an OAuth 2 access token covering the
			// listed scopes.
			String scopes = "oauth2:profile email";
			String token = null;
			try {
				token = GoogleAuthUtil.getToken(mContext, accountName, scopes);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} catch (UserRecoverableAuthException e) {
				// onActivityResult fetches the token again once the user consents
				startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
				// Once the task is cancelled, onPostExecute is not called, so no error toast
				// appears while the consent screen is open.
				cancel(false);
			} catch (GoogleAuthException e) {
				Log.e(TAG, e.getMessage());
			}
			return token;
		}

		@Override
		protected void onPostExecute(String token) {
			super.onPostExecute(token);
			if (token == null) {
				showErrorDefault();
				return;
			}
			// The dialog is shown only once a token exists, and it is closed after the reply has
			// been handled or on failure.
			showDialog();
			networkOperator.loginGoogle(token,
					new CancelableCallback<ResponseBody>(TAG) {
						@Override
						public void onSuccess(Call<ResponseBody> call,
								Response<ResponseBody> response) {
							JSONObject responseBody = JsonUtil
									.getResponseData(response);
							if (responseBody != null) {
								try {
									boolean status = responseBody
											.getBoolean("status");
									int errorCode = responseBody
											.getInt("error_code");
									// Same acceptance rule and user-data shapes as login();
									// loginSuccess stores the Google tag.
									if (!status || errorCode != 0) {
										showErrorWithMessage(responseBody
												.getString("message"));
									} else {
										JSONObject dataResponse = null;

										if (responseBody.has("data")) {
											dataResponse = responseBody
													.getJSONObject("data");
										} else {
											dataResponse = responseBody;
										}

										loginSuccess(dataResponse);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showErrorDefault();
								}
							}
							dimissDialog();
						}

						@Override
						public void onFailure(Throwable t) {
							dimissDialog();
							showErrorDefault();
						}
					});
		}
	}

	/**
	 * Fire-and-forget: both callbacks are empty, so a failed tracking request has no effect on the
	 * login.
	 */
	private void saveEventTracking(String event, String value) {
		networkOperator.saveEventTracking(event, value,
				new CancelableCallback<ResponseBody>() {
					@Override
					public void onSuccess(Call<ResponseBody> call,
							Response<ResponseBody> response) {

					}

					@Override
					public void onFailure(Throwable t) {

					}
				});
	}

	/**
	 * The guard makes repeated calls harmless, since several flows show the dialog.
	 */
	private void showDialog() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Does nothing when the dialog is not showing, so each callback can call it unconditionally.
	 */
	private void dimissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Fixed generic failure toast, used for network failures, malformed replies and cancelled or
	 * failed social logins.
	 */
	private void showErrorDefault() {
		ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
	}

	/**
	 * Shows the given text unchanged; callers mostly pass the server's "message" field.
	 */
	private void showErrorWithMessage(String mess) {
		ErrorNotifier.showErrorToast(mContext, mess);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
