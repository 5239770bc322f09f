// Stand-in (licensing stand-in, see LicenseChecker): a policy that stores nothing and allows nothing.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
