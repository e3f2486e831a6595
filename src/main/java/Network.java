/*
 * Runs one client connection on a background thread, with messages framed as a two-byte length and
 * a two-byte type, both sent low byte first, then the body. connect stores the target in
 * Globals.curServer and starts run. For a metaserver, run first reads a "host:port" line; it then
 * connects, logs in and passes each message to Message.parse. The socket, the streams and
 * manualDisc are static and shared with callers of disconnect, and closing the streams is what
 * ends the read loop.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class Network implements Runnable, Constants
{
	private static Socket serverSocket = null;
	private static InputStream in = null;
	private static OutputStream out = null;
	private static boolean manualDisc = false;
	public static boolean isConnected = false;
	public static Thread thread = null;

	public static void connect(String server, int port, int type)
	{
		// Only one network thread runs at a time, so a live old one is stopped and awaited before
		// the new target is stored.
		if (thread!=null && thread.isAlive())
			disconnect(true);

		Globals.curServer.name = server;
		Globals.curServer.port = port;
		Globals.curServer.meta = type;

		manualDisc = false;

		thread = new Thread(Globals.network);
		thread.start();

		/* thread will quit upon disconnection */
	}

	public static void disconnect(boolean manual)
	{
		if (thread==null)
			return;

		// Closing the streams makes the blocked read in run fail. run then calls
		// disconnect(false), which skips the cleanup because manualDisc is set, and waitReconnect
		// returns false, so the thread ends.
		if (manual)
		{
			manualDisc = true;
			doDisconnectStuff();
			// On the network thread itself (a server reply asked for it) there is nothing to wait
			// for: its read loop ends after this returns, and disconnect(false) resets the UI.
			if (Thread.currentThread() == thread)
				return;
			// Polls every 99 ms until the network thread has exited, so a following connect never
			// overlaps it.
			while (thread.isAlive())
			{
				try {
					Thread.sleep(99);
				}
				catch (Exception e) { }
			}
			thread = null;
			return;
		}

		/* a manual disconnect has already done this cleanup */
		if (!manualDisc)
			doDisconnectStuff();
		JavaNap.setUIDisconnected();
		isConnected = false;

	}

	public static void doDisconnectStuff()
	{
		Chat.partAllSessions();
		Browse.destroyAllWindows();
		try
		{
			in.close();
			out.close();
			serverSocket.close();
		}
		catch (Exception e) { }
	}

	private static boolean waitReconnect()
	{
		// Counts 100 ms sleeps: a timeout of 3000 gives 30 tries, and anything below 100 gives
		// none, so the retry comes at once.
		int numTries = Globals.reconnTimeOut/100;

		if (!Globals.autoReconnect || manualDisc)
			return false;

		for (int i=0; i<numTries; i++)
		{
			try {
				Thread.sleep(100);
			}
			catch (Exception e) { return true; }
			if (manualDisc)
				return false;
		}

		return true;
	}

	public static void doLoginStuff()
	{
		Shared.shareAll();
		Command.sendAutoCommands();
	}

	public static boolean sendMsg(int msgType, String msg)
	{
		try
		{
			byte[] msgb = msg.getBytes();

			// A 5-byte body of type 2 goes out as 05 00 02 00 followed by the body.
			byte[] lenb = new byte[2];
			int len = msgb.length;
			lenb[0] = (byte)(len & 0xff);
			lenb[1] = (byte)(len >> 8);

			byte[] typeb = new byte[2];
			typeb[0] = (byte)(msgType & 0xff);
			typeb[1] = (byte)(msgType >> 8);

			out.write(lenb, 0, 2);
			out.write(typeb, 0, 2);
			out.write(msgb);
			
			out.flush();
		}
		catch (IOException e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Loops because read may return fewer bytes than asked. Fills data from offset 0 and returns
	 * numbytes, which is 0 for an empty body, or -1 on end of stream or an I/O error.
	 */
	public static int readBytes(InputStream in, byte[] data, int numbytes)
	{
		int bytes, n;

		bytes = 0;
		while (numbytes>0)
		{
			try {
				n = in.read(data, bytes, numbytes);
			}
			catch (IOException e) { return -1; }
			if (n<=0)
				return -1;
			bytes += n;
			numbytes -= n;
		}
		return bytes;
	}

	private static int byteToInt(byte b)
	{
		int temp;

		temp = b;
		if (temp<0)
			temp += 256;

		return temp;
	}

	private static String reDirect(String name, int port)
	{
		byte[] serverBuf = new byte[256];
		byte[] readBuf = new byte[1];
		int i=0;
		boolean error = false;
		Socket tmpSock;

		try
		{
			tmpSock = new Socket(name, port);
			in = tmpSock.getInputStream();
			out = tmpSock.getOutputStream();
		}
		catch (UnknownHostException e)
		{
			InfoWindow.showInfo("Couldn't resolve host "+Globals.curServer.name, true);
			return null;
		}
		catch (IOException e)
		{
			InfoWindow.showInfo("Couldn't get I/O for the connection to "+
				Globals.curServer.name, true);
			return null;
		}

		/* read a single line naming the assigned server */
		for (;;)
		{
			int r;
			try
			{
				r = in.read(readBuf);
			}
			catch (Exception e)
			{
				error = true;
				break;
			}
			if (r<=0)
			{
				error = true;
				break;
			}
			if ((char)readBuf[0] == '\n')
				break;
			// Gives up with an error if 256 bytes arrive without a newline.
			if (i >= serverBuf.length)
			{
				error = true;
				break;
			}
			serverBuf[i++] = readBuf[0];
		}

		try
		{
			tmpSock.close();
		}
		catch (Exception e) { }

		if (error)
			return null;
		else
			return new String(serverBuf, 0, i);
	}

	public void run()
	{
		byte[] lenbuf = new byte[2];
		byte[] typebuf = new byte[2];
		byte[] databuf = new byte[8192]; /* holds one message body */
		int len, type;
		int tmpPort;
		String tmpServer;

		do
		{
			/* connect to the server. if this server is a metaserver then
			 * get the ip to our assigned server and connect there
			 * otherwise connect to the one given to us by the user */
			if (Globals.curServer.meta == 1)
			{
				// A null address means the metaserver couldn't be reached or sent no complete
				// line, so run waits and then retries.
				String addr = reDirect(Globals.curServer.name, Globals.curServer.port);
				if (addr==null)
				{
					if (!waitReconnect())
						return; 
					// In a do-while, continue re-tests the loop condition, so a retry also needs
					// autoReconnect still on and no manual disconnect.
					continue;
				}

				// Metaserver reply must be "host:port", with a port of digits.
				if (!addr.matches("[^:]*:[0-9]{1,5}(:.*)?"))
				{
					InfoWindow.showInfo("Got invalid string from metaserver", true);
					if (!waitReconnect())
						return; 
					continue;
				}

				// "host:8888" gives host and port 8888. The regex above ensures the second field
				// is 1 to 5 digits, so parseInt can't fail.
				String[] tmp = addr.split(":"); 
				tmpServer = tmp[0];
				tmpPort = Integer.parseInt(tmp[1]);
			}
			else
			{
				tmpServer = Globals.curServer.name;
				tmpPort = Globals.curServer.port;
			}

			try
			{
				serverSocket = new Socket(tmpServer, tmpPort);
				in = serverSocket.getInputStream();
				out = serverSocket.getOutputStream();
			}
			catch (UnknownHostException e)
			{
				InfoWindow.showInfo("Couldn't resolve host "+Globals.curServer.name, true);
				if (!waitReconnect())
					return;
				continue;
			}
			catch (IOException e)
			{
				InfoWindow.showInfo("Couldn't get I/O for the connection to "+
					Globals.curServer.name, true);
				if (!waitReconnect())
					return;
				continue;
			}

			isConnected = true;

			JavaNap.setUIConnected();

			if (Globals.registered==0)
			{
				/* login as guest */
				if (!sendMsg(MSG_CLIENT_REGISTER, Globals.userName))
				{
					disconnect(false);
					if (!waitReconnect())
						return;
					continue;
				}
			}
			else
			{
				/* login as a registered user */
				if (!sendMsg(MSG_CLIENT_LOGIN, Globals.userName+" "+
							Globals.password+" "+
							Globals.dataPort+" \""+
							Globals.clientString+"\" "+
							Globals.linkType))
				{
					disconnect(false);
					if (!waitReconnect())
						return;
					continue;
				}
			}

			for (;;)
			{
				if (readBytes(in, lenbuf, 2) < 0)
					break;
				// Low byte first: 0x10 then 0x01 gives 1*256+16 = 272.
				len = byteToInt(lenbuf[1])*256+byteToInt(lenbuf[0]);

				if (readBytes(in, typebuf, 2) < 0)
					break;
				type = byteToInt(typebuf[1])*256+byteToInt(typebuf[0]);

				// Grows the buffer for a body over 8192 bytes, up to 65535. The larger buffer is
				// kept for later messages.
				if (len > databuf.length)
					databuf = new byte[len];

				if (readBytes(in, databuf, len) < 0)
					break;

				Message.parse(new String(databuf, 0, len), type);
			}

			disconnect(false);

			if (!waitReconnect())
				return;
		}
		while (Globals.autoReconnect && !manualDisc);
	}
}
