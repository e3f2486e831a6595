// All client<->server protocol message types
interface Constants 
{
  /**
   * Message type codes, one per kind of request or reply. Fields of an interface are implicitly
   * public, static and final, so classes that implement Constants, such as DataSocket,
   * DirectDownload, Download and FwDownload, use these names unqualified. Codes cluster by range:
   * single digits for login and registration, then hundreds for file sharing, search, transfers,
   * hotlist, ignore list, channels, admin and account changes, and 10000 upward for the
   * server-side and extended messages.
   */
  static final int MSG_SERVER_ERROR = 0;
  static final int MSG_CLIENT_LOGIN = 2;
  static final int MSG_SERVER_EMAIL = 3;
  static final int MSG_CLIENT_LOGIN_REGISTER = 6;
  static final int MSG_CLIENT_REGISTER = 7;
  static final int MSG_SERVER_REGISTER_OK = 8;
  static final int MSG_SERVER_REGISTER_FAIL = 9;
  static final int MSG_SERVER_BAD_NICK = 10;
  static final int MSG_CLIENT_CHECK_PASS = 11;
  static final int MSG_SERVER_PASS_OK = 12;
  static final int MSG_CLIENT_ADD_FILE = 100;
  static final int MSG_CLIENT_REMOVE_FILE = 102;
  static final int MSG_CLIENT_SEARCH = 200;
  static final int MSG_SERVER_SEARCH_RESULT = 201;
  static final int MSG_SERVER_SEARCH_END = 202;
  /**
   * Download's constructor sends this with the peer's nick and the quoted file name, e.g. bob
   * "a.mp3", right after adding its row to the transfer window; if the send fails it disconnects
   * and aborts the download.
   */
  static final int MSG_CLIENT_DOWNLOAD = 203;
  static final int MSG_SERVER_FILE_READY = 204;
  static final int MSG_CLIENT_PRIVMSG = 205;
  static final int MSG_SERVER_SEND_ERROR = 206;
  static final int MSG_CLIENT_ADD_HOTLIST = 207;
  static final int MSG_CLIENT_ADD_HOTLIST_SEQ = 208;
  static final int MSG_SERVER_USER_SIGNON = 209;
  static final int MSG_SERVER_USER_SIGNOFF = 210;
  static final int MSG_CLIENT_BROWSE = 211;
  static final int MSG_SERVER_BROWSE_RESPONSE = 212;
  static final int MSG_SERVER_BROWSE_END = 213;
  static final int MSG_SERVER_STATS = 214;
  static final int MSG_CLIENT_RESUME_REQUEST = 215;
  static final int MSG_SERVER_RESUME_MATCH = 216;
  static final int MSG_SERVER_RESUME_MATCH_END = 217;
  /**
   * Sent with an empty payload once the peer handshake has worked: by DirectDownload after the
   * announced size matches, and by FwDownload after writing the offset. Success sets dlStat, and
   * endDl sends MSG_CLIENT_DOWNLOAD_END only while dlStat is set, so an END follows only a START
   * that went out.
   */
  static final int MSG_CLIENT_DOWNLOAD_START = 218;
  static final int MSG_CLIENT_DOWNLOAD_END = 219;
  static final int MSG_CLIENT_UPLOAD_START = 220;
  static final int MSG_CLIENT_UPLOAD_END = 221;
  static final int MSG_CLIENT_CHECK_PORT = 300;
  static final int MSG_SERVER_HOTLIST_ACK = 301;
  static final int MSG_CLIENT_REMOVE_HOTLIST = 303;
  static final int MSG_CLIENT_IGNORE_LIST = 320;
  static final int MSG_SERVER_IGNORE_ENTRY = 321;
  static final int MSG_CLIENT_IGNORE_USER = 322;
  static final int MSG_CLIENT_UNIGNORE_USER = 323;
  static final int MSG_SERVER_NOT_IGNORED = 324;
  static final int MSG_SERVER_ALREADY_IGNORED = 325;
  static final int MSG_CLIENT_CLEAR_IGNORE = 326;
  static final int MSG_CLIENT_JOIN = 400;
  static final int MSG_CLIENT_PART = 401;
  static final int MSG_CLIENT_PUBLIC = 402;
  static final int MSG_SERVER_PUBLIC = 403;
  static final int MSG_SERVER_NOSUCH = 404;
  static final int MSG_SERVER_JOIN_ACK = 405;
  static final int MSG_SERVER_JOIN = 406;
  static final int MSG_SERVER_PART = 407;
  static final int MSG_SERVER_CHANNEL_USER_LIST = 408;
  static final int MSG_SERVER_CHANNEL_USER_LIST_END = 409;
  static final int MSG_SERVER_TOPIC = 410;
  static final int MSG_CLIENT_CHANNEL_BAN_LIST = 420;
  static final int MSG_SERVER_CHANNEL_BAN_LIST = 421;
  static final int MSG_CLIENT_CHANNEL_BAN = 422;
  static final int MSG_CLIENT_CHANNEL_UNBAN = 423;
  static final int MSG_CLIENT_CHANNEL_CLEAR_BANS = 424;
  static final int MSG_CLIENT_DOWNLOAD_FIREWALL = 500;
  static final int MSG_SERVER_UPLOAD_FIREWALL = 501;
  static final int MSG_CLIENT_USERSPEED = 600;
  static final int MSG_SERVER_USER_SPEED = 601;
  static final int MSG_CLIENT_WHOIS = 603;
  static final int MSG_SERVER_WHOIS_RESPONSE = 604;
  static final int MSG_SERVER_WHOWAS = 605;
  static final int MSG_CLIENT_SETUSERLEVEL = 606;
  static final int MSG_SERVER_UPLOAD_REQUEST = 607;
  static final int MSG_CLIENT_UPLOAD_OK = 608;
  static final int MSG_CLIENT_KILL = 610;
  static final int MSG_CLIENT_NUKE = 611;
  static final int MSG_CLIENT_BAN = 612;
  static final int MSG_CLIENT_ALTER_PORT = 613;
  static final int MSG_CLIENT_UNBAN = 614;
  static final int MSG_CLIENT_BANLIST = 615;
  static final int MSG_SERVER_IP_BANLIST = 616;
  static final int MSG_CLIENT_LIST_CHANNELS = 617;
  /**
   * Shares the value 617 with MSG_CLIENT_LIST_CHANNELS; only the direction of the message tells
   * them apart. Java rejects two case labels with the same value in one switch, so a switch over
   * incoming codes can name only one of each such pair. The same holds for codes 621, 626, 627,
   * 628, 751, 752, 830, 10112, 10115 and 10203.
   */
  static final int MSG_SERVER_CHANNEL_LIST_END = 617;
  static final int MSG_SERVER_CHANNEL_LIST = 618;
  static final int MSG_CLIENT_LIMIT = 619;
  static final int MSG_SERVER_LIMIT = 620;
  static final int MSG_CLIENT_MOTD = 621;
  static final int MSG_SERVER_MOTD = 621;
  static final int MSG_CLIENT_MUZZLE = 622;
  static final int MSG_CLIENT_UNMUZZLE = 623;
  static final int MSG_CLIENT_UNNUKE = 624;
  static final int MSG_CLIENT_ALTER_SPEED = 625;
  /**
   * Download.unreachable sends the peer's nick with this when DirectDownload cannot open a socket
   * to that peer; a failed send disconnects from the server.
   */
  static final int MSG_CLIENT_DATA_PORT_ERROR = 626;
  static final int MSG_SERVER_DATA_PORT_ERROR = 626;
  static final int MSG_CLIENT_WALLOP = 627;
  static final int MSG_SERVER_WALLOP = 627;
  static final int MSG_CLIENT_ANNOUNCE = 628;
  static final int MSG_SERVER_ANNOUNCE = 628;
  static final int MSG_SERVER_NICK_BANLIST = 629;
  static final int MSG_CLIENT_CLOAK = 652;
  static final int MSG_CLIENT_CHANGE_SPEED = 700;
  static final int MSG_CLIENT_CHANGE_PASS = 701;
  static final int MSG_CLIENT_CHANGE_EMAIL = 702;
  /**
   * DataSocket sends this with the new listening port as decimal text, e.g. "6699", or "0" when
   * the ServerSocket cannot be opened, so the server stops expecting direct connections. A failed
   * send disconnects.
   */
  static final int MSG_CLIENT_CHANGE_DATA_PORT = 703;
  static final int MSG_CLIENT_PING_SERVER = 750;
  static final int MSG_CLIENT_PING = 751;
  static final int MSG_SERVER_PING = 751;
  static final int MSG_CLIENT_PONG = 752;
  static final int MSG_SERVER_PONG = 752;
  static final int MSG_CLIENT_ALTER_PASS = 753;
  static final int MSG_CLIENT_SERVER_RECONFIG = 800;
  static final int MSG_CLIENT_SERVER_VERSION = 801;
  static final int MSG_CLIENT_SERVER_CONFIG = 810;
  static final int MSG_CLIENT_CLEAR_CHANNEL = 820;
  static final int MSG_CLIENT_SET_CHAN_LEVEL = 823;
  static final int MSG_CLIENT_EMOTE = 824;
  static final int MSG_SERVER_NAMES_LIST = 825;
  static final int MSG_CLIENT_CHANNEL_LIMIT = 826;
  static final int MSG_CLIENT_FULL_CHANNEL_LIST = 827;
  static final int MSG_SERVER_FULL_CHANNEL_INFO = 828;
  static final int MSG_CLIENT_KICK = 829;
  static final int MSG_SERVER_NAMES_LIST_END = 830;
  static final int MSG_CLIENT_NAMES_LIST = 830;
  static final int MSG_CLIENT_GLOBAL_USER_LIST = 831;
  static final int MSG_SERVER_GLOBAL_USER_LIST = 832;
  static final int MSG_CLIENT_ADD_DIRECTORY = 870;
  static final int MSG_CLIENT_QUIT = 10000;
  static final int MSG_SERVER_LOGIN = 10010;
  static final int MSG_SERVER_LOGIN_ACK = 10011;
  static final int MSG_SERVER_USER_SHARING = 10012;
  static final int MSG_SERVER_USER_IP = 10013;
  static final int MSG_SERVER_REGINFO = 10014;
  static final int MSG_SERVER_REMOTE_SEARCH = 10015;
  static final int MSG_SERVER_REMOTE_SEARCH_RESULT = 10016;
  static final int MSG_SERVER_REMOTE_SEARCH_END = 10017;
  static final int MSG_SERVER_ENCAPSULATED = 10018;
  static final int MSG_SERVER_LINK_INFO = 10019;
  static final int MSG_SERVER_QUIT = 10020;
  static final int MSG_SERVER_NOTIFY_MODS = 10021;
  static final int MSG_CLIENT_CONNECT = 10100;
  static final int MSG_CLIENT_DISCONNECT = 10101;
  static final int MSG_CLIENT_KILL_SERVER = 10110;
  static final int MSG_CLIENT_REMOVE_SERVER = 10111;
  static final int MSG_CLIENT_LINKS = 10112;
  static final int MSG_SERVER_LINKS = 10112;
  static final int MSG_CLIENT_USAGE_STATS = 10115;
  static final int MSG_SERVER_USAGE_STATS = 10115;
  static final int MSG_CLIENT_REGISTER_USER = 10200;
  static final int MSG_CLIENT_CHANNEL_LEVEL = 10201;
  static final int MSG_CLIENT_KICK_USER = 10202;
  static final int MSG_CLIENT_USER_MODE = 10203;
  static final int MSG_SERVER_USER_MODE = 10203;
  static final int MSG_CLIENT_OP = 10204;
  static final int MSG_CLIENT_DEOP = 10205;
  static final int MSG_CLIENT_OP_LIST = 10206;
  static final int MSG_CLIENT_DROP_CHANNEL = 10207;
  static final int MSG_CLIENT_SHARE_FILE = 10300;

  /**
   * Sound event indices, numbered from 0 and separate from the message codes. The values 0 and 2
   * also equal MSG_SERVER_ERROR and MSG_CLIENT_LOGIN, so which set a value belongs to depends only
   * on where it is read.
   */
  static final int CHANMSG_SOUND = 0;
  static final int NICKMSG_SOUND = 1;
  static final int PRIVMSG_SOUND = 2;
  static final int JOIN_SOUND = 3;
  static final int PART_SOUND = 4;
}
