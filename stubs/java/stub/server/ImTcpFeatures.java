/*
 * Stands in for the group, meeting, notice, file, search, system-notification, red-packet and call-signalling
 * part of the IM TCP server (the app's ldbook.web.SendRequest ids 1014-1083). ImTcp hands every request of a
 * logged-in session here first. Keeps groups, group/meeting messages, meetings and their files, group notices,
 * system and follow notifications, red packets and balances in memory, and answers from what it holds and is
 * sent; replies use the ids and field order the app's ReceiveCallback reads.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import cn.com.quarelor.ldbook.web.SendRequest;
import stub.server.ImTcp.Font;
import stub.server.ImTcp.Msg;
import stub.server.ImTcp.Packet;
import stub.server.ImTcp.Reader;
import stub.server.ImTcp.Session;

/**
 * Serves the group, meeting, notice, device-message, notification, red-packet, call and
 * push-setting requests of a logged-in session, and `handle` returns false for any id it does not
 * serve. All state sits in static in-memory collections and is changed under the class lock. Each
 * handler reads its fields from the Reader in a fixed order, updates that state, then builds
 * Packets and pushes them to the affected users' sessions outside the lock. `groupDeliver` stores
 * a message, updates every member's recent entry (counting it unread unless that member sent it or
 * has the chat open), acknowledges the sending session and pushes the message to the others. A red
 * packet takes its amount from the sender's purse (START_BALANCE until first changed) and credits
 * each taker a random share, with the last taker getting whatever is left.
 */
public class ImTcpFeatures {

    // ---- reply / push ids (server -> client)
    static final int ON_GROUP_MESSAGE3 = -2063669523;
    static final int ON_SERV_HAS_RECV_GROUP_MSG = 1438234126;
    static final int ON_GROUP_MESSAGE_FAILED = 516013539;
    static final int ON_SERV_HAS_RECV_MULTI_MSG = 1585685780;
    static final int ON_MEET_MESSAGE = -1191929726;
    static final int ON_MEET_MSG_FAILED = 887957721;
    static final int ON_USER_DEVICE_RECV = -75143803;
    static final int ON_SERV_HAS_RECV_DEVICE_MSG = -1151002305;
    static final int ON_NOTICE_MESSAGE_SUCCESS = -614763918;
    static final int ON_NOTICE_MESSAGE_FAILED = -1657219090;
    static final int ON_DELETE_USER_MSG_SUCCESS = 546444662;
    static final int ON_GROUP_ROAM_MESSAGE5_SUCCESS = 1583964203;
    static final int ON_USER_ROAM_DEVICE_MESSAGE_SUCCESS = 1899121444;
    static final int ON_USER_FILE_MSG_SUCCESS = 762473351;
    static final int ON_USER_DEVICE_FILE_MSG_SUCCESS = 145581245;
    static final int ON_GET_MSG_BY_USER_ID_SUCCESS = -333892515;
    static final int ON_SEARCH_USER_MSG_SUCCESS = 1816901299;
    static final int ON_SEARCH_GROUP_OR_MEETING_MSG_SUCCESS = 658811137;
    static final int ON_GET_MERGER_TRANS_MSG_SUCCESS = -1714356680;
    static final int ON_GET_MERGER_TRANS_MSG_FAILED = -1415595160;
    static final int ON_GROUP_DATA_LIST2 = 1509528585;
    static final int ON_CREATE_GROUP_SUCCESS = -1561895266;
    static final int ON_CREATE_GROUP_FAILED = -1549224382;
    static final int ON_ADD_GROUP_MEMBER_SUCCESS2 = -792101051;
    static final int ON_ADD_GROUP_MEMBER_FAILED = -480671629;
    static final int ON_DEL_GROUP_MEMBER_SUCCESS = -737110153;
    static final int ON_DEL_GROUP_MEMBER_FAILED = -1938260407;
    static final int ON_DISMISS_GROUP_SUCCESS = -1828705040;
    static final int ON_DISMISS_GROUP_FAILED = -587999824;
    static final int ON_SET_GROUP_NAME_SUCCESS = -1217219523;
    static final int ON_SET_GROUP_NAME_FAILED = -845369149;
    static final int ON_SET_GROUP_ADMIN_SUCCESS = -276808433;
    static final int ON_SET_GROUP_ADMIN_FAILED = -399391311;
    static final int ON_REMOVE_GROUP_ADMIN_SUCCESS = 1672397169;
    static final int ON_REMOVE_GROUP_ADMIN_FAILED = 1741696271;
    static final int ON_GROUP_CREATOR_CHANGE_SUCCESS = 2136781256;
    static final int ON_SET_GROUP_DISTURB_STATE_SUCCESS = -1083277802;
    static final int ON_SET_GROUP_USER_EXIT_STATE_SUCCESS = -153949002;
    static final int ON_USER_EXIT_GROUP_CHECK = -722807504;
    static final int ON_GET_GROUP_USER_EXIT_RECORD_SUCCESS = 2076854882;
    static final int ON_GROUP_INFO_WITH_MOBILE_SUCCESS2 = -617302234;
    static final int ON_GROUP_INFO_WITH_MOBILE_FAILED = -1052556140;
    static final int ON_MOBILE_GET_ROLE_IN_GROUP_SUCCESS = 1298339221;
    static final int ON_MOBILE_GET_ROLE_IN_GROUP_FAILED = -1041316757;
    static final int ON_GET_GROUP_FILE_RECORD_SUCCESS = -46794801;
    static final int ON_GET_NOTICE_MESSAGE_BY_GROUP_ID_SUCCESS = 489430519;
    static final int ON_DEL_NOTICE_MESSAGE_BY_NOTICE_ID_SUCCESS = -1830933737;
    static final int ON_MEETING_DATA_LIST = 1949787269;
    static final int ON_CREATE_MEETING_SUCCESS = -363495198;
    static final int ON_CREATE_MEETING_FAILED = -125092994;
    static final int ON_ADD_MEETING_MEMBER_SUCCESS = 584305553;
    static final int ON_DEL_MEETING_MEMBER_SUCCESS = -323617285;
    static final int ON_END_MEETING_SUCCESS = 1796892741;
    static final int ON_END_MEETING_FAILED = -609592389;
    static final int ON_DISMISS_MEETING_SUCCESS = 930349748;
    static final int ON_DISMISS_MEETING_FAILED = 193738604;
    static final int ON_GET_MEETING_DETAIL_INFO = -2124244990;
    static final int ON_GET_MEETING_DETAIL_INFO_FAILED = 165187295;
    static final int ON_UP_FILE_FINISH_IN_MEET_SUCCESS = 1383218319;
    static final int ON_DEL_FILE_IN_MEET_SUCCESS = -304224786;
    static final int ON_SYSTEM_NOTIFY_MSG = -892531765;
    static final int ON_GET_SYSTEM_NOTIFY_MSG_SUCCESS2 = 1816088192;
    static final int ON_SET_SYSTEM_NOTICE_HAS_OPEN = -891159463;
    static final int ON_DELETE_SYSTEM_NOTIFY_MSG_SUCCESS = 690707139;
    static final int ON_CLEAN_SYSTEM_NOTIFY_MSG_SUCCESS = 119670309;
    static final int ON_ADD_FOLLOW_MSG = 233016301;
    static final int ON_GET_FOLLOW_MSG_SUCCESS = 548176907;
    static final int ON_GET_USER_PACKET_SUCCESS = -47429864;
    static final int ON_SEND_RED_PACKET_SUCCESS = -1990432656;
    static final int ON_SEND_RED_PACKET_FAILED = -731764176;
    static final int ON_GET_PACKET_DETAIL_INFO_SUCCESS = -1935993980;
    static final int ON_GET_USER_SIGNED_MSG_SUCCESS = 87100321;
    static final int ON_REQUEST_AV_SUCCESS = 1327292125;
    static final int ON_REQUEST_AV_FAILED = -1733119453;

