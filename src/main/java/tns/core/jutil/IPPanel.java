/*
 * A wizard page that collects an IDU host address, login and password, plus a path whose meaning
 * depends on the "option" string that OptionPanel stores in the shared config. buildUI lays out
 * the fields. syncUI relabels, shows or hides the path row for the current option.
 * processFileBrowse fills the path from a file chooser. syncData validates the input, opens a
 * CmdClient, reads the unit's versions and serial number, and for "license" looks up and validates
 * a key. It then closes the client and writes every result into config.
 */
package tns.core.jutil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import tns.core.jutil.awt.HtmlLayout;
import tns.core.jutil.awt.PackerLayout;
import tns.core.jutil.awt.wrapper.ComponentFactory;
import tns.core.kamora.io.FileRegexFilter;
import tns.core.kamora.ui.WizardPanel;
import tns.core.kamora.util.KamoraUtils;
import tns.core.kamora.util.StringUtils;
import tns.version.ProductBranding;

class IPPanel extends WizardPanel {
    JTextField _host;
    JTextField _login;
    JPasswordField _passwd;
    /**
     * Reset to "nokey" on each syncData call; only the license branch replaces it with the key
     * read from the file.
     */
    String _key;
    /**
     * These six fields are filled by _getIduInformation, which starts from fixed defaults and
     * overwrites each one only when the unit's reply is not "failed".
     */
    String _modemFirmwareVersion;
    String _oduFirmwareVersion;
    String _fpgaVersion;
    String _oldSwVersion;
    String _partNumber;
    String _serialNumber;

    /**
     * Created anew in each syncData call and closed before that call returns; _getIduInformation
     * and _decodeKey use it, so they only work while syncData holds it open.
     */
    CmdClient cmd;

    /**
     * One shared field for all options: a directory for backup, a file for restore, license and
     * newconfig.
     */
    JTextField _application; // file name/path
    JLabel _directoryLabel;

    JButton _browseButton;

