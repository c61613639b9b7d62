package tns.core.jutil.ftp;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Contains information about a response to an FtpClient request.
 * 
 * 
 * @see tns.core.jutil.ftp.FtpClient
 */
public class FtpResponse {

  /**
   * Every line of the reply, code prefix included, each ended by a newline character.
   */
  private String m_message;
  /**
   * The three-character code from the first reply line; every reply-type check reads it by
   * character position.
   */
  private String m_returnCode;

  /** The first character indicates a "Positive Preliminary Response" */
  public static final char REPLY_POSITIVE_PRELIMINARY = '1';
  /** The first character indicates a "Positive Completion Response" */
  public static final char REPLY_POSITIVE_COMPLETION = '2';
  /** The first character indicates a "Positive Intermediary Response" */
  public static final char REPLY_POSITIVE_INTERMEDIARY = '3';
  /** The first character indicates a "Transient Negative Response" */
  public static final char REPLY_TRANSIENT_NEGATIVE_COMPLETION = '4';
  /** The first character indicates a "Permanent Negative Response" */
  public static final char REPLY_PERMANENT_NEGATIVE_COMPLETION = '5';

  /** The second character indicates a response "Regarding Syntax" */
  public static final char REGARDING_SYNTAX = '0';
  /** The second character indicates a response "Regarding User Information" */
  public static final char REGARDING_INFORMATION = '1';
  /**
   * The second character indicates a response "Regarding Connection (data or
   * control)"
   */
  public static final char REGARDING_CONNECTION = '2';
  /** The second character indicates a response "Regarding Authentication" */
  public static final char REGARDING_AUTHENTICATION = '3';
  /** The second character indicates a response "Unspecified" */
  public static final char REGARDING_UNSPECIFIED = '4';
  /** The second character indicates a response "Regarding File System" */
  public static final char REGARDING_FILE_SYSTEM = '5';

  /**
   * Do not instantiate.
   * 
   * @param in the reader to pull the response data from
   */
  FtpResponse(BufferedReader in) throws IOException {
    // Blocks until the closing line of the reply has been read from the control connection.
    setMessage(in);
  }

  /**
   * Gets the response message. The first three characters will be the code
   * indicating the response.
   * 
   * @return the message
   */
  public String getMessage() {
    return m_message;
  }

  /**
   * Gets the return code of the response message.
   * 
   * @return the return code of the response message.
   */
  public String getReturnCode() {
    return m_returnCode;
  }

  /**
   * Converts the response to a String (the message).
   * 
   * @return the response message
   */
  public String toString() {
    return m_message;
  }

  /**
   * Checks if the response code indicates a positive preliminary response.
   * 
   * @return true if this response has a positive preliminary response code
   */
  public boolean isPositivePreliminary() {
    // The first digit gives the reply class; for "550" it is '5', so only the permanent negative
    // check returns true.
    return m_returnCode.charAt(0) == REPLY_POSITIVE_PRELIMINARY;
  }

  /**
   * Checks if the response code indicates a positive completion.
   * 
   * @return true if this response has a positive completion response code
   */
  public boolean isPositiveCompletion() {
    return m_returnCode.charAt(0) == REPLY_POSITIVE_COMPLETION;
  }

  /**
   * Checks if the response code indicates a positive intermediary response.
   * 
   * @return true if this response has a positive intermediary response code
   */
  public boolean isPositiveIntermediary() {
    return m_returnCode.charAt(0) == REPLY_POSITIVE_INTERMEDIARY;
  }

  /**
   * Checks if the response code indicates a transient negative response.
   * 
   * @return true if this response has a transient negative response code
   */
  public boolean isTransientNegativeCompletion() {
    return m_returnCode.charAt(0) == REPLY_TRANSIENT_NEGATIVE_COMPLETION;
  }

  /**
   * Checks if the response code indicates a permanent negative response.
   * 
   * @return true if this response has a permanent negative response code
   */
  public boolean isPermanentNegativeCompletion() {
    return m_returnCode.charAt(0) == REPLY_PERMANENT_NEGATIVE_COMPLETION;
  }

  /**
   * Checks if the response code indicates the response is regarding syntax.
   * 
   * @return true if this response is regarding syntax
   */
  public boolean isRegardingSyntax() {
    // The second digit gives the subject; for "550" it is '5', so the reply regards the file
    // system.
    return m_returnCode.charAt(1) == REGARDING_SYNTAX;
  }

  /**
   * Checks if the response code indicates the response is regarding information.
   * 
   * @return true if this response regards information
   */
  public boolean isRegardingInformation() {
    return m_returnCode.charAt(1) == REGARDING_INFORMATION;
  }

  /**
   * Checks if the response code indicates the response is regarding connection.
   * 
   * @return true if this response regards connection
   */
  public boolean isRegardingConnection() {
    return m_returnCode.charAt(1) == REGARDING_CONNECTION;
  }

  /**
   * Checks if the response code indicates the response is regarding
   * authentication.
   * 
   * @return true if this response regards authentication
   */
  public boolean isRegardingAuthentication() {
    return m_returnCode.charAt(1) == REGARDING_AUTHENTICATION;
  }

  /**
   * Checks if the response code indicates the response is regarding the file
   * system.
   * 
   * @return true if this response regards file system
   */
  public boolean isRegardingFileSystem() {
    return m_returnCode.charAt(1) == REGARDING_FILE_SYSTEM;
  }

  /**
   * Sets the message information. Formats the information read from the server.
   */
  private void setMessage(BufferedReader in) throws IOException {
    StringBuffer temp = new StringBuffer();

    // Read from the control connection one line at a time
    // and append them all into a single buffer. If the line
    // does not contain a space in the index three position
    // it means there is another line to read. A space in the
    // index three position indicates the last line for the message.
    String line;

    // Lines "230-Welcome", "230-Rules" and "230 Logged in" are read as one three-line reply with
    // code "230".
    do {
      System.out.println("waiting on input");
      try {
        // Every line is read only after a two-second pause, so a reply of n lines takes at least
        // 2n seconds.
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new InterruptedIOException("interrupted waiting for a reply");
      }
      System.out.println("reading a line");
      line = in.readLine();
      System.out.println("reading a line done");
      if (line == null) throw new EOFException("connection closed before the end of the reply");
      // Only the first line sets the code; later lines are compared against it. Each line must
      // hold at least four characters, or this loop throws.
      if (m_returnCode == null) m_returnCode = line.substring(0, 3);
      System.out.println("checking return code");
      temp.append(line);
      temp.append('\n');
    } while (line.charAt(3) != ' ' || !m_returnCode.equals(line.substring(0, 3)));
    m_message = temp.toString();
    System.out.println("setMessage returning");
  }
}
