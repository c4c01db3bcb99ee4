package com.lorlezo.core.util;

/*
 * The return type is application specific.
 * It does not have to be a list, rather it can be anything
 */
public abstract class Searchable<ReturnType, ParameterType> {

	/**
	 * Each subclass decides what counts as a match and what the result holds.
	 */
	public abstract ReturnType match(ParameterType param);
	
}
