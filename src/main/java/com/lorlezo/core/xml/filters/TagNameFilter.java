package com.lorlezo.core.xml.filters;

import org.w3c.dom.Node;

/**
 * {@link DomNodeFilter} that selects nodes whose tag name matches a regular expression.
 */
public class TagNameFilter implements DomNodeFilter{

	private String tagNameRegex;
	
	public TagNameFilter(String tagNameRegex) {
		this.tagNameRegex = tagNameRegex;
	}
	
	/**
	 * Returns <tt>true</tt> if this node merits consideration.
	 * 
	 * @param node The candidate node
	 * @return <tt>true</tt> if this node merits consideration.
	 * @see DomNodeFilter
	 */
	@Override
	public boolean select(Node node) {
		String tag = node.getNodeName();
		// The regex must match the whole name, so "item" rejects "items". An invalid pattern
		// throws here on every call, not in the constructor.
		return tag.matches(this.tagNameRegex);
	}
}
