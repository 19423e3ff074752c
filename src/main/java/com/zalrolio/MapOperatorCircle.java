/*
 * Holds two stateless static helpers that normalise operator and circle codes the same way, e.g. "
 * ab " becomes "AB".
 */
package com.zalrolio;

public class MapOperatorCircle {

	// the look-up services answer in the backend's own operator and circle codes, so mapping a
	// code only cleans it up; an unknown or missing code maps to ""
	public static String mapPay2allPrepaidoperator(String operator) {
		return operator == null ? "" : operator.trim().toUpperCase();
	}

	public static String mapPay2allCircleList(String circle) {
		return circle == null ? "" : circle.trim().toUpperCase();
	}
}
