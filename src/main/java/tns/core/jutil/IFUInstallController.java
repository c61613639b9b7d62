/*
 * Runs install, backup, restore, config-upload and feature-enable jobs on a remote unit. File
 * transfers go over an FTPProtocol session, and commands go through a CmdClient. Backup copies
 * four remote directory trees into a local zip, together with a properties log and a generated
 * line script. Restore replays that script, and install replays an iduInstall.prp script taken
 * from a package zip. Each script line is split on whitespace, can be gated by a depends= list,
 * and is routed to processCopy, processDelete or processByteCopy. Those map the names storage,
 * java, main and etc to remote paths, while _cwd, _sourcePath and _connected carry state between
 * calls.
 */
package tns.core.jutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tns.core.jutil.jftp.FTPProtocol;
import tns.core.jutil.jftp.FileInfo;
import tns.core.jutil.jftp.StatusListener;
import tns.core.jutil.regex.RegExp;
import tns.core.kamora.util.KamoraUtils;
import tns.version.ProductBranding;

public class IFUInstallController {
	
	/**
	 * Every remote operation goes through the given FTP session, so one controller serves one
	 * connection at a time. The installation listener vector is created here and only this class
	 * uses it.
	 */
	public IFUInstallController(FTPProtocol ftp) {
		_ftp = ftp;
		_statusListener = new Vector();
	}
	
	/**
	 * Creates its own FTPProtocol, so the default controller needs no outside session setup.
	 */
	public IFUInstallController() {
		this(new FTPProtocol());
	}
	

	/**
	 * Reports the FTP layer's status text, not the percentage sent to installation listeners.
	 */
	public String getStatusString()
	{
		return _ftp.getStatus();
	}
	
	/**
	 * Detailed listeners are registered on the FTP object and are not stored here, so they get
	 * FTP-level events rather than InstallationStatusEvents.
	 */
	public synchronized void addDetailedStatusListener(StatusListener l)
	{
		_ftp.addStatusListener(l);
	}
	
	public synchronized void removeDetailedStatusListener(StatusListener l)
	{
		_ftp.removeStatusListener(l);
	}

	/**
	  * Adds an InstallationStatusListener.
	  *
	  * @param l the InstallationStatusListener.
	  */
	public synchronized void addStatusListener(InstallationStatusListener l)
	{
		_statusListener.addElement(l);
	}

	/**
	  * Removes an InstallationStatusListener.
	  *
	  * @param l the InstallationStatusListener.
	  */
	public synchronized void removeStatusListener(InstallationStatusListener l)
	{
		_statusListener.removeElement(l);
	}

	/**
	  * Send a status event to the registered listener.
	  */
	void fireStatusChange(int progress, String message)
	{
		// Make a copy of the listener vector so we don't have
		// to worry about the listeners being added or removed
		// during notification.
		InstallationStatusEvent statusEvent = new InstallationStatusEvent(this, message, progress);
		Vector listeners = (Vector)_statusListener.clone();
		for (int i = 0; i < listeners.size(); i++) {
			InstallationStatusListener target = (InstallationStatusListener)listeners.elementAt(i);
			target.statusReceived(statusEvent);
		}
		// Yields after each notification so other runnable threads get a turn during long
		// transfers. Progress values are passed through unchecked, and copyFirmwareFile sends -1.
		Thread.yield();
	}

