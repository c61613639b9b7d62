package tns.core.session;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * The unit's users, read from users.prp in the store dir (one user=password line each).
 */
public class SecurityModel {
	private Properties _users = new Properties();

	SecurityModel(String storeDir) {
		try {
			FileInputStream in = new FileInputStream(storeDir + "/users.prp");
			try {
				_users.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			System.out.println("SecurityModel: no users: " + e);
		}
	}

	/**
	 * Returns the user for a known user with that password, else null.
	 */
	public Object validateEntry(String user, String password) {
		return password.equals(_users.getProperty(user)) ? user : null;
	}
}
