/*
 * Groups the SDK's UI helpers around shared static state: one pending permission callback with its
 * request code, one progress dialog, and a Handler on the main looper so toasts can be posted from
 * any thread. requestSelfPermission stores the callback only when a permission is missing.
 * onRequestPermissionsResult, given the same request code, takes the callback back and runs it
 * once.
 */
package com.oblalio.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.Toast;

import com.oblalio.core.permission.PermissionCallBack;

import java.util.ArrayList;
import java.util.List;

public class UiUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ProgressDialog progressDialog;
    /**
     * Only one request waits at a time: a second requestSelfPermission with missing permissions
     * replaces the first callback and code, so the first callback never runs.
     */
    private static PermissionCallBack permissionCallBack;
    private static int permissionRequestCode;

    /**
     * Asks for the permissions not yet granted. The callback runs at once when none is missing,
     * else when the game forwards the result of this request code.
     */
    public static void requestSelfPermission(Context ctx, int requestCode, PermissionCallBack callBack, String... permissions) {
        String[] missing = missing(ctx, permissions);
        if (missing.length == 0) {
            callBack.onCallBack();
            return;
        }
        // Stored before the request so the result, which arrives later, can find it; ctx must be
        // an Activity for the cast that follows.
        permissionCallBack = callBack;
        permissionRequestCode = requestCode;
        ((Activity) ctx).requestPermissions(missing, requestCode);
    }

    /**
     * Asks for every given permission, granted or not, under request code 0 and stores no
     * callback, so a result for it runs nothing unless a stored request also used code 0.
     */
    public static void requestSelfPermission(Context ctx, String... permissions) {
        ((Activity) ctx).requestPermissions(permissions, 0);
    }

    /** Runs the callback waiting for this request code, granted or not. */
    public static void onRequestPermissionsResult(int requestCode) {
        PermissionCallBack callBack = permissionCallBack;
        if (callBack != null && requestCode == permissionRequestCode) {
            // Cleared before running, so the callback can start a new request and register its own
            // callback without having it wiped.
            permissionCallBack = null;
            callBack.onCallBack();
        }
    }

    private static String[] missing(Context ctx, String... permissions) {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED) list.add(p);
        }
        return list.toArray(new String[0]);
    }

    public static void showShortToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastOnUiThread(final Context ctx, final String msg) {
        MAIN.post(() -> Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show());
    }

    public static void showLongToastOnUiThread(final Context ctx, final String msg) {
        MAIN.post(() -> Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show());
    }

    public static int dp2px(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Toasts the first empty or short field: account (or phone) first, then password.
     */
    public static boolean validateInput(Context ctx, String account, String password) {
        // Empty checks come before length checks: account "abc" with an empty password gets the
        // empty-password message, not the short-account one. Both strings must be non-null.
        String msg = account.isEmpty() ? "账号不能为空" : password.isEmpty() ? "密码不能为空"
                : account.length() < 6 ? "账号不能少于6位" : password.length() < 6 ? "密码不能少于6位" : null;
        if (msg != null) showShortToast(ctx, msg);
        return msg == null;
    }

    public static void showProgressDialog(Activity activity) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("请稍候...");
        // Not cancelable, so Back cannot close it; only hideProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }

    public static void hideProgressDialogOnUiThread(Activity activity) {
        activity.runOnUiThread(UiUtil::hideProgressDialog);
    }

    public static void setPasswordVisibility(boolean visible, EditText editText) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text once the transformation is swapped.
        editText.setSelection(editText.getText().length());
    }
}
