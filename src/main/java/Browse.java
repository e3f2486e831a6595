import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/* the open browse windows, one a user */

public class Browse implements Constants
{
	/* nick.toLowerCase() -> BrowseWindow */
	public static Hashtable windows = new Hashtable();

	/* opens (or reuses) the user's window, then asks the server for the user's files */
	public static void start(final String nick)
	{
		Util.runOnEventThread(new Runnable()
			{
				public void run()
				{
					BrowseWindow bw = (BrowseWindow)windows.get(nick.toLowerCase());
					if (bw == null)
					{
						bw = new BrowseWindow(nick);
						windows.put(nick.toLowerCase(), bw);
						JavaNap.tabbedPane.addTab(nick, bw);
					}
					bw.rows.clear();
					JavaNap.tabbedPane.setSelectedComponent(bw);
				}
			});
		if (!Network.sendMsg(MSG_CLIENT_BROWSE, nick))
			Network.disconnect(false);
	}

	/* can be called from any thread; queued, not waited for, because Network.connect on the event
	   thread may be waiting for the network thread that calls this */
	public static void destroyAllWindows()
	{
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					for (Enumeration e = windows.elements(); e.hasMoreElements();)
						JavaNap.tabbedPane.remove((BrowseWindow)e.nextElement());
					windows.clear();
				}
			});
	}
}
