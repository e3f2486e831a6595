/*
 * Tracks open chat sessions, both channels and private chats, and routes incoming chat traffic to
 * their windows. joinChannel and partChannel only send requests through Network. doJoinChannel,
 * doPartChannel, joinPriv and partPriv open and close windows and sessions locally. rcvGlobal,
 * rcvChannel and updateUserList put incoming lines into a session window and colour its tab to
 * flag unseen activity. setTab keeps curSession and the main window title in step with the
 * selected tab. All methods share the static sessions map and curSession.
 */
import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class Chat implements Constants {

    /**
     * Maps a channel name or a private chat partner's nick to its ChatSession. doSetTab looks
     * sessions up by tab title, so each key must equal its window's tab title.
     */
    public static Hashtable sessions = new Hashtable();
    /**
     * Session shown in the selected tab, or null when that tab is not a chat. rcvGlobal writes
     * server notices here.
     */
    public static ChatSession curSession = null;

    /**
     * Only sends the request; doJoinChannel builds the session and window. A failed send drops the
     * connection.
     */
    public static void joinChannel(String channel)
    {
        if (!Network.sendMsg(MSG_CLIENT_JOIN, channel))
            Network.disconnect(false);
    }

    public static void doJoinChannel(String channel)
    {
        ChatSession session = new ChatSession();

        session.name = channel;
        session.topic = "";
        session.window = ChannelWindow.create(channel);

        // Hashtable.put replaces any existing session of the same name. The new session becomes
        // current without consulting the tab pane.
        sessions.put(channel, session);
        curSession = session;
    }

    public static void partChannel(String channel)
    {
        if (!Network.sendMsg(MSG_CLIENT_PART, channel))
            Network.disconnect(false);
    }

    public static void doPartChannel(String channel)
    {
        // The selection is read before the tab is removed so the two indexes can be compared
        // afterwards.
        int tabIndex = JavaNap.tabbedPane.getSelectedIndex();

        ChannelWindow.destroy(channel);
        sessions.remove(channel);

        // If the selected index is unchanged, a different tab may now sit at that index, so setTab
        // refreshes curSession and the title.
        if (JavaNap.tabbedPane.getSelectedIndex() == tabIndex)
            setTab();
    }

    /**
     * Opens a private chat purely locally, with no server message. It becomes current and titles
     * the main window with the user's nick.
     */
    public static void joinPriv(String user)
    {
        ChatSession session = new ChatSession();
        session.name = user;
        session.topic = "";
        session.window = PrivWindow.create(user);

        sessions.put(user, session);
        curSession = session;

        JavaNap.mainWindow.setTitle(user);
    }

    public static void partPriv(String user)
    {
        int tabIndex = JavaNap.tabbedPane.getSelectedIndex();

        PrivWindow.destroy(user);
        sessions.remove(user);

        if (JavaNap.tabbedPane.getSelectedIndex() == tabIndex)
            setTab();
    }

    public static void partAllSessions()
    {
        // Nothing is sent to the server here; channels and private chats are both closed only
        // locally.
        for (Enumeration e = Chat.sessions.keys(); e.hasMoreElements();)
            {
                String name = (String)e.nextElement();
                ChatSession session = (ChatSession)Chat.sessions.get(name);
                if (session.window instanceof ChannelWindow)
                    Chat.doPartChannel(name);
                else
                    Chat.partPriv(name);
            }

        // Cleared afterwards so that no closed session is left as current.
        Chat.curSession = null;
    }

    public static void doSetTab()
    {
        int tabIndex = JavaNap.tabbedPane.getSelectedIndex();
        // The tab title is the lookup key, so a renamed tab would no longer find its session.
        String title = JavaNap.tabbedPane.getTitleAt(tabIndex);
        ChatSession session = (ChatSession)sessions.get(title);

        if (session != null) {
            curSession = session;

            // Channels show the name and topic separated by two spaces; private chats show only
            // the nick.
            if (session.window instanceof ChannelWindow)
                JavaNap.mainWindow.setTitle(session.name + "  "+ session.topic);
            else
                JavaNap.mainWindow.setTitle(session.name);
        }
        else {
            curSession = null;
            JavaNap.mainWindow.setTitle(title);
        }

        // Black clears the red or blue unread mark that the receive methods put on background
        // tabs.
        JavaNap.tabbedPane.setForegroundAt(tabIndex, Color.BLACK);
    }

    public static void setTab()
    {
        Runnable setTitle = new Runnable() {
                public void run()
                {
                    doSetTab();
                }
            };

        // On the event dispatch thread the update runs at once; otherwise the caller blocks until
        // Swing has run it.
        if (SwingUtilities.isEventDispatchThread())
            setTitle.run();
        else {
            try {
                SwingUtilities.invokeAndWait(setTitle);
            }
            catch (Exception e) {
                // Any failure to run the update ends the whole process with status 1.
                e.printStackTrace();
                System.exit(1);
            }
        }
    }

    /**
     * Splits the payload at its first space into sender and text, e.g. "alice hi there" gives from
     * "alice" and text "hi there", while "alice" alone gives an empty text.
     */
    public static void rcvGlobal(int msg, String in)
    {
        ChatSession session = null;
        String[] split = in.split(" ", 2);
        String from = split[0];
        String text = "";

        if (split.length > 1)
            text = split[1];

        // 205 is a private message, routed to the sender's session
        if (msg == MSG_CLIENT_PRIVMSG)
            session = (ChatSession)sessions.get(from);
        else
            session = curSession;

        // Null here means a private message from a nick with no open chat, or no current session
        // for any other message. Codes not listed in this switch do nothing in either switch.
        if (session == null) {
            switch (msg) {
            case MSG_CLIENT_PRIVMSG:
                // joinPriv makes the new chat current, so curSession on the next line is that
                // chat.
                joinPriv(from);
                curSession.window.addText("> "+ text, false);
                if (Globals.sounds[PRIVMSG_SOUND].length() != 0)
                    new SoundClip(Globals.sounds[PRIVMSG_SOUND]);
                return;
            // A ping is still answered with a pong even though there is no window to show it in.
            case MSG_SERVER_PING:
                if (!Network.sendMsg(MSG_CLIENT_PONG, from))
                    Network.disconnect(false);
                return;
            case MSG_SERVER_PONG:
                String ping = Ping.getPingTime(from);
                // With no recorded ping time the pong is silently dropped.
                if (ping == null)
                    return;
                InfoWindow.showInfo("PONG received from "+ from +": "+
                                    ping, false);
                return;
            case MSG_SERVER_WALLOP:
                InfoWindow.showInfo("OPERATOR MESSAGE from "+ from +": "+
                                    text, false);
                return;
            case MSG_SERVER_ANNOUNCE:
                InfoWindow.showInfo("GLOBAL MESSAGE from "+ from +": "+
                                    text, false);
                return;
            }
        }

        // From here on session is non-null.
        switch (msg) {
        case MSG_CLIENT_PRIVMSG:
            session.window.addText("> "+ text, false);
            // A private chat receiving text while not in view turns its tab red.
            if (session != curSession) {
                int index = JavaNap.tabbedPane.indexOfComponent(
                                                   (PrivWindow)session.window);
                JavaNap.tabbedPane.setForegroundAt(index,
                                                   Color.RED);
            }
            if (Globals.sounds[PRIVMSG_SOUND].length() != 0)
                new SoundClip(Globals.sounds[PRIVMSG_SOUND]);
            break;
        case MSG_SERVER_PING:
            session.window.addText("*** "+ from +" PING", false);
            if (!Network.sendMsg(MSG_CLIENT_PONG, from))
                Network.disconnect(false);
            break;
        case MSG_SERVER_PONG:
            String ping = Ping.getPingTime(from);
            if (ping == null)
                return;
            session.window.addText("*** PONG received from "+ from +
                                   ": "+ ping, false);
            break;
        case MSG_SERVER_WALLOP:
            session.window.addText("*** "+ "OPERATOR MESSAGE from "+ from +
                                   ": "+ text, false);
            break;
        case MSG_SERVER_ANNOUNCE:
            session.window.addText("*** "+ "GLOBAL MESSAGE from "+ from +
                                   ": "+ text, false);
            break;
        }
    }

    /**
     * The payload is the channel name, then a type-specific rest, e.g. "lobby bob hello" gives
     * channel "lobby" and text "bob hello", which the public case splits further into sender "bob"
     * and message "hello".
     */
    public static void rcvChannel(int msg, String in)
    {
        int index;
        ChatSession session = null;
        String[] split = in.split(" ", 2);
        String channel = split[0];
        String text = "";
        boolean contains = false;

        if (split.length > 1)
            text = split[1];

        session = (ChatSession)sessions.get(channel);

        if (session == null) {
            // Traffic for a channel with no session is logged and ignored.
            System.err.println("\""+ channel +"\": no such channel");
            return;
        }

        switch (msg) {
        case MSG_SERVER_TOPIC:
            String topic = text;
            // The topic is stored even for background channels so doSetTab can show it later.
            session.topic = topic;
            if (session == curSession)
                JavaNap.mainWindow.setTitle(channel +" "+ topic);
            break;
        case MSG_SERVER_PUBLIC:
            String[] split2 = text.split(" ", 2);
            String from = split2[0];
            String message = "";
            if (split2.length > 1)
                message = split2[1];
            session.window.addText("<"+ from +"> "+ message, false);
            // Case-insensitive substring test, e.g. user name "Ann" and message "hi ann!" gives
            // true, which selects the nick sound and the red tab colour.
            contains = (message.toLowerCase().indexOf(
                                         Globals.userName.toLowerCase()) != -1);
            // The user's own messages make no sound.
            if (!from.equals(Globals.userName)) {
                String path;
                if (contains)
                    path = Globals.sounds[NICKMSG_SOUND];
                else
                    path = Globals.sounds[CHANMSG_SOUND];
                if (path.length() != 0)
                    new SoundClip(path);
            }
            break;
        case MSG_CLIENT_EMOTE:
            String[] split3 = text.split(" ", 2);
            // from and message reuse the variables declared in the previous case, since both cases
            // share one switch scope.
            from = split3[0];
            message = "";

            if (split3.length > 1)
                message = split3[1].replaceAll("\"", "");
            session.window.addText("* "+ from +" "+ message, false);
            contains = (message.toLowerCase().indexOf(
                                Globals.userName.toLowerCase()) != -1);
            break;
        }
        // The current tab and topic changes are never coloured.
        if (session == curSession || msg == MSG_SERVER_TOPIC)
            return;
        index = JavaNap.tabbedPane.indexOfComponent(
                             (ChannelWindow)session.window);
        // A red tab is never downgraded to blue; only the unread mark clearing in doSetTab resets
        // it.
        if (JavaNap.tabbedPane.getForegroundAt(index).equals(Color.RED))
            return;
        Color color = (contains ? Color.RED : Color.BLUE);
        JavaNap.tabbedPane.setForegroundAt(index, color);
    }

    /**
     * Applies a user-list change to a channel's table on the Swing thread and blocks until it is
     * done. A failure to run it ends the process.
     */
    public static void updateUserList(final int msg, final String in)
    {
        Runnable update = new Runnable() {
                public void run()
                {
                    int i;
                    int index;
                    String[] split = in.split(" ");
                    // Needs at least four space-separated fields: channel, nick, level and link
                    // index.
                    if (split.length < 4) {
                        System.err.println("\""+ in +"\": malformed user list entry");
                        return;
                    }
                    String channel = split[0];
                    String nick = split[1];
                    String usLevel = split[2];
                    String usLink = split[3];
                    ChatSession session;

                    session = (ChatSession)sessions.get(channel);

                    if (session == null) {
                        System.err.println("\""+ channel +"\": no such channel");
                        return;
                    }

                    MyTableModel model = ((ChannelWindow)session.window).tableModel;

                    // 406 and 408 add a user to the list, anything else removes one
                    if (msg != MSG_SERVER_JOIN && msg != MSG_SERVER_CHANNEL_USER_LIST) {
                        // Exact, case-sensitive match on the nick column. If no row matches,
                        // nothing is deleted, but the leave line and sound still occur.
                        for (i = 0; i < model.data.size(); i++) {
                            Vector row = (Vector)model.data.get(i);
                            if (((String)row.get(0)).equals(nick))
                                break;
                        }

                        if (i < model.data.size())
                            model.deleteRow(i);

                        session.window.addText("*** "+ nick +
                                               " has left channel "+
                                               channel, false);
                        if (Globals.sounds[PART_SOUND].length() != 0)
                            new SoundClip(Globals.sounds[PART_SOUND]);
                    }
                    else {
                        // Finds the first row that sorts after the nick ignoring case, which keeps
                        // the list alphabetical, e.g. rows "alice" and "carol" with new nick "Bob"
                        // give i = 1.
                        for (i = 0; i < model.data.size(); i++) {
                            Vector row = (Vector)model.data.get(i);
                            if (nick.compareToIgnoreCase((String)row.get(0)) < 0)
                                break;
                        }

                        Integer level;
                        int link;
                        try {
                            level = new Integer(usLevel);
                            link = Integer.parseInt(usLink);
                        }
                        catch (NumberFormatException e) {
                            System.err.println("\""+ in +"\": malformed user list entry");
                            return;
                        }
                        // The link value indexes Globals.linkStr, so it is range-checked before
                        // the lookup.
                        if (link < 0 || link >= Globals.linkStr.length) {
                            System.err.println("\""+ usLink +"\": invalid link speed");
                            return;
                        }

                        Object[] newRow = {nick, level,
                                           Globals.linkStr[link]};
                        model.addRow(i, newRow);

                        // Only a join announces the user; entries from a channel user list are
                        // added silently.
                        if (msg == MSG_SERVER_JOIN) {
                            session.window.addText("*** "+ nick +
                                                   " has joined channel "+
                                                   channel, false);
                            if (Globals.sounds[JOIN_SOUND].length() != 0)
                                new SoundClip(Globals.sounds[JOIN_SOUND]);
                        }
                    }

                    // Any user-list change in a channel not in view marks its tab blue.
                    if (session != curSession) {
                        index = JavaNap.tabbedPane.indexOfComponent(
                                               (ChannelWindow)session.window);
                        JavaNap.tabbedPane.setForegroundAt(index,
                                                           Color.BLUE);
                    }
                }
            };

        try {
            SwingUtilities.invokeAndWait(update);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
