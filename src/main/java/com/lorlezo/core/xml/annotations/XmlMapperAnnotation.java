package com.lorlezo.core.xml.annotations;

/**
 * This annotation is used to map each xml attribute to a java field.
 */
@Deprecated
public @interface XmlMapperAnnotation {
	/**
	 * Required element: each use has to name the XML attribute it maps to.
	 */
	String xmlMappingAttribute();
}
