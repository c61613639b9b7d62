package tns.core.kamora.ui;

import javax.swing.JTextArea;

/**
 * A read-only view of trace lines: each line is added at the bottom and scrolled into sight.
 */
public class ScrollbackView extends JTextArea {
	public ScrollbackView()
	{
		setEditable(false);
	}

	public void clear()
	{
		setText("");
	}

	public void addItem(String line)
	{
		append(line + "\n");
		setCaretPosition(getDocument().getLength());
	}
}
