package com.lormevio.funds;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormevio.utils.Utility;

/**
 * Base of the page fragments: event-bus registration for the whole life of the fragment, toasts
 * (callable from any thread) and the network check.
 */
public class BaseFragment extends Fragment {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept from the first attach, so toasts and the network check still work after a detach.
     */
    private Context mBaseAppContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mBaseAppContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered until onDestroy, so the subscribers run while the page is off screen too.
        LormevioFund.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        LormevioFund.getEventBus().unregister(this);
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
        toast(mBaseAppContext, text);
    }

    /**
     * The toast of BaseFragment and BaseLoginFragment: nothing for empty text or before the
     * first attach; posted to the main thread when called from another thread.
     */
    static void toast(final Context appContext, final String text) {
        if (TextUtils.isEmpty(text) || appContext == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs at once on the main thread, otherwise posts there, so calls keep their order. Also used
     * by BaseLoginFragment.
     */
    static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
