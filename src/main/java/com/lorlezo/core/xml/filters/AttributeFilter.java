package com.lorlezo.core.xml.filters;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This filter is used to filter the XML node that contains a specific attribute.
 */
public class AttributeFilter implements DomNodeFilter {

	private String attr;
	
	public AttributeFilter(String attr) {
		this.attr = attr;
	}

	@Override
	public boolean select(Node node) {
		NamedNodeMap map =  node.getAttributes();
		// text and other nodes without attributes are not selected
		if (map == null)
			return false;
		Node _attr = map.getNamedItem(this.attr);
		// Presence alone selects the node, so an attribute with an empty value still counts.
		return _attr != null;
	}
}