	/**
	 * fpath must be an existing directory. The zip gets a properties log, the compressed remote
	 * trees and an ifuBackup.prp script, and any failure closes the zip, tries to disconnect and
	 * rethrows the failure text.
	 */
	public void backup(String ip, String fpath, String version, String partNumber, String serialNumber, String ftpLogin, String ftpPasswd) throws IFUInstallationException
	{
		File targetDir = new File(fpath);
		ZipOutputStream zo = null;
		String status;
		
		if (!targetDir.exists() || !targetDir.isDirectory()) {
			throw new IFUInstallationException("Backup: Invalid Local Storage Directory: "+ targetDir.toString());
		}
		
		// Save Backup Log First
		try {
			String host = getDNSNameTranslated(ip);
			// The name is the minute-resolution timestamp, an underscore, then the resolved host
			// with dots turned into dashes, for example <yyyyMMdd_HHmm>_10-0-0-5.idu. Two backups
			// of one host in the same minute get the same name.
			String theZipFile = fpath + File.separatorChar + dateFormat.format(new Date()) + "_" + host + ".idu";
			FileOutputStream fo = new FileOutputStream(theZipFile);
			zo = new ZipOutputStream(fo);
			// The log entry goes first; backupVersionName reads its version and restore checks its
			// part and serial numbers against the target.
			Properties prp = new Properties();
			prp.put("backupIP", getDNSName(ip));
			prp.put("version",version);
			prp.put("partNumber",partNumber);
			prp.put("serialNumber",serialNumber);
			ZipEntry ze = new ZipEntry("iduBackup.log");
			ze.setMethod(ZipEntry.DEFLATED);
			zo.putNextEntry(ze);
			prp.save(zo, "Backup Log");
			zo.closeEntry();
			
			connectToIP(ip, ftpLogin, ftpPasswd);
			_ftp.setType("BINARY");
			StringBuffer script = new StringBuffer();
			// With a null list this only emits a deleteFile line for *.PRP in storage. Restore
			// acts only on putFile and logMessage lines and clears *.ATR itself.
			createBackupEntries(null,"storage","*.PRP","Cleaning Up Storage...", 2, 10, script);
			
			fireStatusChange(2, "Archiving Kernel....");
			// getAllFilesCompressed writes each remote file into zo and returns FileInfo entries.
			// Those entries then become putFile lines tied to the progress range passed in.
			Vector fileList = _ftp.getAllFilesCompressed("/root", zo);
			createBackupEntries(fileList,"main",null, "Restoring Kernel...", 11, 40, script);
			fireStatusChange(40, "Archiving kernel....done");
			
			fireStatusChange(42, "Archiving Configuration....");
			fileList = _ftp.getAllFilesCompressed("/root/etc", zo);
			createBackupEntries(fileList,"etc",null, "Restoring Configuration...", 42, 55,script);
			fireStatusChange(55, "Archiving Configuration....done");
			
			fireStatusChange(57, "Archiving Application....");
			fileList = _ftp.getAllFilesCompressed("/root/java", zo);
			createBackupEntries(fileList,"java",null, "Restoring Application...", 57, 85,script);
			fireStatusChange(85, "Archiving Application....done");
			
			fireStatusChange(87, "Archiving Storage....");
			fileList = _ftp.getAllFilesCompressed("/root/store", zo);
			createBackupEntries(fileList,"storage",null, "Restoring Storage...", 87, 100,script);
			fireStatusChange(100, "Archiving Storage....done");
			
			// The script entry is written after every archive pass, so it lists every file stored
			// above.
			ze = new ZipEntry("ifuBackup.prp");
			ze.setMethod(ZipEntry.DEFLATED);
			zo.putNextEntry(ze);
			byte[] buff = script.toString().getBytes();
			zo.write(buff ,0 ,buff.length);
			zo.closeEntry();
			
			zo.close();
		}
		catch (Exception ee)
		{
			// Close the zip file if it was being used.
			try { if (zo != null) zo.close(); }
			catch (Exception eee) { }
			status = ee.toString();
			// If disconnecting also fails, that message replaces the original error text.
			try { if (_connected) {_ftp.disconnect(); } } catch(Exception eee) { status = "Backup: Error disconnecting from IDU"; }

			throw new IFUInstallationException(status);
		}
		try
		{
			// Runs only on success; the catch block has already handled disconnecting on failure.
			if (_connected) _ftp.disconnect();
		} catch(Exception ee)
		{
			throw new IFUInstallationException("Backup: Error disconnecting from IDU");
		}
	}
	
	/**
	 * Returns the version recorded in the backup's log entry. A missing file, a directory, an
	 * unreadable zip or a missing key all yield "N/A".
	 */
	public static String backupVersionName(String fpath) 
	{
		File packageFile = new File(fpath);
		if (!packageFile.exists() || packageFile.isDirectory())  {
			return "N/A";
		}
		Properties prp = new Properties();
		try
		{
			ZipEntryStream log = new ZipEntryStream("iduBackup.log", fpath);
			prp.load(log);
			log.close();
			return prp.getProperty("version", "N/A");
		}catch (Exception e) {
			return "N/A";
		}		
	}
	
	/**
	 * Waits 6000 ms, logs in through the command client and sends "enable " plus the key. Only a
	 * failed login is reported, as the reply to the command is not checked.
	 */
	public void license(String ip, String key, String ftpLogin, String ftpPasswd) throws IFUInstallationException
	{
		System.out.println("license(" + ip + ", " + key + ", " + ftpLogin + ", " + "****");
		fireStatusChange(50,"Enabling Features....");
		KamoraUtils.msleep(6000);
		CmdClient cmd = new CmdClient(ip, ftpLogin, ftpPasswd);
		if (!cmd.LoggedIn()) {
			throw new IFUInstallationException("Error enabling features");
		}
		cmd.SendCmd("enable "+ key);
		cmd.close();
		fireStatusChange(100, "Enabling Features....done");		
	}
	
