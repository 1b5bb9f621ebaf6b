package com.lormevio.push.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 客服聊天的一条消息。
 * Gson field names are the WebSocket keys; the object also travels Java-serialized in the
 * ACTION_MSG_RECEVIED broadcast, so viewType and timemillis are ordinary fields.
 */
public class MessageData implements Serializable {

    /**
     * 0 time row, 1 servicer message, 2 user message. Local only.
     */
    private int viewType;
    /**
     * Local receive time in seconds (0 for messages the user sent).
     */
    private long timemillis;
    /**
     * 4 init, 6 connected response, 7 on chat page, 8 user message, 9 offline.
     */
    private int type;
    private String content;
    private int source; /*1为app*/
    private String appUserId; /*用户手机号*/
    private String nickname;
    private String appSessionId;
    private String userSessionId;
    private String sessionId;
    private String servicerId;
    private String gjjPosition; /*用户选择的公积金中心*/
    private String locCity;

    /**
     * Reads a message frame from the server. viewType and timemillis are the caller's and are
     * not read. type and source may come as strings. A null object leaves every field unchanged.
     */
    public void fromJson(JSONObject jobj) {
        if (jobj != null) {
            type = jobj.optInt("type");
            source = jobj.optInt("source");
            content = jobj.optString("content");
            appUserId = jobj.optString("appUserId");
            nickname = jobj.optString("nickname");
            appSessionId = jobj.optString("appSessionId");
            userSessionId = jobj.optString("userSessionId");
            sessionId = jobj.optString("sessionId");
            servicerId = jobj.optString("servicerId");
            gjjPosition = jobj.optString("gjjPosition");
            locCity = jobj.optString("locCity");
        }
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public long getTimemillis() {
        return timemillis;
    }

    public void setTimemillis(long timemillis) {
        this.timemillis = timemillis;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAppSessionId() {
        return appSessionId;
    }

    public void setAppSessionId(String appSessionId) {
        this.appSessionId = appSessionId;
    }

    public String getUserSessionId() {
        return userSessionId;
    }

    public void setUserSessionId(String userSessionId) {
        this.userSessionId = userSessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getServicerId() {
        return servicerId;
    }

    public void setServicerId(String servicerId) {
        this.servicerId = servicerId;
    }

    public String getGjjPosition() {
        return gjjPosition;
    }

    public void setGjjPosition(String gjjPosition) {
        this.gjjPosition = gjjPosition;
    }

    public String getLocCity() {
        return locCity;
    }

    public void setLocCity(String locCity) {
        this.locCity = locCity;
    }

    @Override
    public String toString() {
        return "MessageData{" +
                "viewType=" + viewType +
                ", timemillis=" + timemillis +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", source=" + source +
                ", appUserId='" + appUserId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", appSessionId='" + appSessionId + '\'' +
                ", userSessionId='" + userSessionId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", servicerId='" + servicerId + '\'' +
                ", gjjPosition='" + gjjPosition + '\'' +
                ", locCity='" + locCity + '\'' +
                '}';
    }
}
