/*
 * Replays an activity result that arrives as one delimited string. It splits out the request code,
 * the result code and an optional encoded Intent, and rebuilds the Intent from parcel bytes. All
 * three go to the plugin's IapHelper.onActivityResult, which acts only on the purchase and account
 * request codes.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.Intent;
import android.os.Parcel;

class ActivityResultTask implements Runnable {
    final IapPlugin plugin;
    private final String resultData;

    ActivityResultTask(IapPlugin plugin, String resultData) {
        super();
        this.plugin = plugin;
        this.resultData = resultData;
    }

    public void run() {
        // Expected form: requestCode|||resultCode|||encoded Intent parcel
        String parts[] = resultData.split("\\|\\|\\|");
        if (parts != null && parts.length > 2) {
            int requestCode = Integer.parseInt(parts[0]);
            int resultCode = Integer.parseInt(parts[1]);
            String encoded = parts[2];
            if (encoded != null && encoded.length() > 0) {
                byte bytes[] = null;
                Parcel parcel = null;
                try {
                    bytes = DataDecoder.decode(encoded);
                    if (bytes != null) {
                        parcel = Parcel.obtain();
                        if (parcel != null) {
                            // unmarshall leaves the read position at the end of the data, so it is
                            // rewound to 0 before readValue can see the Intent.
                            parcel.unmarshall(bytes, 0, bytes.length);
                            parcel.setDataPosition(0);
                            Intent intent = (Intent) parcel.readValue(Intent.class
                                    .getClassLoader());
                            if (intent != null) {
                                plugin.iapHelper.onActivityResult(requestCode, resultCode, intent);
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (parcel != null) {
                        // Recycling sits in finally, so the pooled Parcel is returned even when
                        // decoding or readValue throws.
                        parcel.recycle();
                    }
                }
            } else {
                // An empty third part (for example "5|||-1|||") still reports the result, just
                // without an Intent.
                plugin.iapHelper.onActivityResult(requestCode, resultCode, null);
            }
        } else if (parts != null && parts.length > 1) {
            int requestCode = Integer.parseInt(parts[0]);
            int resultCode = Integer.parseInt(parts[1]);
            plugin.iapHelper.onActivityResult(requestCode, resultCode, null);
        }
    }
}