	/**
	 * Uploads a local file as /root/store/configs.atr, closes the FTP session, then opens a
	 * command session and sends "reload". The upload must finish before the reload is issued.
	 */
	public void newconfig(String ip, String newconfigFile, String ftpLogin, String ftpPasswd) throws IFUInstallationException
	{
		System.out.println("newconfig(" + ip + ", " + newconfigFile + ", " + ftpLogin + ", " + "****");
		fireStatusChange(50,"Copying Config File....");
		connectToIP(ip, ftpLogin, ftpPasswd);
		// A fresh connection's remote directory is unknown, so clearing _cwd forces
		// processFileCopy to change into /root/store.
		_cwd = "";
		try {
			processFileCopy("configs.atr", newconfigFile,"/root/store","configs.atr","BINARY");
		} catch (IFUInstallationException ee) {
			try { if (_connected) {_ftp.disconnect(); } } catch(Exception eee) { }
			throw ee;
		}
		try
		{
			if (_connected) _ftp.disconnect();
		} catch(Exception ee)
		{
			throw new IFUInstallationException("Error disconnecting from IDU");
		}
		fireStatusChange(75, "Copying Config File....done");	
		
		CmdClient cmd = new CmdClient(ip, ftpLogin, ftpPasswd);
		fireStatusChange(75,"Enabling New Configuration....");
		if (!cmd.LoggedIn()) {
			throw new IFUInstallationException("Error enabling features");
		}
		cmd.SendCmd("reload");
		cmd.close();
		fireStatusChange(100, "Enabling New Configuration....done");		
	}

	/**
	 * The backup's part and serial numbers must equal the given ones exactly, or nothing is sent.
	 * The recorded backup IP and version only appear in the first progress message.
	 */
	public void restore(String ip, String fpath, String version, String partNumber, String serialNumber, String ftpLogin, String ftpPasswd) throws IFUInstallationException
	{
		File packageFile = new File(fpath);
		String status;
		
		if (!packageFile.exists() || packageFile.isDirectory()) {
			throw new IFUInstallationException("Restore: Invalid Local Backup Package: "+ packageFile);
		}
		Properties prp = new Properties();
		try
		{
			ZipEntryStream log = new ZipEntryStream("iduBackup.log", fpath);
			prp.load(log);
			log.close();
		}catch (Exception e) {
			throw new IFUInstallationException("Restore: Error Reading Backup Log in Local Storage Directory");
		}		
		String backupIp = prp.getProperty("backupIP");
		String backupPartNumber = prp.getProperty("partNumber");
		String backupSerialNumber = prp.getProperty("serialNumber");
		
		if (!partNumber.equals(backupPartNumber) || !serialNumber.equals(backupSerialNumber))
		{
			throw new IFUInstallationException("Restore: This backup file contains data from a different IDU");			
		}
		
		String backupVersion = prp.getProperty("version", "N/A");
		connectToIP(ip, ftpLogin, ftpPasswd);
		// copyFile reads each putFile source entry from this zip through processCopy.
		_sourcePath = fpath;
		BufferedReader isr = null;
		try {
			fireStatusChange(1, "Restoring Version "  + backupVersion + " Over IFU Current Version "+ 
				version + ", Archive from IFU IP Address " + backupIp + "....");
			
			// Clears the *.ATR files from /root/store before replaying the script.
			processDelete("/root/store", "*.ATR");
			isr = new BufferedReader(new InputStreamReader(new ZipEntryStream("ifuBackup.prp", fpath)));			
			String ln;
			while ((ln = isr.readLine()) != null)
			{
				String nln = ln.trim();
				// Any line containing PJ.JAR is dropped before other checks. Backup writes the
				// original name as the source token, so that jar is never restored.
				if (nln.indexOf("PJ.JAR") != -1) continue;
				if (nln.length() == 0 || nln.charAt(0) == '#') continue;
				if (nln.startsWith("putFile")) {
					copyFile(nln);
				}
				else if (nln.startsWith("logMessage")) {
					notifyStatusListener(nln);
				}
			}
		} catch (Exception ee) 
		{
			status = ee.toString();
			try { if (_connected) {_ftp.disconnect(); } } catch(Exception eee) { status = "Restore: Error disconnecting from IDU"; }
			throw new IFUInstallationException(status);
		} finally {
			try { if (isr != null) isr.close(); } catch (Exception eee) { }
		}

		try
		{
			if (_connected) _ftp.disconnect();
		} catch(Exception ee)
		{
			throw new IFUInstallationException("Restore: Error disconnecting from IDU");
		}
	}
	
