// A stand-in for the central server that the client talks to, for trying the client on one machine.
// Run it with: java stubs/CentralServer.java <port> [<metaport>]
// All state lives in memory and is lost when it stops. There are no privilege checks: every user
// may use the admin commands. The wire formats are those of the shared protocol notes.

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.util.*;
import java.util.regex.Pattern;

public class CentralServer {
  static final String VERSION = "CentralServer stand-in 1.0";
  // The client encodes and decodes bodies with the platform charset, so this does the same.
  static final Charset CHARSET = Charset.defaultCharset();
  static final Pattern NICK = Pattern.compile("[A-Za-z0-9_\\-\\[\\]{}|^]{1,32}");
  // Channel names, levels and e-mail addresses: one field without spaces or quotes.
  static final Pattern WORD = Pattern.compile("[^ \"]+");

  // All shared state below is guarded by LOCK. Each received message is handled while holding it.
  static final Object LOCK = new Object();
  static final Map<String, Account> accounts = new HashMap<>();
  static final Map<String, Client> online = new LinkedHashMap<>();
  static final Map<String, Channel> channels = new HashMap<>();
  static final Set<String> banned = new HashSet<>();
  static final Set<String> muzzled = new HashSet<>();

  static class Account {
    String nick, password, email, level = "User";
    long lastSeen = now();
  }

  record Share(String name, String md5, long size, int bitrate, int freq, int secs) {
    String line() {
      return "\"" + name + "\" " + md5 + " " + size + " " + bitrate + " " + freq + " " + secs;
    }
  }

  static class Channel {
    final String name;
    String topic = "", level = "0";
    final Set<Client> members = new LinkedHashSet<>();
    final Set<String> ops = new HashSet<>();

    Channel(String name) { this.name = name; }
  }

  /** A search limit such as BITRATE "AT LEAST" 128. */
  record Limit(String field, String op, long value) {
    boolean accepts(Client owner, Share s) {
      long v = field.equals("LINESPEED") ? owner.link : field.equals("BITRATE") ? s.bitrate() : s.freq();
      return op.equals("AT LEAST") ? v >= value : op.equals("AT BEST") ? v <= value : v == value;
    }
  }

