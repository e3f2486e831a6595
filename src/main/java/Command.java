/**
 * Encapsulates JavaNap client commands.
 */
public class Command implements Constants
{
	// A list of all JavaNap commands.
	public static String[] commandList =
	{
		"BAN",
		"BROWSE",
		"CHLEVEL",
		"CLEAR",
		"CLOAK",
		"CONFIG",
		"DATAPORT",
		"DEOP",
		"DISC",
		"GMSG",
		"JOIN",
		"KICK",
		"KILL",
		"LEVEL",
		"LINKS",
		"LIST",
		"LISTBANS",
		"ME",
		"MOTD",
		"MSG",
		"MUZZLE",
		"ONLINE",
		"OP",
		"OPMSG",
		"PART",
		"PING",
		"QUIT",
		"SERVER",
		"STATS",
		"TOPIC",
		"UNBAN",
		"UNMUZZLE",
		"USERMODE",
		"VERSION",
		"WHOIS"
	};
	
	/**
	 * Parse a JavaNap command.
	 *
	 * @param cmd the command, which might have arguments
	 */
	public static void parse (String cmd)
	{
		String args;
		
		// An empty line is ignored with no message, unlike a line that lacks the leading slash.
		if (cmd.length() == 0)
			return;
		
		if (cmd.charAt(0) != '/')
		{
			InfoWindow.showInfo ("Invalid command", true);
			return;
		}
		// The '+' below accounts for multiple contiguous spaces
		String[] split = cmd.substring(1).split (" +", 2);
		// The word is lowercased, so commands match in any case. Splitting on " +" with limit 2
		// keeps the rest of the line intact: "/msg  bob hi there" gives the word "msg" and args
		// "bob hi there". Branches are tested in order and the first one matched wins, so moving a
		// branch can change which command a short word selects.
		String word = split[0].toLowerCase();
		if (split.length > 1)
			args = split[1];
		else
			args = "";
		
		if (Util.cmdMatch (word, "ban", 2))
		{
			// Nearly every server command returns silently when not connected. Only /disc, /quit
			// and /server skip this check.
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			// The first token is the target and the remainder is the reason. The reason is wrapped
			// in double quotes, so "/ban bob spam flood" sends bob "spam flood", and a missing
			// reason sends bob "".
			split = args.split(" +", 2);
			String user = split[0];
			String reason = "";
			if (split.length > 1)
				reason = split[1];
			// A failed send is handled as a lost link: disconnect(false) is used here, while /disc
			// calls disconnect(true).
			if (!Network.sendMsg (MSG_CLIENT_BAN, user + " \"" + reason + "\""))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "browse", 2))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			Browse.start(args);
		}
		else if (Util.cmdMatch (word, "chlevel", 3))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			// There is no split limit, so tokens after the second are dropped: "/chlevel bob 2
			// extra" sends "bob 2".
			split = args.split(" +");
			if (split.length < 2)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			String user = split[0];
			String level = split[1];
			if (!Network.sendMsg (MSG_CLIENT_SET_CHAN_LEVEL, user + " " + level))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch(word, "clear", 3))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo("Missing parameters", true);
				return;
			}
			// This branch has the same user-plus-quoted-reason layout as /ban, but with the
			// channel-clear message code.
			split = args.split(" +", 2);
			String user = split[0];
			String reason = "";
			if (split.length > 1)
				reason = split[1];
			if (!Network.sendMsg(MSG_CLIENT_CLEAR_CHANNEL, user + " \"" + reason + "\""))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "cloak", 3))
		{
			if (!Network.isConnected)
				return;
			// The cloak message carries an empty payload. Any args typed after the command are
			// ignored.
			if (!Network.sendMsg (MSG_CLIENT_CLOAK, ""))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "dataport", 2))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			// Address and port are passed through as typed. Neither is checked to be numeric
			// before sending.
			split = args.split(" +");
			if (split.length < 2)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			String addr = split[0];
			String port = split[1];
			if (!Network.sendMsg (MSG_CLIENT_ALTER_PORT, addr + " " + port))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "deop", 2))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			split = args.split(" +");
			if (split.length < 2)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			String chan = split[0];
			String nick = split[1];
			if (!Network.sendMsg (MSG_CLIENT_DEOP, chan + " " + nick))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "disc", 2))
			Network.disconnect(true);
		else if (Util.cmdMatch (word, "gmsg", 1))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			// The whole argument string becomes the announcement, with no quoting.
			if (!Network.sendMsg (MSG_CLIENT_ANNOUNCE, args))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "join", 1))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			Chat.joinChannel (args);
		}
		else if (Util.cmdMatch (word, "kick", 3))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			// A limit of 3 keeps spaces inside the reason. "/kick #c bob go away" sends #c bob "go
			// away". Fewer than two tokens is rejected.
			split = args.split(" +", 3);
			if (split.length < 2)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			String chan = split[0];
			String nick = split[1];
			String reason = "";
			if (split.length > 2)
				reason = split[2];
			if (!Network.sendMsg(
				MSG_CLIENT_KICK, chan + " " + nick + " \"" + reason + "\""))
			{
				Network.disconnect(false);
			}
		}
		else if (Util.cmdMatch (word, "kill", 3))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			split = args.split(" +", 2);
			String user = split[0];
			String reason = "";
			if (split.length > 1)
				reason = split[1];
			if (!Network.sendMsg (MSG_CLIENT_KILL, user + " \"" + reason + "\""))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "level", 2))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			split = args.split(" +");
			if (split.length < 2)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			String chan = split[0];
			String level = split[1];
			if (!Network.sendMsg (MSG_CLIENT_SETUSERLEVEL, chan + " " + level))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "me", 2))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			// /me is dropped when there is no current session. The target name comes from the
			// selected tab's title, not from the session object, so the two must agree.
			if (Chat.curSession == null)
				return;
			int index = JavaNap.tabbedPane.getSelectedIndex();
			String name = JavaNap.tabbedPane.getTitleAt (index);
			if (!Network.sendMsg (MSG_CLIENT_EMOTE, name + " \"" + args + "\""))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "motd", 2))
		{
			if (!Network.isConnected)
				return;
			if (!Network.sendMsg (MSG_CLIENT_MOTD, ""))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "msg", 2))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			// The args are sent raw, so the user must type the recipient and the text in the order
			// the server expects.
			if (!Network.sendMsg (MSG_CLIENT_PRIVMSG, args))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "muzzle", 2))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			split = args.split(" +", 2);
			String user = split[0];
			String reason = "";
			if (split.length > 1)
				reason = split[1];
			if (!Network.sendMsg (MSG_CLIENT_MUZZLE, user + " \"" + reason + "\""))
				Network.disconnect(false);
		}
		else if (word.equals ("op"))
		{
			// Only the exact word "op" reaches this branch. Unlike the others, it is tested with
			// equals instead of cmdMatch, so a longer word such as "opmsg" passes it and goes on
			// to the next test.
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			split = args.split(" +");
			if (split.length < 2)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			String chan = split[0];
			String nick = split[1];
			if (!Network.sendMsg (MSG_CLIENT_OP, chan + " " + nick))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "opmsg", 3))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			if (!Network.sendMsg (MSG_CLIENT_WALLOP, args))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "part", 3))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			// The channel name is handed to Chat as typed. Joining and leaving are both done by
			// Chat.
			Chat.partChannel (args);
		}
		else if (Util.cmdMatch (word, "ping", 2))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			// Constructing the Ping starts the operation; the object is not kept here.
			new Ping(args);
		}
		else if (Util.cmdMatch (word, "quit", 1))
			System.exit(0);
		else if (Util.cmdMatch (word, "server", 3))
		{
			// /server works without a connection and silently ignores a missing argument.
			if (args.length() == 0)
				return;
			// The argument must be name:port:metaPort, the same layout as entries in the servers
			// property. "/server host:8875:9875" gives host, 8875 and 9875, and any fourth field
			// is ignored.
			split = args.split(":");
			if (split.length < 3)
			{
				InfoWindow.showInfo ("Invalid format", true);
				return;
			}
			String name = split[0];
			int port = 0;
			int meta = 0;
			try
			{
				port = Integer.parseInt(split[1]);
				meta = Integer.parseInt(split[2]);
			}
			catch (NumberFormatException e)
			{
				// A port or meta value that is not an integer rejects the whole command before any
				// connection is attempted.
				InfoWindow.showInfo ("Invalid format", true);
				return;
			}
			Network.connect (name, port, meta);
		}
		else if (Util.cmdMatch (word, "topic", 2))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			// Both the channel and the topic are required. The topic keeps its spaces and is sent
			// unquoted, under the server-topic message code.
			split = args.split(" +", 2);
			if (split.length < 2)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			String chan = split[0];
			String topic = split[1];
			if (!Network.sendMsg
				(MSG_SERVER_TOPIC, chan + " " + topic))
			{
				Network.disconnect(false);
			}
		}
		else if (Util.cmdMatch (word, "unban", 3))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			split = args.split(" +", 2);
			String user = split[0];
			String reason = "";
			if (split.length > 1)
				reason = split[1];
			if (!Network.sendMsg
				(MSG_CLIENT_UNBAN, user + " \"" + reason + "\""))
			{
				Network.disconnect(false);
			}
		}
		else if (Util.cmdMatch (word, "unmuzzle", 3))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			split = args.split(" +", 2);
			String user = split[0];
			String reason = "";
			if (split.length > 1)
				reason = split[1];
			if (!Network.sendMsg
				(MSG_CLIENT_UNMUZZLE,
				user + " \"" + reason + "\""))
			{
				Network.disconnect(false);
			}
		}
		else if (Util.cmdMatch (word, "usermode", 5))
		{
			if (!Network.isConnected)
				return;
			// The mode string is sent even when args is empty.
			if (!Network.sendMsg (MSG_CLIENT_USER_MODE, args))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "version", 1))
		{
			if (!Network.isConnected)
				return;
			if (!Network.sendMsg (MSG_CLIENT_SERVER_VERSION, ""))
				Network.disconnect(false);
		}
		else if (Util.cmdMatch (word, "whois", 1))
		{
			if (!Network.isConnected)
				return;
			if (args.length() == 0)
			{
				InfoWindow.showInfo ("Missing parameters", true);
				return;
			}
			Whois.whois(args);
		}
		else
		{
			// This is reached when no branch accepted the word, whether it is unknown or cmdMatch
			// rejected it.
			InfoWindow.showInfo ("Invalid or ambiguous command", true);
			return;
		}
	}
	
	/**
	 * Send the commands specified by the user to be run automatically
	 * at login.
	 */
	public static void sendAutoCommands()
	{
		// Entries are stored without the slash, so one is prepended before each is parsed in list
		// order. Each entry therefore passes the same connection and argument checks as typed
		// input, and a bad entry only shows an error.
		for (int i = 0; i < Globals.autoCommands.size(); i++)
			parse("/" + Globals.autoCommands.get(i));
	}
}
