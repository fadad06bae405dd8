/*
 * Holds a user's name and two levels: classification, which IntegrityTools.changeUserLevel changes
 * and ballots record, and activeClassification, set on its own, so the two can differ.
 */
package org.braravio.model;

public class WikiUser {
	private String username;
	private int classification;
	private int activeClassification;
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public int getClassification() {
		return classification;
	}
	
	public void setClassification(int classification) {
		this.classification = classification;
	}
	
	public int getActiveClassification() {
		return activeClassification;
	}
	
	public void setActiveClassification(int activeClassification) {
		this.activeClassification = activeClassification;
	}
}
