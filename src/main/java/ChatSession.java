/**
 * Holds one chat's name, topic and the window that shows it.
 */
class ChatSession {

    public String name, topic;
    public ChatWindow window;
}
