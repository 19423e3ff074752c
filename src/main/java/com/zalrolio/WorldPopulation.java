/*
 * A plain holder for one operator entry: its code, its name and a commission description. Each has
 * an unchecked setter and getter, and any field never set reads as null.
 */
package com.zalrolio;

public class WorldPopulation {

	String operatorCode;
	String operatorName;
	String commisionDescription;

	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}

	public String getOperatorCode() {
		return operatorCode;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setCommisionDescription(String commisionDescription) {
		this.commisionDescription = commisionDescription;
	}

	public String getCommisionDescription() {
		return commisionDescription;
	}
}