    // ---- enum ordinals (Method.ChatType, Method.MessageType, Method.GroupRole, Method.MeetingState)
    static final int CHAT_GROUP = 1;
    static final int CHAT_MEET = 2;
    static final int MSG_IMAGE = 1;
    static final int MSG_SOUND = 3;
    static final int MSG_FILE = 5;
    static final int MSG_NOTICE_TEXT = 6;
    static final int MSG_MICRO_VIDEO = 8;
    static final int MSG_NOTICE_FILE = 10;
    static final int MSG_SIGNED = 13;
    static final int MSG_PACKET = 15;
    static final int MSG_PACKET_TIP = 16;
    static final int ROLE_CREATER = 0;
    static final int ROLE_ADMIN = 1;
    static final int ROLE_MEMBER = 2;

    /** What a new user has in the red-packet purse, in cents. */
    public static final int START_BALANCE = 10000;
    /** Marks the end of a red packet's id in the packet messages, as the app's adapters split them. */
    static final String MARK = "#!@$#";

    /** One group. */
    public static class Group {
        public final String id;
        public String name;
        public String creator;
        public String icon = "";
        public String exitState = "0";
        public final List<String> members = new ArrayList<>();
        public final List<String> admins = new ArrayList<>();
        final Map<String, Integer> disturb = new LinkedHashMap<>();
        final Map<String, String> exitRequests = new LinkedHashMap<>();

        Group(String id, String name, String creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
        }
    }

    /** One group or meeting message: {@code to} is the group or meeting. */
    public static class GroupMsg extends Msg {
        public final String fromName;
        public final int chatType;

        GroupMsg(String id, String from, String fromName, String to, int chatType, int type, long time, String text, Font font) {
            super(id, from, to, type, time, text, font);
            this.fromName = fromName;
            this.chatType = chatType;
        }

        @Override
        String fromName() {
            return fromName;
        }
    }

    /** One meeting file. */
    static class MeetFile {
        String id;
        String name;
        String path;
        String upUser;
        long size;
        long upTime;
    }

    /** One net meeting. */
    public static class Meeting {
        public final String id;
        public final String title;
        public final String creator;
        public final long start;
        public boolean ended;
        public String comment = "";
        public long end;
        public final List<String> members = new ArrayList<>();
        final List<MeetFile> files = new ArrayList<>();

        Meeting(String id, String title, String creator, long start) {
            this.id = id;
            this.title = title;
            this.creator = creator;
            this.start = start;
        }
    }

    /** One group notice. */
    public static class Notice {
        public final String id;
        public final String group;
        public final String from;
        public final String title;
        public final String text;
        public final String img;
        public final long time;

        Notice(String id, String group, String from, String title, String text, String img, long time) {
            this.id = id;
            this.group = group;
            this.from = from;
            this.title = title;
            this.text = text;
            this.img = img;
            this.time = time;
        }
    }

    /** One system or follow notification. */
    public static class Note {
        public final String id;
        public final String to;
        public final String from;
        public final String fromName;
        public final String content;
        public final long time;
        public final boolean follow;
        public boolean read;

        Note(String id, String to, String from, String fromName, String content, long time, boolean follow) {
            this.id = id;
            this.to = to;
            this.from = from;
            this.fromName = fromName;
            this.content = content;
            this.time = time;
            this.follow = follow;
        }
    }

    /** One red packet. */
    public static class RedPacket {
        public final String id;
        public final String from;
        public final String fromName;
        public final String target;
        public final int chatType;
        public final int money;
        public final int count;
        public final String title;
        /** who took a share, in order, and how much */
        public final Map<String, Integer> taken = new LinkedHashMap<>();
        final Map<String, String> names = new LinkedHashMap<>();
        final Map<String, Long> times = new LinkedHashMap<>();
        int left;

        RedPacket(String id, String from, String fromName, String target, int chatType, int money, int count, String title) {
            this.id = id;
            this.from = from;
            this.fromName = fromName;
            this.target = target;
            this.chatType = chatType;
            this.money = money;
            this.count = count;
            this.title = title;
            this.left = money;
        }
    }

    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final List<GroupMsg> groupMessages = new ArrayList<>();
    static final Map<String, Meeting> meetings = new LinkedHashMap<>();
    static final List<Notice> notices = new ArrayList<>();
    static final List<Note> notes = new ArrayList<>();
    static final Map<String, RedPacket> packets = new LinkedHashMap<>();
    static final Map<String, Integer> balances = new LinkedHashMap<>();
    static final List<Msg> deviceMessages = new ArrayList<>();
    /** The ids of the group file messages removed from the groups' file records (ImHttp file/deletefile). */
    static final Set<String> removedFiles = Collections.synchronizedSet(new HashSet<String>());
    /** The server's push projects (id, name) and each user's switched-off ones (all are on at first). */
    static final String[][] PUSH_PROJECTS = {{"p1", "公文"}, {"p2", "邮件"}, {"p3", "通知公告"}, {"p4", "日程提醒"}};
    static final Map<String, Set<String>> pushOff = new LinkedHashMap<>();
    static final int GET_PUSH_PROJECT_LIST = -991624154;
    static final int SET_PUSH_PROJECT_STATE_SUCCESS = -1740427474;
    private static final Random random = new Random();

    // ------------------------------------------------------------------ what tests and the command line use

    /** The group, or null. */
    public static synchronized Group group(String id) {
        return groups.get(id);
    }

