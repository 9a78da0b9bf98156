/*
 * A plain notification callback; onCallBack carries no result and no error.
 */
package com.oblalio.core.permission;

public interface PermissionCallBack {
    void onCallBack();
}
