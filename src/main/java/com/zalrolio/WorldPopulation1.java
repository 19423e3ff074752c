/*
 * A plain holder for one circle entry: a code, a name and an id, each a string with an unchecked
 * setter and getter. Unset fields read as null.
 */
package com.zalrolio;

public class WorldPopulation1 {

	String circleCode;
	String circleName;
	String id;

	public void setCircleCode(String circleCode) {
		this.circleCode = circleCode;
	}

	public String getCircleCode() {
		return circleCode;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
