package com.lorlezo.core.xml.filters;

import org.w3c.dom.Node;

/**
 * Decides which DOM nodes are selected.
 */
public interface DomNodeFilter {
	
	/**
	 * Returns <tt>true</tt> if this node merits consideration.
	 * 
	 * @param node The candidate node
	 * @return <tt>true</tt> if this node merits consideration.
	 */
	public boolean select (Node node);

}
