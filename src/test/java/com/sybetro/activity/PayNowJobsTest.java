/*
 * Runs the Pay now screen, ActPayNow, under Robolectric against StubServer and checks what the
 * server ends up holding. Each test signs up and logs in through AppRun, then opens ActPayNow. The
 * first test gets there by the full path through the instruction screens and the home drawer; the
 * others build the activity directly. The test clicks Pay, waits with AppRun.idleUntil for a toast
 * or a common message dialog, and then reads the server's orders by reflection through ordersOf.
 * userId reads the logged-in user from the app's userInfoDao, so it has to be called while someone
 * is still logged in.
 */
package com.sybetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.paytm.pgsdk.PaytmPGService;
import com.sybetro.AppRun;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.stubserver.StubServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Pay now (home drawer -> ActPayNow) against the stand-in server and the payment SDK stand-in,
 * which answers unpaid unless the test approves the next transaction.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayNowJobsTest {

    /**
     * From the start to the home drawer's Pay now: the SDK answers unpaid, the failure shows and the
     * order stays without a transaction; back stays put; Skip goes home.
     */
    @Test
    public void payNowFromTheDrawerFailsUnpaidAndSkipGoesHome() throws Exception {
        Activity payNow = openPayNowFromStart("payjob1");
        AppRun.writePng(payNow, "paynow");

        payNow.findViewById(R.id.paynow_btnPay).performClick();
        // The test waits through AppRun.idleUntil instead of checking at once, and asserts its
        // result, so a toast that never appears fails here.
        assertTrue(AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null));
        // The match is exact, so the trailing space in the expected text is part of what is
        // checked.
        assertEquals("Payment transaction failed ", ShadowToast.getTextOfLatestToast());
        List<JsonObject> orders = ordersOf(userId());
        // One order exists on the server even though the payment failed; it only lacks the
        // Transaction key.
        assertEquals(1, orders.size());
        assertFalse(orders.get(0).has("Transaction"));
        // getLatestDialog must be non-null here or this line throws, so some dialog was shown
        // during the pay flow, and it has to be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Back is expected to do nothing: the screen does not finish and starts no other activity.
        payNow.onBackPressed();
        assertFalse(payNow.isFinishing());
        assertNull(shadowOf(payNow).getNextStartedActivity());

        payNow.findViewById(R.id.paynow_btnSkip).performClick();
        assertEquals(ActWelcome.class.getName(), shadowOf(payNow).getNextStartedActivity().getComponent().getClassName());
        assertTrue(payNow.isFinishing());
    }

    /**
     * A transaction the test approves shows success; OK sends it to the server, which records it on
     * the user's order, and the app goes home.
     */
    @Test
    public void approvedTransactionIsSentToTheServerOnOk() throws Exception {
        AppRun.signUpAndLogIn("payjob2", "secret2");
        // Built without an intent, so none of the instruction screens or the drawer are involved.
        Activity payNow = Robolectric.buildActivity(ActPayNow.class).setup().get();
        Bundle response = new Bundle();
        response.putString("TXNID", "TXN-77");
        response.putString("STATUS", "TXN_SUCCESS");
        response.putString("PAYMENTMODE", "UPI");
        // This must be set before Pay is clicked. The server later stores the bundle's TXNID,
        // STATUS and PAYMENTMODE as TxnId, Status and PaymentMode.
        PaytmPGService.approveNextTransaction(response);

        payNow.findViewById(R.id.paynow_btnPay).performClick();
        assertTrue(AppRun.idleUntil(() -> messageOf(ShadowDialog.getLatestDialog()) != null));
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Payment successful", messageOf(success));
        // The success dialog is already up, but the order still has no Transaction: the server is
        // told only after OK.
        assertFalse(ordersOf(userId()).get(0).has("Transaction"));

        success.findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity on the
        // next line still finds it.
        assertTrue(AppRun.idleUntil(() -> shadowOf(payNow).peekNextStartedActivity() != null));
        assertEquals(ActWelcome.class.getName(), shadowOf(payNow).getNextStartedActivity().getComponent().getClassName());
        JsonObject transaction = ordersOf(userId()).get(0).getAsJsonObject("Transaction");
        assertEquals("TXN-77", transaction.get("TxnId").getAsString());
        assertEquals("TXN_SUCCESS", transaction.get("Status").getAsString());
        assertEquals("UPI", transaction.get("PaymentMode").getAsString());
        // The approved bundle carries no amount, so "100.00" comes from the pay flow, not from the
        // test.
        assertEquals("100.00", transaction.get("TxnAmount").getAsString());
    }

    /**
     * With no network the request is not sent and the app says so; with a password changed
     * elsewhere the server refuses, the log-in is cleared and OK leads to the log-in screen. No
     * order is made either way.
     */
    @Test
    public void payWithoutNetworkOrWithAStalePasswordMakesNoOrder() throws Exception {
        AppRun.signUpAndLogIn("payjob3", "secret3");
        String userId = userId();
        Activity payNow = Robolectric.buildActivity(ActPayNow.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) payNow.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline attempt.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // A null active network is how the app is made to see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        payNow.findViewById(R.id.paynow_btnPay).performClick();
        AppRun.idleUntil(() -> messageOf(ShadowDialog.getLatestDialog()) != null);
        assertEquals(payNow.getString(R.string.msg_internet_unavailable_msg), messageOf(ShadowDialog.getLatestDialog()));
        // The dialog is closed so the next wait can only be satisfied by a new message.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The password is changed on the server directly over HTTP, at the address in the
        // slp.server system property, so the app still holds the old one.
        URL change = new URL(System.getProperty("slp.server")
                + "/api/Password/ChangePassword?UserName=payjob3&Password=secret3&NewPassword=other3");
        assertEquals(200, ((HttpURLConnection) change.openConnection()).getResponseCode());
        payNow.findViewById(R.id.paynow_btnPay).performClick();
        assertTrue(AppRun.idleUntil(() -> "Invalid username or password".equals(messageOf(ShadowDialog.getLatestDialog()))));
        assertNull(((SLPApp) RuntimeEnvironment.getApplication()).userInfoDao.findUserInfo());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(payNow).getNextStartedActivity().getComponent().getClassName());
        assertTrue(payNow.isFinishing());
        // Neither the offline attempt nor the refused one left an order for this user.
        assertEquals(0, ordersOf(userId).size());
    }

    /**
     * Signs up and logs in, skips both instruction screens and picks Pay now in the home drawer.
     */
    private static Activity openPayNowFromStart(String userName) throws Exception {
        // AppRun.signUpAndLogIn returns the intent of the first screen after log-in, and each
        // later screen is opened from the intent its predecessor started.
        Activity instruction = open(AppRun.signUpAndLogIn(userName, "secret"));
        instruction.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity appUse = open(shadowOf(instruction).getNextStartedActivity());
        appUse.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity home = open(shadowOf(appUse).getNextStartedActivity());
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_paynow, 0);
        return open(shadowOf(home).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        // The activity class is taken from the intent's component name, and the intent itself is
        // passed on so its extras reach the activity; setup() runs it through to resumed.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static String messageOf(Dialog dialog) {
        // Gives null for no dialog, a dialog no longer showing, or one without the common message
        // view, so polling on it waits for a visible message dialog.
        TextView message = dialog == null || !dialog.isShowing() ? null
                : (TextView) dialog.findViewById(R.id.dialog_commonmsg_txtMessage);
        return message == null ? null : message.getText().toString();
    }

    private static String userId() {
        // Throws when nobody is logged in, because findUserInfo then returns null.
        return ((SLPApp) RuntimeEnvironment.getApplication()).userInfoDao.findUserInfo().UserId;
    }

    /**
     * The server's payment orders of one user.
     */
    @SuppressWarnings("unchecked")
    private static List<JsonObject> ordersOf(String userId) throws Exception {
        // orders is a private field of StubServer, so it is read by reflection.
        Field field = StubServer.class.getDeclaredField("orders");
        field.setAccessible(true);
        List<JsonObject> orders = new ArrayList<>();
        // AppRun.startServer() supplies the server instance that is read; only the map's values
        // are used. Orders are kept when their UserId matches, and an order with no UserId would
        // throw here.
        for (JsonObject order : ((Map<String, JsonObject>) field.get(AppRun.startServer())).values()) {
            if (order.get("UserId").getAsString().equals(userId)) {
                orders.add(order);
            }
        }
        // The list follows the map's iteration order, so get(0) is meaningful only when a user has
        // a single order.
        return orders;
    }
}
