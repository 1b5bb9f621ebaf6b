package com.lormevio.funds;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.lormevio.utils.Utility;

/**
 * Base of every screen: event-bus registration for the whole life of the screen, toasts and the
 * loading dialog (both callable from any thread), the network check and the stopped state.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The one loading dialog of this screen; shown and dismissed, never counted.
     */
    private Dialog mBaseProgressDialog;

    private boolean mIsStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered until onDestroy, so a screen in the background still gets the events posted
        // by the screens above it.
        LormevioFund.getEventBus().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsStop = false;
    }

    @Override
    protected void onStop() {
        mIsStop = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LormevioFund.getEventBus().unregister(this);
        if (mBaseProgressDialog != null && mBaseProgressDialog.isShowing()) {
            mBaseProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Every toolbar screen gets the Up button; it acts as Back (see onOptionsItemSelected).
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return true when a network connection is available
     */
    public boolean isNetConneted() {
        return Utility.isNetworkConnected(this);
    }

    /**
     * @return true while the screen is stopped (not visible) or finishing
     */
    public boolean isStop() {
        return mIsStop || isFinishing();
    }

    /**
     * Shows a short toast; empty text shows nothing. May be called from any thread.
     */
    public void showToast(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a short toast from a string resource. May be called from any thread.
     */
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Shows the loading dialog unless it is already showing. Back cancels it. May be called from
     * any thread.
     */
    public void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mBaseProgressDialog == null) {
                    mBaseProgressDialog = newProgressDialog(BaseActivity.this);
                }
                if (!mBaseProgressDialog.isShowing()) {
                    mBaseProgressDialog.show();
                }
            }
        });
    }

    /**
     * The loading dialog (also BaseLoginFragment's): back cancels it, a touch outside does not.
     */
    static Dialog newProgressDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.gjjProgressDialog);
        dialog.setContentView(R.layout.base_progress_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Dismisses the loading dialog if it is showing; otherwise does nothing. May be called from
     * any thread.
     */
    public void dismissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseProgressDialog != null && mBaseProgressDialog.isShowing()) {
                    mBaseProgressDialog.dismiss();
                }
            }
        });
    }
}
