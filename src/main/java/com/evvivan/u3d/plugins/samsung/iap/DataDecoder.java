package com.evvivan.u3d.plugins.samsung.iap;

import android.util.Base64;

class DataDecoder {
    // The host forwards the result's Intent parcel as Base64 text.
    static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
