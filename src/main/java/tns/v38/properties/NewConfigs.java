package tns.v38.properties;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The factory configurations of the store dir's configs.atr, the plain text file that the
 * wizard's "New Config" uploads. Blank lines and lines starting with # are skipped; every other
 * line is one of
 * <pre>
 *   name = &lt;name of the configuration set&gt;          (else "Unknown")
 *   rev = &lt;revision of the set&gt;                      (else "")
 *   config = &lt;config name&gt; ; &lt;bandwidth&gt; ; &lt;scaling factor&gt; ; &lt;channel&gt;, &lt;channel&gt;, ...
 * </pre>
 * Spaces around each field are dropped. The scaling factor is an integer, decimal or 0x hex,
 * that acWriter writes to the FPGA as TxNCOConst. The set needs at least one config, each config
 * at least one channel.
 */
public class NewConfigs extends FactoryConfigCollection {
	/**
	 * Reads &lt;storeDir&gt;/configs.atr. Returns null, and prints why, when the file is missing
	 * or malformed.
	 */
	public static NewConfigs load(String storeDir) {
		String fname = storeDir + "/configs.atr";
		NewConfigs nc = new NewConfigs();
		int lineNum = 0;
		try {
			BufferedReader in = new BufferedReader(new FileReader(fname));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					lineNum++;
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					int eq = line.indexOf('=');
					String key = (eq < 0) ? line : line.substring(0, eq).trim();
					String value = (eq < 0) ? "" : line.substring(eq + 1).trim();
					if (key.equals("name"))
						nc.setConfigName(value);
					else if (key.equals("rev"))
						nc.setConfigRev(value);
					else if (key.equals("config"))
						nc._addConfig(value);
					else
						throw new IllegalArgumentException("not a name, rev or config line");
				}
				if (nc.getConfigList().length == 0)
					throw new IllegalArgumentException("no config");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			System.out.println("NewConfigs error reading " + fname + " line " + lineNum + ": " + e);
			return null;
		}
		return nc;
	}

	private void _addConfig(String value) {
		String[] field = value.split(";", -1);
		if (field.length != 4)
			throw new IllegalArgumentException("config needs name ; bandwidth ; scaling factor ; channels");
		String name = field[0].trim();
		String[] channels = field[3].trim().split("\\s*,\\s*");
		if (name.length() == 0 || channels[0].length() == 0)
			throw new IllegalArgumentException("config needs a name and a channel");
		addConfig(name, new FactoryConfig(field[1].trim(), Integer.decode(field[2].trim()).intValue(), channels));
	}

	static final long serialVersionUID = 4409216580013395562L;
}
