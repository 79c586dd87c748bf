/*
 * Stand-in for the ad network's banner view type, which is not served here. GameAct only
 * declares a field of this type; no banner is ever shown.
 */
package com.google.android.gms.ads;

public class AdView {
}
