/*
 * Stands in for the IM TCP server (chat server) that the app's ldbook.web.BotConnection talks to.
 * Listens on 127.0.0.1:18090 (StandIns.TCP_PORT). Frames are a 4-byte big-endian length and a payload; a
 * connection whose first frame is SM4-encrypted (manifest meta Encode = true) is answered encrypted.
 * Payload: an int request id, then fields (int 4, long 8, bool 1, String = int length + UTF-8, enum = int
 * ordinal, list = int count + items). Request ids are the app's SendRequest.ID_* constants; reply ids are the
 * ones the app's ReceiveCallback reads.
 * Keeps users (seeded from stubs/data/users.json), logged-in sessions, one-to-one messages, unread counts and
 * recent chats in memory; routes a message to every session of its receiver and syncs it to the sender's other
 * sessions; answers heartbeats, server time, history, recall, read receipts, the send switches of the contact
 * cards (NotifyUserSendStatus, GetUserSendStatusList); can kick a user. Groups, meetings,
 * notices, files, search, system notifications, red packets and call signalling are served by ImTcpFeatures.
 * Command line: `send FROMUID TOUID TEXT` logs in as FROMUID over TCP (PC terminal) and sends TEXT to TOUID
 * through a running stand-in; `merge FROMUID TOUID WITHUID N` sends TOUID the last N messages of FROMUID's chat
 * with WITHUID as one merged message, as the app's forward screen builds it; `online UID SECONDS` keeps UID on line
 * that long and prints what it receives;
 * `wait MS COMMAND...` runs the command after MS ms; `disable UID` (`enable UID`) has a running stand-in disable
 * (enable) the user, who is told and signed out (POST /im/admin/enable?uid&enable=0|1 on the HTTP stand-in),
 * `kick UID` ends the user's sessions as a sign-in on another phone does (/im/admin/kick?uid); `notify UID JSON` gives
 * the user a system notice from the office system, `follow UID FROMUID JSON` a follow alert from FROMUID
 * (/im/admin/notify?uid&content[&follow=1&from]); no argument (or
 * `serve`) runs the server. A user whose "enabled" is 0 is refused at login (the app shows its disabled-account
 * dialog). Keeps the GeTui push id each user's Android device reports (SetAndoridDeviceType); a message for a user
 * with no session goes to that push id through PushCloud.
 */
package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.quarelor.ldbook.tools.SM4Tool;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;

public class ImTcp {

    // ---- reply / push ids (server -> client), as the app's ReceiveCallback reads them
    static final int ON_USER_LOGIN_SUCCESS = -401957309;
    static final int ON_USER_KICK_NOTIFY = -1955199656;
    static final int ON_USER_ENABLE_SUCCESS = -1642948553;
    static final int ON_USER_ONLINE_LIST = -1257501254;
    static final int ON_USER_ONLINE_NOTIFY = -1510072987;
    static final int ON_USER_OFFLINE_NOTIFY = -2056590781;
    static final int ON_HEART_BEAT = 484954206;
    static final int ON_GET_SERV_TIME_SUCCESS = -284511416;
    static final int ON_USER_MESSAGE = -329513858;
    static final int ON_USER_MESSAGE_SYNC = -1647238087;
    static final int ON_USER_MESSAGE_FAILED = 1452650075;
    static final int ON_SERV_HAS_RECV_MSG = 1867931253;
    static final int ON_GET_RECENT_CHAT_MSG_SUCCESS3 = 1069421478;
    static final int ON_REMOVE_RECENT_CHAT_MSG_SUCCESS = -1797592681;
    static final int ON_SET_CLIENT_USER_CHAT_STATE_SUCCESS = -266229692;
    static final int ON_USER_ROAM_MESSAGE2_SUCCESS = -1747873786;
    static final int ON_REVOCATION_USER_MSG_SUCCESS = -905610423;
    static final int ON_USER_EXIT_FOR_IOS_SUCCESS = -762176488;
    static final int ON_USER_LAST_LOGIN_TIME_SUCCESS = 798392556;
    static final int ON_SET_ANDROID_DEVICE_TYPE_SUCCESS = 568532066;
    static final int ON_GET_USER_SEND_STATUS_LIST = -1238319045;
    static final int ON_NOTIFY_USER_SEND_STATUS_SUCCESS = -1045486729;
    static final int ON_SET_USER_SEND_STATUS = 1626229257;

    // ---- enum ordinals, in the order of the app's Method enums
    static final int CHAT_USER = 0;
    static final int MSG_TEXT = 0;
    static final int MSG_MERGER = 12;

    /** One user of the stand-in. */
    public static class User {
        public final String uid;
        public final String username;
        public final String realname;
        boolean enabled = true;
        public long lastLogin;
        public long lastLogout;

        User(String uid, String username, String realname) {
            this.uid = uid;
            this.username = username;
            this.realname = realname;
        }
    }

