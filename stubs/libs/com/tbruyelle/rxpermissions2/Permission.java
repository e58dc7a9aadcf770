/*
 * Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2, library not served): the answer
 * for one permission: its name, whether it was granted, and whether Android would show a rationale for it
 * (false after a "don't ask again" denial).
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
