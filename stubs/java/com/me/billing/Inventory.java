/*
 * Stand-in for Inventory of the Google Play in-app billing sample helper (older revision). MeBillingActivity only
 * names the type (its QueryInventoryFinishedListener); see IabHelper.
 */
package com.me.billing;

/** The purchases and sku details a query returned; nothing queries inventory here. */
public class Inventory {
}
