package com.oblalio.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.utils.UiUtil;

/**
 * Runs initView, initVariable and initListener once the fragment's view exists.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up first, because the variable and listener steps of subclasses use the
        // fields that initView sets.
        initView();
        initVariable();
        initListener();
    }

    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();

    /**
     * Does nothing by default; subclasses that listen override it.
     */
    @Override
    public void onClick(View v) {
    }

    /** The view of this fragment's layout with the given id name. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T find(String idName) {
        // Ids are looked up by name at runtime. getView is only set from onCreateView on, so call
        // this from initView onward.
        return (T) getView().findViewById(UIManager.getID(getActivity(), idName));
    }

    /** Toasts a request's success and closes the page. */
    protected void done(String msg) {
        UiUtil.showShortToast(getActivity(), msg);
        // Finishes the host activity, not just the fragment.
        getActivity().finish();
    }

    /** A request callback that runs success on the UI thread and toasts a failure's message. */
    protected <T> UnionCallBack<T> onUi(final Runnable success) {
        // The activity is captured now, so the callbacks can still reach it when the answer
        // arrives.
        final Activity activity = getActivity();
        return new UnionCallBack<T>() {
            @Override
            public void onSuccess(T t) {
                // success runs only on success; a failure only shows its message.
                activity.runOnUiThread(success);
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.showShortToastOnUiThread(activity, msg);
            }
        };
    }
}
