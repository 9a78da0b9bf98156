/*
 * The example game's activity: on create it registers a logout callback first, then inits the SDK.
 * Only the init callback's success starts a login with loginCallBack, so login never runs before
 * init has succeeded. Every callback here just prints its outcome.
 */
package com.oblalio.example;

import android.app.Activity;
import android.os.Bundle;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.login.LoginResponse;

/**
 * The example game: it inits the SDK and, once that succeeds, asks for a login.
 */
public class GameActivity extends Activity {
    public final UnionCallBack<LoginResponse> loginCallBack = new UnionCallBack<LoginResponse>() {
        @Override
        public void onSuccess(LoginResponse response) {
            System.out.println("login: " + response.getUnionUserInfo().getUnion_user_account());
        }

        @Override
        public void onFailure(String msg) {
            System.out.println("login failed: " + msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UnionSDK.logout reads this callback at the moment it is called, so it has to be set
        // before any logout.
        UnionSDK.getInstance().setLogoutCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                System.out.println("logout");
            }

            @Override
            public void onFailure(String msg) {
                System.out.println("logout failed: " + msg);
            }
        });
        UnionSDK.getInstance().init(this, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                System.out.println("init: success");
                // GameActivity.this is passed because the SDK needs the Activity, not the
                // anonymous callback; login also stores loginCallBack inside UnionSDK.
                UnionSDK.getInstance().login(GameActivity.this, loginCallBack);
            }

            @Override
            public void onFailure(String msg) {
                System.out.println("init failed: " + msg);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forward, the permission result the SDK asked for never reaches it.
        UnionSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
