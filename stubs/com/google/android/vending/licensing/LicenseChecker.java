// Stand-in for the Play licensing client, which no registry here serves. A licence server stand-in
// that always refuses: every check answers dontAllow(Policy.NOT_LICENSED). It decodes no key.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
