package com.lorlezo.core.reflection;

/**
 * Counterpart to Field; getNativeMethod exposes the wrapped reflective method.
 */
public class Method {

		public java.lang.reflect.Method getNativeMethod() {
		return method;
	}
	private java.lang.reflect.Method method;
	/**
	 * Takes the first method of that name declared by the receiver's own class; null when there is
	 * none.
	 */
	public Method(Object receiver, String methodName) {
		for (java.lang.reflect.Method m : receiver.getClass().getDeclaredMethods()) {
			if (m.getName().equals(methodName)) {
				method = m;
				break;
			}
		}
	}
	
}
