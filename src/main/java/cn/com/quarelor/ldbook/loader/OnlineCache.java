package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.web.Method;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Who is online now (user id to the terminal they use) and which meetings are running, as the IM
 * server reports them.
 */
public class OnlineCache {
    private static final OnlineCache INSTANCE = new OnlineCache();
    private final ConcurrentHashMap<String, Method.TerminalType> online = new ConcurrentHashMap<String, Method.TerminalType>();
    private final Set<String> meetings = Collections.synchronizedSet(new HashSet<String>());

    public static OnlineCache getInstance() {
        return INSTANCE;
    }

    /** The online list sent at login replaces what was known. */
    public void initCache(Method.UserLogInfoList list) {
        online.clear();
        if (list != null) {
            for (Method.UserLogInfo info : list) {
                if (info.szUserID != null) {
                    online.put(info.szUserID, info.eTerminalType == null ? Method.TerminalType.TerminalType_PC
                            : info.eTerminalType);
                }
            }
        }
    }

    public void putCache(String userId, Method.TerminalType type) {
        online.put(userId, type == null ? Method.TerminalType.TerminalType_PC : type);
    }

    public void removeCache(String userId) {
        if (userId != null) {
            online.remove(userId);
        }
    }

    /** The terminal a user is online with, null when offline. */
    @SuppressWarnings("unchecked")
    public <T> T getCache(String userId) {
        return userId == null ? null : (T) online.get(userId);
    }

    public int getCount() {
        return online.size();
    }

    public Set<String> getKeys() {
        return new HashSet<String>(online.keySet());
    }

    public void clearOnLineCache() {
        online.clear();
        meetings.clear();
    }

    public void putMeeting(String meetingId) {
        meetings.add(meetingId);
    }

    public void removeMeeting(String meetingId) {
        meetings.remove(meetingId);
    }

    public boolean isMeeting(String meetingId) {
        return meetings.contains(meetingId);
    }
}
