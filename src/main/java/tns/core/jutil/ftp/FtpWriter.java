package tns.core.jutil.ftp;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Extends the BufferedWriter class. This class is used to for the character
 * stream output transferred from client to the server. This class is necessary
 * and different than the BufferedWriter because the connection must also be
 * closed through the FtpClient interface through sending control connection
 * commands. The close method calls the FtpClient object to ensure proper FTP
 * compliance.
 * 
 * @see tns.core.jutil.ftp.FtpClient
 */
public class FtpWriter extends BufferedWriter {

  private FtpClient m_client; // FTP client to use for closing

  /**
   * Calls super constructor.
   * 
   * @param out the Writer object to use
   * @param client the FtpClient to use
   */
  FtpWriter(Writer out, FtpClient client) throws IOException {
    // Output is held in a 1024-character buffer before reaching the wrapped writer.
    super(out, 1024);
    m_client = client;
  }

  /**
   * Closes the data connection. This method must be called over the FTP control
   * connection in order to properly close the connection. Calls super close
   * then closes the socket connection.
   */
  public void close() throws IOException {
    // Flushes the buffered characters and closes the wrapped writer before the transfer socket
    // goes, so the last partly filled buffer is still written.
    super.close();
    m_client.closeTransferSocket();
  }
}
