// Stand-in for AdMob's AdError (play-services-ads): an ad that could not be loaded or shown.
package com.google.android.gms.ads;

public class AdError {
}