	/**
	 * Wraps the entries in a start logMessage and an end logMessage, and the end message gets
	 * "done" appended directly. For example, "Restoring Kernel...done". A file APP.JAR in java
	 * becomes "putFile APP.JAR APP.NEW java BINARY", and entries that are not files are skipped. A
	 * null list emits "deleteFile dir pattern" instead.
	 */
	protected void createBackupEntries(Vector fileList, String dir, String pattern, String msg, int startPercent, int endPercent, StringBuffer script) 
	{
		
		script.append("logMessage "+startPercent+" " + msg + "\n");
		if (fileList != null) {
			for (int i=0; i< fileList.size(); i++)
			{
				FileInfo fi = (FileInfo)fileList.elementAt(i);
				if (!fi.isFile()) continue;
				String fname = fi.getName();
				String tname = fi.getName();
				if (fname.endsWith(".JAR") || fname.endsWith(".jar")) 
				{
					tname = fname.substring(0, fname.lastIndexOf('.') + 1 ) + "NEW";
				}
				script.append("putFile " + fname + " " + tname + " " + dir + " BINARY\n");
			}
		}
		else {
			script.append("deleteFile " + dir+ " " +pattern + "\n");
		}
		script.append("logMessage "+endPercent+" " + msg + "done\n");
	}
	
	/**
	 * Returns the file name up to its first dot, so "/pkg/R2.1.zip" gives "R2". A name with no dot
	 * makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String installVersionName(String fname) 
	{
		String name = new File(fname).getName();
		return name.substring(0, name.indexOf('.'));
	}
	
	/**
	 * The firmware versions are stored first because the putModemFile and putOduFile lines gate on
	 * them. The package's base name becomes _version, which the depends lists in deleteFile and
	 * touchFile lines are checked against.
	 */
	public void install(String fpath, String ip,  String mdmver, String oduver, String fpgaver, String ftpLogin, String ftpPasswd) throws IFUInstallationException
	{
		_mdmVersion = mdmver;
		_oduVersion = oduver;
		_fpgaVersion = fpgaver;
		File packageFile = new File(fpath);		
		if (!packageFile.exists() || packageFile.isDirectory()) {
			throw new IFUInstallationException("Install: Invalid Local Package: "+ packageFile);
		}
		
		ZipEntryStream inPrp = null;
		try {
			// A missing iduInstall.prp entry fails before any connection is made.
			inPrp = new ZipEntryStream("iduInstall.prp", fpath);
		}
		catch (Exception e) {
			throw new IFUInstallationException("Install: Command File not found");
		}
		
		_version = installVersionName(fpath);
		_sourcePath = fpath;
			
		connectToIP(ip, ftpLogin, ftpPasswd);
		_cwd = "";
			
		try {
			BufferedReader isr = new BufferedReader(new InputStreamReader(inPrp));			
			String ln;
			while ((ln = isr.readLine()) != null)
			{
				String nln = ln.trim();
				if (nln.length() == 0 || nln.charAt(0) == '#') continue;
				// Commands are matched by prefix in this order, and a line with no known prefix is
				// ignored.
				if (nln.startsWith("deleteFile")) 
				{
					deleteFile(nln);
				}
				else if (nln.startsWith("putFile")) 
				{
					copyFile(nln);
				}
				else if (nln.startsWith("touchFile")) 
				{
					touchFile(nln);
				}
				else if (nln.startsWith("putModemFile")) 
				{
					copyFirmwareFile(nln, "Modem", _mdmVersion);
				}
				else if (nln.startsWith("putOduFile")) 
				{
					copyFirmwareFile(nln, "ODU", _oduVersion);
				}
				else if (nln.startsWith("needToInstall")) 
				{
					verifyCopyFile(nln);
				}
				else if (nln.startsWith("logMessage")) 
				{
				  notifyStatusListener(nln);
				}
			}
			// rc.jav is rewritten after every successful script run, whatever the script
			// contained.
			createRcFile();			
		} catch (Exception ee) {
			String status = ee.toString();
			try { if (_connected) {_ftp.disconnect(); } } catch(Exception eee) { status = "Error disconnecting from IDU"; }
			throw new IFUInstallationException(status);
		} finally {
			// Closing the entry stream here also covers the success path, since isr is never
			// closed itself.
			try { inPrp.close(); } catch (Exception eee) { }
		}
		
		try {
			if (_connected) _ftp.disconnect();
		} catch (Exception ee) {
			throw new IFUInstallationException("Error disconnecting from IDU");
		}
	}
	
