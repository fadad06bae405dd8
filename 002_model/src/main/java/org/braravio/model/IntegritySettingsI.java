package org.braravio.model;

/**
 * The rules of user levels and level votes in force on the wiki.
 */
public interface IntegritySettingsI {
	
	String getDescription();
	
	void handleVote(WikiVote v);
	
	void updateLogic();
	
	boolean userCanVote(WikiUser wu, WikiVote wv);
	
	/**
	 * This overloads userCanVote(WikiUser, WikiVote), so a null argument must be cast to pick one.
	 */
	boolean userCanVote(WikiUser caller, WikiUser target);
	
	boolean userCanVoteDown(WikiUser caller, WikiUser target);
	
	int maxLevelForTopic(WikiUser caller, Topic topic);
	
	int minLevelForTopic(WikiUser caller, Topic topic);
	
	int maxLevelForUser(WikiUser user);
	
	int minLevelForUser(WikiUser user);
	
	/**
	 * Reads the vote's start, which must be set beforehand.
	 */
	void fillDates(WikiVote vote);
}
