/*
 * Declares a package-private class with no fields or methods.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class PurchaseHistoryHandler {
}
