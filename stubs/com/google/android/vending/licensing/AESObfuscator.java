// Stand-in (licensing stand-in, see LicenseChecker): holds nothing; no data is encoded or decoded.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
