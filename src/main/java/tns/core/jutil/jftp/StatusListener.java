package tns.core.jutil.jftp;

/**
 * Receives each reply of the FTP server that an FTPProtocol talks to.
 */
public interface StatusListener {

	public void statusChanged(String status);
}
