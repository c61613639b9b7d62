package tns.core.jutil.awt.wrapper;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Makes the Swing components of the tools, each with its name (Component.getName) and tool tip.
 */
public class ComponentFactory {

	/** A label that keeps the line breaks of its text. */
	public static JLabel createMultiLabel(String name, String text, String tip)
	{
		return createLabel(name, "<html>" + text.replace("\n", "<br>") + "</html>", tip);
	}

	public static JLabel createLabel(String name, String text, String tip)
	{
		return named(new JLabel(text), name, tip);
	}

	public static JTextField createJTextField(String name, int columns, String tip)
	{
		return named(new JTextField(columns), name, tip);
	}

	public static JPasswordField createJPasswordField(String name, int columns, String tip)
	{
		return named(new JPasswordField(columns), name, tip);
	}

	public static JButton createJButton(String name, String text, ActionListener l, String tip)
	{
		JButton b = named(new JButton(text), name, tip);
		b.addActionListener(l);
		return b;
	}

	/** An empty menu that shows its buttons one under another, framed with its title. */
	public static RadioButtonMenu createVerticalRadioButtonMenu(String name, String title)
	{
		RadioButtonMenu m = named(new RadioButtonMenu(), name, null);
		m.setLayout(new GridLayout(0, 1));
		m.setBorder(BorderFactory.createTitledBorder(title));
		return m;
	}

	/** The icons and the action command may be null: then the look's icons and the text serve. */
	public static JRadioButton createJRadioButton(String name, String text, Icon icon,
		Icon selectedIcon, String actionCommand, boolean selected, ActionListener l, String tip)
	{
		JRadioButton b = named(new JRadioButton(text, icon, selected), name, tip);
		b.setSelectedIcon(selectedIcon);
		b.setActionCommand(actionCommand);
		b.addActionListener(l);
		return b;
	}

	static <T extends JComponent> T named(T c, String name, String tip)
	{
		c.setName(name);
		c.setToolTipText(tip);
		return c;
	}
}
