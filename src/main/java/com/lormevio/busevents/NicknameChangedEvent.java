/*
 * Event carrying the new nickname. It has no setter, so the value is fixed at construction.
 */
package com.lormevio.busevents;

/**
 *
 * 昵称在服务器修改成功时
 */
public class NicknameChangedEvent {

    private String mNewName;

    public NicknameChangedEvent(String newName) {
        mNewName = newName;
    }

    public String getNewName() {
        return mNewName;
    }
}
