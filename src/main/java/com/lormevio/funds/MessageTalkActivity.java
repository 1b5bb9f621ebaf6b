/*
 * Runs a chat screen that exchanges messages with the push service through local broadcasts. On
 * creation it broadcasts the user's phone, nickname and the PARAM_USER_GJJ and PARAM_USER_GJJCITY
 * extras to the service, loads stored history for the saved mobile number into TalkAdapter, and
 * then listens for incoming messages and not-connected notices. Sending builds a MessageData,
 * broadcasts its Gson JSON to the service, shows it at once and stores it through MessageControl.
 * The receiver registered in onCreate is unregistered in onDestroy, and mAdapter is created before
 * that registration because onReceive appends to it.
 */
package com.lormevio.funds;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.busevents.MessageDeliver;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.db.MessageControl;
import com.lormevio.push.service.CyPushService;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTalkActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "MessageTalkActivity";
	private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
	
	/**
	 * Character cap shared by the input watcher, which truncates longer text, and doSendMsg, which
	 * refuses it with a toast.
	 */
	private static final int MAX_INPUT_WORDS = 500;
	
	/**
	 * Intent extra keys read in onCreate; their values go into the initial JSON as gjjPosition and
	 * locCity.
	 */
	public static final String PARAM_USER_GJJ = "PARAM_USER_GJJ";
	public static final String PARAM_USER_GJJCITY = "PARAM_USER_GJJCITY";
	
	private EditText mInput;
	private TextView mSend;
	private RecyclerView mRecylerView;
	private TalkAdapter mAdapter;
	private MessageControl mMessageControl;
	private DateFormat mDateFormat = new DateFormat();
	
	private String mUserGjjPick;
	private String mUserCityPick;
	
	/**
	 * A received message is appended to the chat list, and a not-connected notice shows a toast.
	 * Any failure while reading or appending the message, such as an extra of the wrong type, is
	 * only logged.
	 */
	private BroadcastReceiver mListener = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(CyPushService.ACTION_MSG_RECEVIED)){
				if(DEBUG)Log.i(TAG, "on receive url.");
				try{
					MessageData data = (MessageData) intent.getSerializableExtra(CyPushService.PARAMS_SENDSTR);
					mAdapter.appendData(data);
				}catch(Exception e){
					Log.e(TAG, e.toString());
				}
			}else if(CyPushService.ACTION_MSG_UNCONNECTED.equals(intent.getAction())){
				if(DEBUG)Log.d(TAG, "not connected.");
				showToast(getString(R.string.gjj_msg_notconneted));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_talk);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.gjj_messagetalk));
		// Both extras are null when the page is opened through startFeedbackPage, which adds none.
		mUserGjjPick = getIntent().getStringExtra(PARAM_USER_GJJ);
		mUserCityPick = getIntent().getStringExtra(PARAM_USER_GJJCITY);
		setSupportActionBar(toolbar);
		
		mInput = (EditText)findViewById(R.id.input);
		mSend = (TextView)findViewById(R.id.send);
		mSend.setOnClickListener(this);
		mRecylerView = (RecyclerView)findViewById(R.id.recylerview);
		
		LinearLayoutManager layout = new LinearLayoutManager(this);
		// Stacking from the end keeps the newest messages at the bottom when the history is longer
		// than the screen.
		layout.setStackFromEnd(true);
		mRecylerView.setLayoutManager(layout);
		
		// Runs after the two extras are read above, because the initial JSON includes them.
		doMsgInitial();
		
		// History is fetched for the mobile number stored at login; a null result gives an empty
		// list because the adapter constructor skips null.
		mMessageControl = MessageControl.getInstance(this);
		String mobileNo = Utility.getSpData(this, LoginYzmFragment.LOCAL_USER_MOBILENO_KEY);
		mAdapter = new TalkAdapter(mMessageControl.getMsgData(mobileNo));
		mRecylerView.setAdapter(mAdapter);
		
		// Registered only after mAdapter is set, since onReceive appends to it; the matching
		// unregister is in onDestroy.
		IntentFilter filter = new IntentFilter(CyPushService.ACTION_MSG_RECEVIED);
		filter.addAction(CyPushService.ACTION_MSG_UNCONNECTED);
		LocalBroadcastManager.getInstance(this).registerReceiver(mListener, filter);
		
		// Tells the service that the chat page is now open.
		Intent intent = new Intent(CyPushService.ACTION_MSG_ONTALKPAGE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		// Clears all notifications this app has posted once the chat is shown.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		
		// Posts a MessageDeliver event carrying 2 on the app event bus for its subscribers.
		LormevioFund.getEventBus().post(new MessageDeliver(2));
		
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(DEBUG)Log.i(TAG, "text len:"+s.length());
				// Deleting here fires afterTextChanged again, which then sees exactly
				// MAX_INPUT_WORDS chars and stops; e.g., pasting text that brings the length to
				// 520 deletes indices 500 to 519.
				if(s.length() > MAX_INPUT_WORDS){
					s.delete(MAX_INPUT_WORDS, s.length());
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posted to the input view, so the focus request runs on the UI thread 200 ms after
		// resume.
		mInput.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mInput.requestFocus();
			}
		}, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the receiver from appending to this activity's adapter once the activity is
		// destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mListener);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.send:
			doSendMsg();
			break;
		}
	}

	/**
	 * Builds a JSON object with phone, nickname, gjjPosition and locCity and broadcasts it as
	 * ACTION_MSG_INITIAL under PARAMS_SENDSTR. A missing nickname becomes an empty string, while a
	 * null gjjPosition or locCity is left out of the object by JSONObject.put. On a JSON error it
	 * only logs, and nothing is sent.
	 */
	private void doMsgInitial() {
		try{
			String mobileNo = Utility.getSpData(this, LoginYzmFragment.LOCAL_USER_MOBILENO_KEY);
			String nickname = Utility.getSpData(this, UserInfoActivity.LOCAL_USER_NICKNAME, "");
			
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("phone", mobileNo);
			jsonObj.put("nickname", nickname);
			jsonObj.put("gjjPosition", mUserGjjPick);
			jsonObj.put("locCity", mUserCityPick);
			
			// Send UI Broadcast;
			Intent intent = new Intent(CyPushService.ACTION_MSG_INITIAL);
			intent.putExtra(CyPushService.PARAMS_SENDSTR, jsonObj.toString());
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}catch(JSONException e){
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Acts only when isNetConneted returns true. Empty trimmed text shows a toast, and text over
	 * MAX_INPUT_WORDS shows a length toast. Valid text is serialized, broadcast as
	 * ACTION_MSG_SEND, shown and stored without waiting for any reply from the service.
	 */
	private void doSendMsg() {
		if(isNetConneted()){
			String mobileNo = Utility.getSpData(this, LoginYzmFragment.LOCAL_USER_MOBILENO_KEY);
			String msg = mInput.getText().toString().trim();
			if(TextUtils.isEmpty(msg)){
				showToast(getString(R.string.gjj_msg_null));
			}else if(msg.length() > MAX_INPUT_WORDS){
				showToast("最多输入"+MAX_INPUT_WORDS+"个字!");
			}else{
				MessageData data = new MessageData();
				String nickname = Utility.getSpData(this, UserInfoActivity.LOCAL_USER_NICKNAME, "");
				// Without a saved nickname, the mobile number is used as the sender name.
				data.setNickname(TextUtils.isEmpty(nickname) ? mobileNo : nickname);
				data.setContent(msg);
				data.setType(8);
				data.setSource(1);
				// VIEW_TYPE_USER makes TalkAdapter draw this item as the user's own row with the
				// avatar.
				data.setViewType(TalkAdapter.VIEW_TYPE_USER);
				data.setAppUserId(mobileNo);
				String jsonStr = new Gson().toJson(data, MessageData.class);
				if(DEBUG)Log.i(TAG, "json:"+jsonStr);
				// Send Broadcast;
				Intent intent = new Intent(CyPushService.ACTION_MSG_SEND);
				intent.putExtra(CyPushService.PARAMS_SENDSTR, jsonStr);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

				// The message appears in the list and in storage regardless of what the service
				// does with the broadcast.
				mAdapter.appendData(data);
				
				mMessageControl.insertRecord(data);
				// Only this success path clears the input; the toast branches keep the typed text
				// for editing.
				mInput.setText("");
			}
		}
	}

	/**
	 * Opens the chat without extras, so the initial JSON carries no gjjPosition or locCity.
	 */
	public static void startFeedbackPage(Context context){
		Intent intent = new Intent(context, MessageTalkActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Chat list adapter: time rows, server messages and user messages.
	 */
	private class TalkAdapter extends RecyclerView.Adapter{

		/**
		 * These values must match what MessageData.getViewType returns, because getItemViewType
		 * passes it straight through; items built in doSendMsg use VIEW_TYPE_USER.
		 */
		private static final int VIEW_TYPE_TIME = 0;
		private static final int VIEW_TYPE_SERVER = 1;
		private static final int VIEW_TYPE_USER = 2;

		/**
		 * Starting from a new ArrayList means appends change this list and not the one returned by
		 * MessageControl.
		 */
		private List<MessageData> mData = new ArrayList<>();

		public TalkAdapter(List<MessageData> data) {
			if(data != null)
				mData.addAll(data);
		}


		/**
		 * Adds one message at the end, redraws the whole list and scrolls smoothly to the new last
		 * index; with 3 items before the call, it scrolls to index 3.
		 */
		public void appendData(MessageData data){
			mData.add(data);
			notifyDataSetChanged();
			mRecylerView.smoothScrollToPosition(getItemCount() - 1);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;

			switch(viewType){
				case VIEW_TYPE_TIME:
					holder = new TimeHolder(getLayoutInflater().inflate(R.layout.msg_view_time, null));
					break;
				case VIEW_TYPE_SERVER:
					holder = new ServerHolder(getLayoutInflater().inflate(R.layout.msg_type_server, null));
					break;
				case VIEW_TYPE_USER:
					holder = new UserHolder(getLayoutInflater().inflate(R.layout.msg_view_user, null));
					break;
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
			if(viewHolder instanceof TimeHolder){
				TimeHolder holder = (TimeHolder)viewHolder;
				// getTimemillis is multiplied by 1000, so it is read as seconds; e.g., 60 becomes
				// 60000 ms before it is formatted with the time_msg_format pattern.
				holder.mTime.setText(mDateFormat.format(getString(R.string.time_msg_format), mData.get(position).getTimemillis() * 1000L).toString());
			}else if(viewHolder instanceof ServerHolder){
				ServerHolder holder = (ServerHolder)viewHolder;
				holder.mServerText.setText(mData.get(position).getContent());
				if(DEBUG)Log.i(TAG, "text:" + mData.get(position).getContent());
			}else if(viewHolder instanceof UserHolder){
				UserHolder holder = (UserHolder)viewHolder;
				holder.mUserText.setText(mData.get(position).getContent());
				// The avatar source is read from stored preferences on every bind, so a changed
				// photo shows on the next rebind.
				String url = Utility.getSpData(MessageTalkActivity.this, UserInfoActivity.LOCAL_USER_INFO_PHOTO_KEY, "");
				if (!TextUtils.isEmpty(url)) {
					holder.mUserImg.setImageURI(Uri.parse(Utility.fillUrl(url)));
				} else {
					// no photo set: fall back to the stored default drawable
					String defaultImgName = Utility.getSpData(MessageTalkActivity.this, UserInfoActivity.LOCAL_USER_INFO_DEFAULT_PHOTO_KEY);
					int resId = getResources().getIdentifier(defaultImgName, "drawable", getPackageName());
					holder.mUserImg.setImageURI(Uri.parse("res://" + getPackageName() + "/" + resId));
				}

			}else{
				Log.e(TAG, "error holder type.");
			}
		}

		@Override
		public int getItemViewType(int position) {
			// The item's stored view type chooses the holder in onCreateViewHolder, so each
			// MessageData must carry 0, 1 or 2.
			return mData.get(position).getViewType();
		}

		@Override
		public int getItemCount() {
			return mData.size();
		}

		private class TimeHolder extends RecyclerView.ViewHolder {

			TextView mTime;

			public TimeHolder(View view) {
				super(view);
				mTime = (TextView) view.findViewById(R.id.msg_time);
			}
		}

		private class ServerHolder extends RecyclerView.ViewHolder{

			private TextView mServerText;

			public ServerHolder(View view) {
				super(view);
				mServerText = (TextView) view.findViewById(R.id.msg_server);
			}
		}

		private class UserHolder extends RecyclerView.ViewHolder{

			private TextView mUserText;
			private SimpleDraweeView mUserImg;

			public UserHolder(View view) {
				super(view);
				mUserText = (TextView) view.findViewById(R.id.msg_user);
				mUserImg = (SimpleDraweeView) view.findViewById(R.id.msg_user_img);
			}
		}
	}
}
