/*
 * Callbacks for the end of a permission request, each given its request code; a partial grant also
 * lists the permissions granted.
 */
package com.vellerex.intrudercatcher.common_interface;

import java.util.ArrayList;

// Outcome of a PermissionUtils request.
public interface PermissionResultCallback {
    void PermissionGranted(int request_code);

    void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions);

    void PermissionDenied(int request_code);

    void ShouldShowPopUp(int request_code);
}
