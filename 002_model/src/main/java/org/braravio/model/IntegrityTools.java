package org.braravio.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The vote store: ballots and call votes, held in memory.
 */
public class IntegrityTools {
	/**
	 * Ballots are static and never removed. A vote id must therefore be unique for the whole JVM,
	 * or earlier ballots count towards the new vote.
	 */
	private static final List<Ballot> ballots = new ArrayList<Ballot>();
	private static final Map<Integer, WikiVote> callvotes = new HashMap<Integer, WikiVote>();
	
	/**
	 * Records one ballot on v with the voter's classification at this moment.
	 */
	public static synchronized void addVote(WikiVote v, WikiUser voter, boolean yes) {
		// The voter's classification is copied now, so a later level change does not move the
		// ballot to another level.
		ballots.add(new Ballot(v.getId(), voter.getClassification(), yes));
	}
	
	/**
	 * Counts the yes (or no) ballots on v cast by voters of classification level; -1 counts every level.
	 */
	public static synchronized int getVoteCount(WikiVote v, int level, boolean yes) {
		int count = 0;
		for (Ballot b : ballots) {
			// Ballots are not de-duplicated, so a voter who adds several ballots is counted
			// several times.
			if (b.voteId == v.getId() && b.yes == yes && (level == -1 || b.level == level))
				count++;
		}
		return count;
	}
	
	public static void changeUserLevel(WikiUser user, int level) {
		// Only classification changes; active classification is left as it was.
		user.setClassification(level);
	}
	
	public static synchronized void updateCallvote(WikiVote v) {
		// A vote with the same id replaces the one stored before it.
		callvotes.put(v.getId(), v);
	}
	
	public static synchronized WikiVote getCallvote(int id) {
		return callvotes.get(id);
	}
	
	private static class Ballot {
		final int voteId;
		final int level;
		final boolean yes;
		
		Ballot(int voteId, int level, boolean yes) {
			this.voteId = voteId;
			this.level = level;
			this.yes = yes;
		}
	}
}