	/**
	 * The format is "touchFile [depends=list] dir file type". It writes the fixed short text below
	 * as the remote file, and a dir outside storage, java, main and etc does nothing.
	 */
	protected void touchFile(String ln) throws IFUInstallationException
	{
		String[] elems = split(ln, " \t");
		if (elems.length < 4) {
			throw new IFUInstallationException("Error in Properties for Touch Command.");
		}
		int dirOff = 1;
		int fileOff = 2;
		int typeOff = 3;		
		if (elems[1].startsWith("depends"))
		{
			if (!checkDependsList(elems[1], _version)) {
				return;
			}
			dirOff = 2;
			fileOff = 3;
			typeOff = 4;	
		}
		// Touch the dummy file - eatme
		String theFile = "#\r\n#\r\n# eatme\r\n";
		if (elems[dirOff].equals("storage")) {
			processByteCopy(elems[fileOff], theFile, "/root/store",elems[fileOff],elems[typeOff].toUpperCase());
		} else if (elems[dirOff].equals("java")) {
			processByteCopy(elems[fileOff], theFile, "/root/java",elems[fileOff],elems[typeOff].toUpperCase());
		}
		else if (elems[dirOff].equals("main")) {
			processByteCopy(elems[fileOff], theFile, "/root",elems[fileOff],elems[typeOff].toUpperCase());
		}
		else if (elems[dirOff].equals("etc")) {
			processByteCopy(elems[fileOff], theFile, "/root/etc",elems[fileOff],elems[typeOff].toUpperCase());
		}
	}
	
	/**
	 * Builds the rbridge text in memory, with the priority inserted verbatim and the STP flag as 1
	 * or 0. It then writes it as ASCII to /root/etc.
	 */
	protected void copyRBridgeFile(boolean stpEnabled, String bridgePriority) throws IFUInstallationException
	{
		String bridgeFile = 
			"#\r\n"+
			"#  rbridge - xxxconfiguration parameters for MAC Bridge\r\n"+
			"#\r\n"+
			"#   parameters are specified in name/value pairs, i.e. :\r\n"+
			"#\r\n"+
			"myBridgePriority\t\t"+bridgePriority+"\r\n"+
			"bridgeHelloTime\t\t\t"+"512"+"\r\n"+
			"bridgeForwardDelay\t\t"+"3840"+"\r\n"+
			"bridgeMaxAge     \t\t"+"5120"+"\r\n"+
			"debug      \t\t\t"+"0"+"\r\n"+
			"spanningTreeEnabled \t\t"+(stpEnabled ? "1" : "0")+"\r\n";
		processByteCopy("rbridge",bridgeFile,"/root/etc","rbridge","ASCII");	
	}	
	
	/**
	 * Writes eswitch to /root/etc as ASCII, encoding each port flag as 1 or 0.
	 */
	protected void copyEthernetFile(boolean user, boolean aux) throws IFUInstallationException
	{
		String etFile = 
			"#\r\n"+
			"#\r\n"+
			"#  eswitch - configuration parameters for ethernet switch \r\n"+
			"#\r\n"+
			"userPortState\t\t"+(user ? "1" : "0")+"\r\n"+
			"auxPortState\t\t"+(aux ? "1" : "0")+"\r\n"+
			"agingInterval\t\t"+"300"+"\r\n";
		processByteCopy("eswitch",etFile,"/root/etc","eswitch","ASCII");
	}

	//Write rc.jav file
	protected void createRcFile() throws IFUInstallationException
	{
		String rcFile = 
			"#\r\n"+
			"#\r\n"+
			"# rc.jav - java startup file \r\n"+
			"#\r\n"+
			"#  This file contains the arguments to the vxworks java command; The\r\n"+
			"#   arguments may all be listed on one line, or may be spread across\r\n"+
			"#   multiple lines\r\n"+
			"#\r\n\r\n"+
			"-mx4500k -ms4500k\r\n"+
			"tns.core.session.SessionManager\r\n"+
			"    -pos /root/store\r\n"+
			"    -snmpEnabled 1\r\n"+
			"    -brand "+ProductBranding.instance().BrandKey()+"\r\n";
		// Sent as ASCII, so the FTP layer may translate line endings during transfer.
		processByteCopy("rc.jav", rcFile, "/root/etc","rc.jav","ASCII");
	}
	
