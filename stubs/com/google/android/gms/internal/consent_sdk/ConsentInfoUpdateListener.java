// Stand-in for the consent SDK: the listener told that the consent information is up to date.
package com.google.android.gms.internal.consent_sdk;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdateSuccess();
}
