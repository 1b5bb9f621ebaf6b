package com.lormevio.funds;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lormevio.utils.Utility;

/**
 * Base of the login dialogs: event-bus registration for the whole life of the dialog, toasts and
 * the loading dialog (both callable from any thread) and the network check. The login layouts
 * bring their own close and back buttons, so the dialog has no title.
 */
public class BaseLoginFragment extends DialogFragment {

    /**
     * Kept from the first attach: a toast right after dismiss() still shows.
     */
    private Context mBaseAppContext;

    /**
     * The one loading dialog over the login dialog; shown and dismissed, never counted.
     */
    private Dialog mBaseProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mBaseAppContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        LormevioFund.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        LormevioFund.getEventBus().unregister(this);
        if (mBaseProgressDialog != null && mBaseProgressDialog.isShowing()) {
            mBaseProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * @return true when a network connection is available
     */
    public boolean isNetConneted() {
        return Utility.isNetworkConnected(mBaseAppContext);
    }

    /**
     * Shows a short toast; empty text shows nothing. May be called from any thread.
     */
    public void showToast(String text) {
        BaseFragment.toast(mBaseAppContext, text);
    }

    /**
     * Shows the loading dialog unless it is already showing. Back cancels it. May be called from
     * any thread.
     */
    public void showDialog() {
        BaseFragment.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (mBaseProgressDialog == null) {
                    mBaseProgressDialog = BaseActivity.newProgressDialog(getActivity());
                }
                if (!mBaseProgressDialog.isShowing()) {
                    mBaseProgressDialog.show();
                }
            }
        });
    }

    /**
     * Dismisses the loading dialog if it is showing; otherwise does nothing. May be called from
     * any thread.
     */
    public void dismissDialog() {
        BaseFragment.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mBaseProgressDialog != null && mBaseProgressDialog.isShowing()) {
                    mBaseProgressDialog.dismiss();
                }
            }
        });
    }
}
