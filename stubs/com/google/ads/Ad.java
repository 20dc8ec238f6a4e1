// Stand-in for the Google AdMob Ads SDK (com.google.ads): an ad, written from how the app calls it.
package com.google.ads;

public interface Ad {
}
