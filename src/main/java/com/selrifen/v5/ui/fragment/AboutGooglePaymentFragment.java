/*
 * Shows a grid of purchasable packages read from an encrypted server config and runs each purchase
 * through the bound in-app billing service. initVariables binds the billing service, reads a
 * payment state from the SDK callback, builds a target string from stored user fields and
 * registers a local broadcast receiver; onCreateView then requests the config and fills the grid.
 * Tapping a package asks the server for a bill code, confirms with the user, then launches the buy
 * intent. The result arrives through onActivityResult or a GP_RES_ACT broadcast, and both reach
 * processPaymentResult, which stores a local receipt, posts it to the server for logging and
 * confirmation, and consumes the purchase. mService, state and target are shared across these
 * steps.
 */
package com.selrifen.v5.ui.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.vending.billing.IInAppBillingService;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.adapter.PackagesGridAdapter;
import com.selrifen.v5.commons.BillingHelper;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.database.LogReceipt;
import com.selrifen.v5.database.LogReceiptHelper;
import butterknife.ButterKnife;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.model.PackagesModel;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AboutGooglePaymentFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private long mLastClickTime = 0;

    GridView packagesItem;
    /**
     * Set by mServiceConn once the bind completes and cleared on disconnect, so it is null before
     * the connection arrives; purchaseItem and isBillingSupported check it, consumeItem does not.
     */
    IInAppBillingService mService;

    /**
     * Passed to startIntentSenderForResult and matched in onActivityResult to recognise the
     * purchase flow's result.
     */
    public static final int REQUEST_GOOGLE_PAYMENT = 1001;
    /**
     * Local broadcasts with this action are handed to processPaymentResult, giving a second route
     * for purchase results besides onActivityResult.
     */
    public static final String GOOGLE_PAYMENT_RESULT_ACTION = "GP_RES_ACT";

    String signature;
    NetworkOperator networkOperator;
    /**
     * Filled from the config response; the grid click handler reads it by adapter position, so it
     * must stay the same list the adapter was built with.
     */
    List<PackagesModel> packagesList;
    Picasso picasso;
    LogReceiptHelper db;
    LogReceipt logReceipt;
    private ProgressDialog progressDialog;
    private String appPackageName;
    private String packageID;
    private GamotaPreferencesHelper preferenceHelper;
    private String responseData;
    private EncryptedPreferences encryptedPreferences;
    /**
     * Starts empty and is reset to empty when the SDK returns null, so the value logged and sent
     * to the server is never null.
     */
    private String state = "";
    private String target;
    private FirebaseAnalytics mFirebaseAnalytics;

    private GooglePaymentResultReceiver googlePaymentResultReceiver;

    /**
     * Puts packageID into the arguments bundle so it is restored with the fragment; onCreate reads
     * it back.
     */
    public static AboutGooglePaymentFragment NewInstance(String packageID) {
        Bundle args = new Bundle();
        args.putString("packageID", packageID);
        AboutGooglePaymentFragment aboutGooglePaymentFragment = new AboutGooglePaymentFragment();
        aboutGooglePaymentFragment.setArguments(args);
        return aboutGooglePaymentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment being built through NewInstance; otherwise getArguments() returns
        // null and this line throws.
        packageID = getArguments().getString("packageID");
    }

    /**
     * Prepares shared helpers, starts the billing-service bind and registers the result receiver;
     * onDestroy undoes the bind and the registration.
     */
    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        picasso = Picasso.with(mContext);
        db = new LogReceiptHelper(mContext);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Non-cancelable so the user cannot dismiss it while a network call is in flight;
        // showDialog and dimissDialog toggle it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);

        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD").build();

        appPackageName = mContext.getPackageName();

        // Binding is asynchronous: mService stays null until onServiceConnected runs, so a
        // purchase started before then reports that the service is not bound.
        Intent iService = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        iService.setPackage("com.android.vending");
        mContext.bindService(iService, mServiceConn, Context.BIND_AUTO_CREATE);

        if (SelriFen.getInstance().sdkCallback != null) {
            state = SelriFen.getInstance().sdkCallback.getPaymentState(null);
            if (state == null) {
                state = "";
            }
        }

        // With a stored userName "an" and userId "42" this gives "username:an|userid:42"; missing
        // values become empty strings.
        target = "username:" + encryptedPreferences.getString("userName", "") + "|userid"
                + ":" + encryptedPreferences.getString("userId", "");

        // Wraps processPaymentResult so that broadcast results follow the same path as results
        // from onActivityResult.
        GooglePaymentResultCallback googlePaymentResultCallback = new GooglePaymentResultCallback() {
            @Override
            public void onReceiveResultData(Intent data) {
                processPaymentResult(data);
            }
        };
        googlePaymentResultReceiver = new GooglePaymentResultReceiver(googlePaymentResultCallback);

        IntentFilter bcIntentFilter = new IntentFilter();
        bcIntentFilter.addAction(GOOGLE_PAYMENT_RESULT_ACTION);
        // Registered on the activity's LocalBroadcastManager, so only in-process broadcasts reach
        // it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(googlePaymentResultReceiver, bcIntentFilter);
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Inflates the layout, sets the grid to four columns in landscape and two in portrait, and
     * starts the config request each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_google_payment, container, false);
        ButterKnife.bind(this, mParent);

        packagesItem = ButterKnife.findById(mParent, R.id.packagesItem);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            packagesItem.setNumColumns(4);
        } else {
            packagesItem.setNumColumns(2);
        }

        clientGetPaymentConfig();

        // Tracking the payment view is done only for a logged-in user, since createLoginResult
        // draws on the stored login.
        if (encryptedPreferences.getBoolean("isLogin", false)) {
            GMOUserLoginResult userLoginResult = createLoginResult();
            GMOFBEventTracking.trackOpenPaymentView(mFirebaseAnalytics, userLoginResult);
        }
        return mParent;
    }

    @Override
    public void loadData() {

    }

    /**
     * Close notifies the SDK callback, when set, before finishing the host activity; help opens
     * the support menu.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.com_gamota_btn_close) {
            if (SelriFen.getInstance().sdkCallback != null) {
                SelriFen.getInstance().sdkCallback.onClosePaymentView();
            }
            getActivity().finish();
        } else if (id == R.id.com_gamota_btn_help) {
            showHelp(true, R.menu.menu_support_auth);
        }
    }

    /**
     * Expects a body with errorCode and an encrypted data string. Only errorCode 0 with non-empty
     * data fills the grid; other codes or empty data leave it empty without a message, while a
     * null body or malformed JSON shows an error dialog.
     */
    private void clientGetPaymentConfig() {
        showDialog();
        networkOperator.clientGetPaymentConfig(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int errorCode = jsonObject.getInt("errorCode");
                        if (errorCode == 0) {
                            String cipherText = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(cipherText)) {
                                // Decrypt
                                String keyDecode = "YOUR_CONFIG_DECRYPTION_KEY";
                                // The decrypted text must be JSON; it is used only when it has a
                                // "packages" key.
                                String decrypted = Util.getDecryptData(keyDecode, cipherText);

                                Log.e("fap_config", decrypted);
                                JSONObject object = new JSONObject(decrypted);
                                if (object.has("packages")) {
                                    packagesList = JsonUtil.parsePackages(object, packageID);

                                    PackagesGridAdapter packagesGridAdapter = new PackagesGridAdapter(mContext, packagesList, picasso);
                                    packagesItem.setAdapter(packagesGridAdapter);
                                    packagesItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Billing support is checked at tap time rather than
                                            // when the grid is built, because the service may
                                            // connect after the config arrives.
                                            if (!isBillingSupported()) {
                                                BillingHelper.displayMessage(mContext, getString(R.string.in_app_support));
                                            } else {
                                                createBillCode(
                                                        packagesList.get(position).getPackageId(),
                                                        packagesList.get(position).getAmount(),
                                                        packagesList.get(position).getValue(),
                                                        packagesList.get(position).getCurrency());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                    }
                } else {
                    ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                dimissDialog();
                ErrorNotifier.showErrorToast(mContext, mContext.getString(R.string.com_gamota_network_error));
            }
        });
    }

    /**
     * Requests a buy intent with billing API version 3, item type "inapp" and an empty developer
     * payload; amount is not used here.
     */
    private void purchaseItem(String packageId, String amount) {
        if (mService == null) {
            showErrorWithMessage("Service is not binded");
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3,
                    mContext.getPackageName(), packageId, "inapp", "");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                // Started through the host activity, so the result is delivered to the activity's
                // onActivityResult with REQUEST_GOOGLE_PAYMENT.
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_GOOGLE_PAYMENT,
                        new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } else {
                showErrorWithMessage("BuyIntent is nil");
            }
        } catch (RemoteException e) {
            // Remote and send failures are only printed; no message is shown and the progress
            // state is not changed.
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consuming the purchase lets the same product be bought again. The binder call blocks, so it
     * runs in doInBackground; the returned code is not acted on in onPostExecute.
     */
    private void consumeItem(final String responseData) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                int responseCode = 0;
                try {
                    responseCode = mService.consumePurchase(3, mContext.getPackageName(),
                            Util.getPurchaseToken(responseData));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return responseCode;
            }
        }.execute();
    }

    /**
     * Any other request code, or a result other than RESULT_OK (including a user cancel), shows a
     * failure toast and closes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("", "GooglePayment: requestCode:" + requestCode + ",resultCode:" + resultCode
                + ",data is null?" + (data == null));

        if (requestCode == REQUEST_GOOGLE_PAYMENT && resultCode == Activity.RESULT_OK) {
            processPaymentResult(data);
        } else {
            showErrorWithMessage("Make google payment fail");
            getActivity().finish();
        }

    }

    /**
     * On response code 0 the receipt is written to the local database before either network call.
     * logReceiptConfirm deletes that row only after the server acknowledges it, so a failed log
     * request leaves the row in place. Confirmation and consumption then run without waiting for
     * each other.
     */
    private void processPaymentResult(Intent data) {
        int responseCode = getResponseCodeFromIntent(data);
        if (responseCode == 0) {
            responseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            logGGPM(responseData, state, target, signature);
            logReceiptConfirm(responseData, state, target, signature);
            requestConfirmPayment(responseData, signature, state, target);
            consumeItem(responseData);
        } else {
            // Any non-zero billing response code is shown to the user and the activity is closed.
            BillingHelper.showResponseCode(mContext, responseCode);
            getActivity().finish();
        }
    }

    /**
     * Stores the purchase JSON, state, target and signature with the current timestamp as a
     * string; the signature later locates the row for deletion.
     */
    private void logGGPM(String purchaseData, String state, String target, String signature) {
        logReceipt = new LogReceipt(purchaseData, state, target, signature, Integer.toString(Util.getTimeStamp()));
        db.createLogReceipt(logReceipt);
    }

    /**
     * response starts at 1, so a null service or a RemoteException counts as unsupported. A
     * positive code returns false and 0 returns true.
     */
    public boolean isBillingSupported() {
        int response = 1;
        try {
            if (mService != null) {
                response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (response > 0) {
            return false;
        }

        return true;
    }

    /**
     * Sends the purchase and signature for server-side confirmation.
     */
    private void requestConfirmPayment(final String purchaseData, final String signature, String state, final String target) {
        showDialog();

        networkOperator.confirmPayment(purchaseData, signature, state, target, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int errorCode = jsonObject.getInt("errorCode");
                        // On errorCode 0 the purchase JSON is parsed into a GMOPaymentResult
                        // (packageName, productId, purchaseTime, purchaseState). The SDK callback
                        // gets the success and a close notice, then the activity finishes. If that
                        // JSON fails to parse, the SDK is not told, but the server message is
                        // still shown and the activity still finishes.
                        if (errorCode == 0) {
                            String message = jsonObject.getString("message");
                            try {
                                JSONObject purchaseObject = new JSONObject(purchaseData);
                                GMOPaymentResult paymentResult = new GMOPaymentResult();
                                paymentResult.setPackageName(purchaseObject.getString("packageName"));
                                paymentResult.setProductId(purchaseObject.getString("productId"));
                                paymentResult.setPurchaseTime(purchaseObject.getLong("purchaseTime"));
                                paymentResult.setPurchaseState(purchaseObject.getInt("purchaseState"));
                                if (encryptedPreferences.getBoolean("isLogin", false)) {
                                    GMOUserLoginResult userLoginResult = createLoginResult();
                                    GMOFBEventTracking.trackAppPurchase(mFirebaseAnalytics, userLoginResult, purchaseObject);
                                    saveEventTracking("app_purchase", purchaseData);
                                }

                                if (SelriFen.getInstance().sdkCallback != null) {
                                    SelriFen.getInstance().sdkCallback.onPaymentSuccess(paymentResult, purchaseObject.getString("productId"));
                                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            showErrorWithMessage(message);
                            getActivity().finish();
                        } else {
                            // A server rejection such as message "Invalid" with errorCode 2 shows
                            // "Invalid. Code = [2]" and leaves the activity open.
                            showErrorWithMessage(jsonObject.getString("message") +
                                    ". Code = [" + errorCode + "]");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A network failure only hides the progress dialog; no message is shown.
            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
            }
        });
    }

    /**
     * packageID and amount go to the server and, after the user confirms, to purchaseItem; value
     * and currency only appear in the confirmation text.
     */
    private void createBillCode(final String packageID, final String amount, final String value, final String currency) {
        showDialog();
        networkOperator.createBillCode(packageID, amount, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int errorCode = jsonObject.getInt("errorCode");
                        if (errorCode == 0) {
                            String billCode = jsonObject.getString("billCode");
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // -1 is DialogInterface.BUTTON_POSITIVE, so only OK starts the
                                    // purchase; Cancel closes the dialog and nothing else happens.
                                    if (which == -1) {
                                        purchaseItem(packageID, amount);
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setCancelable(false);
                            // The prompt joins value, currency and the server's billCode, for
                            // example value "100", currency "VND" and billCode "B1" give "... 100
                            // VND, billID: B1".
                            builder.setMessage("Bạn có muốn mua gói " + value + " " + currency + ", billID: " + billCode)
                                    .setPositiveButton("OK", dialogClickListener)
                                    .setNegativeButton("Cancel", dialogClickListener).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setCancelable(false);
                            builder.setMessage(jsonObject.getString("message")).setPositiveButton("OK", null).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
            }
        });
    }

    /**
     * Tells the server about the receipt. On errorCode 0 the matching local row, looked up by
     * signature, is deleted; on any other outcome the row stays in the database.
     */
    private void logReceiptConfirm(String purchaseData, String state, String target, final String signature) {
        networkOperator.logReceiptConfirm(purchaseData, state, target, signature, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int errorCode = jsonObject.getInt("errorCode");
                        if (errorCode == 0) {
                            LogReceipt logReceipt = db.getLogReceipt(signature);
                            if (logReceipt != null && logReceipt.getSignature().equals(signature)) {
                                db.deleteItem(db.getLogReceipt(signature).getId());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * A missing RESPONSE_CODE counts as 0, meaning success. Integer and Long values are accepted,
     * and a Long is narrowed to int, so a Long 7 gives 7. Any other type throws a
     * RuntimeException.
     */
    private int getResponseCodeFromIntent(Intent i) {
        Object code = i.getExtras().get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        } else if (code instanceof Integer) {
            return ((Integer) code).intValue();
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
        }
    }

    /**
     * Unbinds the billing service and removes the broadcast receiver; any exception from
     * unregistering is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContext != null && mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        if (googlePaymentResultReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(googlePaymentResultReceiver);
            } catch (Exception e) {
            }
        }
    }

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String msg) {
        ErrorNotifier.showErrorToast(mContext, msg);
    }

    /**
     * Checks isShowing so that overlapping calls, such as a purchase confirmation started while
     * another request is pending, do not show the dialog twice.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends an event record to the server; both callbacks are empty, so the outcome is never
     * checked.
     */
    private void saveEventTracking(String eventType, String eventData) {
        networkOperator.saveEventTracking(eventType, eventData, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Checks the action again and the callback for null before forwarding the intent, so stray or
     * incomplete broadcasts are dropped.
     */
    private class GooglePaymentResultReceiver extends BroadcastReceiver {
        private GooglePaymentResultCallback googlePaymentResultCallback;

        public GooglePaymentResultReceiver(GooglePaymentResultCallback googlePaymentResultCallback) {
            this.googlePaymentResultCallback = googlePaymentResultCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && intent.getAction() != null
                    && intent.getAction().equals(GOOGLE_PAYMENT_RESULT_ACTION)
                    && googlePaymentResultCallback != null) {
                googlePaymentResultCallback.onReceiveResultData(intent);
            }
        }
    }

    /**
     * A single-method hook that the receiver calls with the matching intent; initVariables
     * supplies an implementation that forwards to processPaymentResult.
     */
    private interface GooglePaymentResultCallback {
        void onReceiveResultData(Intent data);
    }
}
