package com.lorlezo.core.reflection;

/**
 * Counterpart to Field; getNativeMethod exposes the wrapped reflective method.
 */
public class Method {

		public java.lang.reflect.Method getNativeMethod() {
		return method;
	}
	private java.lang.reflect.Method method;
	public Method(Object receiver, String methodName) {
	}
	
}