	/**
	 * For example, "logMessage 40 Restoring Kernel...done" gives progress 40 and the message
	 * "Restoring Kernel...done " with a trailing space. Words are rejoined with single spaces, and
	 * a missing or non-numeric second token throws.
	 */
	protected void notifyStatusListener(String ln) throws IFUInstallationException
	{
		String[] elems = split(ln, " \t");
		int progress = 0;
		String message;
		try {
			progress = Integer.parseInt(elems[1]);
			message = "";
		} catch (Exception ee) {
			throw new IFUInstallationException("Error in Progress Data");
		}
		for (int i=2; i<elems.length; i++)
		{
			message += (elems[i] + " ");
		}
		fireStatusChange(progress, message);		
	}
	
	protected void connectToIP(String ip, String login, String passwd)throws IFUInstallationException
	{
		// First Connect
		try {
			_ftp.connect(ip);
			// _connected is set before login, so the callers' cleanup paths will try to disconnect
			// if any later step fails.
			_connected = true;
		} catch (Exception ee) {
			throw new IFUInstallationException("Error Connecting to IDU");
		}
		
		try {
		   _ftp.login(login, passwd);
		} catch (Exception ee) {
			// A login failure disconnects here, before reporting a bad login or password.
			try {_ftp.disconnect();} catch (Exception eee) {}
			throw new IFUInstallationException("Incorrect Login/Password");
		}
	}
	
	/**
	 * The format is "deleteFile [depends=list] dir pattern", and the pattern is uppercased. For
	 * example, "deleteFile java *.jar" removes *.JAR in /root/java. A depends list that does not
	 * match _version skips the line.
	 */
	protected void deleteFile(String ln) throws IFUInstallationException
	{
		String[] elems = split(ln, " \t");
		if (elems.length < 3) {
			throw new IFUInstallationException("Error in Properties for Delete Command.");
		}
		int dirOff = 1;
		int fileOff = 2;
		if (elems[1].startsWith("depends"))
		{
			if (!checkDependsList(elems[1], _version)) {
				return;
			}
			dirOff = 2;
			fileOff = 3;	
		}
		if (elems[dirOff].equals("storage")) {
			processDelete("/root/store", elems[fileOff].toUpperCase());
		} else if (elems[dirOff].equals("java")) {
			processDelete("/root/java", elems[fileOff].toUpperCase());
		}
		else if (elems[dirOff].equals("main")) {
			processDelete("/root", elems[fileOff].toUpperCase());
		}
		else if (elems[dirOff].equals("etc")) {
			processDelete("/root/etc", elems[fileOff].toUpperCase());
		}
	}
	
	/**
	 * Takes the text after the first '=', splits it and converts each entry with
	 * FTPProtocol.convertToRegex. It returns true on the first entry that matches the target. A
	 * converted entry that still starts with '!' returns true at once when its remainder differs
	 * from the target, and otherwise falls through to the regex test. An empty list returns false.
	 */
	public static boolean checkDependsList(String list, String target)
	{
		String[] exprs = processCommaSepList(list.substring(list.indexOf('=') + 1));
		for (int i = 0; i < exprs.length; i++)
		{
			if (exprs[i].charAt(0) == '!' && !exprs[i].substring(1).equals(target)) {
				return true;
			}
			RegExp re = new RegExp(exprs[i]);
			if (re.match(target) != null) return true;
		}
		return false;
	}
	
	public static String[] processCommaSepList(String list)
	{
		// Commas and spaces both separate entries and empty tokens are dropped, so "a, b" yields
		// two entries.
		String[] elems = split(list, ", ");
		for (int i = 0; i < elems.length; i++)
		{
			elems[i] = FTPProtocol.convertToRegex(elems[i]);
		}
		return elems;		
	}
	
