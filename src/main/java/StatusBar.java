import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A row of equally wide text fields at the bottom of the main window.
 */
public class StatusBar extends JPanel
{
	private JLabel fields[];

	public StatusBar(int numFields)
	{
		setLayout(new GridLayout(1, numFields, 2, 0));
		setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		fields = new JLabel[numFields];
		for (int i = 0; i < numFields; i++)
		{
			fields[i] = new JLabel(" ");
			fields[i].setFont(Globals.labelFont);
			fields[i].setBorder(BorderFactory.createLoweredBevelBorder());
			add(fields[i]);
		}
	}

	public void setText(int field, String text)
	{
		fields[field].setText(text);
	}
}
