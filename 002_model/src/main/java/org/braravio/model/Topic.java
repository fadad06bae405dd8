/*
 * Holds a topic's classification level for the topic level limits.
 */
package org.braravio.model;

public class Topic {
	private int classification;
	
	public int getClassification() {
		return classification;
	}
	
	public void setClassification(int classification) {
		this.classification = classification;
	}
}
