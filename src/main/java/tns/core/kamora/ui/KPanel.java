package tns.core.kamora.ui;

import javax.swing.JPanel;

/**
 * The panel of the tools' dialogs: KDialog's main container is one.
 */
public class KPanel extends JPanel {
}
