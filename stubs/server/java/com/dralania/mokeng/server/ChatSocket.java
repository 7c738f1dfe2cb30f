/*
 * Stand-in for the app's backend: used only by the tests and the start command, never in the app.
 *
 * The chat socket (ws://127.0.0.1:<port>/im): the WebSocket handshake and text frames of RFC 6455
 * over a plain ServerSocket, and the commands WebSocketService sends. Every reply is
 * {"success":"200","command":<the command>,"msg":{...}}; a request that cannot be served gets
 * another "success" code and an "err" text. The messages are the "SocketInfo" records of the data
 * file (chatRoomId "1", "2" or an alliance id); sent messages are added to them.
 *   login               {"token"}                       -> {"admin","state"}: state 1 for the token
 *                                                          (ryToken) of a user, 0 for no token
 *   im.join.group       {"groupId"}                     -> {}
 *   im.message.group    {"groupId"}                     -> {"chatRecords":[the room's messages]}
 *   im.send.group       {"message","toGroupId"}         -> {"chatRecords":{the new message}}, to
 *                                                          every signed-in connection
 *   im.group.top        {"groupId"}                     -> {"chatRecords":[the room's prize messages]}
 *   im.message.revoke   {"groupId","messageId"}         -> {"groupId","messageId"}, to every
 *                                                          signed-in connection
 */
