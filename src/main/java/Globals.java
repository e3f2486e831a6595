/*
 * Keeps the program's shared settings and live objects in public static fields that other classes
 * read and assign directly, with no methods or locking around them. Config.read and the window
 * code fill several of them at start, and JavaNap.main uses the window bounds and dataPort once
 * the settings have been read.
 */
import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

public class Globals {
  /**
   * Eleven connection-speed labels, indices 0 to 10.
   */
  public static String[] linkStr = {"unknown", "14.4", "28.8", "33.6", "57.6", 
                                    "64k ISDN", "128k ISDN", "Cable", "DSL", "T1", "T3+"};

  public static String clientString = "JavaNap v0.0";
  public static Network network;
  public static DataSocket dataSocket;
  public static Vector servers = new Vector();
  public static Server curServer;
  public static String userName;
  public static String password;
  
  public static String eMail;
  /**
   * Passed to the DataSocket created in main and sent to the server in the login-register message.
   */
  public static int dataPort = 6699;
  public static int linkType;
  /**
   * Message sets this to 1 once the server accepts a registration.
   */
  public static int registered;
  public static boolean autoReconnect;
  public static int reconnTimeOut = 3000;

  /**
   * When true, InfoWindow puts an [HH:mm] stamp before each line whose caller did not ask to skip
   * it.
   */
  public static boolean timeStamp = true;
  public static String maxFiles = "500";
  public static String dlDir;

  public static Vector autoCommands = new Vector();
  public static Hashtable downloads = new Hashtable();
  public static Hashtable uploads = new Hashtable();
  public static Hashtable sharedFiles = new Hashtable();

  public static int chatBufferLines;
  public static Font monoFont = new Font("Monospaced", Font.PLAIN, 14);
  public static Font propFont = new Font("Dialog", Font.BOLD, 12);
  public static Font labelFont = new Font("Dialog", Font.BOLD, 12);
  public static Font listFont = new Font("Dialog", Font.BOLD, 12);

  public static Color textBackground = new Color(0, 0, 0);
  public static Color textForeground = new Color(220, 220, 220);
  public static Color inputBackground = new Color(0, 0, 0);
  public static Color inputForeground = new Color(220, 220, 220);

  /**
   * Five slots, all null until assigned.
   */
  public static String sounds[] = new String[5];
  
  /**
   * main applies these after pack; the window's move and resize listeners write the new values
   * into Config.props.
   */
  public static int mainX, mainY, mainWidth, mainHeight, cwDividerLoc;
}
