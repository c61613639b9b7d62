package tns.core.jutil.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * A small FTP client: one control connection, and a passive mode data connection for each
 * transfer. Every reply is read as an FtpResponse; a transient or permanent negative reply
 * throws an IOException that holds it.
 * 
 * @see tns.core.jutil.ftp.FtpResponse
 * @see tns.core.jutil.ftp.FtpWriter
 */
public class FtpClient {

  private Socket m_controlSocket;
  private BufferedReader m_in;
  private Writer m_out;
  private Socket m_transferSocket; // data connection of the transfer under way
  private FtpResponse m_response; // the last reply read

  /**
   * Connects to the server and reads its greeting.
   */
  public FtpClient(String host, int port) throws IOException {
    m_controlSocket = new Socket(host, port);
    m_in = new BufferedReader(new InputStreamReader(m_controlSocket.getInputStream()));
    m_out = new OutputStreamWriter(m_controlSocket.getOutputStream());
    readResponse();
  }

  /**
   * Sends one command on the control connection and reads its reply.
   */
  public FtpResponse sendCommand(String command) throws IOException {
    m_out.write(command + "\r\n");
    m_out.flush();
    return readResponse();
  }

  /**
   * Gets the last reply read from the server.
   */
  public FtpResponse getResponse() {
    return m_response;
  }

  /**
   * Opens a passive data connection and sends the transfer command (RETR, LIST...) on it; read
   * the stream, then call closeTransferSocket.
   */
  public InputStream getInputStream(String command) throws IOException {
    return openTransferSocket(command).getInputStream();
  }

  /**
   * Opens a passive data connection and sends the transfer command (STOR) on it; close the
   * stream, then call closeTransferSocket.
   */
  public OutputStream getOutputStream(String command) throws IOException {
    return openTransferSocket(command).getOutputStream();
  }

  /**
   * Opens a text upload; closing the FtpWriter ends the transfer.
   */
  public FtpWriter getWriter(String command) throws IOException {
    return new FtpWriter(new OutputStreamWriter(getOutputStream(command)), this);
  }

  /**
   * Closes the data connection and reads the reply that ends the transfer.
   */
  public void closeTransferSocket() throws IOException {
    m_transferSocket.close();
    readResponse();
  }

  /**
   * Logs out and closes the control connection.
   */
  public void close() throws IOException {
    try {
      sendCommand("QUIT");
    } finally {
      m_controlSocket.close();
    }
  }

  private Socket openTransferSocket(String command) throws IOException {
    // "227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)": the data port is p1 * 256 + p2 on the
    // host of the control connection.
    String reply = sendCommand("PASV").getMessage();
    String[] fields = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
    int port = Integer.parseInt(fields[4].trim()) * 256 + Integer.parseInt(fields[5].trim());
    m_transferSocket = new Socket(m_controlSocket.getInetAddress(), port);
    sendCommand(command);
    return m_transferSocket;
  }

  private FtpResponse readResponse() throws IOException {
    m_response = new FtpResponse(m_in);
    if (m_response.isTransientNegativeCompletion() || m_response.isPermanentNegativeCompletion()) {
      throw new IOException(m_response.getMessage().trim());
    }
    return m_response;
  }
}
