package tns.core.drivers.packNship;

/**
 * Reader over a copy of another reader's buffer; it has no backing file.
 */

public class packNshipReaderCopy extends packNshipReader
{
	public packNshipReaderCopy(packNshipReader pns)
	{
		this.buffer = new byte[(pns.getLength() + 5)];
		loadBufFromPns(pns);
	}

	public int read()
	{
		return buflen;
	}
}
