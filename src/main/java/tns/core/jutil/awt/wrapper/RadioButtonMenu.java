package tns.core.jutil.awt.wrapper;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel of radio buttons of which one at a time is selected. ComponentFactory makes it.
 */
public class RadioButtonMenu extends JPanel {
	ButtonGroup _group = new ButtonGroup();

	public void addButton(JRadioButton b)
	{
		_group.add(b);
		add(b);
	}
}
