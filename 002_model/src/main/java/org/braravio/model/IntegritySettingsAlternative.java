/*
 * Holds integrity rules read from integrity.properties, with built-in defaults, and applies them
 * to user level votes, voting rights and level ranges for users and topics. The constructor sets
 * the thresholds that handleVote, the userCanVote checks and fillDates then read; no method
 * changes them afterwards. handleVote can close a vote early on a single vote counted at level 5,
 * or close it once it has ended.
 */
package org.braravio.model;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

import org.braravio.Environment;
import org.braravio.utils.WikiLogger;

public class IntegritySettingsAlternative implements IntegritySettingsI {
	private static final WikiLogger logger = WikiLogger.getLogger(IntegritySettingsHandler.class.getName());	
	
	private int numberOfLevels = 5;
	private int votesForUserInc = 10;
	private int votesMaxUserLevelDiff = 0;
	
	/**
	 * Time spans are in milliseconds: two weeks is 1,209,600,000 and three weeks is 1,814,400,000,
	 * both within int range.
	 */
	private int voteEndTimeDelta = 3600000 * 24 * 14; //two weeks
	private int voteExpireTimeDelta = 3600000 * 24 * 21; //three weeks
	
	private static final String RESOURCE_NAME = "/integrity.properties";
	
	IntegritySettingsAlternative (){
		// Each key is parsed on its own; a missing key or one that is not an integer keeps that
		// field's default and throws nothing.
		Properties p = Environment.loadProperties(RESOURCE_NAME);
		
		String temp = p.getProperty("numberOfLevels");
		if (temp != null) {
			try {
				this.numberOfLevels = Integer.parseInt(temp);				
			} catch (Exception e){}
		}
		
		temp = p.getProperty("votesForUserInc");
		if (temp != null) {
			try {
				this.votesForUserInc = Integer.parseInt(temp);				
			} catch (Exception e){}
		}
		
		temp = p.getProperty("votesMaxUserLevelDiff");
		if (temp != null) {
			try {
				this.votesMaxUserLevelDiff = Integer.parseInt(temp);				
			} catch (Exception e){}
		}
		
		temp = p.getProperty("voteEndTimeDelta");
		if (temp != null) {
			try {
				this.voteEndTimeDelta = Integer.parseInt(temp);				
			} catch (Exception e){}
		}
		
		temp = p.getProperty("voteExpireTimeDelta");
		if (temp != null) {
			try {
				this.voteExpireTimeDelta = Integer.parseInt(temp);				
			} catch (Exception e){}
		}
	}
	
	
	@Override
	public String getDescription (){
		return "The default Integrity settings are in effect!<br/>There are currently 5 levels: 0-4 and a user can upgrade an article up to his own level if he desires. <br/><br/>" +
				"Pages with classification level 0 are unprotected and can be edited by anonymous users.<br/>" +
				"Users in over-level 5 (above the max) can pass and fail votes with one vote";
	}
	

	@Override
	public void handleVote(WikiVote v){
		if (!v.isActive())
			return;
		//a single vote from an over-level user decides the vote immediately
		try {
			
		// A yes vote counted with level 5 promotes the target and closes the vote. The no check
		// below still runs in the same call.
		if (IntegrityTools.getVoteCount(v, 5, true) > 0){
			//get the vote done
			IntegrityTools.changeUserLevel(v.getTarget(), v.getLevel());
			logger.info("Vote passed - User: "+v.getTarget().getUsername()+" moved to level "+v.getLevel());
			v.setActive(false);
			IntegrityTools.updateCallvote(v);
		}
		
		// A no vote counted with level 5 closes the vote without changing the target's level.
		if (IntegrityTools.getVoteCount(v, 5, false) > 0){
			//get the vote done
			v.setActive(false);
			IntegrityTools.updateCallvote(v);
		}
		} catch (Exception e){
			logger.error("Vote "+v.getId()+" could not be handled", e);
		}
		
		// Once ended, the vote needs at least votesForUserInc yes votes and more yes than no
		// votes. With the default of 10, 12 yes and 3 no promotes the target, while 9 yes closes
		// the vote with no change. The vote is closed in both cases.
		if (v.ended(new Date())) {
			try {
				if (IntegrityTools.getVoteCount(v, -1, true) >= votesForUserInc && IntegrityTools.getVoteCount(v, -1, true) > IntegrityTools.getVoteCount(v, -1, false)){
					//get the vote done
					IntegrityTools.changeUserLevel(v.getTarget(), v.getLevel());
					logger.info("Vote passed - User: "+v.getTarget().getUsername()+" moved to level "+v.getLevel());
				}
				
				v.setActive(false);
				IntegrityTools.updateCallvote(v);
			} catch (Exception e){
				logger.error("Ended vote "+v.getId()+" could not be handled", e);
			}
		}
		
	}
	
	@Override
	public void updateLogic() {
	}

	
	
	
	@Override
	public boolean userCanVote(WikiUser wu, WikiVote wv) {
		if (wv == null || wu == null)
			return false;
		// With a vote level of 3 and a difference of 0, users at classification 3 or above may
		// vote.
		if (wu.getClassification() >= wv.getLevel() - votesMaxUserLevelDiff)
			return true;
		return false;
	}

	@Override
	public boolean userCanVote(WikiUser caller, WikiUser target) {
		if (caller == null || target == null)
			return false;
		// The sum must be strictly greater: with a difference of 0, a caller at active level 2 may
		// vote on a target at level 1, but not on one at level 2.
		if (caller.getActiveClassification()+votesMaxUserLevelDiff > target.getClassification())
			return true;
		return false;
	}
	
	@Override
	public boolean userCanVoteDown(WikiUser caller, WikiUser target) {
		if (caller == null)
			return false;
		// The target is not checked here; only the caller's active level counts.
		if (caller.getActiveClassification() > 4) //in this mode only level 5 users can vote another down
			return true;
		return false;
	}

	@Override
	public int maxLevelForTopic(WikiUser caller, Topic topic) {
		if (caller == null)
			return 0;
		return caller.getClassification();
	}
	
	@Override
	public int minLevelForTopic(WikiUser caller, Topic topic) {
		return topic.getClassification();
	}

	@Override
	public int maxLevelForUser(WikiUser user) {
		//can go up one level
		if (user.getClassification() < this.numberOfLevels)
			return user.getClassification() + 1;
		else 
			return this.numberOfLevels;
	}
	@Override
	public int minLevelForUser(WikiUser user) {
		return user.getClassification();
	}


	@Override
	public void fillDates(WikiVote vote) {
		// Both dates are offsets from the vote's start, so the start must be set before this is
		// called.
		Date d = vote.getStart();
		vote.setEnd(new Timestamp(d.getTime()+this.voteEndTimeDelta));
		vote.setExpires(new Timestamp(d.getTime()+this.voteExpireTimeDelta));
	}


}
