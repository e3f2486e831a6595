import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

// The socket used to accept incoming connections
public class DataSocket implements Runnable, Constants 
{
  /**
   * Static, so every DataSocket shares one listener. A new instance replaces the previous listener
   * rather than adding a second one.
   */
  private static Thread thread = null;
  private static ServerSocket socket;
  
  // Constructor
  public DataSocket(int port) { setPort(port, true); }
  
  // Thread code.  Sits in a loop, waiting for connections.
  public void run() 
  {
    // setPort stops this loop by clearing thread and closing the socket. The close makes accept
    // throw, which is what ends the thread.
    while (thread != null) 
	{
	  Socket s;
      try { s = socket.accept(); }
      catch (IOException e) { return; }
	  new IncomingConnection(s);
    }
  }

  // Initialize server socket
  private boolean initPort(int port)
  {
	try { socket = new ServerSocket(port); }
	catch (IOException e) 
	{ 
	  System.out.println("Could not listen on port " + port);
	  return false;
	}
	return true;
  }

  // Open a port if not closed.  Set the global variable.
  public void setPort(int dataPort, boolean notify)
  {
	// Close existing port
    if (thread != null) 
	{ 
	  thread.interrupt(); thread = null; 
	  try { socket.close(); } catch (Exception ex) { }
	}

	// Open a new one if necessary
	if (dataPort != 0)
	{
	  // On a failed bind the server is told port 0 even when notify is false, and the return skips
	  // the notify step below.
	  if (!initPort(dataPort)) 
	  {
		Globals.dataPort = 0;

		// Tell the server the port is 0, disconnect if that fails
		if (Network.isConnected)
		  if (!Network.sendMsg(MSG_CLIENT_CHANGE_DATA_PORT, "0"))
			Network.disconnect(false);

		// No listener is left open here, because any previous one was already closed above.
		return; 
	  }

	  thread = new Thread(this);
	  thread.start();
	}
	
	// Set the global port value
	Globals.dataPort = dataPort;

	// Send change message if connected
    if (notify && Network.isConnected)
	  if (!Network.sendMsg(MSG_CLIENT_CHANGE_DATA_PORT, 
						   Integer.toString(Globals.dataPort)))
		Network.disconnect(false);
  }  
}
