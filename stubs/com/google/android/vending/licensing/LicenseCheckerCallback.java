// Stand-in (licensing stand-in, see LicenseChecker): the answer of a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
