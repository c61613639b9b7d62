package tns.core.jutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The wizard's jobs against a unit made of an FTP server over a temporary folder (its root/ is
 * the unit's /root) and a command port on 22005 that logs in anyone and answers "ok".
 */
class IFUInstallControllerTest {

	/**
	 * The unit's file system as FTP sees it; paths such as root/store/x resolve inside it.
	 */
	@TempDir
	Path unit;
	/**
	 * Where the test builds packages and configs files and where backup writes its archive.
	 */
	@TempDir
	Path local;
	FtpServer server;
	ServerSocket cmdPort;
	/**
	 * A Vector because the command thread appends while the test thread reads.
	 */
	List<String> commands = new Vector<>();
	/**
	 * Milliseconds the command thread sleeps before each reply; volatile because the test thread
	 * sets it and the server thread reads it.
	 */
	volatile int replyDelay;

	@BeforeEach
	void startUnit() throws Exception {
		// The etc, store and java folders must already exist, since the tests write into them and
		// the install script's targets name them.
		Files.createDirectories(unit.resolve("root/etc"));
		Files.createDirectories(unit.resolve("root/store"));
		Files.createDirectories(unit.resolve("root/java"));
		FtpServerFactory factory = new FtpServerFactory();
		BaseUser root = new BaseUser();
		root.setName("root");
		root.setPassword("secret");
		root.setHomeDirectory(unit.toString());
		// Without write permission the FTP server would refuse the uploads and deletes that
		// install, restore and newconfig perform.
		root.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(root);
		ListenerFactory listener = new ListenerFactory();
		// Port 0 lets the OS pick a free port; the real one is read back after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		server = factory.createServer();
		server.start();
		System.setProperty("ftp.port", "" + factory.getListener("default").getPort());

		// A fixed port, so binding fails if something else already holds 22005.
		cmdPort = new ServerSocket(22005);
		Thread t = new Thread(() -> {
			while (true) {
				// Clients are served one at a time; the next accept runs only after the current
				// client closes.
				try (Socket s = cmdPort.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					String ln;
					// readLine returns null when the client closes its end, ending this
					// connection.
					while ((ln = in.readLine()) != null) {
						commands.add(ln);
						Thread.sleep(replyDelay);
						out.println(ln.startsWith("login ") ? "logged in" : "ok");
					}
				} catch (Exception e) {
					// accept throws once stopUnit closes cmdPort, and returning here ends the
					// thread.
					return;
				}
			}
		});
		// Daemon, so a thread still blocked in accept cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	@AfterEach
	void stopUnit() throws Exception {
		server.stop();
		cmdPort.close();
	}

	Path file(String unitPath) {
		return unit.resolve(unitPath);
	}

	String read(String unitPath) throws Exception {
		return Files.readString(file(unitPath));
	}

	void write(String unitPath, String text) throws Exception {
		Files.writeString(file(unitPath), text);
	}

	/**
	 * Entries come in name, content pairs: zip("a.tin", "x", "1", "y", "2") writes entries x and y
	 * holding "1" and "2".
	 */
	Path zip(String name, String... entries) throws Exception {
		Path p = local.resolve(name);
		try (ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(p))) {
			for (int i = 0; i < entries.length; i += 2) {
				zo.putNextEntry(new ZipEntry(entries[i]));
				// getBytes uses the platform's default charset.
				zo.write(entries[i + 1].getBytes());
			}
		}
		return p;
	}

	@Test
	void installPutsEachFileWhereItsScriptSays() throws Exception {
		// A file the script's deleteFile line must remove.
		write("root/store/old.atr", "old");
		Path pkg = zip("IDU.tin", "iduInstall.prp",
			"# test package\n"
			+ "logMessage 10 Installing test package\n"
			+ "deleteFile depends=!9.9 storage *.atr\n"
			+ "touchFile depends=9.* storage skipped ASCII\n"
			+ "touchFile storage eatme ASCII\n"
			+ "putModemFile depends=2.08 modem.bin modem.bin storage BINARY 2.10\n"
			+ "putOduFile depends=0.5* odu.bin odu.bin storage BINARY\n"
			+ "needToInstall big.jar big.jar java BINARY 999\n"
			+ "needToInstall app.jar app.jar java BINARY 3\n"
			+ "putFile vxworks vxworks main BINARY\n"
			+ "putFile rc.jav rc.jav etc ASCII\n",
			"modem.bin", "MDM", "odu.bin", "ODU", "big.jar", "BIG", "app.jar", "APP",
			"vxworks.gen2", "kernel", "rc.jav", "package rc.jav");
		IFUInstallController c = new IFUInstallController();
		List<String> events = new Vector<>();
		c.addStatusListener(e -> events.add(e.getProgress() + " " + e.getMessage()));

		// With these versions, 2.08 meets depends=2.08 and 0.4.7 fails depends=0.5*, so the modem
		// file is written and the ODU file is not.
		c.install(pkg.toString(), "localhost", "2.08", "0.4.7", "v0r24", "root", "secret");

		// The logMessage line surfaces as a status event carrying its number as progress and the
		// rest as text, with a trailing space.
		assertTrue(events.contains("10 Installing test package "));
		assertFalse(Files.exists(file("root/store/old.atr")));
		// depends=9.* does not match, so this touchFile line is skipped, while !9.9 above matched
		// and removed old.atr.
		assertFalse(Files.exists(file("root/store/skipped")));
		assertTrue(read("root/store/eatme").contains("eatme"));
		assertEquals("MDM", read("root/store/modem.bin"));
		assertFalse(Files.exists(file("root/store/odu.bin")));
		// Of the two needToInstall lines, the test expects the one ending 999 to be skipped and
		// the one ending 3 to be installed.
		assertFalse(Files.exists(file("root/java/big.jar")));
		assertEquals("APP", read("root/java/app.jar"));
		// The package entry is vxworks.gen2, yet it lands on the unit as root/vxworks.
		assertEquals("kernel", read("root/vxworks"));
		// rc.jav is not copied verbatim: the installed text must hold a SessionManager launch with
		// -pos /root/store.
		assertTrue(read("root/etc/rc.jav").contains("tns.core.session.SessionManager\n    -pos /root/store\n"));
	}

