// Stand-in for the consent SDK: its entry point under the name the app calls, zza.zza(context).zzb()
// giving the consent information.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

public final class zza {

    public static zza zza(Context context) {
        return new zza();
    }

    public ConsentInformation zzb() {
        return new ConsentInformation();
    }
}
