/*
 * Loads a session's stored attribute objects from Java-serialized files in a given directory,
 * using one fixed file name per type, and can write such objects back. Each create method builds
 * the file name, reads it through readAttributes and adjusts a loaded object where its type needs
 * it. Most of them fall back to a new default object when there is no path, no file or a read
 * error. Factory configs are the exception and stay null instead.
 */
package tns.core.session;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import tns.v38.properties.AcFpgaAttributes;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.ApcAttributes;
import tns.v38.properties.FactoryConfigCollection;
import tns.v38.properties.MEDAttributes;
import tns.v38.properties.ModemAttributes;
import tns.v38.properties.NewConfigs;
import tns.v38.properties.OduAttributes;
import tns.v38.properties.T1E1Attributes;

public class SessionAttributeFactory {
    /**
     * A null path skips the disk and gives a fresh default; for example, path /cfg reads
     * /cfg/IFU.atr.
     */
    public static final MEDAttributes createMEDAttributes(String path) {
	MEDAttributes ma = null;
	if (path != null) {
	    String fname = path + "/IFU.atr";
	    ma = (MEDAttributes) readAttributes(fname);
	}
	ma = (ma != null) ? ma : new MEDAttributes();
	return ma;
    }

    public static final ModemAttributes createModemAttributes(String path) {
	ModemAttributes ma = null;
	if (path != null) {
	    String fname = path + "/Mod.atr";
	    ma = (ModemAttributes)readAttributes(fname);
	}
	ma = (ma != null) ? ma : new ModemAttributes();
	return ma;
    }

    public static final OduAttributes createOduAttributes(String path) {
	OduAttributes oa = null;
	if (path != null) {
	    String fname = path + "/ODU.atr";
	    oa = (OduAttributes)readAttributes(fname);
	}
	oa = (oa != null) ? oa : new OduAttributes();
	return oa;
    }

    public static final T1E1Attributes createT1E1Attributes(String path) {
	T1E1Attributes t1 = null;
	if (path != null) {
	    String fname = path + "/T1E1.atr";
	    t1 = (T1E1Attributes)readAttributes(fname);
	}
	t1 = (t1 != null) ? t1 : new T1E1Attributes();
	return t1;
    }

    public static final ApcAttributes createApcAttributes(String path) {
	ApcAttributes apc = null;
	if (path != null) {
	    String fname = path + "/APC.atr";
	    apc = (ApcAttributes)readAttributes(fname);
	    // Only a loaded object has its high RSSI set point reset to its default. A freshly built
	    // fallback is left as constructed.
	    if (apc != null)
		apc.setHighRssiSetPoint (apc.getDefaultHighRssiSetPoint());
	}
	apc = (apc != null) ? apc : new ApcAttributes();
	return apc;
    }

    public static final AcFpgaAttributes createAcFpgaAttributes(String path, int type) {
	AcFpgaAttributes acf = null;
	if (path != null) {
	    String fname = path + "/acfpga.atr";
	    acf = (AcFpgaAttributes)readAttributes(fname);
	}
	// type is used only when nothing was read. A loaded object keeps its stored settings whatever
	// type is passed.
	if (null == acf) {
	    acf = new AcFpgaAttributes(type);
	}
	return acf;
    }
    
    public static final AcFpgaAttributes createAcFpgaAttributes(int type) {
    return new AcFpgaAttributes(type);
    }

    public static final FactoryConfigCollection createFactoryConfigs(String path)
    {
	FactoryConfigCollection fcc = null;
	if (path != null)
	{
	    String fname = path + "/factory.atr";
	    fcc = (FactoryConfigCollection) readAttributes(fname);
	}

	// Unlike the other factories, there is no default here, so callers get null when the path is
	// null or the file is absent or unreadable.
	if (fcc == null)
	{
	    System.out.println("**** No Factory Configs ****");
	}
	return fcc;
    }

    public static final NewConfigs createNewConfigs(String path) {
    	return NewConfigs.load(path);
    }

    public static final AlarmAttributes createAlarmAttributes(String path) {
	AlarmAttributes ma = null;
	if (path != null) {
	    String fname = path + "/Alm.atr";
	    // Once read, entries 0 through 30 (31 in all) are marked not alarmed, so a stored object
	    // needs at least that many elements. A new default is not looped over.
	    ma = (AlarmAttributes)readAttributes(fname);
	}
		
	/* clear all alarms regardless */
	if (ma != null)
	    for (int i=0; i<=30; i++)
		ma.elementAt(i).setAlarmed(false);
	ma = (ma != null) ? ma : new AlarmAttributes();
	return ma;
    }

    protected static final Object readAttributes(String fname) {
	File f = new File(fname);
	Object attr = null;
	FileInputStream istream = null;
	ObjectInputStream ois;
	// A missing file is not an error: null comes back with no message.
	if (f.exists()) {
	    try {
		istream = new FileInputStream(fname);
		ois = new ObjectInputStream(istream);
		attr = ois.readObject();
		ois.close();
		istream.close();
	    }
	    catch (Exception e) {
		// Any failure, such as a corrupt stream or an unknown class, closes the raw stream, drops
		// any partial result and prints to stdout rather than throwing.
		if (istream != null) {
		    try{ istream.close();}catch (Exception e1) {}
		}
		attr = null;
		System.out.println("SessionBroker error De-Serializing Attribues "+fname+" error: "+e.toString());
	    }
	}

	return attr;
    }
	
    protected static final void storeAttributes(String fname, Object attr) {
	// The old file is deleted before writing, so if writing then fails, no previous copy is left
	// to read.
	File oldfile = new File(fname);
	if (oldfile.exists())
	    oldfile.delete();
	FileOutputStream ostream = null;
	ObjectOutputStream oos;
	try {
	    ostream = new FileOutputStream(fname);
	    oos = new ObjectOutputStream(new BufferedOutputStream(ostream, 1024));
	    oos.writeObject(attr);
	    // flush has to come first so the buffered bytes reach the FileOutputStream; getFD().sync()
	    // then forces them to the device before close.
	    oos.flush();
	    ostream.getFD().sync();	
	    oos.close();
	}
	catch (Exception e) {
	    if (ostream != null) {
		try{ostream.close();}catch (Exception e1) {}
	    }
	    System.out.println("SessionBroker error Serializing Attributes "+fname+" error: "+e.toString());
	}
    }
}