	@Test
	void backupThenRestoreBringsBackTheFilesOfTheSameUnitOnly() throws Exception {
		write("root/VXWORKS", "kernel");
		write("root/etc/rbridge", "bridge");
		write("root/store/IFU.atr", "ifu");
		write("root/java/app.jar", "app");
		IFUInstallController c = new IFUInstallController();
		c.backup("localhost", local.toString(), "2.1", "PN1", "SN1", "root", "secret");
		// The backup archive is the only file in local at this point.
		String archive = Files.list(local).findFirst().get().toString();
		assertTrue(archive.endsWith("_localhost.idu"));
		// The version handed to backup is read back from the archive.
		assertEquals("2.1", IFUInstallController.backupVersionName(archive));

		// The unit is changed after the backup so that a restore must undo each change.
		write("root/store/IFU.atr", "changed");
		write("root/store/extra.atr", "extra");
		Files.delete(file("root/VXWORKS"));
		Files.delete(file("root/etc/rbridge"));
		// A serial number other than the one backed up (SN2 instead of SN1) is refused, and the
		// following check shows no file was touched.
		IFUInstallationException refused = assertThrows(IFUInstallationException.class,
			() -> c.restore("localhost", archive, "2.2", "PN1", "SN2", "root", "secret"));
		assertTrue(refused.getMessage().contains("different IDU"));
		assertEquals("changed", read("root/store/IFU.atr"));

		c.restore("localhost", archive, "2.2", "PN1", "SN1", "root", "secret");
		assertEquals("kernel", read("root/VXWORKS"));
		assertEquals("bridge", read("root/etc/rbridge"));
		assertEquals("ifu", read("root/store/IFU.atr"));
		// Restore also removes files the backup did not hold.
		assertFalse(Files.exists(file("root/store/extra.atr")));
		// The backed-up jar comes back under the name app.NEW, not app.jar.
		assertEquals("app", read("root/java/app.NEW"));
	}

	@Test
	void newconfigStoresConfigsAtrThenSendsReload() throws Exception {
		Path configs = local.resolve("my.atr");
		Files.writeString(configs, "new configs");
		new IFUInstallController().newconfig("localhost", configs.toString(), "root", "secret");
		assertEquals("new configs", read("root/store/configs.atr"));
		// The configs file is stored before the command port sees anything, then exactly a login
		// and a reload follow, in that order.
		assertEquals(List.of("login root secret", "reload"), commands);
	}

	@Test
	void aSlowReplyAnswersItsOwnCommand() {
		// Each reply now lags its command by a second, yet the client must still pair the login
		// reply and the reload reply with their own commands.
		replyDelay = 1000;
		CmdClient cmd = new CmdClient("localhost", "root", "secret");
		assertTrue(cmd.LoggedIn());
		assertEquals("ok", cmd.SendCmd("reload"));
		cmd.close();
	}

	@Test
	void dependsListTakesWildcardsAndNegations() {
		// * matches any run of characters, so 2.1.4 passes; the match covers the whole version, so
		// 12.1 fails 2.1*.
		assertTrue(IFUInstallController.checkDependsList("depends=2.1*", "2.1.4"));
		assertFalse(IFUInstallController.checkDependsList("depends=2.1*", "2.2"));
		assertFalse(IFUInstallController.checkDependsList("depends=2.1*", "12.1"));
		// ! negates a pattern: every version but 2.0 passes.
		assertTrue(IFUInstallController.checkDependsList("depends=!2.0", "2.1"));
		assertFalse(IFUInstallController.checkDependsList("depends=!2.0", "2.0"));
		// A comma separates alternatives, and ? matches exactly one character, so 3.1 passes and
		// 3.10 fails.
		assertTrue(IFUInstallController.checkDependsList("depends=1.0,3.?", "3.1"));
		assertFalse(IFUInstallController.checkDependsList("depends=1.0,3.?", "3.10"));
	}
}
