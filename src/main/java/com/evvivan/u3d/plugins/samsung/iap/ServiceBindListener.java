/*
 * Receives the integer result of an attempt to bind the IAP service.
 */
package com.evvivan.u3d.plugins.samsung.iap;

interface ServiceBindListener {
    void onBindResult(int result);
}
