/*
 * Shows a pay screen that fetches payment settings from the server with the stored credentials,
 * runs a Paytm SDK transaction with them, and reports a successful transaction back to the server
 * before moving on. Control runs from onClick to submitPayment, handleStatusResponse and
 * launchPaytmSdk, then from the SDK's success callback into showMessageDialog, whose OK button
 * calls sendTransactionResult with JSON from buildTransactionJson. The paytmModel field carries
 * settings from the response handler to the SDK launch. The userName and password fields, read
 * once in initViews, go with both server calls.
 */
package com.sybetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsButton;
import com.pelletix.KcsTextView;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Main;
import com.sybetro.model.Model_Paytm;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A full screen activity that handles the submission of payments from the user
 */
public class ActPayNow extends AppCompatActivity implements View.OnClickListener {

    /**
     * Refers to this activity so anonymous callbacks and AppUtils calls can pass it as a context;
     * it is set in onCreate before initViews, which already relies on it.
     */
    ActPayNow activity;
    KcsButton payButton;
    private KcsTextView skipView;
    private Tracker tracker;

    /**
     * Payment settings parsed from the server response; assigned just before launchPaytmSdk reads
     * every field from it, so it is non-null whenever that method runs.
     */
    private Model_Paytm paytmModel;
    /**
     * True when the launching Intent asks for a mandatory payment, in which case the skip view is
     * hidden.
     */
    private boolean forcePayment;
    /**
     * Stored login credentials, defaulting to empty strings when no preference is saved; sent with
     * both the settings fetch and the transaction report.
     */
    private String userName, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paynow);

        activity = this;

        // initViews needs activity assigned above, since it passes it to the preference lookup and
        // the click listeners.
        initViews();
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    private void initViews() {
        // A missing extra defaults to false, so the skip option shows unless the caller sets it.
        forcePayment = getIntent().getBooleanExtra("INTENT_ISFORCEFULLYPAYMENT", false);

        SLPApp application = (SLPApp) getApplicationContext();
        tracker = application.getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("PayNow");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
        password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.paynow_toolbar);
        toolbar.setTitle(R.string.payment_drawer_title);
        setSupportActionBar(toolbar);

        payButton = (KcsButton) findViewById(R.id.paynow_btnPay);
        payButton.setOnClickListener(activity);

        skipView = (KcsTextView) findViewById(R.id.paynow_btnSkip);
        skipView.setOnClickListener(activity);
        if (forcePayment) {
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            skipView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View selectedView) {
        // Compares view identity against the two fields set in initViews; clicks from any other
        // view are ignored.
        if (selectedView == payButton) {
            submitPayment();
        }
        else if (selectedView == skipView) {
            AppUtils.goToNextScreen(activity);
        }
    }

    /**
     * Asks the server for payment settings. A successful reply goes to handleStatusResponse, while
     * an error reply or a JSONException raised while building the request is shown in an OK-only
     * dialog (button code 3) and the user stays here.
     */
    private void submitPayment() {
        WebRequester requester = new WebRequester(activity, true, true);
        try {
            WebApi.getPaytmSetting(requester, userName, password, new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    AppLog.log("WebCalls", result);
                    handleStatusResponse(result);
                }

                @Override
                public void onError(String result) {
                    AppLog.log("WebCalls", result);
                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), result, false, 3, null);
                }
            });
        } catch (JSONException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
            e.printStackTrace();
        }
    }

    private void handleStatusResponse(String response) {
        String strStatus = AppUtils.getJsonValue("Status", response);
        // A Status of "1", compared ignoring case, is treated as needing a fresh login: stored
        // login data is cleared before the dialog shows Errortext, so it is gone whichever way the
        // dialog ends.
        if (strStatus.equalsIgnoreCase("1")) {
            AppUtils.clearLoginData(activity);
            String errorText = AppUtils.getJsonValue("Errortext", response);
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), errorText, true, 3, new TextViewsCallback() {
                @Override
                public void onViewsSelected(View v, KcsTextView tvOk, KcsTextView tvCancel) {
                    // Acts only when called with an OK view and no cancel view; any other
                    // combination leaves the screen as it is.
                    if (tvCancel == null && tvOk != null) {
                        //reason for relogin
                        Intent i = new Intent(activity, ActLogin.class);
                        // NEW_TASK with CLEAR_TASK removes this activity and everything below it
                        // from the back stack, so back from login cannot return here; finish()
                        // also ends this instance.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppUtils.startActivity(i, activity);
                        finish();
                    }
                }
            });
        } else {
            try {
                // Any other status is parsed as the settings model; if it carries no Paytm block,
                // nothing further happens and the user stays on this screen and can press pay
                // again.
                Model_Main model = AppUtils.parseJson(new Model_Main(), response);
                if (model.modelPaytm != null) {
                    paytmModel = model.modelPaytm;

                    launchPaytmSdk();
                }
            } catch (XmlPullParserException e) {
                AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
            } catch (IOException e) {
                AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
            }
        }
    }

    private void launchPaytmSdk() {
        // Obtains the SDK service instance; the parameter map below is filled entirely from
        // server-supplied paytmModel fields, passed through unchanged.
        final PaytmPGService paytmSdk = PaytmPGService.b();

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("REQUEST_TYPE", paytmModel.RequestType);
        paramMap.put("ORDER_ID", paytmModel.OrderId);
        paramMap.put("MID", paytmModel.Mid);
        paramMap.put("CUST_ID", paytmModel.CustId);
        paramMap.put("CHANNEL_ID", paytmModel.ChannelID);
        paramMap.put("INDUSTRY_TYPE_ID", paytmModel.IndustryTypeId);
        paramMap.put("WEBSITE", paytmModel.Website);
        paramMap.put("TXN_AMOUNT", paytmModel.Amount);
        paramMap.put("THEME", paytmModel.Theme);
        paramMap.put("EMAIL", paytmModel.Email);
        paramMap.put("MOBILE_NO", paytmModel.MobileNo);

        PaytmOrder Order = new PaytmOrder(paramMap);

        // The merchant object holds the server's checksum generation and verification URLs taken
        // from the same settings.
        PaytmMerchant Service = new PaytmMerchant(paytmModel.PaytmChecksumUrl, paytmModel.PaytmVerifyChecksumUrl);

        // initialize must run before startPaymentTransaction so the service has the order and
        // merchant; the third argument is passed as null.
        paytmSdk.initialize(Order, Service, null);
        // The failure callbacks below only log or show a toast, leaving the user on this screen to
        // press pay again; only onTransactionSuccess continues the flow.
        paytmSdk.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {

            @Override
            public void someUIErrorOccurred(String s) {
                com.paytm.pgsdk.a_2.a("LOG", "someUIErrorOccurred");
            }

            @Override
            public void onBackPressedCancelTransaction() {
                Toast.makeText(getBaseContext() , "onBackPressed to cancel transaction", Toast.LENGTH_LONG).show();
                com.paytm.pgsdk.a_2.a("LOG", "onBackPressedCancelTransaction");
            }

            @Override
            public void onTransactionFailure(String s, Bundle bundle) {
                com.paytm.pgsdk.a_2.a("LOG", "Payment Transaction Failed "+bundle);
                Toast.makeText(getBaseContext(), "Payment transaction failed ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void networkNotAvailable() {
                com.paytm.pgsdk.a_2.a("LOG", "networkNotAvailable");
                Toast.makeText(getBaseContext(), "Network not available", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                com.paytm.pgsdk.a_2.a("LOG", "onErrorLoadingWebPage");
            }

            @Override
            public void onTransactionSuccess(final Bundle bundle) {
                com.paytm.pgsdk.a_2.a("LOG", "Payment Transaction is successful " + bundle.getString("STATUS"));
                // Shows an untitled OK-only dialog; passing true makes its OK button report this
                // bundle to the server.
                showMessageDialog(bundle, activity, "", getResources().getString(R.string.payment_transaction_sucess), true, 3, null);
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                com.paytm.pgsdk.a_2.a("LOG", "clientAuthenticationFailed");
                Toast.makeText(getBaseContext(), "Client authentication failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Message dialog that carries the SDK result bundle: when sendTransactionDetails is true,
     * tapping OK dismisses the dialog and calls sendTransactionResult with the bundle. OK never
     * calls callback; only the cancel button forwards to it.
     */
    public void showMessageDialog(final Bundle bundle, final Activity activity, final String title, final String message, final boolean sendTransactionDetails, final int resButtons, final TextViewsCallback callback) {
        // Returns early when the activity is finishing, so no dialog is attached to a window that
        // is being torn down.
        if (activity.isFinishing()) return;
        //to show this method as a dialog, even if the call is from application level [rather than activity level]
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog d = new Dialog(activity);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                d.getWindow().setGravity(Gravity.CENTER);
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Neither back nor a touch outside closes it, so it ends only through one of its
                // buttons.
                d.setCancelable(false);
                d.setContentView(R.layout.dialog_commonmsg);
                d.setCanceledOnTouchOutside(false);

                KcsTextView tvMsg = (KcsTextView) d.findViewById(R.id.dialog_commonmsg_txtMessage);
                tvMsg.setText(message);
                KcsTextView tvTitle = (KcsTextView) d.findViewById(R.id.dialog_commonmsg_txtTitle);
                // An empty title leaves the title view with whatever visibility the layout gives
                // it.
                if(title.length()>0){
                    tvTitle.setText(title);
                    tvTitle.setVisibility(View.VISIBLE);
                }
                final KcsTextView tvOk = (KcsTextView) d.findViewById(R.id.dialog_commonmsg_txtOkBtn);
                final KcsTextView tvCancel = (KcsTextView) d.findViewById(R.id.dialog_commonmsg_txtCancelBtn);

                // OK/Cancel labels are the default; a resButtons value other than 1, 2 or 3 keeps
                // these labels and the cancel view's layout visibility.
                tvOk.setText(activity.getResources().getString(R.string.common_ok));
                tvCancel.setText(activity.getResources().getString(R.string.common_cancel));
                // 3: OK only, 2: Yes/No, 1: OK/Cancel
                if(resButtons == 3)
                    tvCancel.setVisibility(View.INVISIBLE);
                else if(resButtons == 2){
                    tvCancel.setVisibility(View.VISIBLE);
                    tvOk.setText(activity.getResources().getString(R.string.common_yes));
                    tvCancel.setText(activity.getResources().getString(R.string.common_no));
                }
                else if(resButtons == 1)
                    tvCancel.setVisibility(View.VISIBLE);


                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        if(sendTransactionDetails)
                            sendTransactionResult(bundle);
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        // The callback receives the clicked view and the cancel view with a null
                        // OK view.
                        if (callback != null)
                            callback.onViewsSelected(v, null, tvCancel);
                    }
                });
                d.show();
            }
        });
    }

    /**
     * Posts the transaction details to the server with the stored credentials; on success it moves
     * to the next screen, and on a server error or a JSONException from building the body it shows
     * an OK-only dialog and stays here.
     */
    private void sendTransactionResult(Bundle bundle) {
        WebRequester requester = new WebRequester(activity, true, true);
        try {
            JSONObject jObj = buildTransactionJson(bundle);
            WebApi.setPaytmSettings(requester, userName, password, jObj, new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    AppUtils.goToNextScreen(activity);
                }

                @Override
                public void onError(String result) {
                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), result, false, 3, null);
                }
            });
        } catch (JSONException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
        }
    }

    /**
     * Copies the SDK result bundle's uppercase keys into the server's field names. A key missing
     * from the bundle yields null, and org.json's put with a null value removes the mapping, so
     * such fields are left out rather than sent as null.
     */
    private JSONObject buildTransactionJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("TxnId", bundle.getString("TXNID"));
        json.put("BanktxnId", bundle.getString("BANKTXNID"));
        json.put("TxnAmount", bundle.getString("TXNAMOUNT"));
        json.put("Status", bundle.getString("STATUS"));
        json.put("TxnType", bundle.getString("TXNTYPE"));
        json.put("Currency", bundle.getString("CURRENCY"));
        json.put("GetwayName", bundle.getString("GATEWAYNAME"));
        json.put("RespCode", bundle.getString("RESPCODE"));
        json.put("RespMsg", bundle.getString("RESPMSG"));
        json.put("BankName", bundle.getString("BANKNAME"));
        json.put("PaymentMode", bundle.getString("PAYMENTMODE"));
        json.put("RefundAmt", bundle.getString("REFUNDAMT"));
        json.put("TxnDate", bundle.getString("TXNDATE"));

        // TXNAMOUNT is sent a second time under Amount, next to the order id and merchant id from
        // the bundle.
        json.put("Amount", bundle.getString("TXNAMOUNT"));
        json.put("OrderId", bundle.getString("ORDERID"));
        json.put("Mid", bundle.getString("MID"));

        return json;
    }
}
