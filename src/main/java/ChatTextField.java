/*
 * Text field whose document ignores null or empty inserts and turns each newline into a NUL
 * character. Pasted multi-line text therefore stays on one line.
 */
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class ChatTextField extends JTextField implements Constants {

    protected Document createDefaultModel()
    {
        return new ChatDocument();
    }

    static class ChatDocument extends PlainDocument {

        public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException
        {
            if (str == null || str.length() == 0)
                return;

            super.insertString(offs, str.replaceAll("\n", "\0"), a);
        }
    }
}