  /** A shared file together with its online owner. */
  record Offer(Client owner, Share share) {}

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: java stubs/CentralServer.java <port> [<metaport>]");
      System.exit(2);
    }
    int port = Integer.parseInt(args[0]);
    ServerSocket server = new ServerSocket(port);
    if (args.length > 1) {
      ServerSocket meta = new ServerSocket(Integer.parseInt(args[1]));
      new Thread(() -> metaserver(meta, port)).start();
      System.out.println("Listening on port " + port + ", metaserver on port " + args[1]);
    } else {
      System.out.println("Listening on port " + port);
    }
    for (;;) {
      new Thread(new Client(server.accept())).start();
    }
  }

  /** Answers each connection with the line naming the real port, then closes it. */
  static void metaserver(ServerSocket meta, int port) {
    for (;;) {
      try (Socket s = meta.accept()) {
        s.getOutputStream().write(("localhost:" + port + "\n").getBytes(CHARSET));
        System.out.println("metaserver: sent localhost:" + port);
      } catch (IOException e) {
        System.out.println("metaserver: " + e.getMessage());
      }
    }
  }

  // ---- helpers on shared state (call with LOCK held) ----

  static String stats() {
    long files = 0, bytes = 0;
    for (Client c : online.values()) {
      for (Share s : c.shares.values()) {
        files++;
        bytes += s.size();
      }
    }
    return online.size() + " " + files + " " + (bytes >> 30);
  }

  static void broadcastStats() {
    String s = stats();
    for (Client c : online.values()) c.send(214, s);
  }

  /** Removes a member and tells the others; an empty channel goes away. */
  static void removeMember(Channel ch, Client c) {
    ch.members.remove(c);
    for (Client m : ch.members) m.send(407, ch.name + " " + c.member());
    if (ch.members.isEmpty()) channels.remove(ch.name);
  }

  // ---- parsing helpers ----

  static long now() { return System.currentTimeMillis() / 1000; }

  static int num(String s, int dflt) {
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  /** Splits on single spaces; a field starting with a quote runs to the closing quote. */
  static List<String> fields(String s) {
    List<String> out = new ArrayList<>();
    int i = 0, n = s.length();
    while (i <= n) {
      int end;
      if (i < n && s.charAt(i) == '"') {
        end = s.indexOf("\" ", i + 1);
        if (end < 0) end = s.endsWith("\"") && n - 1 > i ? n - 1 : n;
        out.add(s.substring(i + 1, end));
        end++;
      } else {
        end = s.indexOf(' ', i);
        if (end < 0) end = n;
        out.add(s.substring(i, end));
      }
      i = end + 1;
    }
    return out;
  }

  static String arg(List<String> f, int i) { return i < f.size() ? f.get(i) : ""; }

  /** The text between the first and the last double quote, as the client takes file names. */
  static String quoted(String s) {
    int a = s.indexOf('"'), b = s.lastIndexOf('"');
    if (a < 0 || b <= a) throw new IllegalArgumentException("no quoted field");
    return s.substring(a + 1, b);
  }

  /** The IPv4 address of a peer; a non-IPv4 loopback counts as 127.0.0.1. */
  static byte[] ipv4(InetAddress a) {
    byte[] b = a.getAddress();
    if (b.length == 4) return b;
    return a.isLoopbackAddress() ? new byte[] {127, 0, 0, 1} : new byte[4];
  }

  /** The address as the client decodes it: the low byte is the first octet. */
  static long ipNumber(byte[] b) {
    return (b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16 | (b[3] & 0xFFL) << 24;
  }

  static String dotted(byte[] b) {
    return (b[0] & 0xFF) + "." + (b[1] & 0xFF) + "." + (b[2] & 0xFF) + "." + (b[3] & 0xFF);
  }

  // ---- one connected client ----

  static class Client implements Runnable {
    final Socket socket;
    final InputStream in;
    final OutputStream out;
    final byte[] ip;
    Account account; // null until logged in
    boolean gone;
    String nick, clientName = "unknown", mode = "";
    int dataPort, link, downloads, uploads, totalDownloads, totalUploads;
    long loginTime;
    boolean cloaked;
    final Map<String, Share> shares = new LinkedHashMap<>();

    Client(Socket socket) throws IOException {
      this.socket = socket;
      in = socket.getInputStream();
      out = new BufferedOutputStream(socket.getOutputStream());
      ip = ipv4(socket.getInetAddress());
      nick = "port-" + socket.getPort();
    }

    public void run() {
      try {
        for (;;) {
          int len = read16(), code = read16();
          byte[] body = in.readNBytes(len);
          if (body.length < len) break;
          System.out.println(nick + ": " + code + " (" + len + " bytes)");
          synchronized (LOCK) {
            if (gone) break;
            try {
              handle(code, new String(body, CHARSET));
            } catch (RuntimeException e) {
              System.out.println("  malformed " + code + ": " + e);
              notice("Malformed message " + code);
            }
          }
        }
      } catch (IOException e) {
        // the connection ended
      } finally {
        synchronized (LOCK) {
          leave();
        }
      }
    }

    int read16() throws IOException {
      int lo = in.read(), hi = in.read();
      if (hi < 0) throw new EOFException();
      return lo | hi << 8;
    }

    /** Writes one framed message; the lock keeps messages to this client whole. */
    synchronized void send(int code, String body) {
      byte[] b = body.getBytes(CHARSET);
      if (b.length > 0xFFFF) return;
      try {
        out.write(new byte[] {(byte) b.length, (byte) (b.length >> 8), (byte) code, (byte) (code >> 8)});
        out.write(b);
        out.flush();
      } catch (IOException e) {
        close();
      }
    }

    void notice(String text) { send(404, text); }

    void close() {
      try {
        socket.close();
      } catch (IOException e) {
        // already closed
      }
    }

    /** Drops the user from the server: channels, shares and the online list. Safe to repeat. */
    void leave() {
      if (gone) return;
      gone = true;
      close();
      if (account == null) return;
      online.remove(nick);
      account.lastSeen = now();
      for (Channel ch : new ArrayList<>(channels.values())) {
        if (ch.members.contains(this)) removeMember(ch, this);
      }
      System.out.println(nick + " left");
      broadcastStats();
    }

    String member() { return nick + " " + shares.size() + " " + link; }

    void handle(int code, String msg) {
      if (account == null) { // before login only these are accepted
        switch (code) {
          case 7 -> send(!NICK.matcher(msg).matches() ? 10 : accounts.containsKey(msg) ? 9 : 8, "");
          case 6 -> login(fields(msg), true);
          case 2 -> login(fields(msg), false);
          default -> { }
        }
        return;
      }
      List<String> f = fields(msg);
      String first = arg(f, 0);
      switch (code) {
        case 2, 6, 7 -> notice("Already logged in as " + nick);
        case 621 -> motd();
        case 100 -> addShare(msg);
        case 200 -> search(f);
        case 211 -> browse(msg);
        case 203 -> {
          Offer o = offer(msg);
          if (o != null) {
            send(204, o.owner().nick + " " + ipNumber(o.owner().ip) + " " + o.owner().dataPort + " \""
                + o.share().name() + "\" " + o.share().md5() + " " + o.owner().link);
          }
        }
        case 500 -> {
          Offer o = offer(msg);
          if (o != null && dataPort == 0) {
            notice("Neither you nor " + o.owner().nick + " take connections");
          } else if (o != null) {
            o.owner().send(501, nick + " " + ipNumber(ip) + " " + dataPort + " \"" + o.share().name()
                + "\" " + o.share().md5() + " " + link);
          }
        }
        case 218 -> downloads++;
        case 219 -> { downloads = Math.max(0, downloads - 1); totalDownloads++; }
        case 220 -> uploads++;
        case 221 -> { uploads = Math.max(0, uploads - 1); totalUploads++; }
        case 703 -> dataPort = num(msg, dataPort);
        case 626 -> System.out.println("  " + nick + " cannot reach the data port of " + msg);
        case 205 -> {
          String[] p = msg.split(" ", 2);
          Client c = user(p[0]);
          if (c != null) c.send(205, nick + " " + (p.length > 1 ? p[1] : ""));
        }
        case 751, 752 -> {
          Client c = user(msg.trim());
          if (c != null) c.send(code, nick);
        }
        case 627, 628 -> {
          for (Client c : online.values()) c.send(code, nick + " " + msg);
        }
        case 400 -> join(msg);
        case 401 -> {
          Channel ch = memberOf(msg);
          if (ch != null) {
            send(401, ch.name);
            removeMember(ch, this);
          }
        }
        case 402, 824 -> {
          String[] p = msg.split(" ", 2);
          Channel ch = memberOf(p[0]);
          String text = p.length > 1 ? p[1] : "";
          if (ch != null && muzzled.contains(nick)) {
            notice("You are muzzled");
          } else if (ch != null) {
            for (Client m : ch.members) m.send(code == 402 ? 403 : 824, ch.name + " " + nick + " " + text);
          }
        }
        case 410 -> {
          String[] p = msg.split(" ", 2);
          Channel ch = memberOf(p[0]);
          if (ch != null) {
            ch.topic = p.length > 1 ? p[1] : "";
            for (Client m : ch.members) m.send(410, ch.name + " " + ch.topic);
          }
        }
        case 603 -> whois(msg.trim());
        default -> admin(code, f, first);
      }
    }

    /** Admin and info codes; each is acknowledged with a notice. */
    void admin(int code, List<String> f, String first) {
      String second = arg(f, 1);
      switch (code) {
        case 606 -> {
          Account a = accounts.get(first);
          if (a == null) notice("No such user: " + first);
          else if (!WORD.matcher(second).matches()) notice("Invalid level: " + second);
          else { a.level = second; notice("Level of " + first + " set to " + second); }
        }
        case 610 -> {
          Client c = user(first);
          if (c != null) {
            c.notice("You were killed by " + nick + ": " + second);
            c.leave();
            notice("Killed " + first);
          }
        }
        case 612 -> {
          banned.add(first);
          Client c = online.get(first);
          if (c != null) {
            c.notice("You were banned by " + nick + ": " + second);
            c.leave();
          }
          notice("Banned " + first);
        }
        case 614 -> notice(banned.remove(first) ? "Unbanned " + first : first + " was not banned");
        case 613 -> {
          Client c = user(first);
          if (c != null) {
            c.dataPort = num(second, c.dataPort);
            notice("Data port of " + first + " set to " + c.dataPort);
          }
        }
        case 622, 623 -> {
          if (!accounts.containsKey(first)) {
            notice("No such user: " + first);
          } else if (code == 622) {
            muzzled.add(first);
            notice("Muzzled " + first);
          } else {
            muzzled.remove(first);
            notice("Unmuzzled " + first);
          }
        }
        case 652 -> {
          cloaked = !cloaked;
          notice(cloaked ? "You are now cloaked" : "You are no longer cloaked");
        }
        case 801 -> notice("Server version: " + VERSION);
        case 820 -> {
          if (channel(first) != null) notice("Cleared channel " + first);
        }
        case 823 -> {
          Channel ch = channel(first);
          if (ch != null) {
            ch.level = second;
            notice("Level of channel " + first + " set to " + second);
          }
        }
        case 829 -> {
          Channel ch = channel(first);
          Client c = ch == null ? null : online.get(second);
          if (ch != null && (c == null || !ch.members.contains(c))) {
            notice(second + " is not in channel " + first);
          } else if (ch != null) {
            c.send(401, ch.name);
            c.notice("You were kicked from " + ch.name + " by " + nick + ": " + arg(f, 2));
            removeMember(ch, c);
            notice("Kicked " + second + " from " + first);
          }
        }
        case 10203 -> {
          if (!first.isEmpty()) mode = String.join(" ", f);
          notice("User mode: " + (mode.isEmpty() ? "none" : mode));
        }
        case 10204, 10205 -> {
          Channel ch = channel(first);
          if (ch != null && code == 10204) {
            ch.ops.add(second);
            notice(second + " is now an operator of " + first);
          } else if (ch != null) {
            ch.ops.remove(second);
            notice(second + " is no longer an operator of " + first);
          }
        }
        default -> { } // unknown codes are ignored
      }
    }

    // ---- login and files ----

    void login(List<String> f, boolean register) {
      String n = arg(f, 0), pass = arg(f, 1);
      Account a = accounts.get(n);
      String error = f.size() < (register ? 6 : 5) ? "Malformed login"
          : !NICK.matcher(n).matches() ? "Invalid nick name: " + n
          : banned.contains(n) ? n + " is banned"
          : register && a != null ? n + " is already registered"
          : a != null && !a.password.equals(pass) ? "Invalid password for " + n
          : online.containsKey(n) ? n + " is already logged in"
          : null;
      if (error != null) {
        System.out.println("  login refused: " + error);
        send(0, error);
        leave();
        return;
      }
      if (a == null) { // an unknown nick logging in is registered on the spot
        a = new Account();
        a.nick = n;
        a.password = pass;
        a.email = register && WORD.matcher(f.get(5)).matches() ? f.get(5) : "unknown";
        accounts.put(n, a);
      }
      account = a;
      nick = n;
      dataPort = num(f.get(2), 0);
      clientName = f.get(3).replace("\"", "").isBlank() ? "unknown" : f.get(3).replace("\"", "");
      link = num(f.get(4), 0);
      loginTime = now();
      online.put(n, this);
      System.out.println(nick + " logged in" + (register ? " (new registration)" : ""));
      send(3, a.email);
      motd();
      broadcastStats();
    }

    void motd() {
      send(621, "Welcome, " + nick + ". This is a stand-in server for trying the client.");
      send(621, "Nothing is saved and there are no privilege checks.");
      String[] s = stats().split(" ");
      send(621, s[0] + " users online, sharing " + s[1] + " files.");
    }

    void addShare(String msg) {
      String name = quoted(msg);
      String[] p = msg.substring(msg.lastIndexOf('"') + 1).trim().split(" +");
      shares.put(name, new Share(name, p[0], Long.parseLong(p[1]), Integer.parseInt(p[2]),
          Integer.parseInt(p[3]), Integer.parseInt(p[4])));
      broadcastStats();
    }

    /** The share named by `<nick> "<name>"`, or null after a notice. */
    Offer offer(String msg) {
      String owner = msg.split(" ", 2)[0], name = quoted(msg);
      Client c = user(owner);
      Share s = c == null ? null : c.shares.get(name);
      if (c != null && s == null) notice(owner + " does not share " + name);
      return s == null ? null : new Offer(c, s);
    }

    void search(List<String> f) {
      String[] words = {};
      int max = 100;
      List<Limit> limits = new ArrayList<>();
      for (int i = 0; i < f.size(); i++) {
        String key = f.get(i).toUpperCase();
        if (key.equals("CONTAINS") && i + 1 < f.size()) {
          words = f.get(++i).toLowerCase().trim().split("\\s+");
        } else if (key.equals("MAX_RESULTS") && i + 1 < f.size()) {
          max = num(f.get(++i), max);
        } else if (Set.of("LINESPEED", "BITRATE", "FREQ").contains(key) && i + 2 < f.size()) {
          limits.add(new Limit(key, f.get(i + 1).toUpperCase(), num(f.get(i + 2), 0)));
          i += 2;
        }
      }
      if (max <= 0) max = 100;
      int found = 0;
      search:
      for (Client c : online.values()) {
        for (Share s : c.shares.values()) {
          if (found >= max) break search;
          String name = s.name().toLowerCase();
          boolean ok = true;
          for (String w : words) ok &= name.contains(w);
          for (Limit l : limits) ok &= l.accepts(c, s);
          if (ok) {
            send(201, s.line() + " " + c.nick + " " + ipNumber(c.ip) + " " + c.link);
            found++;
          }
        }
      }
      send(202, "");
    }

    void browse(String n) {
      Client c = online.get(n);
      if (c == null) {
        send(213, n);
        return;
      }
      for (Share s : c.shares.values()) send(212, n + " " + s.line());
      send(213, n + " " + ipNumber(c.ip));
    }

    // ---- channels and users ----

    void join(String name) {
      if (!WORD.matcher(name).matches()) {
        notice("Invalid channel name: " + name);
        return;
      }
      Channel ch = channels.computeIfAbsent(name, Channel::new);
      if (ch.members.contains(this)) {
        notice("You are already in channel " + name);
        return;
      }
      for (Client m : ch.members) m.send(406, name + " " + member());
      ch.members.add(this);
      send(405, name);
      for (Client m : ch.members) send(408, name + " " + m.member());
      send(409, name);
      if (!ch.topic.isEmpty()) send(410, name + " " + ch.topic);
    }

    /** The channel if this user is in it, or null after a notice. */
    Channel memberOf(String name) {
      Channel ch = channels.get(name);
      if (ch != null && ch.members.contains(this)) return ch;
      notice("You are not in channel " + name);
      return null;
    }

    /** The channel, or null after a notice. */
    Channel channel(String name) {
      Channel ch = channels.get(name);
      if (ch == null) notice("No such channel: " + name);
      return ch;
    }

    /** The online user, or null after a notice. */
    Client user(String n) {
      Client c = online.get(n);
      if (c == null) notice(n + " is not online");
      return c;
    }

    void whois(String n) {
      Client c = online.get(n);
      Account a = accounts.get(n);
      if (c != null) send(604, c.whoisLine());
      else if (a != null) send(605, n + " " + a.level + " " + a.lastSeen);
      else notice("No such user: " + n);
    }

    String whoisLine() {
      StringJoiner chans = new StringJoiner(" ");
      for (Channel ch : channels.values()) {
        if (ch.members.contains(this)) chans.add(ch.name);
      }
      return nick + " \"" + account.level + "\" " + (now() - loginTime) + " \"" + chans + "\" \""
          + (cloaked ? "Cloaked" : "Active") + "\" " + shares.size() + " " + downloads + " " + uploads
          + " " + link + " \"" + clientName + "\" " + totalDownloads + " " + totalUploads + " "
          + dotted(ip) + " " + socket.getPort() + " " + dataPort + " " + account.email + " localhost";
    }
  }
}
