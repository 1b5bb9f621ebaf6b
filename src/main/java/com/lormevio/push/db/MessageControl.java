package com.lormevio.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.MessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服聊天记录的本地存储(SQLite)。
 * Used from the WebSocket reader thread and from the main thread; the one SQLiteDatabase held by
 * the helper serialises the calls. Rows come back in insertion order: messages the user sent have
 * timemillis 0, so time cannot order them.
 */
public class MessageControl {

    private static final String TAG = "MessageControl";
    private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG;

    private static final String DB_NAME = "lormevio_message.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "message";

    /**
     * A time row covers the messages received within this many seconds after it.
     */
    private static final long TIME_ROW_SPAN = 5 * 60;

    private static MessageControl sInstance;

    private final MessageDbHelper mHelper;

    private MessageControl(Context context) {
        mHelper = new MessageDbHelper(context.getApplicationContext());
    }

    public static synchronized MessageControl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessageControl(context);
        }
        return sInstance;
    }

    /**
     * 是否已有时间标记覆盖该时间(同一时段内只显示一个时间)
     *
     * @param timeRow 时间标记，timemillis为秒
     */
    public boolean timeExistsInDb(MessageData timeRow) {
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(
                "SELECT _id FROM " + TABLE + " WHERE viewType = 0 AND timemillis > ? AND timemillis <= ? LIMIT 1",
                new String[]{String.valueOf(timeRow.getTimemillis() - TIME_ROW_SPAN), String.valueOf(timeRow.getTimemillis())});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * 保存一条消息或时间标记
     */
    public void insertRecord(MessageData data) {
        ContentValues values = new ContentValues();
        values.put("viewType", data.getViewType());
        values.put("timemillis", data.getTimemillis());
        values.put("type", data.getType());
        values.put("content", data.getContent());
        values.put("appUserId", data.getAppUserId());
        values.put("nickname", data.getNickname());
        values.put("appSessionId", data.getAppSessionId());
        values.put("userSessionId", data.getUserSessionId());
        values.put("sessionId", data.getSessionId());
        values.put("servicerId", data.getServicerId());
        values.put("gjjPosition", data.getGjjPosition());
        values.put("locCity", data.getLocCity());
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        if (DEBUG) {
            Log.i(TAG, "insert " + id + ":" + data);
        }
    }

    /**
     * 取某用户的聊天记录，按保存顺序，最早的在前。
     * Includes the time rows and the servicer messages stored before the user was known, which
     * carry no user.
     *
     * @param mobileNo 用户手机号
     */
    public List<MessageData> getMsgData(String mobileNo) {
        List<MessageData> list = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(
                "SELECT * FROM " + TABLE + " WHERE appUserId = ? OR appUserId IS NULL OR appUserId = '' ORDER BY _id",
                new String[]{mobileNo});
        try {
            while (cursor.moveToNext()) {
                MessageData data = new MessageData();
                data.setViewType(cursor.getInt(cursor.getColumnIndex("viewType")));
                data.setTimemillis(cursor.getLong(cursor.getColumnIndex("timemillis")));
                data.setType(cursor.getInt(cursor.getColumnIndex("type")));
                data.setContent(cursor.getString(cursor.getColumnIndex("content")));
                data.setAppUserId(cursor.getString(cursor.getColumnIndex("appUserId")));
                data.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                data.setAppSessionId(cursor.getString(cursor.getColumnIndex("appSessionId")));
                data.setUserSessionId(cursor.getString(cursor.getColumnIndex("userSessionId")));
                data.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));
                data.setServicerId(cursor.getString(cursor.getColumnIndex("servicerId")));
                data.setGjjPosition(cursor.getString(cursor.getColumnIndex("gjjPosition")));
                data.setLocCity(cursor.getString(cursor.getColumnIndex("locCity")));
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static class MessageDbHelper extends SQLiteOpenHelper {

        MessageDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "viewType INTEGER, "
                    + "timemillis INTEGER, "
                    + "type INTEGER, "
                    + "content TEXT, "
                    + "appUserId TEXT, "
                    + "nickname TEXT, "
                    + "appSessionId TEXT, "
                    + "userSessionId TEXT, "
                    + "sessionId TEXT, "
                    + "servicerId TEXT, "
                    + "gjjPosition TEXT, "
                    + "locCity TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
