/*
 * Holds the status of an IAP call. Its fields default to 0 and empty strings, and AccountCheckTask
 * treats code 0 as success and passes the message on for any other code.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class IapError {
    private int code = 0;
    private String message = "";
    private String upgradeUrl = "";

    int getCode() {
        return code;
    }

    void setCode(int code) {
        this.code = code;
    }

    String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }
}
