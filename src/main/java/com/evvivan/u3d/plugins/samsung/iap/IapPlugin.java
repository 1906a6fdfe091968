/*
 * The single entry point that the game calls. Each public call hands its work to a task run on the
 * activity's UI thread, and results go back to the game as UnitySendMessage calls to one object
 * and method. init must come first, because every other public call uses the activity it stores.
 * The tasks share state through the package-private fields: the helper, the group id, the three id
 * lists and the readiness flags.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

// The class the game calls. Each message to the game is "code|message"; the codes are listed in the README.
public class IapPlugin {
    private static final String GAME_OBJECT = "IapPlugin";
    private static final String GAME_METHOD = "OnIapMessage";
    /**
     * The test advances the looper by this many seconds and expects the service error alert to
     * show again, so this value sets the retry timing.
     */
    static int retryDelaySeconds = 5;
    /**
     * Created on the first getInstance call and then kept, so state carries over between init
     * calls and between tests.
     */
    private static IapPlugin instance = null;

    Activity activity = null;
    IapHelper iapHelper = null;
    Handler handler = null;
    String itemGroupId = null;
    /**
     * The init task fills these lists. handleItemsLoaded reports an owned item again only if its
     * id is in the non-consumable or the subscription list.
     */
    ArrayList<String> consumableIds = new ArrayList<String>();
    ArrayList<String> nonConsumableIds = new ArrayList<String>();
    ArrayList<String> subscriptionIds = new ArrayList<String>();
    /**
     * setServiceAvailable sets iapAvailable. itemsReady is cleared on each init, and the test
     * expects it to be true once the account result has loaded the items.
     */
    boolean iapAvailable = false;
    boolean itemsReady = false;

    private IapPlugin() {
    }

    public static IapPlugin getInstance() {
        if (instance == null) {
            instance = new IapPlugin();
        }
        return instance;
    }

    public void init(String itemGroupId, String verifyUrl, boolean testMode, String[] consumableIds,
            String[] nonConsumableIds, String[] subscriptionIds) {
        // The activity is read again on every init, so a new game activity takes effect here.
        activity = UnityPlayer.currentActivity;
        this.itemGroupId = itemGroupId;
        itemsReady = false;
        activity.runOnUiThread(new IapInitTask(this, verifyUrl, testMode, consumableIds, nonConsumableIds, subscriptionIds));
    }

    public void purchase(String itemId, String payload, String groupId) {
        // The payload reaches the game URL-encoded: the test's "my payload" arrives as
        // "my+payload" in the success message.
        activity.runOnUiThread(new UrlEncodeTask(this, payload, itemId, groupId));
    }

    public void queryItemGroup(String groupId) {
        activity.runOnUiThread(new ItemQueryTask(this, groupId));
    }

    // resultData: "requestCode|||resultCode|||Base64 of the result's Intent parcel", as the host forwards it
    public void onActivityResult(String resultData) {
        // This runs on the UI thread like the other calls, so results are handled in the order
        // they are forwarded.
        activity.runOnUiThread(new ActivityResultTask(this, resultData));
    }

    public void dispose() {
        // There is nothing to unbind until the init task has created the helper.
        if (iapHelper != null) {
            iapHelper.unbindIapService();
        }
    }

    void setServiceAvailable(boolean available) {
        iapAvailable = available;
    }

    /**
     * The a and b messages carry a boolean and a status code, for example "a|true|0" after items
     * load, or "a|false|-1101" in the test where the IAP app is missing.
     */
    void reportInitResult(boolean success, int code) {
        send("a", success + "|" + code);
    }

    void reportSupportResult(boolean supported, int code) {
        send("b", supported + "|" + code);
    }

    void notifyPurchaseSucceeded(String itemId, String paymentId, String purchaseId, String purchaseDate, int state,
            String packageName, String purchaseData, String payload, String extraInfo) {
        send("c", itemId + "|" + paymentId + "|" + purchaseId + "|" + purchaseDate + "|" + state + "|" + packageName
                + "|" + purchaseData + "|" + payload + "|" + extraInfo);
    }

    void notifyPurchaseFailed(String itemId, String message) {
        send("f", itemId + "|" + message);
    }

    void notifyPurchaseCancelled(String itemId) {
        send("g", itemId);
    }

    void notifyItemMissing(String itemId) {
        send("h", itemId);
    }

    void notifyAccountNotReady(String itemId) {
        send("i", itemId);
    }

    // Reports init and support success, then the non-consumables and subscriptions of the inbox as purchased.
    void handleItemsLoaded() {
        setServiceAvailable(true);
        reportInitResult(true, 0);
        reportSupportResult(true, 0);
        // The inbox is read directly on the calling thread. Consumables found there are skipped.
        for (PurchaseInfo owned : iapHelper.ownedItemsHandler.load(itemGroupId)) {
            if (nonConsumableIds.contains(owned.getItemId()) || subscriptionIds.contains(owned.getItemId())) {
                // Restored items go through the normal success path with an empty tag, so the game
                // sees them as c messages; in the restore test these are no_ads and vip.
                iapHelper.purchaseCallback.onSuccess(owned, "");
            }
        }
    }

    void send(String code, String message) {
        // The code is added as a prefix, so send("h", "gems") delivers "h|gems" to OnIapMessage on
        // the IapPlugin object.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD, code + "|" + message);
    }
}
