/*
 * Wraps the bound IAP service connector for the Unity activity. It binds the service, queries item
 * lists and the purchase inbox, starts the account activity, routes activity results, and posts
 * purchase data to a verification server. Most UI work is handed to small Runnable tasks posted
 * with runOnUiThread, which read and write this object's package-visible fields (connector, bound
 * flag, progress dialog, pending purchase and tag map). iapConnector is null until
 * IapServiceConnection sets it after bindIapService, so the item, inbox and status queries need a
 * completed bind first. Remote and HTTP errors are printed and become null results or a default
 * IapError.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.sec.android.iap.IAPConnector;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class IapHelper {

    static final String CODE_00 = "00";
    static final String CODE_01 = "01";
    static final String CODE_02 = "02";
    static final String CODE_10 = "10";

    static final int RESULT_OK = 0;
    static final int RESULT_FAILED = 1;

    /**
     * Negative codes are passed to listeners and plugin reports. PurchaseCallback maps
     * ERROR_ITEM_MISSING and ERROR_ACCOUNT_NOT_READY to their own notifications and reports other
     * codes as plain failures.
     */
    static final int ERROR_UNKNOWN = -1000;
    static final int ERROR_NETWORK = -1001;
    static final int ERROR_SERVICE_BIND = -1002;
    static final int ERROR_ITEM_MISSING = -1003;
    static final int ERROR_INVALID_PARAM = -1004;
    static final int ERROR_NOT_SUPPORTED = -1005;
    static final int ERROR_TIMEOUT = -1006;

    static final int ERROR_ACCOUNT_NOT_READY = -1100;
    static final int ERROR_SETUP_REQUIRED = -1101;
    static final int ERROR_ALREADY_OWNED = -1102;
    static final int ERROR_USER_CANCELLED = -1103;
    static final int ERROR_PAYMENT_FAILED = -1104;
    static final int ERROR_VERIFY_FAILED = -1105;

    static final int ERROR_PERMISSION_DENIED = -2000;

    private static final String SAMSUNG_IAP_PACKAGE = "com.sec.android.iap";
    private static final String IAP_SERVICE_ACTION = "com.sec.android.iap.service.iapService";
    private static final String KEY_ITEM_ID = "ITEM_ID";
    private static final String KEY_ITEM_GROUP_ID = "ITEM_GROUP_ID";
    private static final String KEY_RESULT_LIST = "RESULT_LIST";
    private static final String KEY_RESULT_OBJECT = "RESULT_OBJECT";
    private static final String KEY_STATUS_CODE = "STATUS_CODE";
    private static final String KEY_ERROR_STRING = "ERROR_STRING";
    private static final String KEY_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    private static final String KEY_THIRD_PARTY_NAME = "THIRD_PARTY_NAME";
    private static final String KEY_UPGRADE_URL = "IAP_UPGRADE_URL";

    private static final int ITEM_TYPE_SUBSCRIPTION = 2;
    /**
     * Request codes for startActivityForResult. onActivityResult ignores every other code, so
     * these two must not collide with codes the host activity uses for its own requests.
     */
    static final int REQUEST_PURCHASE = 19768;
    static final int REQUEST_ACCOUNT = 19769;

    private static final int RETRY_COUNT = 12;
    private static final int SIGNATURE_HASH = 2055122763;

    /**
     * Used by postForm as the connect and read timeouts, 30 seconds each.
     */
    private static int CONNECT_TIMEOUT_MS = 30000;
    private static int SOCKET_TIMEOUT_MS = 30000;
    private static final int BUFFER_SIZE = 32;
    private static final int RESULT_NONE = 0;

    /**
     * Set by IapServiceConnection when the bind completes; set back to null on disconnect and by
     * unbindIapService.
     */
    IAPConnector iapConnector = null;
    private ServiceConnection serviceConnection = null;
    /**
     * Set by IapServiceConnection. While true, bindIapService does nothing.
     */
    boolean serviceBound = false;
    private boolean testMode = false;

    /**
     * Field initializers run in declaration order, so activity is captured before appContext is
     * derived from it. The helper must therefore be created after Unity has set currentActivity.
     */
    Activity activity = UnityPlayer.currentActivity;
    private Context appContext = activity.getApplicationContext();

    OwnedItemsHandler ownedItemsHandler = new OwnedItemsHandler(this);
    ItemDetailsHandler itemDetailsHandler = new ItemDetailsHandler(this);
    PurchaseHistoryHandler purchaseHistoryHandler = null;
    /**
     * findItem and findItemGroup trim the lookup key, so entries must be stored under trimmed ids
     * to be found.
     */
    HashMap< String, ItemInfo> itemsById = new HashMap<String, ItemInfo>();
    HashMap<String, ItemGroup> itemGroupsById = new HashMap<String, ItemGroup>();
    /**
     * Maps item id to the caller's tag. ResultHandler reads the entry for the item id in a
     * purchase result and removes it once the callbacks have run.
     */
    HashMap<String, String> pendingItemTags = new HashMap<String, String>();

    ConnectionListener connectionCallback = null;
    PurchaseListener purchaseCallback = null;
    String verifyUrl = null;
    String defaultGroupId = null;
    ProgressDialog progressDialog;

    /**
     * Flags shared with ResultHandler: purchasePending is cleared when a purchase result arrives,
     * and accountFlowActive goes true on an accepted account activity and false on a cancelled
     * one. pendingPurchase supplies the item id for cancel or failure notices in the account flow
     * and is cleared when it is used.
     */
    boolean purchasePending = false;
    boolean checkPending = false;
    boolean accountFlowActive = false;
    PurchaseRequest pendingPurchase = null;

    IapHelper() {
        progressDialog = null;
    }

    /**
     * Group id and verify URL are trimmed, and nulls stay null. ResultHandler treats a null or
     * empty verifyUrl as "no server verification".
     */
    IapHelper(ConnectionListener connectionListener, PurchaseListener purchaseListener, String groupId, String verifyUrlStr, boolean test) {
        progressDialog = null;
        connectionCallback = connectionListener;
        purchaseCallback = purchaseListener;
        testMode = test;
        defaultGroupId = groupId;
        if (defaultGroupId != null) {
            defaultGroupId = defaultGroupId.trim();
        }
        verifyUrl = verifyUrlStr;
        if (verifyUrl != null) {
            verifyUrl = verifyUrl.trim();
        }
    }

    /**
     * Shows an indeterminate progress dialog whose message is the app string resource named
     * waiting_ing, resolved by name at runtime through ResourceHelper.
     */
    private ProgressDialog showWaitingDialog(Context context) {
        return ProgressDialog.show(context, "", activity.getString(ResourceHelper.getId("waiting_ing", "string")), true);
    }

    /**
     * The test flag becomes mode 1 and normal mode becomes 0, the first argument of the remote
     * call. Returns null when the remote call throws RemoteException.
     */
    private Bundle getItemList(String itemGroupId, int startNum, int endNum, String itemType) {
        Bundle bundle = null;
        int mode = testMode ? 1 : 0;
        try {
            bundle = iapConnector.getItemList(mode, appContext.getPackageName(), itemGroupId, startNum, endNum, itemType);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
        return bundle;
    }

    /**
     * Same pattern as getItemList but without a mode argument; null on RemoteException.
     */
    private Bundle getItemsInbox(String itemGroupId, int startNum, int endNum, String startDate, String endDate) {
        Bundle bundle = null;
        try {
            bundle = iapConnector.getItemsInbox(appContext.getPackageName(), itemGroupId, startNum, endNum, startDate, endDate);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
        return bundle;
    }

    /**
     * Asks for the fixed range 1 to 5000 of the group's items.
     */
    Bundle getItemList(String itemGroupId, String itemType) {
        return getItemList(itemGroupId, 1, 5000, itemType);
    }

    /**
     * Sends params as a UTF-8 url-encoded form POST on a new DefaultHttpClient and returns the
     * response body as a string. It returns null on protocol, encoding or I/O errors. The call
     * blocks on network I/O, so it must not run on the UI thread.
     */
    private String postForm(String urlString, List<NameValuePair> params) {
        String result = null;
        HttpPost httpPost = new HttpPost(urlString);
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_MS);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = new DefaultHttpClient(httpParams).execute(httpPost);
            result = EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException protocolError) {
            protocolError.printStackTrace();
        } catch (UnsupportedEncodingException encodingError) {
            encodingError.printStackTrace();
        } catch (IOException ioError) {
            ioError.printStackTrace();
        }
        return result;
    }

    /**
     * The OK button runs callback through AlertClickListener. A cancel listener is attached only
     * when allowCancel is true.
     */
    void showAlert(Activity act, String title, String message, boolean allowCancel, Runnable callback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        DialogInterface.OnClickListener clickHandler = new AlertClickListener(this, callback, allowCancel, act);
        dialogBuilder.setPositiveButton(android.R.string.ok, clickHandler);

        if (allowCancel) {
            DialogInterface.OnCancelListener cancelHandler = new AlertCancelListener(this, act);
            dialogBuilder.setOnCancelListener(cancelHandler);
        }
        dialogBuilder.show();
    }

    /**
     * Direct counterpart of DismissProgressTask for any dialog. It touches the dialog immediately,
     * so it must be called on the UI thread.
     */
    private void dismissDialog(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception dismissError) {
            dismissError.printStackTrace();
        }
    }

    /**
     * Null request fields become "" and the rest are trimmed, so itemId " gem " becomes "gem".
     * PurchaseTask then runs on the UI thread. A null request is ignored.
     */
    void startPurchase(PurchaseRequest request) {
        if (request != null) {
            String groupId = request.groupId != null ? request.groupId.trim() : "";
            String itemId = request.itemId != null ? request.itemId.trim() : "";
            String tag = request.tag != null ? request.tag.trim() : "";
            PurchaseTask runner = new PurchaseTask(this, itemId, tag, groupId);
            activity.runOnUiThread(runner);
        }
    }

    /**
     * The Intent names the IAP package explicitly, and BIND_AUTO_CREATE starts the service if
     * needed. The callback is reached from IapServiceConnection.onServiceConnected. Each new bind
     * replaces serviceConnection, the one unbindIapService later releases.
     */
    void bindIapService(ServiceBindListener callback) {
        if (!serviceBound) {
            serviceConnection = new IapServiceConnection(this, callback);
            Intent intent = new Intent(IAP_SERVICE_ACTION);
            intent.setPackage(SAMSUNG_IAP_PACKAGE);
            appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Posts four form fields (store, platform, raw purchase data and the purchase's verify path)
     * to serverUrl. Returns the response body, or null on failure; it blocks like postForm.
     */
    final String verifyPurchase(String serverUrl, String purchaseData, String verifyPath) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("store", "samsung"));
        pairs.add(new BasicNameValuePair("platform", "android"));
        pairs.add(new BasicNameValuePair("purchaseData", purchaseData));
        pairs.add(new BasicNameValuePair("verifyUrl", verifyPath));
        return postForm(serverUrl, pairs);
    }

    /**
     * Queries inbox entries 1 to 15 between a fixed start date and today. Today is formatted as
     * eight-digit yyyyMMdd to match the start date's form.
     */
    final Bundle getItemsInbox(String itemGroupId) {
        Date now = new Date();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String endDate = format.format(now);
        String startDate = "20130101";
        return getItemsInbox(itemGroupId, 1, 15, startDate, endDate);
    }

    /**
     * Static and independent of any helper instance. True when at least one installed service
     * answers the IAP action; unlike bindIapService, the query is not limited to one package.
     */
    static boolean isIapServiceAvailable() {
        Intent intent = new Intent(IAP_SERVICE_ACTION);
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
        return !services.isEmpty();
    }

    /**
     * Calls init with the test flag (1 or 0) and copies the status code, error string and upgrade
     * URL into the result. A null bundle or a RemoteException returns a default IapError.
     */
    final IapError getServiceStatus() {
        IapError status = new IapError();
        try {
            Bundle result = iapConnector.init(testMode ? 1 : 0);
            if (result != null) {
                status.setCode(result.getInt(KEY_STATUS_CODE));
                status.setMessage(result.getString(KEY_ERROR_STRING));
                status.setUpgradeUrl(result.getString(KEY_UPGRADE_URL));
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
        return status;
    }

    /**
     * Without the network-state permission it returns true, treating the device as online. With
     * the permission, only connected WIFI or MOBILE network types count. A device connected only
     * through another type (for example ETHERNET) gets false.
     */
    final boolean isNetworkAvailable() {
        String activeNetworkPermission = "android.permission.ACCESS_NETWORK_STATE";
        String warningMessage = "Network error prompt will show up";
        if (PermissionUtil.checkPermission(activeNetworkPermission, false, warningMessage)) {
            String WIFI_NET = "WIFI";
            String MOBILE_NET = "MOBILE";
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService("connectivity");
            NetworkInfo[] networks = cm.getAllNetworkInfo();
            boolean hasWifi = false;
            boolean hasMobile = false;
            for (NetworkInfo networkInfo : networks) {
                if (networkInfo.getTypeName().equalsIgnoreCase(WIFI_NET) && networkInfo.isConnected()) {
                    hasWifi = true;
                }
                if (networkInfo.getTypeName().equalsIgnoreCase(MOBILE_NET) && networkInfo.isConnected()) {
                    hasMobile = true;
                }
            }
            return hasWifi || hasMobile;
        } else {
            return true;
        }
    }

    /**
     * This and the next three methods can be called from any thread; each only posts its task to
     * the UI thread.
     */
    final void runAccountCheck() {
        AccountCheckTask task = new AccountCheckTask(this);
        activity.runOnUiThread(task);
    }

    final void runNetworkCheck() {
        NetworkCheckTask task = new NetworkCheckTask(this);
        activity.runOnUiThread(task);
    }

    final void showProgress() {
        ShowProgressTask task = new ShowProgressTask(this);
        activity.runOnUiThread(task);
    }

    final void dismissProgress() {
        DismissProgressTask task = new DismissProgressTask(this);
        activity.runOnUiThread(task);
    }

    /**
     * The key is trimmed, so " gem" finds an item stored as "gem". A null id gives null.
     */
    ItemInfo findItem(String itemId) {
		return (itemId == null) ? null : itemsById.get(itemId.trim());
	}

    /**
     * Opens the account activity in the IAP package by explicit component. Its result comes back
     * through onActivityResult with REQUEST_ACCOUNT.
     */
    void startAccountActivity() {
        String SAMSUNG_ACTIVITY = "com.sec.android.iap.activity.AccountActivity";
        ComponentName component = new ComponentName(SAMSUNG_IAP_PACKAGE, SAMSUNG_ACTIVITY);
        Intent intent = new Intent();
        intent.setComponent(component);
        activity.startActivityForResult(intent, REQUEST_ACCOUNT);
    }

    /**
     * Other request codes are dropped. Accepted results are processed on the UI thread by
     * ResultHandler.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PURCHASE || requestCode == REQUEST_ACCOUNT) {
            ResultHandler task = new ResultHandler(this, requestCode, data, resultCode);
            activity.runOnUiThread(task);
        }
    }

    /**
     * A null itemId is ignored. A null or blank groupId falls back to defaultGroupId: "  " trims
     * to "", so the default is used.
     */
    void requestPurchase(String itemId, String groupId, String tag) {
        if (itemId != null) {
            String group = (groupId != null) ? groupId.trim() : null;
            if (group == null || group.length() == 0) {
                group = defaultGroupId;
            }
            PurchaseRequest request = new PurchaseRequest(this, group, itemId, tag);
            startPurchase(request);
        }
    }

    ItemGroup findItemGroup(String groupId) {
		return (groupId == null) ? null : itemGroupsById.get(groupId.trim());
	}

    void showCheckDialog() {
        CheckDialogTask task = new CheckDialogTask(this);
        activity.runOnUiThread(task);
    }

    /**
     * True when the IAP package is installed. NameNotFoundException is printed and gives false.
     */
    boolean isIapInstalled() {
        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getApplicationInfo(SAMSUNG_IAP_PACKAGE, 128);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares the hashCode of the package's first signature with SIGNATURE_HASH. Any exception,
     * such as a missing package or an empty signatures array, leaves the result false.
     */
    boolean isSignatureValid() {
        PackageManager packageManager = activity.getPackageManager();
        boolean valid = false;
        try {
            PackageInfo info = packageManager.getPackageInfo(SAMSUNG_IAP_PACKAGE, 64);
            int expectedHash = SIGNATURE_HASH;
            if (info.signatures[0].hashCode() == expectedHash) {
                valid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Does nothing unless a connection exists. It clears both the connection and the connector so
     * later queries see no service.
     */
    void unbindIapService() {
        if (serviceConnection != null) {
            if (appContext != null) {
                appContext.unbindService(serviceConnection);
            }
            serviceConnection = null;
            iapConnector = null;
        }
    }

    /**
     * Posts StartServiceTask to the UI thread; IapInitTask calls this as its last step once the
     * availability and permission checks pass.
     */
    void startIapService() {
        StartServiceTask task = new StartServiceTask(this);
        activity.runOnUiThread(task);
    }

    void showServiceError() {
        ServiceErrorTask task = new ServiceErrorTask(this);
        activity.runOnUiThread(task);
    }

}
