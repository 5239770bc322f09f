// Stand-in (licensing stand-in, see LicenseChecker): the reasons a check gives.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 1;
    int RETRY = 2;
}
