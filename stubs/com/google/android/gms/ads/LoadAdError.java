// Stand-in for AdMob's LoadAdError (play-services-ads): an ad that could not be loaded.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
