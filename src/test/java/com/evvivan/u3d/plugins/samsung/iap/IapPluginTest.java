/*
 * Tests the plug-in against an IapApp under Robolectric by reading the messages the game receives
 * from the Unity log. All tests share the singleton plug-in. Each test gets a fresh activity and
 * an app with the items coins, no_ads and vip in group g. The helpers follow the plug-in's
 * required order: install the app, init, forward the account result, then buy, idling the main
 * looper after each step. Because init on the installed app always adds a failure pair first, many
 * assertions start reading at index 2.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import static example.IapExample.REQUEST_ACCOUNT;
import static example.IapExample.REQUEST_PURCHASE;
import static example.IapExample.forward;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sec.android.iap.IapApp;

import example.IapExample;
import gameserver.VerifyServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IapPluginTest {
    private Activity activity;
    private IapApp app;
    /**
     * This is the same instance in every test, so earlier state remains until init replaces it.
     */
    private final IapPlugin plugin = IapPlugin.getInstance();

    @Before
    public void setUp() {
        // startGame sets UnityPlayer.currentActivity, which init reads.
        activity = IapExample.startGame();
        app = new IapApp();
        app.addItem("g", "coins");
        app.addItem("g", "no_ads");
        app.addItem("g", "vip");
    }

    // Job 1
    @Test
    public void initWithoutIapAppReportsSetupRequired() {
        // With no IAP package installed, init sends only the a and b failures with -1101.
        init(null);
        assertEquals(asList("a|false|-1101", "b|false|-1101"), messages());
    }

    @Test
    public void nonGenuineIapAppGetsTheCheckDialogOnceAndNoAccountActivity() throws Exception {
        // The test expects one dialog and one failure pair even though the purchase asks for the
        // service again, because checkPending holds back the repeat. It also expects no account
        // activity to start.
        IapExample.installIapApp(activity, app);
        init(null);
        plugin.purchase("coins", "", "g");
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(asList("a|false|-1101", "b|false|-1101"), messages());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    // Job 2
    @Test
    public void accountResultLoadsTheItemsAndReportsSuccess() throws Exception {
        // subList(2, 4) skips the failure pair that init sends before the account result arrives.
        ready(null);
        assertEquals(asList("a|true|0", "b|true|0"), messages().subList(2, 4));
        assertTrue(plugin.itemsReady);
    }

    @Test
    public void ownedNonConsumablesAndSubscriptionsAreRestored() throws Exception {
        ready(null);
        // All three items are bought paid, then ready runs again on a reset log, and only no_ads
        // and vip come back as c messages, in the order the inbox lists them.
        app.setPaid(true);
        for (String itemId : asList("coins", "no_ads", "vip")) {
            buy(itemId, "");
        }
        ShadowLog.reset();
        ready(null);
        List<String> restored = new ArrayList<String>();
        for (String message : messages()) {
            if (message.startsWith("c|")) {
                // The split uses an escaped pipe, and index 1 is the item id that follows the c
                // code.
                restored.add(message.split("\\|")[1]);
            }
        }
        assertEquals(asList("no_ads", "vip"), restored);
    }

    @Test
    public void cancelledAccountReportsCancelAndDropsThePendingPurchase() throws Exception {
        IapExample.installIapApp(activity, app);
        init(null);
        plugin.purchase("coins", "", "g");
        // A cancelled account result carries no Base64 part, only the request and result codes.
        plugin.onActivityResult(REQUEST_ACCOUNT + "|||" + Activity.RESULT_CANCELED);
        idle();
        // The test expects -1103 for a and b, then g|coins for the waiting purchase, at positions
        // 2 to 4, after init's pair.
        assertEquals(asList("a|false|-1103", "b|false|-1103", "g|coins"), messages().subList(2, 5));
    }

    @Test
    public void statusErrorIsReportedAndTheServiceErrorAlertStartsTheServiceAgain() throws Exception {
        // This app answers init with status 100 and an error text, so the service status check
        // after binding fails.
        app = new IapApp() {
            @Override
            public Bundle init(int mode) {
                Bundle result = new Bundle();
                result.putInt("STATUS_CODE", 100);
                result.putString("ERROR_STRING", "service down");
                return result;
            }
        };
        IapExample.installIapApp(activity, app);
        init(null);
        // Pressing OK on the check dialog clears checkPending, so later dialogs can show.
        clickOk();
        plugin.onActivityResult(forward(REQUEST_ACCOUNT, Activity.RESULT_OK, app.signIn()));
        idle();
        // The d message carries the status error text.
        assertEquals("d|service down", messages().get(2));
        // Advancing the looper by the retry delay brings up the service error alert as the second
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(IapPlugin.retryDelaySeconds));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Pressing OK there runs StartServiceTask. The app is still not accepted, so the check
        // dialog shows a third time and the failure pair repeats at positions 3 and 4.
        clickOk();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals(asList("a|false|-1101", "b|false|-1101"), messages().subList(3, 5));
    }

    // Job 3
    @Test
    public void purchaseStartsThePaymentActivity() throws Exception {
        ready(null);
        // ready leaves the service bound, so the purchase starts the payment activity at once.
        plugin.purchase("coins", "payload", "g");
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(REQUEST_PURCHASE, started.requestCode);
        assertEquals("com.sec.android.iap.activity.PaymentMethodListActivity", started.intent.getComponent().getClassName());
        assertEquals(activity.getPackageName(), started.intent.getStringExtra("THIRD_PARTY_NAME"));
        assertEquals("g", started.intent.getStringExtra("ITEM_GROUP_ID"));
        assertEquals("coins", started.intent.getStringExtra("ITEM_ID"));
    }

    @Test
    public void purchaseBeforeTheServiceIsBoundGoesOnOnceItemsAreLoaded() throws Exception {
        IapExample.installIapApp(activity, app);
        init(null);
        // An empty group id falls back to the default group g, as the started Intent shows.
        plugin.purchase("vip", "", "");
        idle();
        // Nothing starts before binding, because the request waits as the pending purchase.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        plugin.onActivityResult(forward(REQUEST_ACCOUNT, Activity.RESULT_OK, app.signIn()));
        idle();
        // AccountCheckTask restarts the waiting purchase after the items have loaded.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("vip", started.getStringExtra("ITEM_ID"));
        assertEquals("g", started.getStringExtra("ITEM_GROUP_ID"));
    }

    // Job 4
    @Test
    public void paidPurchaseReportsSuccessWithItsFieldsAndPayload() throws Exception {
        ready(null);
        app.setPaid(true);
        buy("coins", "my payload");
        // By notifyPurchaseSucceeded's order the fields are: 0 code, 1 item, 2 payment id, 3
        // purchase id, 4 date, 5 state, 6 package, 7 purchase JSON, 8 payload, 9 extra info.
        String[] fields = last().split("\\|");
        assertEquals(asList("c", "coins"), asList(fields[0], fields[1]));
        assertEquals(asList("0", activity.getPackageName()), asList(fields[5], fields[6]));
        // The raw JSON in field 7 must hold the same purchase id as field 3.
        assertTrue(fields[7].contains("\"purchaseId\":\"" + fields[3] + "\""));
        // The payload arrives URL-encoded, with the space turned into a plus sign.
        assertEquals("my+payload", fields[8]);
    }

    @Test
    public void purchaseFailuresReachTheGame() throws Exception {
        ready(null);
        // Unpaid by default, the app answers with -1104, which reaches the game as an f message.
        buy("coins", "");
        assertEquals("f|coins|-1104", last());
        // gems is not among the loaded items, so the game gets an h message.
        buy("gems", "");
        assertEquals("h|gems", last());
        // The Intents are built directly: status -1100 gives i, and status 1 or a cancelled result
        // gives g.
        assertEquals("i|coins", result(Activity.RESULT_OK, -1100, COINS));
        assertEquals("g|coins", result(Activity.RESULT_OK, 1, COINS));
        assertEquals("g|coins", result(Activity.RESULT_CANCELED, 0, COINS));
        // Without a result object the item id is empty even though ITEM_ID is set, for example
        // f||-1104.
        assertEquals("f||-1104", result(Activity.RESULT_OK, -1104, null));
        assertEquals("g|", result(Activity.RESULT_CANCELED, 0, null));
    }

    // Job 5
    @Test
    public void paidPurchaseIsVerifiedOnTheGamesServer() throws Exception {
        VerifyServer server = new VerifyServer();
        // The server answers verified true; the form it received must hold the store and platform
        // values, the purchase JSON from the c message and that purchase's verifyUrl.
        server.setVerified(true);
        ready(server.url());
        app.setPaid(true);
        buy("coins", "");
        String purchase = last().split("\\|")[7];
        // Verification runs on an AsyncTask, so the test polls for the answer instead of reading
        // it after a single idle.
        assertEquals("j|{\"verified\":true}", awaitMessage("j|"));
        assertEquals("samsung", server.lastForm().get("store"));
        assertEquals("android", server.lastForm().get("platform"));
        assertEquals(purchase, server.lastForm().get("purchaseData"));
        assertEquals(new PurchaseInfo(purchase).getVerifyUrl(), server.lastForm().get("verifyUrl"));
        server.stop();
    }

    @Test
    public void verificationWithoutAnswerReportsVerifyFailedAndWithoutVerifyUrlNothingIsPosted() throws Exception {
        VerifyServer server = new VerifyServer();
        // A stopped server gives no answer, which leads to k with -1105.
        server.stop();
        ready(server.url());
        app.setPaid(true);
        buy("coins", "");
        assertEquals("k|-1105", awaitMessage("k|"));

        // With an empty verify address nothing is posted; after a short wait and an idle the last
        // message is still the c success for no_ads.
        ready("");
        buy("no_ads", "");
        Thread.sleep(200);
        idle();
        assertTrue(last().startsWith("c|no_ads|"));
    }

    // Job 6
    @Test
    public void itemGroupQueryAnswersForTheLoadedGroupOnly() throws Exception {
        IapExample.installIapApp(activity, app);
        init(null);
        // Before the account result a query adds nothing to init's two messages.
        plugin.queryItemGroup("g");
        idle();
        assertEquals(2, messages().size());
        plugin.onActivityResult(forward(REQUEST_ACCOUNT, Activity.RESULT_OK, app.signIn()));
        idle();
        // After loading, "other" gets no answer, while " g " is answered with an e message that
        // echoes the id as given, so surrounding spaces do not stop the match.
        plugin.queryItemGroup("other");
        plugin.queryItemGroup(" g ");
        idle();
        assertEquals(asList("e| g "), messages().subList(4, messages().size()));
    }

    // Job 7
    @Test
    public void disposeUnbindsTheService() throws Exception {
        ready(null);
        // dispose after binding unbinds exactly one connection.
        plugin.dispose();
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    private void init(String verifyUrl) {
        // " no_ads " with spaces and a null subscription id are passed on purpose, and the restore
        // test still expects no_ads and vip back.
        plugin.init("g", verifyUrl, true, new String[] {"coins"}, new String[] {" no_ads "}, new String[] {"vip", null});
        idle();
    }

    private void ready(String verifyUrl) throws Exception {
        // This follows the same order as the walkthrough: install, init, forward a signed-in
        // account result, then idle.
        IapExample.installIapApp(activity, app);
        init(verifyUrl);
        plugin.onActivityResult(forward(REQUEST_ACCOUNT, Activity.RESULT_OK, app.signIn()));
        idle();
    }

    private void buy(String itemId, String payload) {
        // This needs a bound service, because payWith requires a started payment activity.
        plugin.purchase(itemId, payload, "g");
        IapExample.payWith(activity, app, plugin);
        idle();
    }

    /**
     * A result object that names coins, sent in RESULT_OBJECT.
     */
    private static final String COINS = "{\"itemId\":\"coins\"}";

    // A payment result that the test makes itself: the IAP app's status for coins, with or without its object
    private String result(int resultCode, int status, String resultObject) {
        // ITEM_ID is set, but the asserts show the reported item comes from the result object.
        Intent data = new Intent().putExtra("ITEM_ID", "coins").putExtra("STATUS_CODE", status)
                .putExtra("RESULT_OBJECT", resultObject);
        // The request code must be REQUEST_PURCHASE for the plug-in to treat this as a payment
        // result.
        plugin.onActivityResult(forward(REQUEST_PURCHASE, resultCode, data));
        idle();
        return last();
    }

    private void clickOk() {
        // Presses the positive button of the newest alert; idling afterwards lets the tasks its
        // callback started run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String awaitMessage(String prefix) throws InterruptedException {
        // Polls up to 500 times with 10 ms waits, about five seconds in all, idling so that
        // AsyncTask results posted to the main looper are delivered; it returns the last message
        // even if the prefix never arrived.
        for (int i = 0; i < 500 && !last().startsWith(prefix); i++) {
            Thread.sleep(10);
            idle();
        }
        return last();
    }

    private static void idle() {
        // Runs everything due on the main looper now; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String last() {
        List<String> messages = messages();
        // Throws if no message has arrived yet.
        return messages.get(messages.size() - 1);
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Keeps only the text after the first ": ", which is the code|message text the asserts
            // compare; if ": " were absent, indexOf would give -1 and the substring would start at
            // index 1.
            messages.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        return messages;
    }
}