package com.dralania.mokeng.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class ChatSocket {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private final Data data;
    private final String base;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    private ChatSocket(int port, Data data, String base) throws IOException {
        this.data = data;
        this.base = base;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "chat-socket-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** base: the HTTP stand-in's http://127.0.0.1:port, for the picture URLs in messages. */
    static ChatSocket start(int port, Data data, String base) throws IOException {
        return new ChatSocket(port, data, base);
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) c.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Conn c = new Conn(s);
                Thread t = new Thread(c::run, "chat-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Conn {
        final Socket s;
        OutputStream out;
        Map<String, Object> user;

        Conn(Socket s) {
            this.s = s;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = s.getOutputStream();
                if (!handshake(in)) return;
                conns.add(this);
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                while (true) {
                    int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
                    int op = b0 & 0x0f;
                    long len = b1 & 0x7f;
                    if (len == 126) len = in.readUnsignedShort();
                    else if (len == 127) len = in.readLong();
                    byte[] mask = new byte[4];
                    if ((b1 & 0x80) != 0) in.readFully(mask);
                    byte[] payload = new byte[(int) len];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    if (op == 8) { // close: answer with the same code, then end
                        frame(8, payload);
                        return;
                    } else if (op == 9) {
                        frame(10, payload);
                    } else if (op == 1 || op == 0) {
                        message.write(payload);
                        if ((b0 & 0x80) != 0) {
                            onText(message.toString(StandardCharsets.UTF_8));
                            message.reset();
                        }
                    }
                }
            } catch (IOException e) {
                // the peer went away
            } finally {
                close();
            }
        }

        boolean handshake(DataInputStream in) throws IOException {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) head.write(in.readUnsignedByte());
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            Map<String, String> h = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) h.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
            }
            String key = h.get("sec-websocket-key");
            String path = lines[0].split(" ").length > 1 ? lines[0].split(" ")[1] : "";
            if (key == null || !"websocket".equalsIgnoreCase(h.get("upgrade")) || !path.split("\\?")[0].endsWith("/im")) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return false;
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(
                        MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return true;
        }

        @SuppressWarnings("unchecked")
        void onText(String text) throws IOException {
            Map<String, Object> req;
            try {
                req = (Map<String, Object>) Json.parse(text);
            } catch (RuntimeException e) {
                reply("400", "", null, "bad JSON");
                return;
            }
            String cmd = String.valueOf(req.get("command"));
            synchronized (data) {
                if ("login".equals(cmd)) {
                    String token = req.get("token") == null ? "" : String.valueOf(req.get("token"));
                    Map<String, Object> msg = new LinkedHashMap<>();
                    if (token.isEmpty()) {
                        user = null;
                        msg.put("admin", 0L);
                        msg.put("state", 0L);
                    } else {
                        user = data.find("UserInfo", "ryToken", token);
                        if (user == null) {
                            reply("403", cmd, null, "登录已失效，请重新登录");
                            return;
                        }
                        msg.put("admin", user.get("admin"));
                        msg.put("state", 1L);
                    }
                    reply("200", cmd, msg, null);
                    return;
                }
                if (user == null) {
                    reply("401", cmd, null, "请先登录");
                    return;
                }
                String group = Data.str(req.containsKey("toGroupId") ? req.get("toGroupId") : req.get("groupId"));
                Map<String, Object> msg = new LinkedHashMap<>();
                switch (cmd) {
                    case "im.join.group":
                        reply("200", cmd, msg, null);
                        return;
                    case "im.message.group":
                    case "im.group.top": {
                        List<Object> list = new ArrayList<>();
                        for (Map<String, Object> m : data.list("SocketInfo")) {
                            if (!String.valueOf(group).equals(Data.str(m.get("chatRoomId")))) continue;
                            if (cmd.equals("im.group.top") && Writes.num(m.get("type")) != 1) continue;
                            list.add(resolve(m));
                        }
                        msg.put("chatRecords", list);
                        reply("200", cmd, msg, null);
                        return;
                    }
                    case "im.send.group": {
                        if (group == null || req.get("message") == null) {
                            reply("401", cmd, null, "消息不完整");
                            return;
                        }
                        Map<String, Object> custom = new LinkedHashMap<>();
                        for (String k : new String[]{"content", "coverPic", "jumpParam", "orderMoney", "pId", "pName", "skuId",
                                "skuProperties", "targetName", "unionAvatar"}) custom.put(k, "");
                        custom.put("type", 0L);
                        custom.put("childType", 0L);
                        custom.put("jumpType", 0L);
                        custom.put("userName", user.get("nickName"));
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", data.newId());
                        m.put("userId", user.get("id"));
                        m.put("chatRoomId", group);
                        m.put("avatar", user.get("avatar"));
                        m.put("message", String.valueOf(req.get("message")));
                        m.put("customMessageTitle", "");
                        m.put("customMessage", custom);
                        m.put("type", 0L);
                        data.list("SocketInfo").add(m);
                        msg.put("chatRecords", resolve(m));
                        broadcast(cmd, msg);
                        return;
                    }
                    case "im.message.revoke": {
                        String id = Data.str(req.get("messageId"));
                        data.list("SocketInfo").removeIf(m -> id != null && id.equals(Data.str(m.get("id"))));
                        msg.put("groupId", group);
                        msg.put("messageId", id);
                        broadcast(cmd, msg);
                        return;
                    }
                    default:
                        reply("404", cmd, null, "unknown command");
                }
            }
        }

        private Object resolve(Map<String, Object> m) {
            return data.resolve(m, new BackendServer.Req(), base);
        }

        private void broadcast(String cmd, Map<String, Object> msg) throws IOException {
            for (Conn c : conns) if (c.user != null) c.reply("200", cmd, msg, null);
        }

        void reply(String success, String cmd, Object msg, String err) throws IOException {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("success", success);
            m.put("command", cmd);
            if (msg != null) m.put("msg", msg);
            if (err != null) m.put("err", err);
            frame(1, Json.write(m).getBytes(StandardCharsets.UTF_8));
        }

        synchronized void frame(int op, byte[] p) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | op);
            if (p.length < 126) {
                f.write(p.length);
            } else if (p.length < 65536) {
                f.write(126);
                f.write(p.length >>> 8);
                f.write(p.length & 0xff);
            } else {
                f.write(127);
                for (int i = 7; i >= 0; i--) f.write((int) ((long) p.length >>> (8 * i)) & 0xff);
            }
            f.write(p);
            out.write(f.toByteArray());
            out.flush();
        }

        void close() {
            conns.remove(this);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
