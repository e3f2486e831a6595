import java.io.InputStream;
import java.net.Socket;

// A connection accepted on the data port: greets the peer and hands the socket on by its request.
class IncomingConnection implements Runnable
{
  Socket socket;

  public IncomingConnection(Socket socket)
  {
	this.socket = socket;
	new Thread(this).start();
  }

  public void run()
  {
	byte word[] = new byte[3];

	try
	{
	  socket.getOutputStream().write('1');

	  // The request follows the word with no separator, so only the word's own bytes are read:
	  // GET is a peer downloading from us, SEND a firewalled peer pushing a file we asked for.
	  InputStream in = socket.getInputStream();
	  if (Network.readBytes(in, word, 3) == 3)
	  {
		String s = new String(word);
		if (s.equals("GET")) { new Upload(socket); return; }
		if (s.equals("SEN") && Network.readBytes(in, word, 1) == 1 && word[0] == 'D')
		  { new FwDownload(socket); return; }
	  }
	}
	catch (Exception ex) { }

	// Anything else is no request of ours.
	try { socket.close(); } catch (Exception ex) { }
  }
}
