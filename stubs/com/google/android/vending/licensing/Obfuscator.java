// Stand-in (licensing stand-in, see LicenseChecker): the obfuscator type the policy takes.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
