/*
 * Edits the user's nickname. The current name arrives in the PARAM_NICKNAME extra, which
 * startNicknamePage sets. dealIntent stores it in mNickNameStr, and initView prefills the field
 * from it. A text watcher enables the confirm button only while the field has text. updateNickName
 * checks the trimmed input locally, then posts it as the "ugccnickid" form field; on success it
 * posts a NicknameChangedEvent and finishes.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.busevents.NicknameChangedEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

public class UserNicknameActivity extends BaseActivity implements View.OnClickListener {

	public static final String PARAM_NICKNAME = "PARAM_NICKNAME";

	private EditText mNickName;
	private ImageView mNicknameClear;
	private TextView mConfirm;
	/**
	 * The nickname passed in, used both to prefill the field and to reject an unchanged
	 * submission.
	 */
	private String mNickNameStr;

	/**
	 * Both bounds apply to Utility.getActualStringLength, not to String.length().
	 */
	private static final int NICKNAME_MIN_LEN = 4;
	private static final int NICKNAME_MAX_LEN = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_nickname);
		dealIntent(getIntent());
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only mNickNameStr is updated here; initView does not run again, so the edit box keeps
		// its current text.
		dealIntent(intent);
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.gjj_user_center_nickname_edit));
		mNickName = (EditText) findViewById(R.id.nickname);
		mNicknameClear = (ImageView) findViewById(R.id.nickname_clear);
		mNicknameClear.setOnClickListener(this);
		mConfirm = (TextView) findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);

		mNickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Confirm is clickable and the clear icon visible only while text exists.
				if (s.length() > 0) {
					mNicknameClear.setVisibility(View.VISIBLE);
					mConfirm.setClickable(true);
					mConfirm.setTextColor(ContextCompat.getColor(UserNicknameActivity.this, R.color.gjj_white));
					mConfirm.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
				} else  {
					mNicknameClear.setVisibility(View.GONE);
					mConfirm.setClickable(false);
					mConfirm.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
					mConfirm.setTextColor(ContextCompat.getColor(UserNicknameActivity.this, R.color.gjj_login_sendcode_disabled_color));
				}
			}
		});

		if (!TextUtils.isEmpty(mNickNameStr)) {
			// setText triggers afterTextChanged, so a prefilled name starts with confirm enabled
			// and the clear icon visible; setSelection puts the cursor at the end.
			mNickName.setText(mNickNameStr);
			mNickName.setSelection(mNickNameStr.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nickname_clear:
				mNickName.setText("");
				break;
			case R.id.confirm:
				updateNickName();
				break;
			default:
				break;
		}
	}

	private void dealIntent(Intent intent) {
		if (intent != null) {
			mNickNameStr = intent.getStringExtra(PARAM_NICKNAME);
		}
	}

	public static void startNicknamePage(Context context, String nickname) {
		Intent intent = new Intent(context, UserNicknameActivity.class);
		intent.putExtra(PARAM_NICKNAME, nickname);
		context.startActivity(intent);
	}

	private void updateNickName() {
		final String nameChanged = mNickName.getText().toString().trim();
		// The unchanged check runs first and compares the trimmed text: with "Tom" passed in,
		// typing " Tom " is rejected as unchanged. With no name passed in, equals(null) is false,
		// so an empty entry falls through to the next check.
		if (nameChanged.equals(mNickNameStr)) {
			showToast(getString(R.string.gjj_nickname_notchange));
			mNickName.setError(getString(R.string.gjj_nickname_notchange));
			return;
		} else if (TextUtils.isEmpty(nameChanged)) {
			showToast("请输入昵称!");
			mNickName.setError("请输入昵称!");
			mNickName.requestFocus();
			return;
		} else if (!Utility.checkNickName(nameChanged)) {
			showToast("昵称格式不正确!");
			mNickName.setError("昵称格式不正确!");
			mNickName.requestFocus();
			return;
		} else {
			// The length limits are applied only after the format check has passed.
			int actualLength = Utility.getActualStringLength(nameChanged);
			if (actualLength < NICKNAME_MIN_LEN) {
				showToast("请至少输入2个汉字或4个字符!");
				mNickName.setError("请至少输入2个汉字或4个字符!");
				mNickName.requestFocus();
				return;
			}

			if (actualLength > NICKNAME_MAX_LEN) {
				showToast("昵称长度不能大于" + "20个字符!");
				mNickName.setError("昵称长度不能大于" + "20个字符!");
				mNickName.requestFocus();
				return;
			}
		}

		// Returns without sending anything when isNetConneted() reports no connection.
		if (!isNetConneted()) {
			return;
		}

		FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
		formEncodingBuilder.add("ugccnickid", nameChanged);
		OkhttpUtils.postRequest(UserNicknameActivity.this, Config.URL_NICKNAME_CHANGE, formEncodingBuilder, new CyHttpInterface() {
			@Override
			public void postResult(RequestMsg result) {
				// Code -2230 falls back to the nickname-repeat string when the server gives no
				// description; the field error is set only when a description exists.
				if (result.getCode() == -2230) {
					if (TextUtils.isEmpty(result.getDesc())) {
						showToast(getString(R.string.gjj_nickname_repeat));
					} else {
						showToast(result.getDesc());
						mNickName.setError(result.getDesc());
					}
				} else if (result.getCode() == 1) {
					// The event carries the trimmed name that was sent, so listeners get the value
					// the server accepted.
					showToast(R.string.gjj_nickname_success);
					LormevioFund.getEventBus().post(new NicknameChangedEvent(nameChanged));
					finish();
				} else {
					// Any other code shows the server's description as both toast and field error.
					showToast(result.getDesc());
					mNickName.setError(result.getDesc());
				}
			}
		});

	}
}
