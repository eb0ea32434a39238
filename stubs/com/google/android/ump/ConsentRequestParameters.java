// Stand-in for the consent SDK (User Messaging Platform): the consent request parameters. The app
// sets none, so the defaults apply.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
