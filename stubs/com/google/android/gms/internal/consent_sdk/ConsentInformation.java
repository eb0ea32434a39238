// Stand-in for the consent SDK: the consent information. An update always succeeds, on the main
// thread, with no consent form required.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import unnamed.ConsentParams;

public final class ConsentInformation {

    public void requestConsentInfoUpdate(Activity activity, ConsentParams params, ConsentInfoUpdateListener onSuccess, ConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }
}
