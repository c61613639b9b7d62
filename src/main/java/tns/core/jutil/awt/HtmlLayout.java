package tns.core.jutil.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lays a container's children out as a table written in HTML-like tags:
 * {@code <table [hgap=N] [vgap=N] horz=max|fit vert=max|fit>}, then {@code <tr>} for each row
 * and {@code <td component=NAME horz=left|center|max vert=top|center|max>} for each cell of it.
 * A child is added under its NAME (add(comp, "NAME")). Each column is as wide as its widest child
 * and each row as tall as its tallest; hidden children take no room. A table that is max in a
 * direction shares the room left over among the columns (rows) that hold a max cell, or among all
 * of them when none does; a fit table keeps its preferred size.
 */
public class HtmlLayout implements LayoutManager {
	private static final Pattern TAG = Pattern.compile("<(\\w+)([^>]*)>");
	private static final Pattern ATTR = Pattern.compile("(\\w+)=(\\w+)");

	/** One td: its column and row, and its horz and vert alignments. */
	static class Cell {
		int[] pos;
		String[] align;
	}

	Hashtable _cells = new Hashtable();
	Hashtable _names = new Hashtable();
	/** Index 0 is the horizontal direction (columns), 1 the vertical (rows). */
	int[] _count = new int[2];
	int[] _gap = new int[2];
	boolean[] _max = new boolean[2];

	public HtmlLayout(String spec)
	{
		Matcher tag = TAG.matcher(spec);
		int row = -1;
		int col = 0;
		while (tag.find()) {
			Properties a = new Properties();
			Matcher attr = ATTR.matcher(tag.group(2));
			while (attr.find()) {
				a.setProperty(attr.group(1), attr.group(2));
			}
			if (tag.group(1).equals("table")) {
				_gap[0] = Integer.parseInt(a.getProperty("hgap", "0"));
				_gap[1] = Integer.parseInt(a.getProperty("vgap", "0"));
				_max[0] = a.getProperty("horz", "fit").equals("max");
				_max[1] = a.getProperty("vert", "fit").equals("max");
			}
			else if (tag.group(1).equals("tr")) {
				row++;
				col = 0;
			}
			else if (tag.group(1).equals("td")) {
				Cell c = new Cell();
				c.pos = new int[] { col++, row };
				c.align = new String[] { a.getProperty("horz", "left"), a.getProperty("vert", "top") };
				_cells.put(a.getProperty("component"), c);
				_count[0] = Math.max(_count[0], col);
				_count[1] = Math.max(_count[1], row + 1);
			}
		}
	}

	public void addLayoutComponent(String name, Component comp)
	{
		_names.put(comp, name);
	}

	public void removeLayoutComponent(Component comp)
	{
		_names.remove(comp);
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		int[][] s = sizes(parent);
		Insets in = parent.getInsets();
		return new Dimension(total(s[0], 0) + in.left + in.right, total(s[1], 1) + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		int[][] s = sizes(parent);
		Insets in = parent.getInsets();
		int[] room = { parent.getWidth() - in.left - in.right, parent.getHeight() - in.top - in.bottom };
		int[] at = { in.left, in.top };
		int[][] start = new int[2][];
		for (int i = 0; i < 2; i++) {
			int extra = room[i] - total(s[i], i);
			if (_max[i] && extra > 0) {
				spread(s[i], extra, i);
			}
			start[i] = new int[s[i].length];
			for (int k = 0; k < s[i].length; k++) {
				start[i][k] = at[i];
				at[i] += s[i][k] + _gap[i];
			}
		}
		Component[] children = parent.getComponents();
		for (int j = 0; j < children.length; j++) {
			Component c = children[j];
			Cell cell = cellOf(c);
			if (cell == null) continue;
			Dimension d = c.getPreferredSize();
			int[] want = { d.width, d.height };
			int[] pos = new int[2];
			int[] size = new int[2];
			for (int i = 0; i < 2; i++) {
				int cellSize = s[i][cell.pos[i]];
				size[i] = cell.align[i].equals("max") ? cellSize : Math.min(want[i], cellSize);
				pos[i] = start[i][cell.pos[i]] + (cell.align[i].equals("center") ? (cellSize - size[i]) / 2 : 0);
			}
			c.setBounds(pos[0], pos[1], size[0], size[1]);
		}
	}

	/** The cell of a visible child that the spec names, else null. */
	Cell cellOf(Component c)
	{
		String name = (String) _names.get(c);
		return (name == null || !c.isVisible()) ? null : (Cell) _cells.get(name);
	}

	/** Column widths ([0]) and row heights ([1]) from the children's preferred sizes. */
	int[][] sizes(Container parent)
	{
		int[][] s = { new int[_count[0]], new int[_count[1]] };
		Component[] children = parent.getComponents();
		for (int j = 0; j < children.length; j++) {
			Component c = children[j];
			Cell cell = cellOf(c);
			if (cell == null) continue;
			Dimension d = c.getPreferredSize();
			int[] want = { d.width, d.height };
			for (int i = 0; i < 2; i++) {
				s[i][cell.pos[i]] = Math.max(s[i][cell.pos[i]], want[i]);
			}
		}
		return s;
	}

	int total(int[] sizes, int dir)
	{
		int t = _gap[dir] * Math.max(0, sizes.length - 1);
		for (int k = 0; k < sizes.length; k++) t += sizes[k];
		return t;
	}

	/** Shares extra room among the columns or rows holding a max cell, or among all. */
	void spread(int[] sizes, int extra, int dir)
	{
		boolean[] grow = new boolean[sizes.length];
		int n = 0;
		for (Enumeration e = _cells.elements(); e.hasMoreElements();) {
			Cell c = (Cell) e.nextElement();
			if (c.align[dir].equals("max") && !grow[c.pos[dir]]) {
				grow[c.pos[dir]] = true;
				n++;
			}
		}
		if (n == 0) {
			Arrays.fill(grow, true);
			n = sizes.length;
		}
		for (int k = 0; k < sizes.length; k++) {
			if (grow[k]) sizes[k] += extra / n;
		}
	}
}
