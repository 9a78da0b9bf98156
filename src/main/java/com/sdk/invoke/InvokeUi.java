/*
 * Turns SDK calls into started activities, with each page chosen by its extras. The common
 * container reads "type": 15 for login, 14 for bind phone, 13 for feedback. The real-name and
 * pay-dialog activities receive their beans and users, and every H5 page goes through web, which
 * hands a title and url to WebViewActivity. The two static container openers are also called from
 * fragments.
 */
package com.sdk.invoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.RealNameBean;
import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.ui2.activity.PayDialogActivity;
import com.oblalio.ui2.activity.RealNameActivity;
import com.oblalio.ui3.activity.FragmentCommonContainerActivity;
import com.oblalio.ui3.activity.FragmentContainerActivity;
import com.oblalio.ui3.activity.WebViewActivity;

/**
 * Opens the SDK's screens; UiAction calls it through reflection.
 */
public class InvokeUi {
    /** The host of the SDK's H5 pages, the same as the pay page's. */
    private static final String H5 = "https://sdkh5.gamepay.example/";

    public void invokeMain(Context ctx, UserInfo userInfo) {
        // The user_info extra lets the login screen prefill the saved account.
        ctx.startActivity(new Intent(ctx, FragmentContainerActivity.class).putExtra("type", 15).putExtra("user_info", userInfo));
    }

    public void invokeRealName(Context ctx, RealNameBean bean, int endStatus, UserInfo userInfo) {
        // For a call with no union user or order: both extras go in as null.
        invokeRealName(ctx, bean, endStatus, userInfo, null, null);
    }

    public void invokeRealName(Context ctx, RealNameBean bean, int endStatus, UserInfo userInfo, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        ctx.startActivity(new Intent(ctx, RealNameActivity.class).putExtra("real_name_bean", bean).putExtra("real_name_end", endStatus)
                .putExtra("user_info", userInfo).putExtra("UnionUserInfo", unionUserInfo).putExtra("PayInfo", payInfo));
    }

    public void invokePayDialog(Context ctx, RealNameBean bean, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        // The bean is split into separate extras, so it must be non-null.
        ctx.startActivity(new Intent(ctx, PayDialogActivity.class).putExtra("real_name_MSG", bean.getMsg())
                .putExtra("real_name_cancel", bean.isCanCancel()).putExtra("real_name_pay", bean.isCanPay())
                .putExtra("is_real_name", bean.isRealName()).putExtra("UnionUserInfo", unionUserInfo).putExtra("PayInfo", payInfo));
    }

    public void invokeBindPhoneUI(Context ctx, String token, String uid) {
        // A UserInfo holding only the token and uid; BindPhoneFragment reads it back from
        // user_info to do the binding.
        UserInfo userInfo = new UserInfo();
        userInfo.setToken(token);
        userInfo.setUid(uid);
        ctx.startActivity(new Intent(ctx, FragmentCommonContainerActivity.class).putExtra("type", 14)
                .putExtra("bind_phone", true).putExtra("user_info", userInfo));
    }

    /** The pay page of the given URL, with the order and its user as the query. */
    public void invokePay(Context ctx, UnionUserInfo user, PayInfo payInfo, String sdkH5PayUrl) {
        // Uri.Builder percent-encodes each value, so a product name with spaces or Chinese text
        // stays a single query value; total_charge is added through String.valueOf.
        Uri uri = Uri.parse(sdkH5PayUrl).buildUpon().appendQueryParameter("app_id", SdkInfo.getInstance().getAppId())
                .appendQueryParameter("union_user_id", user.getUnion_user_id()).appendQueryParameter("access_token", user.getAccess_token())
                .appendQueryParameter("order_id", payInfo.getOrder_id()).appendQueryParameter("product_name", payInfo.getProduct_name())
                .appendQueryParameter("total_charge", String.valueOf(payInfo.getTotal_charge())).build();
        web(ctx, "支付", uri.toString());
    }

    /**
     * Opens the redirect address as given, with no parameters added.
     */
    public void invokePayRedirect(Context ctx, String redirect) {
        web(ctx, "支付", redirect);
    }

    public void invokeGift(Context ctx, String title, String url) {
        web(ctx, title, url);
    }

    /**
     * The caller sets the title, but the page is always the service path on the H5 host.
     */
    public void invokeCommonWebview(Context ctx, String title) {
        web(ctx, title, H5 + "service/");
    }

    public void invokeWelfare(Context ctx) {
        web(ctx, "福利中心", H5 + "welfare/");
    }

    public void invokeUserCenter(Context ctx) {
        web(ctx, "用户中心", H5 + "user/");
    }

    private void web(Context ctx, String title, String url) {
        ctx.startActivity(new Intent(ctx, WebViewActivity.class).putExtra("title", title).putExtra("url", url));
    }

    public void invokeService(Context ctx) {
        // ctx must be an Activity; the service page is the feedback page, type 13, in the common
        // container.
        invokeFragmentCommonContainer((Activity) ctx, 13);
    }

    /** The exit dialog: its buttons drive the ExitInnerCallback that UnionSDK.exit keeps. */
    public void invokeExit(Context ctx) {
        // Not cancelable, so the player must pick one of the two buttons; show is posted to the
        // Activity's UI thread, so this can be called from any thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle("退出游戏").setMessage("确定要退出游戏吗？").setCancelable(false)
                .setPositiveButton("退出", (d, w) -> UnionSDK.getInstance().getExitCallBack().onExitGame())
                .setNegativeButton("继续游戏", (d, w) -> UnionSDK.getInstance().getExitCallBack().onContinueGame());
        ((Activity) ctx).runOnUiThread(builder::show);
    }

    public void invokeAntiAddictionDialog(Context ctx) {
        // A null listener on the only button just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle("防沉迷提示")
                .setMessage("根据国家防沉迷规定，未实名或未满18周岁的用户暂不能充值").setPositiveButton("确定", null);
        ((Activity) ctx).runOnUiThread(builder::show);
    }

    public static void invokeFragmentCommonContainer(Activity activity, int type) {
        // Static, so fragments can open another container page without an instance.
        activity.startActivity(new Intent(activity, FragmentCommonContainerActivity.class).putExtra("type", type));
    }

    public static void invokeFragmentCommonContainer(Activity activity, int type, int requestCode) {
        // The result comes back to activity.onActivityResult with this requestCode;
        // FragmentContainerActivity reads an account from it there.
        activity.startActivityForResult(new Intent(activity, FragmentCommonContainerActivity.class).putExtra("type", type), requestCode);
    }
}
