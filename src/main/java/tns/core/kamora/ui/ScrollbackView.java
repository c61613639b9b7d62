package tns.core.kamora.ui;

import java.awt.EventQueue;

import javax.swing.JTextArea;

/**
 * A read-only view of trace lines: each line is added at the bottom and scrolled into sight, on
 * the event thread, since the lines come from the jobs' threads.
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

	public void addItem(final String line)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				append(line + "\n");
				setCaretPosition(getDocument().getLength());
			}
		});
	}
}
