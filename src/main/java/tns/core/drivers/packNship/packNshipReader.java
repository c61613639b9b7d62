package tns.core.drivers.packNship;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Date;

public class packNshipReader
{
	protected int cursor;
	protected int buflen;
	protected byte buffer[];
	private static final byte PACK_INT1 = (byte)0x00;
	private static final byte PACK_INT2 = (byte)0x01;
	private static final byte PACK_INT4 = (byte)0x02;
	private static final byte PACK_STRING = (byte)0x03;

	private BufferedInputStream fin;
	private String pipename;
	private int errorsPrinted;
	private String logFileName;

	public packNshipReader(){}


	/**
	 * Constructor creates a PNS obj
	 * @param pname path to file to read
	 */
	public packNshipReader(String pname){
		reset();
		buffer = new byte[8192];
		try
		{
			fin = new BufferedInputStream(new FileInputStream(pname), 8192);
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}

		pipename = pname;
		int begin = pipename.lastIndexOf("/") + 1;
		int end = begin + 8;
		if (end + 1 > pipename.length())
		{
			end = pipename.length();
		}
		logFileName = "/root/store/" + pipename.substring(begin, end) + ".log";
	}

	/**
	 * Returns the datatype of the next data element to unpack
	 * (uses cursor value)
	 * @return int
	 */
	public int nextDataType(){
		return buffer[cursor];
	}

	/**
	 * Returns <CODE>true</CODE> if there is more data to process
	 * (uses cursor value)
	 * @return used to iterate thru all the buffer data.
	 */
	public boolean moreData(){
		if (cursor >= buflen)
			return false;
		return true;
	}

	/**
	 * discards the buffered data by resetting cursor and length.
	 */
	public void reset(){
		cursor = 0;
		buflen = 0;
	}

	public byte[] getBuf(){
		return buffer;
	}
	public int getLength(){
		return buflen;
	}

	public void loadBufFromPns(packNshipReader pns){
		reset();
		buflen = pns.getLength();
		System.arraycopy(pns.getBuf(), 0, buffer, 0, buflen);
	}

	public int available(){
		int bytesToRead = 0;
		try {
			bytesToRead = this.fin.available();
		} catch (Exception e) {
			System.out.println ("packNshipReader::available " + e);
		}
		return bytesToRead;
	}

	/**
	 * reads file to buffer
	 * @return number of bytes read to buffer
	 */
	public int read(){
		reset();
		try
		{
			buflen = fin.read(buffer, 0, 8192);
		}
		catch (Exception e)
		{
			logError(e.toString());
			System.out.println(e.toString());
			buflen = 0;
		}
        return buflen;
	}

	private void logError(String s)
	{
		if (errorsPrinted < 10)
		{
			try
			{
				FileWriter fw = new FileWriter(logFileName, true);
				fw.write(new Date() + " " + s + "\n");
				fw.close();
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
			}
			errorsPrinted++;
		}
	}

	/**
	 * unpackInt1 reads 1 byte from buf[cursor].
	 * @return byte whatever it read, or 0 if the next data in buffer is not an int1
	 */
	public byte unpackInt1(){
		if (nextDataType() != PACK_INT1)
			return 0;
		cursor++;
		return buffer[cursor++];
	}

	/**
	 * unpackInt2 reads 2 bytes from buf[cursor].
	 * @return short whatever it read, or 0 if the next data in buffer is not an int2
	 */
	public short unpackInt2(){
		if (nextDataType() != PACK_INT2)
			return 0;
		cursor++;
		return (short)(((short)buffer[cursor++] << 8) |
		(buffer[cursor++] & 0xff)) ;
	}

	/**
	 * unpackInt4 reads 4 bytes from buf[cursor]
	 */

	public int unpackInt4(){
		if (nextDataType() != PACK_INT4)
			return 0;
		cursor++;
		return (((buffer[cursor++]&0xff) << 24) |
			((buffer[cursor++]&0xff) << 16) |
			((buffer[cursor++]&0xff) << 8) |
			((buffer[cursor++])&0xff))  ;

	}

	/**
	 * unpackString reads a length-prefixed string from data buf
	 * @return the string found, or an empty string if the next data is not a string
	 */
	public String unpackString(){
		if (nextDataType() != PACK_STRING)
			return "";
		cursor++;
		if (cursor + 4 > buflen)
		{
			cursor = buflen;
			return "";
		}
  		int slen = (((buffer[cursor++]&0xff) << 24) |
			((buffer[cursor++]&0xff) << 16) |
			((buffer[cursor++]&0xff) << 8) |
			((buffer[cursor++])&0xff))  ;
		if (slen < 0 || slen > buflen - cursor)
		{
			cursor = buflen;
			return "";
		}
  		String s = new String (buffer, cursor, slen);
  		cursor += slen;
		return s;
	}

	public String toString(){
		StringBuffer s = new StringBuffer( );
		s.append("len = ")
			.append(String.valueOf(buflen))
			.append(", ");
		for (int i = 0; i < buflen; i++)
		{
			s.append(String.valueOf((int)buffer[i]))
				.append(" ");
		}
		return s.toString();
	}
}
