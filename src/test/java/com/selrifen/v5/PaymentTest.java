/*
 * Tests the payment screen that showPaymentViewWithPackageID opens. configure empties GmoServer's
 * package, bill and receipt lists and the billing Stub's owned set, seeds two packages, then
 * configures the SDK with a Payments recorder. openPayment starts the screen and waits for its
 * package grid; buy taps a package, accepts the bill dialog, and hands the billing intent's saved
 * intent back as the activity result. Whether that result is RESULT_OK depends on whether the
 * saved intent carries purchase data.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppHost.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.selrifen.v5.database.LogReceiptHelper;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.GmoServer;
import start.AppHost;

/** The payment screen from SelriFen.showPaymentViewWithPackageID, Play billing (stand-in), receipts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * A class rule starts one server for both tests here.
     */
    @ClassRule public static final ExternalResource server = AppHost.server();

    /**
     * On top of Recorder, keeps each paid product id in order and counts how many times the
     * payment view reports closing.
     */
    static class Payments extends GmoLoginTest.Recorder {
        final List<String> products = new ArrayList<>();
        int closed;
        @Override public void onPaymentSuccess(GMOPaymentResult r, String productId) { products.add(productId); }
        @Override public void onClosePaymentView() { closed++; }
    }

    private Activity game;
    private Payments callback;

    @Before
    public void configure() {
        GmoServer.packages.clear();
        GmoServer.bills.clear();
        GmoServer.receipts.clear();
        GmoServer.receiptLogs.clear();
        // Emptying the owned set means no purchase left by an earlier test is still held by the
        // billing Stub.
        IInAppBillingService.Stub.owned.clear();
        // With two packages seeded, openPayment("") is expected to show both, while
        // openPayment("gold100") is expected to show just one.
        GmoServer.packages.add(Map.of("packageId", "gold100", "value", "22000", "currency", "VND", "amount", "100", "unit", "Gold"));
        GmoServer.packages.add(Map.of("packageId", "gold500", "value", "99000", "currency", "VND", "amount", "500", "unit", "Gold"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        callback = new Payments();
        SelriFen.getInstance().configure(game, callback);
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The game's call; the packages it shows. */
    private BaseActivity openPayment(String packageID, int shown) throws Exception {
        SelriFen.getInstance().showPaymentViewWithPackageID(packageID);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        BaseActivity view = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = view.findViewById(R.id.packagesItem);
        // The grid gets its adapter only once the packages have arrived, so the count is read
        // after that.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(shown, grid.getAdapter().getCount());
        return view;
    }

    /** Taps the package, accepts the bill, and the Play purchase screen gives back what the billing stand-in put in its buy intent. */
    private Intent buy(BaseActivity view, int position, String bill) throws Exception {
        GridView grid = view.findViewById(R.id.packagesItem);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Bills are cleared in configure, which is why the first bill in each test is "B1".
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("billID: " + bill));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest request = shadowOf(view).getLastIntentSenderRequest();
        Intent answer = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // RESULT_OK only when the saved intent carries INAPP_PURCHASE_DATA, otherwise
        // RESULT_CANCELED; this is how the unpaid test reaches the failure path.
        shadowOf(view).callOnActivityResult(request.requestCode,
                answer.hasExtra("INAPP_PURCHASE_DATA") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        return answer;
    }

    @Test
    public void unpaidBillingEndsWithoutPayment() throws Exception {
        BaseActivity view = openPayment("", 2);
        buy(view, 1, "B1");
        // The bill for position 1 names the second seeded package.
        assertEquals("gold500", GmoServer.bills.get(0).get("package_id"));
        assertEquals("Make google payment fail", ShadowToast.getTextOfLatestToast());
        assertTrue(view.isFinishing());
        assertTrue(callback.products.isEmpty());
        assertTrue(GmoServer.receipts.isEmpty());
    }

    @Test
    public void paidPurchaseIsLoggedConfirmedAndConsumed() throws Exception {
        // Makes the next purchase paid, so the saved intent carries purchase data and buy reports
        // RESULT_OK.
        IInAppBillingService.Stub.payNextPurchase();
        BaseActivity view = openPayment("gold100", 1);
        Intent answer = buy(view, 0, "B1");
        String data = answer.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = answer.getStringExtra("INAPP_DATA_SIGNATURE");
        // A receipt log keyed by the signature exists right after the result; it is expected to go
        // away once the purchase is confirmed and consumed.
        LogReceiptHelper db = new LogReceiptHelper(view);
        assertNotNull(db.getLogReceipt(signature));

        waitFor(() -> callback.products.size() == 1 && !GmoServer.receiptLogs.isEmpty());
        assertEquals("gold100", callback.products.get(0));
        assertEquals(1, callback.closed);
        assertEquals(data, GmoServer.receipts.get(0).get("receipt"));
        // No one logs in during this test, so the target carries empty username and userid fields.
        assertEquals("username:|userid:", GmoServer.receipts.get(0).get("target"));
        assertEquals(data, GmoServer.receiptLogs.get(0).get("receipt"));
        // Waits until the local log entry is gone and the Stub holds nothing, which means the
        // purchase was consumed.
        waitFor(() -> db.getLogReceipt(signature) == null && IInAppBillingService.Stub.owned.isEmpty());
        assertTrue(view.isFinishing());
        db.close();
    }
}
