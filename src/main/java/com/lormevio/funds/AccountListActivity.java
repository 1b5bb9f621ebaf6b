/*
 * Lists the user's bound accounts. Every path that reloads them goes through loadAccounts: the
 * automatic refresh on start, a pull to refresh, and the two subscribed bus events. Setting a
 * default and unbinding both go through changeAccount with different URLs. Neither path edits the
 * adapter directly: the ChangeAccountEvent posted on success is also received here, and that
 * reload is what updates the rows.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.adapers.BaseListAdapter;
import com.lormevio.adapers.ViewHolder;
import com.lormevio.busevents.AccountUpdateSuccessEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账户管理：已绑定的账户列表。点一行设为默认账户，"解绑"删除一个账户，底部添加账户。
 * A change of the default posts ChangeAccountEvent, so Home, the details screen and this list
 * reload.
 */
public class AccountListActivity extends BaseActivity {
    private static final String TAG = "AccountListActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    private RefreshLayout mRefreshLayout;
    private AccountAdapter mAdapter;

    public static void startAccountList(Context context) {
        context.startActivity(new Intent(context, AccountListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.account_list_title));
        setSupportActionBar(toolbar);

        ListView list = (ListView) findViewById(R.id.list);
        // The adapter starts empty; only loadAccounts' callback puts accounts into it.
        mAdapter = new AccountAdapter(getLayoutInflater());
        list.setAdapter(mAdapter);
        // No result is awaited from the add screen; the list changes only through a pull, the
        // automatic refresh or the subscribed events.
        findViewById(R.id.account_list_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddAccountActivity.getIntent(AccountListActivity.this));
            }
        });

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAccounts();
            }
        });
        // This is the only load started from onCreate; onCreate never calls loadAccounts itself.
        mRefreshLayout.autoRefresh();
    }

    private void loadAccounts() {
        // When offline, the spinner stops and the current rows stay, with no toast.
        if (!isNetConneted()) {
            mRefreshLayout.refreshComplete(null);
            return;
        }
        OkhttpUtils.postRequest(this, Config.URL_ACCOUNT_LIST, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // The spinner is stopped before the code is checked, so it ends on both the
                // success and the error path.
                mRefreshLayout.refreshComplete(null);
                if (result.getCode() == 1) {
                    List<GjjAccountData> accounts = new ArrayList<GjjAccountData>();
                    // getResult() is the whole root object, so the list is read from
                    // root.results.list. A missing "results" or "list" leaves array null, the loop
                    // adds nothing, and the no-data drawable is shown.
                    JSONObject results = result.getResult().optJSONObject("results");
                    JSONArray array = results == null ? null : results.optJSONArray("list");
                    // Builds one account per array slot, in server order.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        GjjAccountData account = new GjjAccountData();
                        account.fromJson(array.optJSONObject(i));
                        accounts.add(account);
                    }
                    if (DEBUG) Log.i(TAG, "accounts:" + accounts);
                    mAdapter.updateData(accounts, false);
                    // The no-data drawable follows the parsed count, so a list of zero accounts
                    // shows it.
                    mRefreshLayout.setNoDataDrawableVisible(accounts.isEmpty());
                } else {
                    showDescToast(result);
                }
            }
        });
    }

    /**
     * Posts the account's id to url (set default or unbind); on success the change is announced.
     */
    private void changeAccount(String url, GjjAccountData account, final int successText) {
        // When offline, it returns without a toast or dialog, and nothing is posted.
        if (!isNetConneted()) {
            return;
        }
        FormEncodingBuilder form = new FormEncodingBuilder();
        // The form carries only the account id; the URL alone decides whether this sets the
        // default or unbinds.
        form.add("accountId", account.getAccountId());
        // The dialog is shown before the request and dismissed first in the callback, so both
        // outcomes close it.
        showDialog();
        OkhttpUtils.postRequest(this, url, form, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if (result.getCode() == 1) {
                    showToast(successText);
                    // This screen is subscribed too. For example, after an unbind the event
                    // reaches onChangeAccountEvent, which calls loadAccounts, and the reloaded
                    // list no longer holds the account.
                    LormevioFund.getEventBus().post(new ChangeAccountEvent());
                } else {
                    showDescToast(result);
                }
            }
        });
    }

    /**
     * An empty or null desc falls back to the generic error text. RequestMsg turns a JSON null
     * desc into "", so that case takes the fallback as well.
     */
    private void showDescToast(RequestMsg result) {
        if (TextUtils.isEmpty(result.getDesc())) {
            showToast(getString(R.string.gjj_friendly_error_toast));
        } else {
            showToast(result.getDesc());
        }
    }

    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        loadAccounts();
    }

    @Subscribe
    public void onAccountUpdateSuccessEvent(AccountUpdateSuccessEvent event) {
        loadAccounts();
    }

    private class AccountAdapter extends BaseListAdapter<GjjAccountData> {

        AccountAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both click listeners below are set again on every call; this
            // binds them to the account now at this position, not to the row's earlier account.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.list_account_item, parent, false);
            }
            final GjjAccountData account = getAllDatas().get(position);
            ((TextView) ViewHolder.get(convertView, R.id.account_item_org)).setText(account.getLocname());
            ((TextView) ViewHolder.get(convertView, R.id.account_item_name)).setText(
                    account.getCrealname() + "  " + account.getCaccount());
            ((TextView) ViewHolder.get(convertView, R.id.account_item_balance)).setText(
                    getString(R.string.account_list_balance, account.getCbalance()));
            // The badge shows only for isdefault == 1; any other value hides it.
            ViewHolder.get(convertView, R.id.account_item_default).setVisibility(
                    account.getIsdefault() == 1 ? View.VISIBLE : View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already the default sends no request.
                    if (account.getIsdefault() != 1) {
                        changeAccount(Config.URL_ACCOUNT_SETDEFAULT, account, R.string.account_list_default_success);
                    }
                }
            });
            ViewHolder.get(convertView, R.id.account_item_unbind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unbinding asks for confirmation first; the message is the unbind text, a
                    // space, the account's locname and "?". Cancel does nothing.
                    new AlertDialog.Builder(AccountListActivity.this)
                            .setMessage(getString(R.string.account_list_unbind) + " " + account.getLocname() + "?")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changeAccount(Config.URL_ACCOUT_DELETE, account, R.string.account_list_unbind_success);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            });
            return convertView;
        }
    }
}
