/*
 * Stand-in for the IDU's FTP service (see README): it hands the work on to Apache FtpServer.
 * One folder stands for the unit's disk: <folder>/root is the unit's /root, with root/etc,
 * root/store and root/java. The users are those of the store dir's settings file,
 * <folder>/root/store/users.prp (one user=password line each, as the IDU application reads it);
 * a store without users.prp is first filled from the sample store src/main/store.
 * Port 21, or the system property ftp.port (the wizard reads the same property).
 *   java -cp <ftpserver-core class path> stubs/ftp/UnitFtp.java <folder>
 */
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class UnitFtp {
	public static void main(String[] args) throws Exception {
		Path folder = Path.of(args[0]).toAbsolutePath();
		Path store = folder.resolve("root/store");
		Files.createDirectories(folder.resolve("root/etc"));
		Files.createDirectories(folder.resolve("root/java"));
		Files.createDirectories(store);
		if (!Files.exists(store.resolve("users.prp"))) {
			try (DirectoryStream<Path> sample = Files.newDirectoryStream(Path.of("src/main/store"))) {
				for (Path p : sample) Files.copy(p, store.resolve(p.getFileName()));
			}
		}
		Properties users = new Properties();
		try (InputStream in = Files.newInputStream(store.resolve("users.prp"))) {
			users.load(in);
		}
		FtpServerFactory factory = new FtpServerFactory();
		for (String name : users.stringPropertyNames()) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setPassword(users.getProperty(name));
			user.setHomeDirectory(folder.toString());
			user.setAuthorities(List.of(new WritePermission()));
			factory.getUserManager().save(user);
		}
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(Integer.getInteger("ftp.port", 21));
		factory.addListener("default", listener.createListener());
		factory.createServer().start();
		System.out.println("unit FTP service on port " + factory.getListener("default").getPort()
			+ ", /root = " + folder.resolve("root") + ", users " + users.stringPropertyNames());
	}
}
