import java.awt.Color;
import java.awt.Font;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Takes care of configuration and properties.
 */
public class Config implements Constants
{
	static String fileName = "javanap.properties";
	
	public static Properties props;
	
	/**
	 * Get a list of servers from our properties.
	 */
	private static void getServers()
	{
		// A missing key makes getProperty return null, and the call below throws. read() catches
		// that and exits.
		String servers = props.getProperty ("servers");
		/*
		 * Servers are separated by spaces, each specified as
		 * <name>:<port>:<metaPort>
		 * Example:--
		 * servers=server1.example:8875:9875 server2.example:5678:6789
		 */
		if (servers.length() == 0)
			return;
		// The '+' handles one or more spaces between the entries
		String[] split = servers.split(" +");
		for (int i = 0; i < split.length; i++)
		{
			String[] split_new = split[i].split (":");
			if (split_new.length < 3)
			{
				System.err.println
					("Invalid/missing data in " + fileName);
				System.exit (1);
			}
			Server s = new Server();
			s.name = split_new[0];
			// A non-numeric port ends up in read()'s catch and exits.
			s.port = Integer.parseInt (split_new[1]);
			s.meta = Integer.parseInt (split_new[2]);
			Globals.servers.add (s);
		}
	}
	
	/**
	 * Get commands that are to be run automatically at login.
	 */
	private static void getAutoCommands()
	{
		/*
		 * If the autoCommands contain multiple commands, they must
		 * be separated by ':'.
		 */
		String cmds = props.getProperty ("autocommands");
		if (cmds.length() == 0)
			return;
		// Entries are split on ':' with any surrounding spaces. For example, "join #a : msg bob
		// hi" gives "join #a" and "msg bob hi".
		String[] split = cmds.split(" *: *");
		for (int i = 0; i < split.length; i++)
			Globals.autoCommands.add (split[i]);
	}
	
	/**
	 * Get font settings.
	 * @param prop the property name
	 */
	private static Font getFont (String prop)
	{
		int style;
		
		/*
		 * Assumes the <prop> value is of the format
		 * <family>:<size>:<style>
		 */
		
		style = Font.PLAIN;
		// The expected format is family:size:style, for example "Monospaced:12:bold".
		String[] split = props.getProperty (prop).split(":");
		if (split.length < 3)
		{
			System.err.println ("Invalid/missing data in " + fileName);
			System.exit(1);
		}
		String family = split[0];
		int size = Integer.parseInt (split[1]);
		String styleStr = split[2];
		// Any style other than "bold" gives a plain font.
		if (styleStr.equals ("plain"))
			style = Font.PLAIN;
		else if (styleStr.equals ("bold"))
			style = Font.BOLD;
		return new Font (family, style, size);
	}
	
	/**
	 * Get color settings.
	 * @param prop the property name
	 */
	private static Color getColor (String prop)
	{
		int r, g, b;
		
		// The expected format is r:g:b, for example "255:255:255". Values outside 0..255 make
		// Color throw, and read() exits on that.
		String[] split = props.getProperty (prop).split(":");
		if (split.length < 3)
		{
			System.err.println ("Invalid/missing data in " + fileName);
			System.exit(1);
		}
		r = Integer.parseInt (split[0]);
		g = Integer.parseInt (split[1]);
		b = Integer.parseInt (split[2]);
		return new Color (r, g, b);
	}
	
	/**
	 * Read the default and user properties and store their values
	 * in Globals.
	 */
	public static void read()
	{
		FileInputStream inf;
		
		// The defaults are loaded first and back the user's properties
		props = null;
		try
		{
			props = new Properties();
			inf = new FileInputStream ("defaultProperties");
			props.load(inf);
			inf.close();
		}
		catch (IOException e)
		{
			System.err.println ("Can't find default properties file");
			System.exit (1);
		}
		// The defaults become a fallback for the user's table. Properties.store writes only the
		// table's own entries, so write() never copies defaults into appProperties.
		props = new Properties (props);
		
		try
		{
			// A missing user file is ignored, and the defaults apply.
			inf = new FileInputStream("appProperties");
			props.load(inf);
			inf.close();
		}
		catch (IOException e)
		{
			/* 
			 * The user hasn't created his/her own properties file.
			 * Should use defaults.  So do absolutely nothing here.
			 */
		}
		
		// Now extract the properties
		try
		{
			Globals.userName = props.getProperty ("username");
			Globals.password = props.getProperty ("password");
			Globals.eMail = props.getProperty ("email");
			Globals.dataPort =
				Integer.parseInt (props.getProperty ("dataport"));
			Globals.linkType =
				Integer.parseInt (props.getProperty ("linktype"));
			Globals.registered =
				Integer.parseInt (props.getProperty ("registered"));
			Globals.dlDir = props.getProperty ("dldir");
			if (Globals.dlDir.length() == 0)
				Globals.dlDir = System.getProperty ("user.home");
			getServers();
			// This is true only for "true" in any case. A missing value gives false.
			Globals.autoReconnect =
				new Boolean (props.getProperty("auto_reconnect"));
			Globals.reconnTimeOut =
				Integer.parseInt (props.getProperty ("reconn_timeout"));
			getAutoCommands();
			Globals.chatBufferLines =
				Integer.parseInt (props.getProperty ("chatbufferlines"));
 
			Globals.monoFont = getFont ("monofont");
			Globals.propFont = getFont ("propfont");
			Globals.labelFont = getFont ("labelfont");
			Globals.listFont = getFont ("listfont");
			Globals.textBackground = getColor ("textbackground");
			Globals.textForeground = getColor ("textforeground");
			Globals.inputBackground = getColor ("inputbackground");
			Globals.inputForeground = getColor ("inputforeground");
			// The order of these indices fixes which event each sound belongs to.
			Globals.sounds[CHANMSG_SOUND] =
				props.getProperty("chanmsg_sound");
			Globals.sounds[NICKMSG_SOUND] =
				props.getProperty("nickmsg_sound");
			Globals.sounds[PRIVMSG_SOUND] =
				props.getProperty("privmsg_sound");
			Globals.sounds[JOIN_SOUND] =
				props.getProperty("join_sound");
			Globals.sounds[PART_SOUND] =
				props.getProperty("part_sound");
			
			Globals.mainX = Integer.parseInt (props.getProperty("main_x"));
			Globals.mainY = Integer.parseInt (props.getProperty("main_y"));
			Globals.mainWidth =
				Integer.parseInt (props.getProperty("main_width"));
			Globals.mainHeight =
				Integer.parseInt (props.getProperty("main_height"));
			
			Globals.cwDividerLoc =
				Integer.parseInt (props.getProperty("cw_dividerloc"));
		}
		/*
		 * We catch all exceptions here; if anything in the properties
		 * is wrong, the app quits.
		 */
		catch (Exception e)
		{
			e.printStackTrace();
			System.err.println ("Invalid/missing data in " + fileName);
			System.exit (1);
		}
		// Choose the first server in list as default. With none, /server names one to connect to.
		Globals.curServer = Globals.servers.isEmpty() ? new Server()
			: (Server)Globals.servers.get(0);
	}
	
	/**
	 * Store the user's properties.
	 */
	public static void write()
	{
		try
		{
			FileOutputStream outf =
				new FileOutputStream("appProperties");
			// Any failure while saving exits the app.
			props.store (outf, "---JavaNap application properties---");
			outf.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
}
