/**
 * Common type for session windows, so Chat can append text without knowing the window kind.
 */
interface ChatWindow {

    public void addText(String message, boolean timestamp);
}
