package tns.v38.properties;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The set of factory configurations the unit may run, by name in the order they were added, with
 * the name and revision of the set itself ("Unknown" and "" until they are given).
 */
public class FactoryConfigCollection implements Serializable {
	private String _configName = "Unknown";
	private String _configRev = "";
	private LinkedHashMap _configs = new LinkedHashMap();

	public FactoryConfig getConfig(String name) { return (FactoryConfig) _configs.get(name); }

	public String[] getConfigList() { return (String[]) _configs.keySet().toArray(new String[0]); }

	public String getConfigName() { return _configName; }
	public void setConfigName(String name) { _configName = name; }
	public String getConfigRev() { return _configRev; }
	public void setConfigRev(String rev) { _configRev = rev; }

	public void addConfig(String name, FactoryConfig config) { _configs.put(name, config); }

	static final long serialVersionUID = -8123901744562377405L;
}
