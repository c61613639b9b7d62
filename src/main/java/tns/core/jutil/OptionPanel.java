/*
 * A wizard page where the user picks one of five operations. Each radio button's listener records
 * its choice in _option as one of the int constants. syncData turns _option into the string stored
 * under "option" in the shared config, which IPPanel reads to decide its path row, chooser mode
 * and checks. When a previously stored option differs from the new one, syncData also sets
 * "hasChanged" so IPPanel resets its path field. The Backup and Restore buttons are created
 * disabled.
 */
package tns.core.jutil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import tns.core.jutil.awt.HtmlLayout;
import tns.core.jutil.awt.PackerLayout;
import tns.core.jutil.awt.wrapper.ComponentFactory;
import tns.core.jutil.awt.wrapper.RadioButtonMenu;
import tns.core.kamora.ui.WizardPanel;
import tns.core.kamora.util.StringUtils;

class OptionPanel extends WizardPanel {
    /**
     * The default of 0 equals INSTALL, so syncData stores "install" when no button event has
     * changed the choice.
     */
    int _option;

    /**
     * These values only select the branch in syncData that writes the matching option string.
     */
    public static final int INSTALL = 0;
    public static final int BACKUP = 1;
    public static final int RESTORE = 2;
    public static final int LICENSE = 3;
    public static final int NEWCONFIG = 4;

    protected Component buildUI()
    {
        setTitle("Software Management Options");
        JPanel mp = new JPanel();
        String lay = "<table rows=1 cols=1 horz=max vert=max>" +
            "<tr><td component=main horz=max vert=max>";

        mp.setLayout(new HtmlLayout(lay));

        JPanel tp = new JPanel(new PackerLayout());
        lay = "<table rows=2 cols=1 vgap=10 horz=fit vert=max>" +
            "<tr><td component=opt horz=left vert=top>" +
            "<tr><td component=optv horz=center vert=top>";
        tp.setLayout(new HtmlLayout(lay));

        JLabel jl = ComponentFactory.createMultiLabel("Options", 
            StringUtils.justify("The software management tool is used to " +
                "install an entire new software version, enable additional" +
                " features, install a new channel configuration file, " +
                "backup the current software and configuration, or restore " +
                "the software and configuration from an existing backup.", 45), 
            "Software Management Options");
        jl.setFont(new Font("Dialog", Font.BOLD, 10));
        tp.add(jl, "opt");

        // All five buttons go into one RadioButtonMenu. Each listener writes _option only when its
        // own button is selected, so a deselection event cannot overwrite the new choice.
        RadioButtonMenu rbm = ComponentFactory.createVerticalRadioButtonMenu(
            "OptSel", "Options");
        JRadioButton jrb;
        jrb = ComponentFactory.createJRadioButton("InstallRelease", 
            "Install", null, null, null, true, 
            new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                JRadioButton jc = (JRadioButton)e.getSource();
                if (jc.isSelected()) {
                    _option = OptionPanel.INSTALL;
                }
            }
        }, "Install New Software Release");
        rbm.addButton(jrb);

        jrb = ComponentFactory.createJRadioButton("EnableFeatures", 
            "Enable Features", null, null, null, false, 
            new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                JRadioButton jc = (JRadioButton)e.getSource();
                if (jc.isSelected()) {
                    _option = OptionPanel.LICENSE;
                }
            }
        }, "Enable New Features on the IDU");
        rbm.addButton(jrb);

        jrb = ComponentFactory.createJRadioButton("NewConfig", 
            "New Config", null, null, null, false, 
            new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                JRadioButton jc = (JRadioButton)e.getSource();
                if (jc.isSelected()) {
                    _option = OptionPanel.NEWCONFIG;
                }
            }
        }, "Install a new Configuration File on the IDU");
        rbm.addButton(jrb);

        jrb = ComponentFactory.createJRadioButton("BackupRelease", 
            "Backup", null, null, null, false, 
            new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                JRadioButton jc = (JRadioButton)e.getSource();
                if (jc.isSelected()) {
                    _option = OptionPanel.BACKUP;
                }
            }
        }, "Backup Current Software and Configuration");
        rbm.addButton(jrb);

        // backup and restore are disabled
        jrb.setEnabled(false);
        
        jrb = ComponentFactory.createJRadioButton("RestoreRelease", 
            "Restore", null, null, null, false, 
            new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                JRadioButton jc = (JRadioButton)e.getSource();
                if (jc.isSelected()) {
                    _option = OptionPanel.RESTORE;
                }
            }
        }, "Restore Archived Software and Configuration");
        rbm.addButton(jrb);
        jrb.setEnabled(false);

        tp.add(rbm, "optv");

        mp.add(tp, "main");

        // Adds 125 pixels of width to the inner panel's preferred size and keeps its height.
        mp.setPreferredSize(new Dimension(tp.getPreferredSize().width + 125,
            tp.getPreferredSize().height));

        return mp;
    }

    /**
     * The choice lives in _option and the buttons, so there is nothing to reload from config.
     */
    public void syncUI()
    {
    }

    /**
     * Always returns true. "hasChanged" is set only when a stored option exists and differs; e.g.
     * a stored "license" followed by a BACKUP choice sets it and stores "backup". On the first
     * pass the stored option is null, so the flag is not set. This method never clears the flag;
     * IPPanel.syncUI does.
     */
    public boolean syncData()
    {
        if (_option == INSTALL) {
            if (super.config.getString("option") != null &&
                !super.config.getString("option").equals("install")) {
                super.config.putBoolean("hasChanged", true);
            }
            super.config.putString("option", "install");
        }
        else if (_option == LICENSE) {
            if (super.config.getString("option") != null &&
                !super.config.getString("option").equals("license")) {
                super.config.putBoolean("hasChanged", true);
            }
            super.config.putString("option", "license");
        }
        else if (_option == NEWCONFIG) {
            if (super.config.getString("option") != null &&
                !super.config.getString("option").equals("newconfig")) {
                super.config.putBoolean("hasChanged", true);
            }
            super.config.putString("option", "newconfig");
        }
        else if (_option == BACKUP) {
            if (super.config.getString("option") != null &&
                !super.config.getString("option").equals("backup")) {
                super.config.putBoolean("hasChanged", true);
            }
            super.config.putString("option", "backup");
        }
        else if (_option == RESTORE) {
            if (super.config.getString("option") != null &&
                !super.config.getString("option").equals("restore")) {
                super.config.putBoolean("hasChanged", true);
            }
            super.config.putString("option", "restore");
        }
        return true;
    }
}
