// Stand-in for the consent SDK: the listener told that the consent information could not be updated.
package com.google.android.gms.internal.consent_sdk;

public interface ConsentInfoUpdateFailureListener {

    void onConsentInfoUpdateFailure(String message);
}