	/**
	 * The format is "putModemFile|putOduFile [depends=list] src dest dir type [version]". Depends
	 * is checked against the currently installed firmware version passed in, not the package
	 * version. The version token is shown only when it is the last one, as in six tokens without
	 * depends, and "N/A" is shown otherwise. Only storage, java and main are handled.
	 */
	protected void copyFirmwareFile(String ln, String title, String oldVersion) throws IFUInstallationException
	{
		String[] elems = split(ln, " \t");
		if (elems.length < 5) {
			throw new IFUInstallationException("Error in Properties for Copy Command.");
		}
		int srcfileOff = 1;
		int destfileOff = 2;
		int dirOff = 3;
		int typeOff = 4;
		int versOff = 5;
		if (elems[1].startsWith("depends"))
		{
			if (!checkDependsList(elems[1], oldVersion)) {
				return;
			}
			srcfileOff = 2;
			destfileOff = 3;
			dirOff = 4;
			typeOff = 5;
			versOff = 6;	
		}
		fireStatusChange(-1,"Installing "+title+" Firmware " + (elems.length == versOff + 1 ? elems[versOff] : "N/A") + "\n" +
			"  Over Current Version "+ oldVersion);

		if (elems[dirOff].equals("storage")) {
			processCopy(elems[srcfileOff], "/root/store",elems[destfileOff],elems[typeOff].toUpperCase());
		}
		else if (elems[dirOff].equals("java")) {
			processCopy(elems[srcfileOff], "/root/java",elems[destfileOff],elems[typeOff].toUpperCase());
		}
		else if (elems[dirOff].equals("main")) {
			processCopy(elems[srcfileOff], "/root",elems[destfileOff],elems[typeOff].toUpperCase());
		}
	}
	
	/**
	 * The format is the fixed "putFile src dest dir type" with no depends support. This is the
	 * form that backup's script emits.
	 */
	protected void copyFile(String ln) throws IFUInstallationException
	{
		String[] elems = split(ln, " \t");
		if (elems.length < 5) {
			throw new IFUInstallationException("Error in Properties for Copy Command.");
		}
		//generation
		if (elems[1].equals("vxworks"))
		{
			// A source equal to this literal reads the zip entry with ".gen2" appended, while the
			// remote name in elems[2] stays unchanged.
			elems[1] = elems[1] + ".gen2";
		}
		if (elems[3].equals("storage")) {
			processCopy(elems[1], "/root/store",elems[2],elems[4].toUpperCase());
		}
		else if (elems[3].equals("java")) {
			processCopy(elems[1], "/root/java",elems[2],elems[4].toUpperCase());
		}
		else if (elems[3].equals("main")) {
			processCopy(elems[1], "/root",elems[2],elems[4].toUpperCase());
		}
		else if (elems[3].equals("etc")) {
			processCopy(elems[1], "/root/etc",elems[2],elems[4].toUpperCase());
		}
	}
	
	/**
	 * The format is "needToInstall src dest dir type size". It copies only when the zip entry's
	 * size equals the stated size and returns silently on a mismatch. A bad number or a missing
	 * entry throws.
	 */
	protected void verifyCopyFile(String ln) throws IFUInstallationException 
	{
		String[] elems = split(ln, " \t");
		if (elems.length < 6) {
			throw new IFUInstallationException("Error in Properties for Copy Command.");
		}
		// First check to determine if the file should be copied
		try {
			long size = Long.parseLong(elems[5]);
			ZipEntryStream zs = new ZipEntryStream(elems[1], _sourcePath);
			int zipSize = zs.getSize();
			zs.close();
			if (zipSize != size)
			{
				return;
			}
		} catch (Exception ee) {
			throw new IFUInstallationException("Error in Need to Install Command");
		}
		// Before installing to pj.new, PJ.JAR is removed from /root/java.
		if (elems[2].equals("pj.new")) {
			processDelete("/root/java", "PJ.JAR");
		}
		
		if (elems[3].equals("storage")) {
			processCopy(elems[1], "/root/store",elems[2],elems[4].toUpperCase());
		}
		else if (elems[3].equals("java")) {
			processCopy(elems[1], "/root/java",elems[2],elems[4].toUpperCase());
		}
		else if (elems[3].equals("main")) {
			processCopy(elems[1], "/root",elems[2],elems[4].toUpperCase());
		}
	}

	protected boolean processDelete(String rpath, String pat) throws IFUInstallationException
	{
		try {
			_ftp.removeRemoteFiles(rpath, pat);
			// Records rpath so that a following copy into the same directory skips changeDir.
			_cwd = rpath;
			return true;
		} catch (Exception ee) {
			throw new IFUInstallationException("Error deleting file: " + pat + " on IDU");
		}
	}
	
