/*
 * Runs the user-center "more" screen: it shows the installed and stored upgrade versions, and
 * offers a manual update check, a rating link to the app market, an about page and logout.
 * initView fills both version labels and shows the logout row only for a logged-in user, and
 * onClick sends each row to its action. checkUpdate posts to the start URL, reads "results.app"
 * into an UpgradInfo, compares its version with the installed one, and either opens the update
 * dialog or shows the up-to-date hint. The update dialog is built once and kept in mMaybe reused;
 * each later showing only resets its title and message.
 */
package com.lormevio.funds;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lormevio.busevents.LogOutEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.nets.AppStart;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.json.JSONObject;

public class UserMoreActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "UserMoreActivity";
	
	private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

	private TextView mVersion;
	
	private TextView mServerVersion;

	/**
	 * Built lazily on the first showUpdateDialog call and kept for later calls; its button
	 * listeners are fixed at that moment.
	 */
	private AlertDialog mUpdateDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_more);
		initView();
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.gjj_user_center_more));
		
		findViewById(R.id.usercenter_version_layout).setOnClickListener(this);
		findViewById(R.id.usercenter_score_layout).setOnClickListener(this);
		findViewById(R.id.usercenter_about_layout).setOnClickListener(this);
		findViewById(R.id.usercenter_loginout).setOnClickListener(this);
		// The logout row is hidden for guests, so the logout branch of onClick is reachable only
		// while logged in.
		if(Utility.isLogined(this)){
			findViewById(R.id.usercenter_loginout).setVisibility(View.VISIBLE);			
		} else {
			findViewById(R.id.usercenter_loginout).setVisibility(View.GONE);		
		}
		
		mVersion = (TextView) findViewById(R.id.gjj_user_center_version);
		mServerVersion = (TextView) findViewById(R.id.gjj_version_server);
		
		String version = Utility.getVersionName(this);
		StringBuilder sb = new StringBuilder();
		sb.append("当前版本:").append(version);
		mVersion.setText(sb.toString());
		
		// The stored upgrade version is compared by plain string equality, not segment by segment:
		// stored "1.2.0" with installed "1.2.0" gives the up-to-date text, and so does an empty
		// stored value, while any differing string is shown as the latest version.
		String storeVersion = Utility.getSpData(this, AppStart.UPGRADE_VERSION);
		// Clears the builder so it can be reused for the second label.
		sb.delete(0, sb.length());
		if (!TextUtils.isEmpty(storeVersion) && !storeVersion.equals(version)) {
			sb.append("最新版本:").append(storeVersion);
			mServerVersion.setText(sb.toString());
		} else {
			sb.append("已是最新版本.");
			mServerVersion.setText(sb.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.usercenter_version_layout:
				checkUpdate();
				break;
			case R.id.usercenter_score_layout:
				// If no installed app handles the market URI, startActivity throws, and the catch
				// shows the no-market toast instead of crashing.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.gjj.shebao"));
					startActivity(intent);
				} catch (Exception e) {
					showToast("未安装应用市场!");
				}
				break;
			case R.id.usercenter_about_layout:
				Intent intent = new Intent();
				intent.setClass(this, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.usercenter_loginout:
				// 清除本地登录状态
				OkhttpUtils.clearAccountLocalState(this);
				LoginConfirmActivity.clearLoginedMobileNo(this);

				//发送退出登录广播
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(OkhttpUtils.MSG_LOGOUT_SUCCESS));
				LormevioFund.getEventBus().post(new LogOutEvent());
				finish();	
				break;
			default:
				break;
		}
	}

	/**
	 * A blocking dialog is shown before the request and dismissed first in the callback. A reply
	 * without the release (a failed request included) shows the friendly error toast.
	 */
	private void checkUpdate() {
		showDialog();
		OkhttpUtils.postRequest(this, Config.URL_START, null, new CyHttpInterface() {
			@Override
			public void postResult(RequestMsg msg) {
				try{
					// Dismissing first closes the blocking dialog even when the parsing below
					// throws.
					dismissDialog();
					JSONObject results = msg.getResult().optJSONObject("results");
					UpgradInfo info = new UpgradInfo();
					info.fromJson(results.optJSONObject("app"));
					// 检查系统版本与需要版本比较
					String currentVersion = "";
					try {
						// If the package lookup fails, currentVersion stays "" and the comparison
						// runs against an empty string.
						currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						Log.e(TAG, e.toString());
					}
					
					// Versions are compared segment by segment, e.g. "1.3.0" is newer than "1.2.10".
					int newer = 0;
					if (!TextUtils.isEmpty(info.getmAppVersion())) {
						// An empty server version leaves newer at 0, so the "already latest" hint
						// is shown.
						newer = Utility.compareVersion(info.getmAppVersion(), currentVersion);
					}
					if (newer > 0) {
						showUpdateDialog(info);
					} else {
						showToast(getString(R.string.gjj_user_center_upgrade_hint));
					}
				} catch (NullPointerException e) {
					Log.e(TAG, e.toString());
					showToast(getString(R.string.gjj_friendly_error_toast));
				}
			}
		});
	}
	
	protected void showUpdateDialog(final UpgradInfo info) {
		// Nothing is shown if isStop() reports true or there is no info.
		if (isStop() || info == null) return;
		if (mUpdateDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						Uri uri = Uri.parse(info.getmUpgradeUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// The upgrade URL opens in its own task, outside this activity's back
						// stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
			mUpdateDialog = builder.create();
			mUpdateDialog.setCancelable(true);
		}
		// The release notes come as ';'-separated items, each put on its own line: "Fix A;Add B"
		// becomes "Fix A\nAdd B", with no trailing newline.
		String[] cs = info.getmContent().split(";");
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<cs.length; ++i) {
			sb.append(cs[i]);
			if (i != cs.length -1) {
				sb.append("\n");
			}
		}
		mUpdateDialog.setTitle("版本升级");
		mUpdateDialog.setMessage(sb.toString());
		mUpdateDialog.show();
	}
	
}
