/*
 * Runs the plug-in end to end under Robolectric and prints what the game receives at each step,
 * and it supplies helpers that IapPluginTest reuses. startGame must come first, because init reads
 * UnityPlayer.currentActivity. installIapApp then registers a package, a service and a binder, so
 * that binding the IAP action connects to the given IapApp. Results are read only after the main
 * looper has been idled, so that work posted there has run. forward packs an activity result into
 * the text that onActivityResult takes, and print shows only the log entries tagged Unity that
 * arrived since the previous step.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;

import com.evvivan.u3d.plugins.samsung.iap.IapPlugin;
import com.sec.android.iap.IapApp;
import com.unity3d.player.UnityPlayer;

import gameserver.VerifyServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Does the game's (Unity's) part under Robolectric: an activity as UnityPlayer.currentActivity, the IAP app
 * stand-in installed, the plug-in's public calls, each activity result forwarded as the host does it, and the
 * messages the game receives printed. Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class IapExample {
    /**
     * installIapApp registers this package and this bind action, and PurchaseTask names the same
     * package for its payment activity.
     */
    public static final String IAP_PACKAGE = "com.sec.android.iap";
    public static final String IAP_ACTION = "com.sec.android.iap.service.iapService";
    /**
     * These are the request codes used for forwarded results. The test expects a started payment
     * activity to carry REQUEST_PURCHASE, so this value must match the one the plug-in uses.
     */
    public static final int REQUEST_PURCHASE = 19768;
    public static final int REQUEST_ACCOUNT = 19769;

    /**
     * Index of the first Unity log entry not yet printed; print advances it so each step lists
     * only its new messages.
     */
    private int shown = 0;

    @Test
    public void run() throws Exception {
        Activity activity = startGame();
        IapApp app = new IapApp();
        app.addItem("group1", "coins");
        app.addItem("group1", "no_ads");
        installIapApp(activity, app);
        VerifyServer server = new VerifyServer();
        IapPlugin plugin = IapPlugin.getInstance();

        // The arguments are the group id, the verify server address, test mode, then the
        // consumable, non-consumable and subscription ids; the empty last array means no
        // subscriptions.
        plugin.init("group1", server.url(), true, new String[] {"coins"}, new String[] {"no_ads"}, new String[0]);
        print("init (the stand-in is not the genuine IAP app, so the check dialog shows)");
        // The account result is fed back the way the host would forward it, with app.signIn
        // supplying the Intent.
        plugin.onActivityResult(forward(REQUEST_ACCOUNT, Activity.RESULT_OK, app.signIn()));
        print("account result forwarded: service bound, items loaded");
        plugin.queryItemGroup("group1");
        print("item group query");
        // purchase only starts the payment activity, so payWith must follow to answer it and
        // forward its result.
        plugin.purchase("coins", "my payload", "group1");
        payWith(activity, app, plugin);
        print("purchase of coins (the stand-in answers unpaid)");
        // gems was never added to the app above, so this exercises the missing-item path.
        plugin.purchase("gems", "", "group1");
        payWith(activity, app, plugin);
        print("purchase of an item the group lacks");
        // dispose unbinds only if init has created a helper.
        plugin.dispose();
        server.stop();
    }

    public static Activity startGame() {
        // setup takes the activity through create, start and resume, and init later reads it back
        // from currentActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** The IAP app on the device: its package, its service for the action, and the binder it hands out. */
    public static void installIapApp(Activity activity, IapApp app) throws PackageManager.NameNotFoundException {
        // applicationInfo carries the same package name, so package-manager lookups for the IAP
        // package find a complete entry.
        PackageInfo info = new PackageInfo();
        info.packageName = IAP_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = IAP_PACKAGE;
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.installPackage(info);
        // The service component gets an intent filter for the bind action, so resolving that
        // action finds it.
        ComponentName service = new ComponentName(IAP_PACKAGE, IAP_PACKAGE + ".service.IapService");
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter(IAP_ACTION));
        // A bind Intent for the action, limited to the IAP package, connects to app as the binder;
        // the plug-in's bind Intent has to match it for this to apply.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IAP_ACTION).setPackage(IAP_PACKAGE), service, app);
    }

    /** The payment activity that the plug-in started answers, and its result is forwarded. */
    public static void payWith(Activity activity, IapApp app, IapPlugin plugin) {
        // Idling first lets the purchase task run and start the payment activity.
        shadowOf(Looper.getMainLooper()).idle();
        // Precondition: a purchase must have started an activity; otherwise started is null and
        // the next line throws NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is taken from the started activity, and app.pay builds its answer from
        // the request Intent.
        plugin.onActivityResult(forward(started.requestCode, Activity.RESULT_OK, app.pay(started.intent)));
    }

    /** An activity result as the host forwards it: "requestCode|||resultCode|||Base64 of the Intent parcel". */
    public static String forward(int requestCode, int resultCode, Intent data) {
        // writeValue puts a type tag before the Intent, so the reader has to use readValue.
        Parcel parcel = Parcel.obtain();
        parcel.writeValue(data);
        // NO_WRAP keeps the Base64 text on one line, with no newline to break the separators.
        String encoded = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        parcel.recycle();
        // For example, request code 19769 with RESULT_OK, which is -1, gives "19769|||-1|||"
        // followed by the Base64 text.
        return requestCode + "|||" + resultCode + "|||" + encoded;
    }

    private void print(String step) {
        // Idling lets queued work deliver its messages before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        System.out.println("== " + step);
        // ShadowLog keeps every entry logged so far, so shown skips those that an earlier step
        // already printed.
        for (; shown < messages.size(); shown++) {
            System.out.println("   " + messages.get(shown).msg);
        }
    }
}
