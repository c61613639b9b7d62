package tns.core.jutil.awt;

import java.awt.FlowLayout;

/**
 * Packs the children side by side from the left at their preferred sizes, with no gaps. The
 * wizard pages create their panels with it and then set an HtmlLayout in its place.
 */
public class PackerLayout extends FlowLayout {
	public PackerLayout()
	{
		super(LEFT, 0, 0);
	}
}
