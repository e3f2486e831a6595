import java.util.Date;
import java.util.Hashtable;

/* ping handler. this holds information on outstanding pings ("/ping" command) */

public class Ping implements Constants
{
	/* outstanding pings. nick->ping */
	private static Hashtable pings = new Hashtable();

	/* time the ping was sent */
	public long start;

	public Ping(String nick)
	{
		/* if already pinged them. eg, sent another one before getting
		 * a response from the original */
		if (pings.containsKey(nick))
			pings.remove(nick);
		// Milliseconds since the epoch. Keyed by lower-cased nick so the reply lookup ignores
		// case.
		start = new Date().getTime();
		pings.put(nick.toLowerCase(), this);

		// A failed send drops the connection.
		if (!Network.sendMsg(MSG_CLIENT_PING, nick))
			Network.disconnect(false);
	}

	public static String getPingTime(String nick)
	{
		long delta;
		Ping ping = (Ping)pings.get(nick.toLowerCase());

		if (ping==null)
			/* nothing to do here */
			return null;
		else
			/* remove this ping from table */
			pings.remove(nick.toLowerCase());

		// Whole seconds, truncated: 1999 ms gives "1 second", under 1000 ms "0 seconds".
		delta = (new Date().getTime() - ping.start)/1000;

		String str;

		if (delta!=1)
			str = delta+" seconds";
		else
			str = delta+" second";

		return str;
	}
}
