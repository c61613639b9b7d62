package tns.version;

/**
 * The brand the programs show: product and company names, the brand key that the unit's start
 * file passes on, and the text of each licensed feature. Generic names only.
 */
public class ProductBranding {
	private static ProductBranding _instance = new ProductBranding();

	private static final String[] _featureDescr = { "Enhanced Payload Capacity" };

	public static ProductBranding instance() {
		return _instance;
	}

	public String BrandKey() {
		return "generic";
	}

	public String CompanyName() {
		return "Radio Systems";
	}

	public String ProductName() {
		return "Digital Radio";
	}

	/**
	 * Returns the description of feature bit featureIndex.
	 */
	public String getFeatureDescr(int featureIndex) {
		return _featureDescr[featureIndex];
	}
}