    /**
     * Builds three nested panels: mp holds cp, and cp holds a description above tp, the connection
     * table. Each add call binds a component to a cell by the name given in that panel's
     * HtmlLayout string, so a renamed cell must be renamed in both places.
     */
    protected Component buildUI()
    {
        setTitle("Connection Data");
        JPanel mp = new JPanel();
        String lay = "<table rows=1 cols=1 horz=max vert=max>" +
            "<tr><td component=main horz=max vert=max>";

        mp.setLayout(new HtmlLayout(lay));

        JPanel cp = new JPanel(new PackerLayout());
        lay = "<table rows=7 cols=1 horz=fit vert=fit>" +
            "<tr><td component=desc horz=left vert=top>" +
            "<tr><td component=cnct horz=left vert=center>";
        cp.setLayout(new HtmlLayout(lay));

        JPanel tp = new JPanel(new PackerLayout());
        lay = "<table rows=8 cols=2 vgap=5 hgap=3 horz=fit vert=fit>" +
            "<tr><td component=ip horz=left vert=top>" +
            "<tr><td component=ipv horz=left vert=top>" +
            "<tr><td component=login horz=left vert=top>" +
            "<tr><td component=logintext horz=left vert=top>" +
            "<tr><td component=passwd horz=left vert=top>" +
            "<tr><td component=passwdtext horz=left vert=top>" +

            "<tr><td component=dir horz=left vert=top>" +
            "<tr><td component=dirv horz=left vert=top>" +
            "<td component=dirbv horz=left vert=top>";
        tp.setLayout(new HtmlLayout(lay));

        cp.add(tp, "cnct");

        JLabel jl;
        jl = ComponentFactory.createMultiLabel("Options", 
            StringUtils.justify("The connection data provided allows the " +
                "management tool to contact the IDU and transfer the " +
                "necessary files ", 45), 
            "Software Management Options");
        jl.setFont(new Font("Dialog", Font.BOLD, 10));
        cp.add(jl, "desc");

        jl = ComponentFactory.createLabel("HostLabel", "IP Address:", 
            "IDU IP Address");
        jl.setFont(new Font("Dialog", Font.BOLD, 10));
        _host = ComponentFactory.createJTextField("Host", 15, "IDU IP Address");
        // The host field starts pre-filled, so syncData can run without the user typing an
        // address.
        _host.setText("10.10.10.5");
        tp.add(jl, "ip");
        tp.add(_host, "ipv");
        
        jl = ComponentFactory.createLabel("LoginLabel", "Login:", "IDU Login ID");
        jl.setFont(new Font("Dialog", Font.BOLD, 10));
        _login = ComponentFactory.createJTextField("Login", 15, "IDU Login ID");
        _login.setText("");
        tp.add(jl, "login");
        tp.add(_login, "logintext");
        
        jl = ComponentFactory.createLabel("PasswdLabel", "Password:", "IDU Login Password");
        jl.setFont(new Font("Dialog", Font.BOLD, 10));
        _passwd = ComponentFactory.createJPasswordField("Passwd", 15, "IDU Login Password");
        _passwd.setText("");
        tp.add(jl, "passwd");
        tp.add(_passwd, "passwdtext");
        
        jl = ComponentFactory.createLabel("SourceLabel", "Application Directory:", 
            "IFU Application Directory");
        jl.setFont(new Font("Dialog", Font.BOLD, 10));
        // Kept so syncUI can relabel and hide this label per option.
        _directoryLabel = jl;
        _application = ComponentFactory.createJTextField("Source", 15, "IFU Application Directory");
        // The start path is IFUInstall.ifuDir when set, else the JVM working directory; syncUI
        // repeats this rule when the option changes.
        _application.setText((IFUInstall.ifuDir != null) ? IFUInstall.ifuDir : System.getProperty("user.dir"));
            
        tp.add(jl, "dir");
        tp.add(_application, "dirv");
        
        JButton mi = ComponentFactory.createJButton("FileChooser", 
            "Browse...", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                processFileBrowse();
            }
        }, "Browse for File");
        tp.add(mi, "dirbv");
        // Kept so syncUI can hide the button for the install option.
        _browseButton = mi;

        mp.add(cp, "main");

        // Widens the preferred size by 100 pixels and keeps the computed height.
        mp.setPreferredSize(new Dimension(mp.getPreferredSize().width + 100,
            mp.getPreferredSize().height));

        return mp;
    }

    /**
     * Opens a chooser at the current path text; the selection mode and filter follow the config
     * option, and only an approved, non-null selection replaces the path text.
     */
    protected void processFileBrowse()
    {
        JFileChooser chooser = new JFileChooser(_application.getText());
        FileFilter []ff = chooser.getChoosableFileFilters();
        // The first choosable filter of a new JFileChooser is the accept-all filter; removing it
        // leaves only the pattern filter added below.
        chooser.removeChoosableFileFilter(ff[0]);

        chooser.setDialogType(JFileChooser.OPEN_DIALOG);

        String which = super.config.getString("option");
        if (which.equals("backup")) {
            // A backup target is a directory, matching the isDirectory check in syncData.
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        else if (which.equals("restore")) {

            String ipAddress = _host.getText();
            // An empty host field ends browsing with an error before any chooser is shown.
            if (ipAddress.length() == 0) {
                JOptionPane.showMessageDialog(KamoraUtils.phantomFrame, 
                    "Invalid IP Address For . Re-Enter IP Address.", 
                    "Connection Data", JOptionPane.ERROR_MESSAGE);
                return;
            }
            String host = ipAddress;
            try {
                host = IFUInstallController.getDNSNameTranslated(ipAddress);
            }
            catch (Exception e) {}

            // The restore option offers only files matching "*.idu".
            FileRegexFilter rfilter = new FileRegexFilter("*.idu", "IDU Backup Files");
            chooser.addChoosableFileFilter(rfilter);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        else if (which.equals("license")) {
            FileRegexFilter rfilter = new FileRegexFilter("*.txt", "Text Files");
            chooser.addChoosableFileFilter(rfilter);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        else if (which.equals("newconfig")) {
            FileRegexFilter rfilter = new FileRegexFilter("*.atr", "Config Files");
            chooser.addChoosableFileFilter(rfilter);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }

        // A null approve text leaves the button label to the OPEN_DIALOG type set above; cancel or
        // error leaves the path unchanged.
        int retval = chooser.showDialog(KamoraUtils.phantomFrame, null);
        if (retval == JFileChooser.APPROVE_OPTION) {
            File theFile = chooser.getSelectedFile();
            if (theFile != null) {
                _application.setText(chooser.getSelectedFile().getAbsolutePath());
                // Repaints the wizard at once so the new path shows before control returns.
                KamoraUtils.paintImmediately(IFUInstall.getInstanceOf().getWizard());
                return;
            }
            JOptionPane.showMessageDialog(KamoraUtils.phantomFrame, 
                "No file was chosen.");
            KamoraUtils.paintImmediately(IFUInstall.getInstanceOf().getWizard());
        }
    }

    /**
     * Called to refresh the page from config. The path reset runs only when OptionPanel has
     * flagged an option change. Clearing the flag keeps the user's edited path on later visits
     * with the same option.
     */
    public void syncUI()
    {
        if (super.config.getBoolean("hasChanged")) {
            _application.setText((IFUInstall.ifuDir != null) ? IFUInstall.ifuDir : System.getProperty("user.dir"));
            super.config.putBoolean("hasChanged", false);
        }

        String which = super.config.getString("option");

        // All three path widgets are hidden first, so "install" and any unrecognised option leave
        // the row hidden; each other branch relabels the row and shows it.
        _application.setVisible(false);
        _directoryLabel.setVisible(false);
        _browseButton.setVisible(false);

        if (which.equals("install")) {
        }
        else if (which.equals("license")) {
            _directoryLabel.setText("License File:");
            _application.setVisible(true);
            _directoryLabel.setVisible(true);
            _browseButton.setVisible(true);
        }
        else if (which.equals("newconfig")) {
            _directoryLabel.setText("Configuration File:");
            _application.setVisible(true);
            _directoryLabel.setVisible(true);
            _browseButton.setVisible(true);
        }
        else if (which.equals("restore")) {
            _directoryLabel.setText("Restore From Backup File:");
            _application.setVisible(true);
            _directoryLabel.setVisible(true);
            _browseButton.setVisible(true);
        }
        else if (which.equals("backup")) {
            _directoryLabel.setText("Backup Destination Directory:");
            _application.setVisible(true);
            _directoryLabel.setVisible(true);
            _browseButton.setVisible(true);
        }
    }

    /**
     * Returns false after showing an error dialog and true after storing all values in config. The
     * client is closed before each return that follows its creation.
     */
    public boolean syncData()
    {
        String ipAddress = _host.getText();
        String ftpLogin = _login.getText();
        String ftpPasswd = _passwd.getText();

        String application = "IDU.tin";
        String licenseFile = "nolicense";
        String configFile = "none";

        if (ipAddress.equals("0.0.0.0") || ipAddress.startsWith("127")) {
            JOptionPane.showMessageDialog(KamoraUtils.phantomFrame, 
                "Invalid IP Address. Re-Enter IP Address.", 
                "Connection Data", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The connection is opened before the option branches because the license lookup needs the
        // serial number read from the unit.
        cmd = new CmdClient(_host.getText(), _login.getText(), _passwd.getText());

        String which = super.config.getString("option");

        _key = "nokey";
        _getIduInformation();

        // Backup needs an existing directory: an empty path or a path naming a file fails.
        if (which.equals("backup")) {
            application = _application.getText();
            File thePackage = new File(application);
            if (application.length() == 0 || !thePackage.isDirectory()) {
                cmd.close();
                JOptionPane.showMessageDialog(KamoraUtils.phantomFrame, 
                    "Invalid Directory Name. Re-Enter Directory Name.", 
                    "Connection Data", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else if (which.equals("restore")) {
            // A restore path is taken as typed, with no existence check.
            application = _application.getText();
        }
        else if (which.equals("license")) {
            licenseFile = _application.getText();
            if (!(new File(licenseFile)).canRead()) {
                cmd.close();
                JOptionPane.showMessageDialog(KamoraUtils.phantomFrame, 
                    "Can't Find License File.\nPlease Re-Enter.", 
                    "License File", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The lookup matches on _serialNumber; if the "snum" query failed, only a license line
            // whose serial field is literally "unknown" can match.
            if ((_key = _getKeyFromFile(licenseFile)) == null) {
                cmd.close();
                JOptionPane.showMessageDialog(
                    KamoraUtils.phantomFrame, 
                    new StringBuffer().append("Can't find entry for\nserial number ").
                        append(_serialNumber).append("\n").
                        append("in this license file.\n").
                        append("Please Re-Enter.").toString(),
                    "License File", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            java.util.Vector featureList;
            // The unit itself decodes the key; an empty list means no feature bit was granted,
            // which is reported as a bad key.
            featureList = _decodeKey();
            if (featureList.size() == 0) {
                cmd.close();
                JOptionPane.showMessageDialog(
                    KamoraUtils.phantomFrame, 
                    new StringBuffer().append("License Key is incorrect or corrupted.\nPlease contact ").
                        append(ProductBranding.instance().CompanyName()).append(" Technical Services.").toString(),
                    "License Key", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The decoded feature descriptions are passed on through config for later wizard
            // pages.
            super.config.put("featureList", featureList);
        }
        else if (which.equals("newconfig")) {
            configFile = _application.getText();
            if (!(new File(configFile)).canRead()) {
                cmd.close();
                JOptionPane.showMessageDialog(KamoraUtils.phantomFrame, 
                    "Can't Find Config File.\nPlease Re-Enter.", 
                    "Config File", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        cmd.close();

        // Options that leave the defaults store application "IDU.tin", licenseFile "nolicense" and
        // newconfigFile "none".
        super.config.putString("ipAddress", ipAddress);
        super.config.putString("application", application);
        super.config.putString("key", _key);
        super.config.putString("licenseFile", licenseFile);
        super.config.putString("newconfigFile", configFile);
        super.config.putString("mdmVersion", _modemFirmwareVersion);
        super.config.putString("oduVersion", _oduFirmwareVersion);
        super.config.putString("fpgaVersion", _fpgaVersion);
        super.config.putString("oldSwVersion", _oldSwVersion);
        super.config.putString("partNumber", _partNumber);
        super.config.putString("serialNumber", _serialNumber);
        super.config.putString("ftpLogin", ftpLogin);
        super.config.putString("ftpPasswd", ftpPasswd);

        return true;
    }

    /**
     * Sends "validate <key>" and parses the reply as a decimal int. The loop runs only for i = 0,
     * so the result holds at most one description, for feature 0. Example: reply "5" (binary 101)
     * has bit 0 set and yields one entry; "4", "0" or any negative reply yields an empty list.
     */
    private java.util.Vector _decodeKey()
    {
        System.out.println("sending validate "+_key);
        String buf = cmd.SendCmd("validate " + _key);
        System.out.println("received: "+buf);
        int featureBits = Integer.parseInt(buf);
        java.util.Vector retval = new java.util.Vector();
        System.out.println("featureBits = "+featureBits);
        if (featureBits > 0) {
            for (int i = 0; i < 1; i++) {
                // loop through each feature bit, where i is the feature index
                if ((((featureBits >> i) & 0x1) == 1)) {
                    // add description of this feature
                    retval.addElement(ProductBranding.instance().getFeatureDescr(i));
                }
            }
            return retval;
        }
        return retval;
    } 

    /**
     * Returns the key of the first line whose serial field equals _serialNumber, or null when none
     * matches. Every char 0 to 255 is a word char and only 10 to 13 are whitespace, so each line
     * becomes one token, spaces included. A line starting with "IDU5800" is split on whitespace
     * into model, serial and key.
     */
    private String _getKeyFromFile(String fname)
    {
        java.io.FileReader fr = null;
        String retval = null;

        try {
            fr = new java.io.FileReader(fname);
        }
        catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        }

        java.io.StreamTokenizer st = new java.io.StreamTokenizer(fr);
        st.resetSyntax();
        st.wordChars(0, 255);
        st.whitespaceChars(10,13);
        st.eolIsSignificant(true);

        // ttype starts as TT_NOTHING, so the loop is entered; it ends at end of file, on a match,
        // or on any exception.
        while (st.ttype != java.io.StreamTokenizer.TT_EOF) {

            try {
                st.nextToken();
                if (st.ttype == java.io.StreamTokenizer.TT_WORD &&
                    st.sval.startsWith("IDU5800")) {
                    System.out.println(st.sval);
                    java.util.StringTokenizer strtok = 
                        new java.util.StringTokenizer(st.sval);
                    String model = strtok.nextToken();
                    // A prefixed line with fewer than three fields makes nextToken throw, and the
                    // catch below ends the whole search.
                    String serial = strtok.nextToken();
                    String key = strtok.nextToken();
                    System.out.println("(" + model + ", " + serial + 
                        ", " + key);
                    if (serial.equals(_serialNumber)) {
                        System.out.println("found key: "+key);
                        retval = key;
                        break;
                    }
                }
            }
            catch (Exception e) { System.out.println("nextToken failed "+e); break; }
        }
        // Close errors are ignored because the key, if found, is already held.
        try {
            fr.close();
        }
        catch (Exception e) {}

        return retval;
    }

    /**
     * Sets fallback values first, then sends six queries in turn. For example, if "snum" replies
     * "failed", the serial number stays "unknown".
     */
    private void _getIduInformation()
    {
        _modemFirmwareVersion = "2.08";
        _oduFirmwareVersion = "0.4.7";
        _fpgaVersion = "v0r24";
        _oldSwVersion = "unknown";
        _partNumber = "unknown";
        _serialNumber = new String("unknown");

        String buf = cmd.SendCmd("mdmfw");
        if (!buf.equals("failed")) _modemFirmwareVersion = buf;

        buf = cmd.SendCmd("odufw");
        if (!buf.equals("failed")) _oduFirmwareVersion = buf;

        buf = cmd.SendCmd("fpgav");
        if (!buf.equals("failed")) _fpgaVersion = buf;

        buf = cmd.SendCmd("swver");
        if (!buf.equals("failed")) _oldSwVersion = buf;

        buf = cmd.SendCmd("pnum");
        if (!buf.equals("failed")) _partNumber = buf;

        buf = cmd.SendCmd("snum");
        if (!buf.equals("failed")) _serialNumber = buf;
    }
}
