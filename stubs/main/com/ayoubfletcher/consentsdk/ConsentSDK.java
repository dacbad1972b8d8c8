/*
 * Stand-in for the consent helper library, which no registry serves. It asks for no consent and
 * returns a plain ad request, as the real helper does once the user has consented to personalised ads.
 */
package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }
}