    /** The groups the user is a member of. */
    public static synchronized List<Group> groupsOf(String uid) {
        List<Group> r = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(uid)) {
                r.add(g);
            }
        }
        return r;
    }

    /** Messages stored for a group or meeting, oldest first. */
    public static synchronized List<GroupMsg> messagesOf(String target) {
        List<GroupMsg> r = new ArrayList<>();
        for (GroupMsg m : groupMessages) {
            if (m.to.equals(target)) {
                r.add(m);
            }
        }
        return r;
    }

    /** Takes a group file out of its file record: the file message with the id, or the group's with the upload's path. */
    public static synchronized boolean removeGroupFile(String id, String gid, String path) {
        boolean found = false;
        for (GroupMsg m : groupMessages) {
            if (isFile(m.type) && (m.id.equals(id) || m.to.equals(gid) && m.text.split("\\|\\|")[0].equals(path))) {
                found = removedFiles.add(m.id) || found;
            }
        }
        return found;
    }

    /** The meetings the user is in (or created). */
    public static synchronized List<Meeting> meetingsOf(String uid) {
        List<Meeting> r = new ArrayList<>();
        for (Meeting m : meetings.values()) {
            if (m.members.contains(uid) || m.creator.equals(uid)) {
                r.add(m);
            }
        }
        return r;
    }

    /** The notices of a group, newest first. */
    public static synchronized List<Notice> noticesOf(String group) {
        List<Notice> r = new ArrayList<>();
        for (Notice n : notices) {
            if (n.group.equals(group)) {
                r.add(0, n);
            }
        }
        return r;
    }

    /** The red packet, or null. */
    public static synchronized RedPacket packet(String id) {
        return packets.get(id);
    }

    /** The user's red-packet purse in cents. */
    public static synchronized int balance(String uid) {
        Integer b = balances.get(uid);
        return b == null ? START_BALANCE : b;
    }

    /**
     * Gives the user a system notification (follow = false) or a follow alert (follow = true), stored and pushed
     * to the user's sessions. Returns its id.
     */
    public static String notifyUser(String to, String from, String fromName, String content, boolean follow) {
        Note n;
        synchronized (ImTcpFeatures.class) {
            n = new Note(UUID.randomUUID().toString(), to, from, fromName, content, System.currentTimeMillis(), follow);
            notes.add(n);
        }
        int unread = 0;
        synchronized (ImTcpFeatures.class) {
            for (Note o : notes) {
                if (o.to.equals(to) && o.follow == follow && !o.read) {
                    unread++;
                }
            }
        }
        if (follow) {
            sendTo(to, new Packet(ON_ADD_FOLLOW_MSG).str(from).str(fromName).str(content).lng(n.time)
                    .str(String.valueOf(unread)));
        } else {
            // the app reads the fourth field as the notice itself (its JSON: the row's last message, the notification)
            sendTo(to, new Packet(ON_SYSTEM_NOTIFY_MSG).str(to).str(fromName).str(from).str(content).lng(n.time)
                    .str(String.valueOf(unread)));
        }
        return n.id;
    }

    // ------------------------------------------------------------------ routing helpers

    static void sendTo(String uid, Packet p) {
        for (Session s : ImTcp.sessions) {
            if (s.loggedIn && uid.equals(s.uid)) {
                s.send(p);
            }
        }
    }

    static void sendToAll(List<String> uids, Packet p) {
        for (String uid : uids) {
            sendTo(uid, p);
        }
    }

    /** Takes users out of a group and its admins, and tells everyone who was in it. */
    static void removeMembers(Group g, String by, List<String> del) {
        List<String> before;
        synchronized (ImTcpFeatures.class) {
            before = new ArrayList<>(g.members);
            g.members.removeAll(del);
            g.admins.removeAll(del);
        }
        sendToAll(before, new Packet(ON_DEL_GROUP_MEMBER_SUCCESS).str(by).str(g.id).list(del, Packet::str));
    }

    static synchronized Meeting meeting(String id) {
        return meetings.get(id);
    }

    /** Who is in a group (CHAT_GROUP) or a meeting (its members and its creator); empty when there is none. */
    static synchronized List<String> membersOf(String target, int chatType) {
        List<String> members = new ArrayList<>();
        if (chatType == CHAT_GROUP && groups.containsKey(target)) {
            members.addAll(groups.get(target).members);
        } else if (chatType == CHAT_MEET && meetings.containsKey(target)) {
            Meeting m = meetings.get(target);
            members.addAll(m.members);
            if (!members.contains(m.creator)) {
                members.add(m.creator);
            }
        }
        return members;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static Packet groupInfo2(Packet p, Group g, String viewer) {
        Integer d = g.disturb.get(viewer);
        // iGroupState 1: an open group (the app takes 0 as closed and won't open its chat), not official
        return p.str(g.id).str(g.name).str(g.creator).str(g.icon).str(g.exitState).i32(1).i32(0).i32(d == null ? 0 : d)
                .list(g.members, Packet::str).list(g.admins, Packet::str);
    }

    static Packet meetingInfo(Packet p, Meeting m) {
        return p.str(m.id).str(m.title).str(m.creator).lng(m.start).enm(m.ended ? 1 : 0).list(m.members, Packet::str);
    }

    static Packet deviceMsg(Packet p, Msg m) {
        return p.str(m.id).str(m.from).enm(Integer.parseInt(m.to)).enm(m.type).lng(m.time).str(m.text);
    }

    static List<String> readList(Reader r) {
        List<String> l = new ArrayList<>();
        int n = r.i32();
        for (int i = 0; i < n; i++) {
            l.add(r.str());
        }
        return l;
    }

    /** The text messages holding {@code text} among each comma-separated target's messages ({@code history}). */
    static <T extends Msg> List<T> search(String targets, String text, Function<String, List<T>> history) {
        List<T> found = new ArrayList<>();
        for (String t : targets.split(",")) {
            for (T m : t.isEmpty() ? new ArrayList<T>() : history.apply(t)) {
                if (!text.isEmpty() && m.type == ImTcp.MSG_TEXT && m.text.contains(text)) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    static boolean isFile(int type) {
        return type == MSG_FILE || type == MSG_NOTICE_FILE;
    }

    static boolean isMedia(int type) {
        return type == MSG_IMAGE || type == MSG_FILE || type == MSG_SOUND || type == MSG_MICRO_VIDEO || type == MSG_NOTICE_FILE;
    }

    /**
     * Stores a group or meeting message and pushes it to every member's sessions but the sending one; counts it
     * unread for members who do not have the chat open. A message the server writes itself (origin null) goes
     * to the sender's sessions too.
     */
    static GroupMsg groupDeliver(Session origin, String from, String fromName, String target, int chatType, int type,
                                 String text, Font font, String msgId, List<String> at) {
        List<String> members;
        GroupMsg m;
        synchronized (ImTcpFeatures.class) {
            if (msgId == null || msgId.isEmpty()) {
                msgId = newId();
            }
            m = new GroupMsg(msgId, from, fromName, target, chatType, type, System.currentTimeMillis(), text, font);
            groupMessages.add(m);
            members = membersOf(target, chatType);
        }
        synchronized (ImTcp.class) {
            for (String u : members) {
                ImTcp.Recent rc = ImTcp.recent(u, target);
                rc.chatType = chatType;
                rc.lastText = text;
                rc.time = m.time;
                if (!u.equals(from) && !target.equals(ImTcp.openChat.get(u))) {
                    rc.unread++;
                }
            }
        }
        if (origin != null) {
            origin.send(new Packet(ON_SERV_HAS_RECV_GROUP_MSG).str(target).str(m.id).lng(m.time));
        }
        for (Session s : ImTcp.sessions) {
            if (s == origin || !s.loggedIn || !members.contains(s.uid)) {
                continue;
            }
            if (chatType == CHAT_GROUP) {
                s.send(new Packet(ON_GROUP_MESSAGE3).str(from).str(target).enm(type).lng(m.time).str(text).font(font)
                        .str(m.id).bool(at != null && at.contains(s.uid)));
            } else {
                s.send(new Packet(ON_MEET_MESSAGE).str(from).str(target).enm(type).lng(m.time).str(text).font(font)
                        .str(m.id));
            }
        }
        return m;
    }

    // ------------------------------------------------------------------ requests

    /** Serves one request of a logged-in session; false when it is not one of these. */
    static boolean handle(Session s, int id, Reader r) {
        switch (id) {
            case SendRequest.ID_GroupMessage3:
            case SendRequest.ID_GroupMessage3_Muti:
            case SendRequest.ID_MeetMessage: {
                boolean meet = id == SendRequest.ID_MeetMessage;
                String target = r.str();
                r.str(); // group or meeting name
                String from = r.str();
                String fromName = r.str();
                if (id == SendRequest.ID_GroupMessage3_Muti) {
                    r.i32();
                }
                int type = r.i32();
                String text = r.str();
                Font font = new Font(r);
                String msgId = r.str();
                List<String> at = meet ? null : readList(r);
                if (!membersOf(target, meet ? CHAT_MEET : CHAT_GROUP).contains(s.uid)) {
                    s.send(new Packet(meet ? ON_MEET_MSG_FAILED : ON_GROUP_MESSAGE_FAILED).str(target).str(msgId));
                    return true;
                }
                groupDeliver(s, from, fromName, target, meet ? CHAT_MEET : CHAT_GROUP, type, text, font, msgId, at);
                return true;
            }
            case SendRequest.ID_MultipleUsersMessage2:
            case SendRequest.ID_MultipleUsersMessage2_Muti: {
                String from = r.str();
                r.str();
                if (id == SendRequest.ID_MultipleUsersMessage2_Muti) {
                    r.i32();
                }
                int type = r.i32();
                String text = r.str();
                Font font = new Font(r);
                List<String> to = readList(r);
                String msgId = r.str();
                long now = System.currentTimeMillis();
                for (String u : to) {
                    if (ImTcp.user(u, false) != null && !u.equals(from)) {
                        ImTcp.deliver(null, from, u, type, text, font, null);
                    }
                }
                s.send(new Packet(ON_SERV_HAS_RECV_MULTI_MSG).str(from).str(msgId).lng(now));
                return true;
            }
            case SendRequest.ID_UserDeviceMessage: {
                String uid = r.str();
                int srcTerm = r.i32();
                int dstTerm = r.i32();
                r.str();
                int type = r.i32();
                String text = r.str();
                Font font = new Font(r);
                String msgId = r.str();
                Msg m = new Msg(msgId.isEmpty() ? newId() : msgId, uid, String.valueOf(srcTerm), type,
                        System.currentTimeMillis(), text, font);
                synchronized (ImTcpFeatures.class) {
                    deviceMessages.add(m);
                }
                s.send(new Packet(ON_SERV_HAS_RECV_DEVICE_MSG).str(uid).str(m.id).lng(m.time));
                for (Session o : ImTcp.sessions) {
                    if (o != s && o.loggedIn && uid.equals(o.uid) && o.terminal == dstTerm) {
                        o.send(new Packet(ON_USER_DEVICE_RECV).str(uid).enm(type).lng(m.time).str(text).font(font).str(m.id));
                    }
                }
                return true;
            }
            case SendRequest.ID_NoticeMessage: {
                String gid = r.str();
                r.str();
                String from = r.str();
                String fromName = r.str();
                int type = r.i32();
                String title = r.str();
                String text = r.str();
                String url = r.str();
                Font font = new Font(r);
                Group g = group(gid);
                boolean may = g != null && (g.creator.equals(s.uid) || g.admins.contains(s.uid));
                if (!may || title.trim().isEmpty()) {
                    s.send(new Packet(ON_NOTICE_MESSAGE_FAILED).str(from).str(gid).i32(may ? 2 : 1).str(""));
                    return true;
                }
                Notice n = new Notice(newId(), gid, from, title, text, url, System.currentTimeMillis());
                synchronized (ImTcpFeatures.class) {
                    notices.add(n);
                }
                s.send(new Packet(ON_NOTICE_MESSAGE_SUCCESS).str(from).str(gid).enm(type).str(title).str(text).str(url)
                        .font(font).str(n.id));
                groupDeliver(null, from, fromName, gid, CHAT_GROUP, MSG_NOTICE_TEXT, title, font, null, null);
                return true;
            }
            case SendRequest.ID_DeleteUserMsg: {
                String uid = r.str();
                String target = r.str();
                List<String> ids = readList(r);
                int chatType = r.i32();
                boolean last = r.bool();
                List<? extends Msg> left;
                if (chatType == ImTcp.CHAT_USER) {
                    synchronized (ImTcp.class) {
                        ImTcp.messages.removeIf(m -> ids.contains(m.id)
                                && ((m.from.equals(uid) && m.to.equals(target)) || (m.from.equals(target) && m.to.equals(uid))));
                    }
                    left = ImTcp.messagesBetween(uid, target);
                } else {
                    synchronized (ImTcpFeatures.class) {
                        groupMessages.removeIf(m -> ids.contains(m.id) && m.to.equals(target));
                    }
                    left = messagesOf(target);
                }
                Msg top = left.isEmpty() ? new Msg("", "", "", 0, 0, "", Font.PLAIN) : left.get(left.size() - 1);
                if (last) {
                    synchronized (ImTcp.class) {
                        ImTcp.recent(uid, target).lastText = top.text;
                    }
                }
                s.send(new Packet(ON_DELETE_USER_MSG_SUCCESS).str(uid).str(target).list(ids, Packet::str).enm(chatType)
                        .bool(last).str(top.text).str(top.id).str(top.from).lng(top.time));
                return true;
            }
            case SendRequest.ID_GroupRoamMessage5:
            case SendRequest.ID_GroupRoamMessage5_Mutil: {
                String uid = r.str();
                String gid = r.str();
                if (id == SendRequest.ID_GroupRoamMessage5_Mutil) {
                    r.i32();
                }
                long lastTime = r.i64();
                int count = r.i32();
                int type = r.i32();
                List<GroupMsg> all = messagesOf(gid);
                List<GroupMsg> page = ImTcp.page(all, lastTime, count);
                s.send(new Packet(ON_GROUP_ROAM_MESSAGE5_SUCCESS).str(uid).str(gid).i32(all.size()).i32(page.size())
                        .i32(type).list(page, Packet::msg3));
                return true;
            }
            case SendRequest.ID_UserRoamDeviceMessage:
            case SendRequest.ID_UserRoamDeviceMessage_Mutil:
            case SendRequest.ID_UserDeviceFileMsg: {
                String uid = r.str();
                if (id == SendRequest.ID_UserRoamDeviceMessage_Mutil) {
                    r.i32();
                }
                long lastTime = r.i64();
                int count = r.i32();
                int type = r.i32();
                boolean files = id == SendRequest.ID_UserDeviceFileMsg;
                List<Msg> mine = new ArrayList<>();
                synchronized (ImTcpFeatures.class) {
                    for (Msg m : deviceMessages) {
                        if (m.from.equals(uid) && (!files || isFile(m.type))) {
                            mine.add(m);
                        }
                    }
                }
                List<Msg> page = ImTcp.page(mine, lastTime, count);
                s.send(new Packet(files ? ON_USER_DEVICE_FILE_MSG_SUCCESS : ON_USER_ROAM_DEVICE_MESSAGE_SUCCESS).str(uid)
                        .i32(mine.size()).i32(page.size()).i32(type).list(page, ImTcpFeatures::deviceMsg));
                return true;
            }
            case SendRequest.ID_UserFileMsg: {
                String uid = r.str();
                String target = r.str();
                long lastTime = r.i64();
                int count = r.i32();
                int type = r.i32();
                List<Msg> files = new ArrayList<>();
                for (Msg m : ImTcp.messagesBetween(uid, target)) {
                    if (isFile(m.type)) {
                        files.add(m);
                    }
                }
                List<Msg> page = ImTcp.page(files, lastTime, count);
                s.send(new Packet(ON_USER_FILE_MSG_SUCCESS).str(uid).str(target).i32(files.size()).i32(page.size())
                        .i32(type).list(page, Packet::msg2));
                return true;
            }
            case SendRequest.ID_GetMsgByUserID: {
                String uid = r.str();
                long before = r.i64();
                int type = r.i32();
                int limit = r.i32();
                List<Msg> found = new ArrayList<>();
                synchronized (ImTcp.class) {
                    for (Msg m : ImTcp.messages) {
                        if ((m.from.equals(uid) || m.to.equals(uid)) && isMedia(m.type) && (before <= 0 || m.time < before)) {
                            found.add(0, m);
                        }
                    }
                }
                List<Msg> page = found.subList(0, Math.min(found.size(), Math.max(limit, 1)));
                s.send(new Packet(ON_GET_MSG_BY_USER_ID_SUCCESS).str(uid).lng(before).i32(page.size())
                        .i32((found.size() + Math.max(limit, 1) - 1) / Math.max(limit, 1)).list(page, Packet::msg3));
                return true;
            }
            case SendRequest.ID_SearchUserMsg:
            case SendRequest.ID_SearchGroupOrMeetingMsg: {
                String uid = r.str();
                String targets = r.str();
                String text = r.str();
                boolean users = id == SendRequest.ID_SearchUserMsg;
                List<? extends Msg> found = users ? search(targets, text, t -> ImTcp.messagesBetween(uid, t))
                        : search(targets, text, ImTcpFeatures::messagesOf);
                s.send(new Packet(users ? ON_SEARCH_USER_MSG_SUCCESS : ON_SEARCH_GROUP_OR_MEETING_MSG_SUCCESS).str(uid)
                        .str(targets).str(text).list(found, Packet::msg3));
                return true;
            }
            case SendRequest.ID_GetMergerTransMsg: {
                String uid = r.str();
                String sender = r.str();
                List<String> ids = readList(r);
                int chatType = r.i32();
                List<Msg> users;
                List<GroupMsg> grp;
                synchronized (ImTcp.class) {
                    users = ImTcp.messages.stream().filter(m -> ids.contains(m.id)).collect(Collectors.toList());
                }
                synchronized (ImTcpFeatures.class) {
                    grp = groupMessages.stream().filter(m -> ids.contains(m.id)).collect(Collectors.toList());
                }
                // newest first: the merged screen lists them from the end, so they read in the order they were sent
                Collections.reverse(users);
                Collections.reverse(grp);
                if (users.isEmpty() && grp.isEmpty()) {
                    s.send(new Packet(ON_GET_MERGER_TRANS_MSG_FAILED).str(uid).str(sender));
                    return true;
                }
                s.send(new Packet(ON_GET_MERGER_TRANS_MSG_SUCCESS).str(uid).str(sender).enm(chatType).list(users, Packet::msg2)
                        .list(grp, Packet::msg2));
                return true;
            }
            case SendRequest.ID_GroupDataList2:
            case SendRequest.ID_GroupDataList2_Muti: {
                String uid = r.str();
                Packet p;
                synchronized (ImTcpFeatures.class) {
                    p = new Packet(ON_GROUP_DATA_LIST2).list(groupsOf(uid), (q, g) -> groupInfo2(q, g, uid));
                }
                s.send(p);
                return true;
            }
            case SendRequest.ID_CreateGroup: {
                String uid = r.str();
                String name = r.str();
                List<String> members = readList(r);
                r.i32(); // company id
                List<String> all = new ArrayList<>();
                all.add(uid);
                for (String m : members) {
                    if (!all.contains(m) && ImTcp.user(m, false) != null) {
                        all.add(m);
                    }
                }
                if (name.trim().isEmpty() || all.size() < 2) {
                    s.send(new Packet(ON_CREATE_GROUP_FAILED).str(uid).str(name));
                    return true;
                }
                Group g = new Group(newId(), name, uid);
                g.members.addAll(all);
                synchronized (ImTcpFeatures.class) {
                    groups.put(g.id, g);
                }
                sendToAll(all, new Packet(ON_CREATE_GROUP_SUCCESS).str(uid).str(g.id).str(name).list(all, Packet::str));
                return true;
            }
            case SendRequest.ID_AddGroupMember2: {
                String uid = r.str();
                String gid = r.str();
                List<String> add = readList(r);
                Group g = group(gid);
                if (g == null || !g.members.contains(uid)) {
                    s.send(new Packet(ON_ADD_GROUP_MEMBER_FAILED).str(gid).str(uid));
                    return true;
                }
                synchronized (ImTcpFeatures.class) {
                    for (String m : add) {
                        if (!g.members.contains(m) && ImTcp.user(m, false) != null) {
                            g.members.add(m);
                        }
                    }
                }
                for (String m : new ArrayList<>(g.members)) {
                    Packet p = new Packet(ON_ADD_GROUP_MEMBER_SUCCESS2).str(uid);
                    synchronized (ImTcpFeatures.class) {
                        groupInfo2(p, g, m);
                    }
                    sendTo(m, p);
                }
                return true;
            }
            case SendRequest.ID_DelGroupMember: {
                String uid = r.str();
                String gid = r.str();
                List<String> del = readList(r);
                Group g = group(gid);
                boolean self = del.size() == 1 && del.get(0).equals(uid);
                boolean may = g != null && (self || g.creator.equals(uid) || g.admins.contains(uid)) && !del.contains(g.creator);
                if (!may) {
                    s.send(new Packet(ON_DEL_GROUP_MEMBER_FAILED).str(gid).str(uid));
                    return true;
                }
                removeMembers(g, uid, del);
                return true;
            }
            case SendRequest.ID_DismissGroup: {
                String uid = r.str();
                String gid = r.str();
                Group g = group(gid);
                if (g == null || !g.creator.equals(uid) || !uid.equals(s.uid)) {
                    s.send(new Packet(ON_DISMISS_GROUP_FAILED).str(uid).str(gid));
                    return true;
                }
                synchronized (ImTcpFeatures.class) {
                    groups.remove(gid);
                }
                sendToAll(g.members, new Packet(ON_DISMISS_GROUP_SUCCESS).str(uid).str(gid));
                return true;
            }
            case SendRequest.ID_SetGroupName: {
                String uid = r.str();
                String gid = r.str();
                String name = r.str();
                String icon = r.str();
                Group g = group(gid);
                if (g == null || !g.members.contains(uid) || name.trim().isEmpty()) {
                    s.send(new Packet(ON_SET_GROUP_NAME_FAILED).str(gid).str(name));
                    return true;
                }
                synchronized (ImTcpFeatures.class) {
                    g.name = name;
                    g.icon = icon;
                }
                sendToAll(g.members, new Packet(ON_SET_GROUP_NAME_SUCCESS).str(gid).str(name).str(icon));
                return true;
            }
            case SendRequest.ID_SetGroupAdmin:
            case SendRequest.ID_RemoveGroupAdmin: {
                String uid = r.str();
                String gid = r.str();
                String target = r.str();
                Group g = group(gid);
                boolean set = id == SendRequest.ID_SetGroupAdmin;
                if (g == null || !g.creator.equals(uid) || !g.members.contains(target)) {
                    s.send(new Packet(set ? ON_SET_GROUP_ADMIN_FAILED : ON_REMOVE_GROUP_ADMIN_FAILED).str(gid).str(target));
                    return true;
                }
                synchronized (ImTcpFeatures.class) {
                    g.admins.remove(target);
                    if (set) {
                        g.admins.add(target);
                    }
                }
                // the group, the member and who made the change (the app's client of that user tells the group)
                sendToAll(g.members, new Packet(set ? ON_SET_GROUP_ADMIN_SUCCESS : ON_REMOVE_GROUP_ADMIN_SUCCESS).str(gid)
                        .str(target).str(uid));
                return true;
            }
            case SendRequest.ID_GroupCreatorChange: {
                String gid = r.str();
                String uid = r.str();
                String next = r.str();
                Group g = group(gid);
                if (g == null || !g.creator.equals(uid) || !g.members.contains(next)) {
                    return true;
                }
                synchronized (ImTcpFeatures.class) {
                    g.creator = next;
                    g.admins.remove(next);
                }
                sendToAll(g.members, new Packet(ON_GROUP_CREATOR_CHANGE_SUCCESS).str(gid).str(uid).str(next));
                return true;
            }
            case SendRequest.ID_SetGroupDisturbState: {
                String uid = r.str();
                String gid = r.str();
                int state = r.i32();
                Group g = group(gid);
                if (g != null) {
                    synchronized (ImTcpFeatures.class) {
                        g.disturb.put(uid, state);
                    }
                    s.send(new Packet(ON_SET_GROUP_DISTURB_STATE_SUCCESS).str(uid).str(gid).i32(state));
                }
                return true;
            }
            case SendRequest.ID_SetGroupUserExitState: {
                String uid = r.str();
                String gid = r.str();
                String state = r.str();
                Group g = group(gid);
                if (g != null && g.creator.equals(uid)) {
                    synchronized (ImTcpFeatures.class) {
                        g.exitState = state;
                    }
                    sendToAll(g.members, new Packet(ON_SET_GROUP_USER_EXIT_STATE_SUCCESS).str(gid).str(uid).str(state));
                }
                return true;
            }
            case SendRequest.ID_UserExitGroupOk: {
                String uid = r.str();
                String leaver = r.str();
                String gid = r.str();
                Group g = group(gid);
                if (g == null || !(g.creator.equals(uid) || g.admins.contains(uid))) {
                    return true;
                }
                synchronized (ImTcpFeatures.class) {
                    g.exitRequests.remove(leaver);
                }
                removeMembers(g, leaver, Collections.singletonList(leaver));
                return true;
            }
            case SendRequest.ID_GetGroupUserExitRecord: {
                String uid = r.str();
                String gid = r.str();
                Group g = group(gid);
                Packet p = new Packet(ON_GET_GROUP_USER_EXIT_RECORD_SUCCESS).str(gid).str(uid);
                synchronized (ImTcpFeatures.class) {
                    Map<String, String> req = g == null ? new LinkedHashMap<String, String>() : g.exitRequests;
                    p.i32(req.size());
                    for (Map.Entry<String, String> e : req.entrySet()) {
                        p.str(e.getKey()).str(e.getValue());
                    }
                }
                s.send(p);
                return true;
            }
            case SendRequest.ID_UserGetGroupMemberInfo2: {
                String uid = r.str();
                String gid = r.str();
                Group g = group(gid);
                if (g == null) {
                    s.send(new Packet(ON_GROUP_INFO_WITH_MOBILE_FAILED).str(gid).str(uid));
                    return true;
                }
                Packet p = new Packet(ON_GROUP_INFO_WITH_MOBILE_SUCCESS2);
                synchronized (ImTcpFeatures.class) {
                    groupInfo2(p, g, uid);
                }
                s.send(p);
                return true;
            }
            case SendRequest.ID_MobileGetRoleInGroup: {
                String uid = r.str();
                String gid = r.str();
                Group g = group(gid);
                if (g == null || !g.members.contains(uid)) {
                    s.send(new Packet(ON_MOBILE_GET_ROLE_IN_GROUP_FAILED).str(uid).str(gid));
                    return true;
                }
                int role = g.creator.equals(uid) ? ROLE_CREATER : g.admins.contains(uid) ? ROLE_ADMIN : ROLE_MEMBER;
                s.send(new Packet(ON_MOBILE_GET_ROLE_IN_GROUP_SUCCESS).str(gid).str(uid).enm(role));
                return true;
            }
            case SendRequest.ID_GetGroupFileRecord: {
                String uid = r.str();
                String gid = r.str();
                // a group's files are the file messages sent into it: "path||name||size"
                List<GroupMsg> files = new ArrayList<>();
                for (GroupMsg m : messagesOf(gid)) {
                    if (isFile(m.type) && !removedFiles.contains(m.id)) {
                        files.add(0, m);
                    }
                }
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Packet p = new Packet(ON_GET_GROUP_FILE_RECORD_SUCCESS).str(gid).str(uid).i32(files.size());
                for (GroupMsg m : files) {
                    String[] parts = m.text.split("\\|\\|");
                    long size = 0;
                    if (parts.length > 2) {
                        try {
                            size = Long.parseLong(parts[2].trim());
                        } catch (NumberFormatException ignored) {
                            size = 0;
                        }
                    }
                    p.str(m.id).str(gid).str(m.from).str(parts.length > 1 ? parts[1] : parts[0]).str(parts[0]).lng(size)
                            .str(f.format(new Date(m.time)));
                }
                s.send(p);
                return true;
            }
            case SendRequest.ID_GetNoticeMessageByGroupID: {
                String uid = r.str();
                String gid = r.str();
                int index = r.i32();
                List<Notice> all = noticesOf(gid);
                int pageSize = 15;
                int from = Math.max(index, 0) * pageSize;
                List<Notice> page = from >= all.size() ? new ArrayList<Notice>()
                        : all.subList(from, Math.min(all.size(), from + pageSize));
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Packet p = new Packet(ON_GET_NOTICE_MESSAGE_BY_GROUP_ID_SUCCESS).str(uid).str(gid).i32(index).i32(all.size())
                        .i32(page.size());
                for (Notice n : page) {
                    p.str(n.id).str(n.from).str(n.title).str(n.text).str(n.img).str(f.format(new Date(n.time)));
                }
                s.send(p);
                return true;
            }
            case SendRequest.ID_DelNoticeMessageByNoticeID: {
                String uid = r.str();
                String gid = r.str();
                String nid = r.str();
                Group g = group(gid);
                if (g != null && (g.creator.equals(uid) || g.admins.contains(uid))) {
                    synchronized (ImTcpFeatures.class) {
                        notices.removeIf(n -> n.id.equals(nid));
                    }
                    s.send(new Packet(ON_DEL_NOTICE_MESSAGE_BY_NOTICE_ID_SUCCESS).str(uid).str(nid));
                }
                return true;
            }
            case SendRequest.ID_MeetingDataList:
            case SendRequest.ID_MeetingDataList_Muti: {
                String uid = r.str();
                Packet p;
                synchronized (ImTcpFeatures.class) {
                    p = new Packet(ON_MEETING_DATA_LIST).list(meetingsOf(uid), ImTcpFeatures::meetingInfo);
                }
                s.send(p);
                return true;
            }
            case SendRequest.ID_CreateMeeting: {
                String uid = r.str();
                String title = r.str();
                List<String> members = readList(r);
                String startText = r.str();
                // meeting times travel in seconds, as the app reads them (times 1000 for a date)
                long start = System.currentTimeMillis() / 1000;
                try {
                    start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startText).getTime() / 1000;
                } catch (java.text.ParseException ignored) {
                    // no readable start time: the meeting starts now
                }
                if (title.trim().isEmpty()) {
                    s.send(new Packet(ON_CREATE_MEETING_FAILED).str(uid).str(title));
                    return true;
                }
                Meeting m = new Meeting(newId(), title, uid, start);
                m.members.add(uid);
                for (String u : members) {
                    if (!m.members.contains(u) && ImTcp.user(u, false) != null) {
                        m.members.add(u);
                    }
                }
                synchronized (ImTcpFeatures.class) {
                    meetings.put(m.id, m);
                }
                sendToAll(m.members, new Packet(ON_CREATE_MEETING_SUCCESS).str(uid).str(m.id).str(title)
                        .list(m.members, Packet::str).lng(start).str(m.id));
                return true;
            }
            case SendRequest.ID_AddMeetingMember:
            case SendRequest.ID_DelMeetingMember: {
                String uid = r.str();
                String mid = r.str();
                List<String> list = readList(r);
                Meeting m = meeting(mid);
                if (m == null || !m.creator.equals(uid)) {
                    return true;
                }
                List<String> told;
                Packet p;
                synchronized (ImTcpFeatures.class) {
                    told = new ArrayList<>(m.members);
                    for (String u : list) {
                        if (id == SendRequest.ID_AddMeetingMember && !m.members.contains(u)
                                && (ImTcp.user(u, false) != null || ImHttp.tmpUser(u) != null)) {
                            m.members.add(u);
                            told.add(u);
                        } else if (id == SendRequest.ID_DelMeetingMember && !u.equals(m.creator)) {
                            m.members.remove(u);
                        }
                    }
                    p = id == SendRequest.ID_AddMeetingMember ? meetingInfo(new Packet(ON_ADD_MEETING_MEMBER_SUCCESS).str(uid), m)
                            : new Packet(ON_DEL_MEETING_MEMBER_SUCCESS).str(uid).str(mid);
                }
                sendToAll(told, p.list(list, Packet::str));
                return true;
            }
            case SendRequest.ID_EndMeeting: {
                String uid = r.str();
                String mid = r.str();
                String comment = r.str();
                Meeting m = meeting(mid);
                if (m == null || !m.creator.equals(uid) || m.ended) {
                    s.send(new Packet(ON_END_MEETING_FAILED).str(uid).str(mid));
                    return true;
                }
                synchronized (ImTcpFeatures.class) {
                    m.ended = true;
                    m.comment = comment;
                    m.end = System.currentTimeMillis() / 1000;
                }
                sendToAll(m.members, new Packet(ON_END_MEETING_SUCCESS).str(uid).str(mid).str(comment).lng(m.end));
                return true;
            }
            case SendRequest.ID_DismissMeeting: {
                String uid = r.str();
                String mid = r.str();
                Meeting m = meeting(mid);
                if (m == null || !m.creator.equals(uid)) {
                    s.send(new Packet(ON_DISMISS_MEETING_FAILED).str(uid).str(mid));
                    return true;
                }
                synchronized (ImTcpFeatures.class) {
                    meetings.remove(mid);
                }
                sendToAll(m.members, new Packet(ON_DISMISS_MEETING_SUCCESS).str(uid).str(mid));
                return true;
            }
            case SendRequest.ID_GetMeetingDetailInfo: {
                String uid = r.str();
                String mid = r.str();
                Meeting m = meeting(mid);
                if (m == null) {
                    s.send(new Packet(ON_GET_MEETING_DETAIL_INFO_FAILED).str(uid).str(mid));
                    return true;
                }
                Packet p;
                synchronized (ImTcpFeatures.class) {
                    p = new Packet(ON_GET_MEETING_DETAIL_INFO).str(uid).str(mid).list(m.files, ImTcpFeatures::attachFile)
                            .enm(m.ended ? 1 : 0).lng(m.start).lng(m.end).str(m.creator).str(m.comment);
                }
                s.send(p);
                return true;
            }
            case SendRequest.ID_UpFileFinishInMeet: {
                String uid = r.str();
                String mid = r.str();
                MeetFile f = new MeetFile();
                f.id = r.str();
                f.name = r.str();
                f.path = r.str();
                f.upUser = r.str();
                f.size = r.i64();
                f.upTime = r.i64();
                if (f.id.isEmpty()) {
                    f.id = newId();
                }
                if (f.upUser.isEmpty()) {
                    f.upUser = uid;
                }
                if (f.upTime <= 0) {
                    f.upTime = System.currentTimeMillis();
                }
                Meeting m = meeting(mid);
                if (m != null) {
                    synchronized (ImTcpFeatures.class) {
                        m.files.add(f);
                    }
                    sendToAll(m.members, attachFile(new Packet(ON_UP_FILE_FINISH_IN_MEET_SUCCESS).str(mid), f));
                }
                return true;
            }
            case SendRequest.ID_DelFileInMeet: {
                String uid = r.str();
                String mid = r.str();
                String fid = r.str();
                Meeting m = meeting(mid);
                if (m != null) {
                    synchronized (ImTcpFeatures.class) {
                        m.files.removeIf(f -> f.id.equals(fid) && (f.upUser.equals(uid) || m.creator.equals(uid)));
                    }
                    sendToAll(m.members, new Packet(ON_DEL_FILE_IN_MEET_SUCCESS).str(mid).str(fid).str(mid));
                }
                return true;
            }
            case SendRequest.ID_GetSystemNotifyMsg2:
            case SendRequest.ID_GetFollowMsg: {
                String uid = r.str();
                long before = r.i64();
                int count = Math.max(r.i32(), 1);
                boolean follow = id == SendRequest.ID_GetFollowMsg;
                List<Note> mine = new ArrayList<>();
                synchronized (ImTcpFeatures.class) {
                    for (Note n : notes) {
                        if (n.to.equals(uid) && n.follow == follow && (before <= 0 || n.time < before)) {
                            mine.add(0, n);
                        }
                    }
                }
                List<Note> page = mine.subList(0, Math.min(count, mine.size()));
                s.send(new Packet(follow ? ON_GET_FOLLOW_MSG_SUCCESS : ON_GET_SYSTEM_NOTIFY_MSG_SUCCESS2).str(uid)
                        .i32(page.size()).i32(mine.size()).list(page, (q, n) -> {
                            q.str(n.id).str(n.from).str(n.fromName).str(n.to).str(n.content).lng(n.time);
                            if (!follow) {
                                q.i32(n.read ? 1 : 0);
                            }
                        }));
                return true;
            }
            case SendRequest.ID_SetSystemNoticeHasOpen: {
                String msgId = r.str();
                String uid = r.str();
                synchronized (ImTcpFeatures.class) {
                    for (Note n : notes) {
                        if (n.id.equals(msgId) && n.to.equals(uid)) {
                            n.read = true;
                        }
                    }
                }
                s.send(new Packet(ON_SET_SYSTEM_NOTICE_HAS_OPEN).str(uid).i32(1).str(msgId));
                return true;
            }
            case SendRequest.ID_DeleteSystemNotifyMsg: {
                String uid = r.str();
                String msgId = r.str();
                synchronized (ImTcpFeatures.class) {
                    notes.removeIf(n -> n.id.equals(msgId) && n.to.equals(uid));
                }
                s.send(new Packet(ON_DELETE_SYSTEM_NOTIFY_MSG_SUCCESS).str(uid).str(msgId));
                return true;
            }
            case SendRequest.ID_CleanSystemNotifyMsg: {
                String uid = r.str();
                synchronized (ImTcpFeatures.class) {
                    notes.removeIf(n -> n.to.equals(uid) && !n.follow);
                }
                s.send(new Packet(ON_CLEAN_SYSTEM_NOTIFY_MSG_SUCCESS).str(uid));
                return true;
            }
            case SendRequest.ID_GetUserPacket: {
                String uid = r.str();
                s.send(new Packet(ON_GET_USER_PACKET_SUCCESS).str(uid).i32(balance(uid)));
                return true;
            }
            case SendRequest.ID_SendRedPacket:
                sendRedPacket(s, r);
                return true;
            case SendRequest.ID_RobRedPacket: {
                String uid = r.str();
                String uname = r.str();
                r.str();
                r.str();
                String pid = r.str();
                robRedPacket(s, uid, uname, pid);
                return true;
            }
            case SendRequest.ID_GetPacketDetailInfo: {
                String uid = r.str();
                String pid = r.str();
                RedPacket rp = packet(pid);
                if (rp != null) {
                    s.send(packetDetail(rp, s.uid == null ? uid : s.uid));
                }
                return true;
            }
            case SendRequest.ID_GetUserSignedMsg: {
                String uid = r.str();
                String target = r.str();
                String date = r.str();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
                List<GroupMsg> signed;
                synchronized (ImTcpFeatures.class) {
                    signed = groupMessages.stream().filter(m -> m.type == MSG_SIGNED && m.from.equals(target)
                            && f.format(new Date(m.time)).equals(date)).collect(Collectors.toList());
                }
                s.send(new Packet(ON_GET_USER_SIGNED_MSG_SUCCESS).str(uid).str(target).list(signed, Packet::msg3));
                return true;
            }
            case SendRequest.ID_RequestAV: {
                String uid = r.str();
                String target = r.str();
                int type = r.i32();
                if (!ImTcp.isOnline(target)) {
                    s.send(new Packet(ON_REQUEST_AV_FAILED).str(target).str(""));
                    return true;
                }
                Packet p = new Packet(ON_REQUEST_AV_SUCCESS).str(uid).str(target).i32(type);
                s.send(p);
                sendTo(target, p);
                return true;
            }
            case SendRequest.ID_GetPushProjectList: {
                String uid = r.str();
                Set<String> off;
                synchronized (ImTcpFeatures.class) {
                    off = new HashSet<>(pushOff.getOrDefault(uid, Collections.emptySet()));
                }
                s.send(new Packet(GET_PUSH_PROJECT_LIST).str(uid).list(Arrays.asList(PUSH_PROJECTS),
                        (p, pr) -> p.str(pr[0]).str(pr[1]).i32(off.contains(pr[0]) ? 0 : 1)));
                return true;
            }
            case SendRequest.ID_SetPushProjectState: {
                String uid = r.str();
                String project = r.str();
                int state = r.i32();
                int terminal = r.i32();
                synchronized (ImTcpFeatures.class) {
                    Set<String> off = pushOff.computeIfAbsent(uid, k -> new HashSet<>());
                    if (state == 0) {
                        off.add(project);
                    } else {
                        off.remove(project);
                    }
                }
                s.send(new Packet(SET_PUSH_PROJECT_STATE_SUCCESS).str(uid).str(project).i32(state).i32(terminal));
                return true;
            }
            default:
                return false;
        }
    }

    static Packet attachFile(Packet p, MeetFile f) {
        return p.str(f.id).str(f.name).str(f.path).str(f.upUser).lng(f.size).lng(f.upTime);
    }

    // ------------------------------------------------------------------ red packets

    private static void sendRedPacket(Session s, Reader r) {
        int chatType = r.i32();
        String uid = r.str();
        String target = r.str();
        r.str(); // target name
        String uname = r.str();
        int money = r.i32();
        int count = r.i32();
        String text = r.str();
        RedPacket rp;
        int rest;
        synchronized (ImTcpFeatures.class) {
            int have = balance(uid);
            Group g = groups.get(target);
            boolean inChat = chatType == CHAT_GROUP ? g != null && g.members.contains(uid) : ImTcp.user(target, false) != null;
            if (!inChat || count < 1 || money < count || money > have) {
                s.send(new Packet(ON_SEND_RED_PACKET_FAILED).str(uid).i32(money).i32(have));
                return;
            }
            rest = have - money;
            balances.put(uid, rest);
            rp = new RedPacket(newId(), uid, uname, target, chatType, money, count, text);
            packets.put(rp.id, rp);
        }
        s.send(new Packet(ON_SEND_RED_PACKET_SUCCESS).str(uid).i32(money).i32(rest));
        String body = rp.id + MARK + text;
        if (chatType == CHAT_GROUP) {
            groupDeliver(null, uid, uname, target, CHAT_GROUP, MSG_PACKET, body, Font.PLAIN, null, null);
        } else {
            ImTcp.deliver(null, uid, target, MSG_PACKET, body, Font.PLAIN, null);
        }
    }

    private static void robRedPacket(Session s, String uid, String uname, String pid) {
        RedPacket rp;
        int share = 0;
        synchronized (ImTcpFeatures.class) {
            rp = packets.get(pid);
            if (rp == null) {
                return;
            }
            Group g = groups.get(rp.target);
            boolean may = rp.chatType == CHAT_GROUP ? g != null && g.members.contains(uid) : rp.target.equals(uid);
            if (may && !rp.taken.containsKey(uid) && rp.taken.size() < rp.count) {
                int leftCount = rp.count - rp.taken.size();
                if (leftCount == 1) {
                    share = rp.left;
                } else {
                    // at least one cent for each share still to come
                    int max = Math.max(1, Math.min(rp.left - (leftCount - 1), 2 * rp.left / leftCount));
                    share = 1 + random.nextInt(max);
                }
                rp.left -= share;
                rp.taken.put(uid, share);
                rp.names.put(uid, uname);
                rp.times.put(uid, System.currentTimeMillis());
                balances.put(uid, balance(uid) + share);
            }
        }
        s.send(packetDetail(rp, uid));
        if (share > 0) {
            String tip = rp.id + MARK + uname + "领取了" + rp.fromName + "的红包";
            if (rp.chatType == CHAT_GROUP) {
                groupDeliver(null, uid, uname, rp.target, CHAT_GROUP, MSG_PACKET_TIP, tip, Font.PLAIN, null, null);
            } else {
                ImTcp.deliver(null, uid, rp.from, MSG_PACKET_TIP, tip, Font.PLAIN, null);
            }
        }
    }

    /**
     * The packet as the viewer sees it: sender, packet id, title, share count, the viewer's own share, the state
     * (0 a share is still to be had, 1 the viewer has one, 2 all taken), the viewer's purse, the packet's amount,
     * and who took what.
     */
    static Packet packetDetail(RedPacket rp, String viewer) {
        synchronized (ImTcpFeatures.class) {
            Integer mine = rp.taken.get(viewer);
            int state = mine != null ? 1 : rp.taken.size() < rp.count ? 0 : 2;
            return new Packet(ON_GET_PACKET_DETAIL_INFO_SUCCESS).str(viewer).str(rp.from).str(rp.id).str(rp.title)
                    .i32(rp.count).i32(mine == null ? 0 : mine).i32(state).i32(balance(viewer)).i32(rp.money)
                    .list(new ArrayList<>(rp.taken.keySet()), (q, u) -> q.str(u).str(rp.names.get(u)).i32(rp.taken.get(u))
                            .lng(rp.times.get(u)));
        }
    }

    /**
     * Command line for another user of a running stand-in: uploads a picture or a file to the file server as the
     * app does, then logs in (PC terminal), sends it to TOUID as an image or file message and logs out.
     *   ImTcpFeatures sendimage|sendfile FROMUID TOUID PATH
     * or sends where the user is as a location message (an image message "LON,LAT||map", as the app sends it):
     *   ImTcpFeatures sendlocation FROMUID TOUID LON,LAT
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 4 && "sendlocation".equals(args[0])) {
            System.exit(ImTcp.sendOverTcp(args[1], args[2], MSG_IMAGE, args[3] + "||map") ? 0 : 1);
        }
        if (args.length != 4 || !("sendimage".equals(args[0]) || "sendfile".equals(args[0]))) {
            System.err.println("usage: ImTcpFeatures sendimage|sendfile FROMUID TOUID PATH");
            System.exit(2);
        }
        java.io.File f = new java.io.File(args[3]);
        boolean image = "sendimage".equals(args[0]);
        String other = image ? "" : java.net.URLEncoder.encode(f.getName() + "||" + f.length(), "UTF-8");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                + StandIns.HTTP_PORT + "/file/postdata?type=" + (image ? "image" : "file") + "&other=" + other).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(java.nio.file.Files.readAllBytes(f.toPath()));
        }
        String body;
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            body = in.useDelimiter("\\A").next().trim();
        }
        // a file travels as "path||name||size", a picture as "thumbnail||picture"
        System.exit(ImTcp.sendOverTcp(args[1], args[2], image ? MSG_IMAGE : MSG_FILE, body) ? 0 : 1);
    }
}