	/**
	 * Uploads an in-memory string. The directory is changed only when _cwd differs, but the
	 * transfer type is set on every call because earlier calls may have switched it.
	 */
	protected void processByteCopy(String lfname, String content, String rpath, String rfname, String type) throws IFUInstallationException 
	{
		try {
			if (!_cwd.equals(rpath)) {
				_ftp.changeDir(rpath, true);
				_cwd = rpath;
			}
			_ftp.setType(type);
		} catch (Exception ee) {
			throw new IFUInstallationException("Error changing directory on IDU");
		}
		try {
		_ftp.putFileInBytes(lfname, content, rfname);
		} catch (Exception ee) {
			System.out.println("eee e: " + ee.toString());
			throw new IFUInstallationException("Error Copying file: " + new File(lfname).getName() + " to file: " + new File(rfname).getName());
		}
	}
	/**
	 * Streams the zip entry named lfname from _sourcePath, so install or restore must have set
	 * _sourcePath first.
	 */
	protected void processCopy(String lfname, String rpath, String rfname, String type) throws IFUInstallationException 
	{
		try {
			if (!_cwd.equals(rpath)) {
				_ftp.changeDir(rpath, true);
				_cwd = rpath;
			}
			_ftp.setType(type);
		} catch (Exception ee) {
			throw new IFUInstallationException("Error changing directory on IDU");
		}
		try {
		_ftp.putFile(lfname, new ZipEntryStream(lfname, _sourcePath), rfname);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new IFUInstallationException("Error Copying file: " + new File(lfname).getName() + " to file: " + new File(rfname).getName());
		}
	}
	
	/**
	 * Reads from the local file at lpath. lfname is only the name handed to putFile and shown in
	 * error messages.
	 */
	protected void processFileCopy(String lfname, String lpath, String rpath, String rfname, String type) throws IFUInstallationException 
	{
		FileInputStream fin;

		try {
			if (!_cwd.equals(rpath)) {
				_ftp.changeDir(rpath, true);
				_cwd = rpath;
			}
			_ftp.setType(type);
		} catch (Exception ee) {
			throw new IFUInstallationException("Error changing directory on IDU");
		}
		try {
		
		fin = new FileInputStream(lpath);
		_ftp.putFile(lfname, fin, rfname);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new IFUInstallationException("Error Copying file: " + new File(lfname).getName() + " to file: " + new File(rfname).getName());
		}
	}
	
	public static String translateIPToFileName(String resolvedName) {
		if (resolvedName.indexOf('.') != -1) {
			return resolvedName.replace('.', '-');
		}
		else return resolvedName;
	}
	
    public static String getDNSNameTranslated(String host) throws IFUInstallationException
    {
    	String resolvedName = getDNSName(host);
    	return translateIPToFileName(resolvedName);
    }
    
    public static String getDNSName(String host) throws IFUInstallationException
    {
    	// Only input starting with a digit is looked up, and other names are returned unchanged.
    	// If reverse lookup fails, getHostName returns the address text. An empty string throws
    	// from charAt.
    	if (Character.isDigit(host.charAt(0)))
    	{
			try {
				return InetAddress.getByName(host).getHostName();
			} catch (UnknownHostException ee) {
				throw new IFUInstallationException("Error Resolving Host/DNS Name : " + ee.getMessage());
			}
    	}
    	else {
    		return host;
    	}
    }
    
    /**
     * Each character of the delimiter is a separator, and runs of separators collapse, so "a
     * b\tc" split on " \t" gives a, b, c with no empty tokens.
     */
    public static final String[] split(String s, String delimiter)
    {
	  Vector v = new Vector();
	  StringTokenizer st = new StringTokenizer(s, delimiter);
	  while(st.hasMoreTokens()) v.addElement(st.nextToken());
	  String[] array = new String[v.size()];
	  v.copyInto(array);
	  return array;
    }

	public static void main(String[] args) {
	}
	
	
	/**
	 * Last remote directory entered. An empty value means unknown and forces the next copy to
	 * change directory.
	 */
	String _cwd = "";
	/**
	 * Local zip from which processCopy and verifyCopyFile read entries.
	 */
	String _sourcePath;
	/**
	 * Package version taken from the install file name, which deleteFile and touchFile match their
	 * depends lists against.
	 */
	String _version;
	String _mdmVersion;
	String _oduVersion;
	String _fpgaVersion;
	/**
	 * Set on connect and checked before each disconnect attempt.
	 */
	boolean _connected = false;
    public static boolean downLoadModem = false;
    public static boolean allowIPOverWrite = false;
	FTPProtocol _ftp;
	private transient Vector _statusListener;
	
	/**
	 * Minute-resolution stamp used in backup file names.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyyMMdd_HHmm");
}
