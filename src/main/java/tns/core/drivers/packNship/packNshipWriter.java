package tns.core.drivers.packNship;

import java.io.FileOutputStream;

public class packNshipWriter {

	protected int cursor;
	protected int buflen;
	private  byte    buffer[];
	private static final byte PACK_INT1 = (byte)0x00;
	private static final byte PACK_INT2 = (byte)0x01;
	private static final byte PACK_INT4 = (byte)0x02;
	private static final byte PACK_STRING = (byte)0x03;

	private FileOutputStream fout;

	 public packNshipWriter() {}

	 /**
	  * Constructor
	  * @param pipename path to file to write
	  */
	public packNshipWriter(String pipename) {
		reset();
		buffer = new byte[8192];
		try
		{
		fout = new FileOutputStream(pipename);
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
	}
	/**
	 * discards the buffered data by resetting cursor and length.
	 */
	public void reset() {
		cursor = 0;
		buflen = 0;
	}

	public byte[] getBuf()
	{
		return buffer;
	}

	public int getLength()
	{
		return buflen;
	}

	/**
	 * writes buffer data to file
	 */
	public void write()
	{
		try
		{
			fout.write(getBuf(), 0, getLength());
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}
	/**
	 * packInt1 appends one byte val
	 * to the buf.
	 */
	public void packInt1(byte val){
		buffer[cursor++] = PACK_INT1;
		buffer[cursor++] = val;
		buflen += 2;
	}

	/**
	 * packInt2 appends one short val
	 * to the buf.
	 */
	public void packInt2(short val){
		buffer[cursor++] = PACK_INT2;
		buffer[cursor++] = (byte)((val >> 8) & 0xff);
		buffer[cursor++] = (byte)(val & 0xff);
		buflen += 3;
	}

	/**
	 * packInt4 appends one int val
	 * to the buf.
	 */

	public void packInt4(int val){
		buffer[cursor++] = PACK_INT4;
		buffer[cursor++] = (byte)((val >> 24) & 0xff);
		buffer[cursor++] = (byte)((val >> 16) & 0xff);
		buffer[cursor++] = (byte)((val >> 8) & 0xff);
		buffer[cursor++] = (byte)(val & 0xff);
		buflen += 5;
	}

	public void packInt4(Integer val){
		packInt4(val.intValue());
	}

	/**
	 * packString appends a string to data buf as header,
	 * followed by an int val representing the length of the string's bytes,
	 * and then the string bytes
	 */
	public void packString(String s){

		byte tmpbuf[] = s.getBytes();
		buffer[cursor++] = PACK_STRING;
		buffer[cursor++] = (byte)((tmpbuf.length >> 24) & 0xff);
		buffer[cursor++] = (byte)((tmpbuf.length >> 16) & 0xff);
		buffer[cursor++] = (byte)((tmpbuf.length >> 8) & 0xff);
		buffer[cursor++] = (byte)(tmpbuf.length & 0xff);
		buflen += 5;
		System.arraycopy(tmpbuf, 0, buffer, cursor, tmpbuf.length);
		cursor += tmpbuf.length;
		buflen += tmpbuf.length;
	}
}
