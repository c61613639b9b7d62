/*
 * Opens a socket to port 22005 on the host, logs in with one "login" command, then exchanges
 * one-line text commands and replies. Replies are read by polling, and every failure shows up as
 * the literal reply "failed" rather than an exception.
 */
package tns.core.jutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import tns.core.kamora.util.KamoraUtils;

class CmdClient {

	public CmdClient(String host, String login, String passwd)
	{
		try {
			_sock=new Socket(host,22005);
			_reader=new BufferedReader(new InputStreamReader(_sock.getInputStream()));
			_writer=new PrintWriter(_sock.getOutputStream(),true);
			_socketReady = true;
			// Only the exact reply "logged in" sets the flag; any other text, including "failed"
			// after a timeout or a lost socket, leaves LoggedIn() false.
			if (SendCmd("login " + login + " " + passwd).equals("logged in")) {
				_loggedIn = true;
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	public String SendCmd(String cmd) {
		String retVal = "failed";
		if (_socketReady) {
			try {
				_writer.println(cmd);
				// Polls ready() instead of blocking on readLine, so a silent server costs at most
				// _retries sleeps before the caller gets "failed".
				for (int i = 0; i < _retries; i++) {
					if (_reader.ready()) {
						retVal=_reader.readLine();
						break;
					} else {
						KamoraUtils.msleep(_waitTime);
					}
				}
			} catch (Exception e) {
				System.out.println("SendCmd: " + e);
			}
		}
		return retVal;
	}

	public boolean LoggedIn() { return _loggedIn; }

	public void close() {
		if (_sock != null) {
			try {
				_sock.close();
			} catch (Exception e) {}
		}
	}

	boolean _socketReady = false;
	boolean _loggedIn = false;
	// up to 30 s for a reply, so a slow one is not left to answer the next command
	int _retries = 300;
	int _waitTime = 100;

	Socket _sock;
	BufferedReader _reader;
	PrintWriter _writer;

}