    /** A message's font (the app's Method.FontInfo): face, size, colour. */
    static class Font {
        static final Font PLAIN = new Font("", (byte) 9, 0);
        final String type;
        final byte size;
        final int color;

        Font(String type, byte size, int color) {
            this.type = type;
            this.size = size;
            this.color = color;
        }

        /** Reads one as the app writes it. */
        Font(Reader r) {
            this(r.str(), r.i8(), r.i32());
        }
    }

    /** One stored message: one-to-one (to a user), or to a group or meeting (ImTcpFeatures.GroupMsg). */
    public static class Msg {
        public final String id;
        public final String from;
        public final String to;
        public final int type;
        public final long time;
        public final String text;
        final Font font;
        public boolean received;

        Msg(String id, String from, String to, int type, long time, String text, Font font) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.time = time;
            this.text = text;
            this.font = font;
        }

        /** The sender's name as a reply shows it. */
        String fromName() {
            User u = user(from, false);
            return u == null ? from : u.realname;
        }
    }

    /** A user's entry for one other user in the recent-chat list. */
    static class Recent {
        int chatType = CHAT_USER;
        String lastText = "";
        long time;
        int unread;
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    static final List<Msg> messages = new ArrayList<>();
    /** owner uid -> (other uid -> entry) */
    private static final Map<String, Map<String, Recent>> recents = new LinkedHashMap<>();
    /** uid -> the chat the user has open */
    static final Map<String, String> openChat = new LinkedHashMap<>();
    /** uid -> the GeTui client id its Android device reported (SetAndoridDeviceType with type 0) */
    static final Map<String, String> pushIds = new java.util.concurrent.ConcurrentHashMap<>();
    /** The send switches users turned on on a contact's card (NotifyUserSendStatus): "user>target". */
    static final java.util.Set<String> sendStatus = new java.util.LinkedHashSet<>();
    static final List<Session> sessions = new CopyOnWriteArrayList<>();
    private static ServerSocket server;

    /** Called by StandIns.start(): starts the TCP listener next to the HTTP stand-ins. */
    public static void register(HttpServer http) throws IOException {
        PushCloud.register(http);
        start();
        // the server's console: a user disabled (enable=0) or enabled again, as the command line's disable/enable asks
        http.createContext("/im/admin/enable", ex -> {
            Map<String, String> q = ImHttp.form(ex);
            ImHttp.answer(ex, enable(q.getOrDefault("uid", ""), !"0".equals(q.get("enable"))) ? "{\"success\":true}"
                    : "{\"success\":false,\"message\":\"no such user\"}");
        });
        // ... and a signed-in user's sessions ended (the kick a sign-in on another phone makes), as `kick UID` asks
        http.createContext("/im/admin/kick", ex -> {
            String uid = ImHttp.form(ex).getOrDefault("uid", "");
            boolean online = isOnline(uid);
            kick(uid);
            ImHttp.answer(ex, online ? "{\"success\":true}" : "{\"success\":false,\"message\":\"not signed in\"}");
        });
        // ... and a system notice (from the office system) or a follow alert (from a user), as `notify`/`follow` ask
        http.createContext("/im/admin/notify", ex -> {
            Map<String, String> q = ImHttp.form(ex);
            String uid = q.getOrDefault("uid", "");
            String from = q.getOrDefault("from", "oa");
            Map<String, String> who = ImHttp.byId(from);
            boolean known = ImHttp.byId(uid) != null && ("oa".equals(from) || who != null);
            if (known) {
                ImTcpFeatures.notifyUser(uid, from, who == null ? "办公系统" : who.get("urealname"), q.getOrDefault("content", ""),
                        "1".equals(q.get("follow")));
            }
            ImHttp.answer(ex, known ? "{\"success\":true}" : "{\"success\":false,\"message\":\"no such user\"}");
        });
    }

    /** Disables or enables a user: the directory and later logins follow; every session is told, the user's are closed. */
    public static boolean enable(String uid, boolean on) {
        User u = user(uid, false);
        Map<String, String> dir = ImHttp.byId(uid);
        if (u == null) {
            return false;
        }
        u.enabled = on;
        if (dir != null) {
            synchronized (ImHttp.class) {
                dir.put("enabled", on ? "1" : "0");
            }
        }
        for (Session s : sessions) {
            if (s.loggedIn) {
                s.send(new Packet(ON_USER_ENABLE_SUCCESS).str(s.uid).str(uid).bool(on));
                if (!on && uid.equals(s.uid)) {
                    s.close();
                }
            }
        }
        System.out.println("stand-in: user " + uid + (on ? " enabled" : " disabled"));
        return true;
    }

    /** Starts the listener once; returns at once when it is already up. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        loadUsers();
        server = new ServerSocket(StandIns.TCP_PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Session session = new Session(s);
                    sessions.add(session);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ImTcp-accept");
        t.setDaemon(true);
        t.start();
    }

    // ------------------------------------------------------------------ users

    static synchronized void loadUsers() {
        String path = System.getProperty("stub.data", "stubs/data") + "/users.json";
        File f = new File(path);
        if (!f.exists()) {
            return;
        }
        try {
            String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Matcher obj = Pattern.compile("\\{([^{}]*)\\}").matcher(json);
            while (obj.find()) {
                String body = obj.group(1);
                String uid = field(body, "uid");
                if (uid != null) {
                    String username = field(body, "username");
                    String realname = field(body, "urealname");
                    User u = new User(uid, username == null ? uid : username, realname == null ? uid : realname);
                    u.enabled = !"0".equals(field(body, "enabled"));
                    users.put(uid, u);
                }
            }
        } catch (IOException e) {
            System.err.println("ImTcp: cannot read " + path + ": " + e);
        }
    }

    private static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(body);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(3);
    }

    /** Adds a user the directory took on after the start (a guest account of IdsHttp), unless known. */
    static synchronized void addUser(String uid, String username, String realname) {
        if (!users.containsKey(uid)) {
            users.put(uid, new User(uid, username, realname));
        }
    }

    /** The stored user, or null. Without a users file every user id is accepted as it logs in. */
    static synchronized User user(String uid, boolean create) {
        User u = users.get(uid);
        if (u == null && create && !new File(System.getProperty("stub.data", "stubs/data") + "/users.json").exists()) {
            u = new User(uid, uid, uid);
            users.put(uid, u);
        }
        return u;
    }

    // ------------------------------------------------------------------ what tests and the command line use

    /**
     * Sends a text message as user {@code from} to user {@code to}, as if from's PC client had sent it:
     * stored, counted unread and pushed to every session of {@code to}. Returns the message id.
     */
    public static String send(String from, String to, String text) {
        String id = UUID.randomUUID().toString();
        deliver(null, from, to, MSG_TEXT, text, Font.PLAIN, id);
        return id;
    }

    /** Messages stored between the two users, oldest first. */
    public static synchronized List<Msg> messagesBetween(String a, String b) {
        List<Msg> r = new ArrayList<>();
        for (Msg m : messages) {
            if ((m.from.equals(a) && m.to.equals(b)) || (m.from.equals(b) && m.to.equals(a))) {
                r.add(m);
            }
        }
        return r;
    }

    /** Whether the user has a logged-in session. */
    public static boolean isOnline(String uid) {
        for (Session s : sessions) {
            if (uid.equals(s.uid)) {
                return true;
            }
        }
        return false;
    }

    /** When a logged-in session of the user last sent a heartbeat (ms), or 0. */
    public static long lastHeartBeat(String uid) {
        long t = 0;
        for (Session s : sessions) {
            if (uid.equals(s.uid) && s.loggedIn) {
                t = Math.max(t, s.lastBeat);
            }
        }
        return t;
    }

    /** Closes every session of the user without a word, as a server restart or a lost network would. */
    public static void drop(String uid) {
        for (Session s : sessions) {
            if (uid.equals(s.uid)) {
                s.close();
            }
        }
    }

    /** Tells every session of the user that it was kicked and closes them. */
    public static void kick(String uid) {
        for (Session s : sessions) {
            if (uid.equals(s.uid)) {
                s.send(new Packet(ON_USER_KICK_NOTIFY));
                s.close();
            }
        }
    }

    // ------------------------------------------------------------------ message routing

    /**
     * Stores a message and routes it. {@code origin} is the sending session (null for send()); the sender's
     * other sessions get it as a sync, every session of the receiver gets it as a new message.
     */
    static void deliver(Session origin, String from, String to, int type, String text, Font font, String id) {
        Msg m;
        synchronized (ImTcp.class) {
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
            }
            m = new Msg(id, from, to, type, System.currentTimeMillis(), text, font);
            messages.add(m);
            Recent mine = recent(from, to);
            mine.lastText = lastText(type, text);
            mine.time = m.time;
            Recent theirs = recent(to, from);
            theirs.lastText = mine.lastText;
            theirs.time = m.time;
            if (!from.equals(openChat.get(to))) {
                theirs.unread++;
            }
        }
        if (origin != null) {
            origin.send(new Packet(ON_SERV_HAS_RECV_MSG).str(to).str(m.id).lng(m.time));
        }
        // a receiver with no socket (an app in the background) is reached through its device's push id
        if (!isOnline(to) && pushIds.containsKey(to)) {
            PushCloud.push(pushIds.get(to), m.id, m.fromName() + ": " + m.text);
        }
        for (Session s : sessions) {
            if (s == origin || !s.loggedIn) {
                continue;
            }
            if (to.equals(s.uid)) {
                s.send(new Packet(ON_USER_MESSAGE).str(to).str(from).enm(m.type).lng(m.time).str(m.text).font(m.font)
                        .str(m.id));
            } else if (from.equals(s.uid)) {
                s.send(new Packet(ON_USER_MESSAGE_SYNC).str(from).str(to).enm(CHAT_USER).enm(m.type).lng(m.time)
                        .str(m.text).font(m.font).str(m.id));
            }
        }
    }

    /** A message's text in the recent-chat list, as the app's conversation list reads it: a file as [文件信息]. */
    static String lastText(int type, String text) {
        return type == ImTcpFeatures.MSG_FILE ? "[文件信息]" : text;
    }

    static Recent recent(String owner, String other) {
        Map<String, Recent> map = recents.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        return map.computeIfAbsent(other, k -> new Recent());
    }

    /** One page of history: the newest {@code count} (at least one) messages, older than lastTime when given. */
    static <T extends Msg> List<T> page(List<T> all, long lastTime, int count) {
        List<T> page = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && page.size() < Math.max(count, 1); i--) {
            if (lastTime <= 0 || all.get(i).time < lastTime) {
                page.add(0, all.get(i));
            }
        }
        return page;
    }

    // ------------------------------------------------------------------ one client connection

    static class Session extends Thread {
        final Socket socket;
        final OutputStream out;
        volatile String uid;
        volatile int terminal;
        volatile boolean loggedIn;
        volatile long lastBeat;
        Boolean encrypted;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            setName("ImTcp-session");
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int len = in.readInt();
                    if (len < 0 || len > (16 << 20)) {
                        break;
                    }
                    byte[] frame = new byte[len];
                    in.readFully(frame);
                    byte[] payload = unwrap(frame);
                    if (payload == null) {
                        break;
                    }
                    try {
                        handle(new Reader(payload));
                    } catch (RuntimeException e) {
                        System.err.println("ImTcp: bad request from " + uid + ": " + e);
                    }
                }
            } catch (IOException ignored) {
                // connection gone
            } finally {
                close();
            }
        }

        /** The first frame decides whether this connection is SM4-encrypted. */
        private byte[] unwrap(byte[] frame) {
            if (encrypted == null) {
                encrypted = !(frame.length >= 4 && readInt(frame) == SendRequest.ID_UserLogin);
            }
            if (!encrypted) {
                return frame;
            }
            try {
                return SM4Tool.decode(frame, frame.length);
            } catch (RuntimeException e) {
                return null;
            }
        }

        synchronized void send(Packet p) {
            try {
                byte[] payload = p.bytes();
                if (Boolean.TRUE.equals(encrypted)) {
                    payload = SM4Tool.encode(payload, payload.length);
                }
                DataOutputStream d = new DataOutputStream(out);
                d.writeInt(payload.length);
                d.write(payload);
                d.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            boolean was = sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (was && loggedIn) {
                loggedIn = false;
                User u = user(uid, false);
                if (u != null) {
                    u.lastLogout = System.currentTimeMillis();
                }
                if (!isOnline(uid)) {
                    broadcast(new Packet(ON_USER_OFFLINE_NOTIFY).str(uid), uid);
                }
            }
        }

        private void handle(Reader r) {
            int id = r.i32();
            if (id == SendRequest.ID_UserLogin) {
                login(r);
                return;
            }
            if (!loggedIn) {
                return;
            }
            if (ImTcpFeatures.handle(this, id, r)) {
                return;
            }
            switch (id) {
                case SendRequest.ID_HeartBeat:
                case SendRequest.ID_HeartBeat_Muti:
                    lastBeat = System.currentTimeMillis();
                    send(new Packet(ON_HEART_BEAT).str(r.str()).str(r.str()));
                    break;
                case SendRequest.ID_UserOnlineList: {
                    Packet p = new Packet(ON_USER_ONLINE_LIST);
                    List<Session> online = new ArrayList<>();
                    for (Session s : sessions) {
                        if (s.loggedIn && !s.uid.equals(uid)) {
                            online.add(s);
                        }
                    }
                    p.i32(online.size());
                    for (Session s : online) {
                        User u = user(s.uid, false);
                        p.str(s.uid).enm(s.terminal).lng(u == null ? 0 : u.lastLogin);
                    }
                    send(p);
                    break;
                }
                case SendRequest.ID_GetServTime:
                    send(new Packet(ON_GET_SERV_TIME_SUCCESS).str(r.str()).lng(System.currentTimeMillis()));
                    break;
                case SendRequest.ID_UserExitForIos:
                    send(new Packet(ON_USER_EXIT_FOR_IOS_SUCCESS).str(r.str()));
                    close();
                    break;
                case SendRequest.ID_UserLastLoginTime: {
                    User u = user(r.str(), false);
                    send(new Packet(ON_USER_LAST_LOGIN_TIME_SUCCESS).str(uid).lng(u == null ? 0 : u.lastLogin)
                            .lng(u == null ? 0 : u.lastLogout).lng(System.currentTimeMillis()));
                    break;
                }
                case SendRequest.ID_SetAndoridDeviceType: {
                    String user = r.str();
                    String token = r.str();
                    int type = r.i32();
                    if (type == 0 && !token.isEmpty()) {
                        pushIds.put(user, token);
                    }
                    send(new Packet(ON_SET_ANDROID_DEVICE_TYPE_SUCCESS).str(user).str(token).i32(type));
                    break;
                }
                case SendRequest.ID_UserMessage2:
                case SendRequest.ID_UserMessage2_Muti: {
                    String to = r.str();
                    String from = r.str();
                    r.str(); // sender's name
                    if (id == SendRequest.ID_UserMessage2_Muti) {
                        r.i32(); // terminal type
                    }
                    int type = r.i32();
                    String text = r.str();
                    Font font = new Font(r);
                    String msgId = r.str();
                    if (!from.equals(uid) || user(to, false) == null) {
                        send(new Packet(ON_USER_MESSAGE_FAILED).str(msgId).str(to));
                        break;
                    }
                    deliver(this, from, to, type, text, font, msgId);
                    break;
                }
                case SendRequest.ID_MsgHasRecved: {
                    r.str();
                    String msgId = r.str();
                    synchronized (ImTcp.class) {
                        for (Msg m : messages) {
                            if (m.id.equals(msgId) && m.to.equals(uid)) {
                                m.received = true;
                            }
                        }
                    }
                    break;
                }
                case SendRequest.ID_RevoCationUserMsg:
                    revoke(r.str(), r.str(), r.str());
                    break;
                case SendRequest.ID_GetRecentChatMsg3:
                case SendRequest.ID_GetRecentChatMsg3_Muti:
                    sendRecent();
                    break;
                case SendRequest.ID_RemoveRecentChatMsg: {
                    String user = r.str();
                    String target = r.str();
                    synchronized (ImTcp.class) {
                        Map<String, Recent> map = recents.get(uid);
                        if (map != null) {
                            map.remove(target);
                        }
                    }
                    send(new Packet(ON_REMOVE_RECENT_CHAT_MSG_SUCCESS).str(user).str(target));
                    break;
                }
                case SendRequest.ID_SetClientUserChatState:
                case SendRequest.ID_SetClientUserChatState_Muti: {
                    String user = r.str();
                    if (id == SendRequest.ID_SetClientUserChatState_Muti) {
                        r.i32();
                    }
                    String chat = r.str();
                    int flag = r.i32();
                    synchronized (ImTcp.class) {
                        if (flag == 1) {
                            openChat.put(uid, chat);
                            recent(uid, chat).unread = 0;
                        } else {
                            openChat.remove(uid);
                        }
                    }
                    send(new Packet(ON_SET_CLIENT_USER_CHAT_STATE_SUCCESS).str(user).str(chat).i32(flag));
                    break;
                }
                case SendRequest.ID_UserRoamMessage2:
                    roam(r.str(), r.str(), r.i64(), r.i32(), r.i32());
                    break;
                case SendRequest.ID_GetUserSendStatusList: {
                    // first the users who turned the switch on for this user, then those this user turned it on for
                    List<String> from = new ArrayList<>();
                    List<String> to = new ArrayList<>();
                    synchronized (ImTcp.class) {
                        for (String pair : sendStatus) {
                            String[] p = pair.split(">");
                            if (p[1].equals(uid)) from.add(p[0]);
                            if (p[0].equals(uid)) to.add(p[1]);
                        }
                    }
                    send(new Packet(ON_GET_USER_SEND_STATUS_LIST).str(r.str()).list(from, Packet::str).list(to, Packet::str));
                    break;
                }
                case SendRequest.ID_NotifyUserSendStatus: {
                    String user = r.str();
                    String target = r.str();
                    boolean on = r.bool();
                    synchronized (ImTcp.class) {
                        if (on) sendStatus.add(uid + ">" + target);
                        else sendStatus.remove(uid + ">" + target);
                    }
                    send(new Packet(ON_NOTIFY_USER_SEND_STATUS_SUCCESS).str(user).str(target).bool(on));
                    for (Session s : sessions) {
                        if (s.loggedIn && target.equals(s.uid)) {
                            s.send(new Packet(ON_SET_USER_SEND_STATUS).str(target).str(uid).bool(on));
                        }
                    }
                    break;
                }
                default:
                    // a request this stand-in does not serve: no answer, as for a request the server ignores
                    break;
            }
        }

        private void login(Reader r) {
            String user = r.str();
            r.str(); // user name
            int term = r.i32();
            r.str(); // device id
            boolean force = r.bool();
            User u = user(user, true);
            if (u == null || !u.enabled) {
                send(new Packet(ON_USER_LOGIN_SUCCESS).bool(false));
                close();
                return;
            }
            for (Session s : sessions) {
                if (s != this && s.loggedIn && user.equals(s.uid) && s.terminal == term) {
                    if (!force) {
                        send(new Packet(ON_USER_LOGIN_SUCCESS).bool(false));
                        close();
                        return;
                    }
                    s.send(new Packet(ON_USER_KICK_NOTIFY));
                    s.close();
                }
            }
            boolean hadOther = otherSessionOf(user);
            uid = user;
            terminal = term;
            loggedIn = true;
            u.lastLogin = System.currentTimeMillis();
            send(new Packet(ON_USER_LOGIN_SUCCESS).bool(true));
            if (!hadOther) {
                broadcast(new Packet(ON_USER_ONLINE_NOTIFY).str(user).enm(term), user);
            }
        }

        private boolean otherSessionOf(String user) {
            for (Session s : sessions) {
                if (s != this && s.loggedIn && user.equals(s.uid)) {
                    return true;
                }
            }
            return false;
        }

        private void sendRecent() {
            Packet p = new Packet(ON_GET_RECENT_CHAT_MSG_SUCCESS3).str(uid);
            synchronized (ImTcp.class) {
                Map<String, Recent> map = recents.get(uid);
                List<Map.Entry<String, Recent>> list = map == null ? new ArrayList<>() : new ArrayList<>(map.entrySet());
                list.sort((a, b) -> Long.compare(b.getValue().time, a.getValue().time));
                p.i32(list.size());
                for (Map.Entry<String, Recent> e : list) {
                    Recent rc = e.getValue();
                    p.str(uid).str(e.getKey()).enm(rc.chatType).str(rc.lastText).lng(rc.time).i32(rc.unread).bool(false);
                }
            }
            send(p);
        }

        /** One page of history between this user and target, newest first, older than lastTime when given. */
        private void roam(String user, String target, long lastTime, int count, int type) {
            List<Msg> all = messagesBetween(uid, target);
            List<Msg> page = page(all, lastTime, count);
            send(new Packet(ON_USER_ROAM_MESSAGE2_SUCCESS).str(user).str(target).i32(all.size()).i32(page.size()).i32(type)
                    .list(page, Packet::msg2));
        }

        /** Recall: drops the message and tells both sides, with the text the chat list should now show. */
        private void revoke(String user, String target, String msgId) {
            Msg gone = null;
            synchronized (ImTcp.class) {
                for (Msg m : messages) {
                    if (m.id.equals(msgId) && m.from.equals(uid)) {
                        gone = m;
                    }
                }
                if (gone != null) {
                    messages.remove(gone);
                }
            }
            if (gone == null) {
                return;
            }
            long now = System.currentTimeMillis();
            for (String side : new String[]{gone.from, gone.to}) {
                String other = side.equals(gone.from) ? gone.to : gone.from;
                String last;
                int unread;
                synchronized (ImTcp.class) {
                    List<Msg> left = messagesBetween(side, other);
                    last = left.isEmpty() ? "" : left.get(left.size() - 1).text;
                    Recent rc = recent(side, other);
                    if (side.equals(gone.to) && rc.unread > 0 && !gone.from.equals(openChat.get(side))) {
                        rc.unread--;
                    }
                    rc.lastText = last;
                    unread = rc.unread;
                }
                Packet p = new Packet(ON_REVOCATION_USER_MSG_SUCCESS).str(gone.from).str(gone.to).str(gone.id)
                        .enm(CHAT_USER).i32(unread).str(last).str(gone.from).enm(gone.type).bool(false).bool(true)
                        .str(String.valueOf(unread)).lng(now);
                for (Session s : sessions) {
                    if (s.loggedIn && side.equals(s.uid)) {
                        s.send(p);
                    }
                }
            }
        }
    }

    static void broadcast(Packet p, String except) {
        for (Session s : sessions) {
            if (s.loggedIn && !s.uid.equals(except)) {
                s.send(p);
            }
        }
    }

    static int readInt(byte[] b) {
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    // ------------------------------------------------------------------ payload codec

    /** Builds one payload. */
    static class Packet {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private final DataOutputStream d = new DataOutputStream(buf);

        Packet(int id) {
            i32(id);
        }

        Packet i32(int v) {
            try {
                d.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Packet enm(int ordinal) {
            return i32(ordinal);
        }

        Packet lng(long v) {
            try {
                d.writeLong(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Packet bool(boolean v) {
            buf.write(v ? 1 : 0);
            return this;
        }

        Packet i8(byte v) {
            buf.write(v);
            return this;
        }

        Packet str(String s) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            i32(b.length);
            buf.write(b, 0, b.length);
            return this;
        }

        Packet font(Font f) {
            return str(f.type).i8(f.size).i32(f.color);
        }

        /** A list: its size, then each item as {@code item} writes it. */
        <T> Packet list(List<T> items, BiConsumer<Packet, ? super T> item) {
            i32(items.size());
            for (T t : items) {
                item.accept(this, t);
            }
            return this;
        }

        /** A message as the app's Method.UserMsgInfo2 / GroupMsgInfo4 (with font). */
        Packet msg2(Msg m) {
            return str(m.id).str(m.from).str(m.to).enm(m.type).lng(m.time).str(m.text).font(m.font);
        }

        /** A message as the app's Method.UserMsgInfo3 / GroupMsgInfo5 (with the sender's name). */
        Packet msg3(Msg m) {
            return str(m.id).str(m.from).str(m.fromName()).str(m.to).enm(m.type).lng(m.time).str(m.text);
        }

        byte[] bytes() {
            return buf.toByteArray();
        }
    }

    /** Reads one payload. */
    static class Reader {
        private final byte[] b;
        private int p;

        Reader(byte[] b) {
            this.b = b;
        }

        private void need(int n) {
            if (n < 0 || p + n > b.length) {
                throw new IndexOutOfBoundsException("short request");
            }
        }

        int i32() {
            need(4);
            int v = ((b[p] & 0xFF) << 24) | ((b[p + 1] & 0xFF) << 16) | ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
            p += 4;
            return v;
        }

        long i64() {
            long hi = i32() & 0xFFFFFFFFL;
            long lo = i32() & 0xFFFFFFFFL;
            return (hi << 32) | lo;
        }

        byte i8() {
            need(1);
            return b[p++];
        }

        boolean bool() {
            return i8() != 0;
        }

        String str() {
            int n = i32();
            need(n);
            String s = new String(b, p, n, StandardCharsets.UTF_8);
            p += n;
            return s;
        }
    }

    // ------------------------------------------------------------------ command line

    public static void main(String[] args) throws Exception {
        if (args.length >= 4 && "send".equals(args[0])) {
            StringBuilder text = new StringBuilder(args[3]);
            for (int i = 4; i < args.length; i++) {
                text.append(' ').append(args[i]);
            }
            System.exit(sendOverTcp(args[1], args[2], MSG_TEXT, text.toString()) ? 0 : 1);
        } else if (args.length == 5 && "merge".equals(args[0])) {
            loadUsers();
            System.exit(sendOverTcp(args[1], args[2], MSG_MERGER, args[3] + " " + args[4]) ? 0 : 1);
        } else if (args.length >= 3 && "online".equals(args[0])) {
            System.exit(stayOnline(args[1], Integer.parseInt(args[2])) ? 0 : 1);
        } else if (args.length >= 3 && "wait".equals(args[0])) {
            Thread.sleep(Long.parseLong(args[1]));
            main(java.util.Arrays.copyOfRange(args, 2, args.length));
            return;
        } else if (args.length == 2 && ("disable".equals(args[0]) || "enable".equals(args[0]) || "kick".equals(args[0]))) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + StandIns.HTTP_PORT
                    + ("kick".equals(args[0]) ? "/im/admin/kick?uid=" + args[1]
                    : "/im/admin/enable?uid=" + args[1] + "&enable=" + ("enable".equals(args[0]) ? 1 : 0))).openConnection();
            String answer = new String(ImHttp.readAll(c.getInputStream()), StandardCharsets.UTF_8);
            System.out.println(answer);
            System.exit(answer.contains("true") ? 0 : 1);
        } else if ((args.length >= 3 && "notify".equals(args[0])) || (args.length >= 4 && "follow".equals(args[0]))) {
            boolean follow = "follow".equals(args[0]);
            String content = String.join(" ", java.util.Arrays.copyOfRange(args, follow ? 3 : 2, args.length));
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + StandIns.HTTP_PORT
                    + "/im/admin/notify?uid=" + args[1] + (follow ? "&follow=1&from=" + args[2] : "")
                    + "&content=" + java.net.URLEncoder.encode(content, "UTF-8")).openConnection();
            String answer = new String(ImHttp.readAll(c.getInputStream()), StandardCharsets.UTF_8);
            System.out.println(answer);
            System.exit(answer.contains("true") ? 0 : 1);
        } else if (args.length >= 1 && !"serve".equals(args[0])) {
            System.err.println("usage: ImTcp [serve] | send FROMUID TOUID TEXT | merge FROMUID TOUID WITHUID N | online UID SECONDS | wait MS COMMAND... | disable UID | enable UID | kick UID"
                    + " | notify UID JSON | follow UID FROMUID JSON");
            System.exit(2);
        }
        start();
        System.out.println("IM TCP stand-in on 127.0.0.1:" + StandIns.TCP_PORT);
        Thread.currentThread().join();
    }

    /**
     * Logs in to a running stand-in as {@code from} (PC terminal) with the app's own request packets, sends one
     * message of the given type to {@code to}, waits for the server's receipt and logs out. Returns whether the
     * server took the message. A merged message's text is "WITHUID N": the last N messages of the chat with WITHUID.
     */
    static boolean sendOverTcp(String from, String to, int type, String text) throws IOException {
        try (Socket s = new Socket("127.0.0.1", StandIns.TCP_PORT)) {
            s.setSoTimeout(10000);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(s.getInputStream());
            Method.TerminalType pc = Method.TerminalType.TerminalType_PC;
            Method.FontInfo font = new Method.FontInfo();
            font.fontSize = 9;
            write(out, SendRequest.UserLogin(from, from, pc, "command-line", true));
            String msgId = UUID.randomUUID().toString();
            boolean sent = false;
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                Reader r = new Reader(frame);
                int id = r.i32();
                if (id == ON_USER_LOGIN_SUCCESS) {
                    if (!r.bool()) {
                        System.err.println("login refused for " + from);
                        return false;
                    }
                    if (type == MSG_MERGER) {
                        String[] with = text.split(" ");
                        write(out, SendRequest.UserRoamMessage2(from, with[0], 0, Integer.parseInt(with[1]), 0));
                        continue;
                    }
                    write(out, SendRequest.UserMessage2(to, from, from, Method.MessageType.values()[type], text, font, msgId));
                    sent = true;
                } else if (!sent && id == ON_USER_ROAM_MESSAGE2_SUCCESS) {
                    // "甲和乙聊天记录||0||id1;id2;...": 甲 wrote the first message, to 乙 (the forward screen's title)
                    r.str();
                    r.str();
                    r.i32();
                    r.i32();
                    r.i32();
                    List<String> ids = new ArrayList<>();
                    String title = null;
                    for (int n = r.i32(); n > 0; n--) {
                        ids.add(r.str());
                        String a = user(r.str(), false).realname;
                        String b = user(r.str(), false).realname;
                        title = title == null ? a + "和" + b + "聊天记录||0||" : title;
                        r.i32();
                        r.i64();
                        r.str();
                        new Font(r);
                    }
                    if (ids.isEmpty()) {
                        System.err.println("no messages to merge");
                        return false;
                    }
                    text = title + String.join(";", ids);
                    write(out, SendRequest.UserMessage2(to, from, from, Method.MessageType.values()[type], text, font, msgId));
                    sent = true;
                } else if (sent && id == ON_SERV_HAS_RECV_MSG) {
                    System.out.println("sent " + msgId);
                    write(out, SendRequest.UserExitForIos(from, pc));
                    return true;
                } else if (sent && id == ON_USER_MESSAGE_FAILED) {
                    System.err.println("no such user: " + to);
                    return false;
                }
            }
        }
    }

    /**
     * Logs in to a running stand-in as {@code uid} (PC terminal) and stays on line for {@code seconds}, printing each
     * frame the server sends (its reply name and the texts in it), then logs out. Returns whether the login was taken.
     */
    static boolean stayOnline(String uid, int seconds) throws IOException {
        Map<Integer, String> names = new java.util.HashMap<>();
        for (Class<?> c : new Class<?>[] {ImTcp.class, ImTcpFeatures.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getName().startsWith("ON_") && f.getType() == int.class) {
                    try {
                        names.put(f.getInt(null), f.getName());
                    } catch (IllegalAccessException ignored) {
                        // every ON_ constant is package-visible
                    }
                }
            }
        }
        try (Socket s = new Socket("127.0.0.1", StandIns.TCP_PORT)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(s.getInputStream());
            Method.TerminalType pc = Method.TerminalType.TerminalType_PC;
            write(out, SendRequest.UserLogin(uid, uid, pc, "command-line", true));
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end) {
                s.setSoTimeout((int) Math.max(1, Math.min(5000, end - System.currentTimeMillis())));
                byte[] frame;
                try {
                    frame = new byte[in.readInt()];
                    in.readFully(frame);
                } catch (java.net.SocketTimeoutException e) {
                    write(out, SendRequest.HeartBeat(uid, ""));
                    continue;
                }
                int id = new Reader(frame).i32();
                StringBuilder line = new StringBuilder(names.getOrDefault(id, String.valueOf(id)));
                for (int p = 4; p + 4 <= frame.length; p++) {
                    int n = ((frame[p] & 0xFF) << 24) | ((frame[p + 1] & 0xFF) << 16) | ((frame[p + 2] & 0xFF) << 8) | (frame[p + 3] & 0xFF);
                    String text = n > 0 && p + 4 + n <= frame.length ? new String(frame, p + 4, n, StandardCharsets.UTF_8) : "";
                    if (!text.isEmpty() && text.indexOf('\uFFFD') < 0 && text.chars().allMatch(ch -> ch >= 32)) {
                        line.append(" \"").append(text).append('"');
                        p += 3 + n;
                    }
                }
                System.out.println(line);
                if (id == ON_USER_LOGIN_SUCCESS && frame.length > 4 && frame[4] == 0) {
                    System.err.println("login refused for " + uid);
                    return false;
                }
            }
            write(out, SendRequest.UserExitForIos(uid, pc));
            return true;
        }
    }

    private static void write(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
        out.flush();
    }
}
