package com.lormevio.busevents;

/**
 *
 * 客服消息状态变化时
 */
public class MessageDeliver {

    /**
     * 1: a new message was notified (show the red dot); any other value, e.g. 2 when the chat
     * page opens, hides it.
     */
    private int mMsgState;

    public MessageDeliver(int msgState) {
        mMsgState = msgState;
    }

    public int getMsgState() {
        return mMsgState;
    }
}
