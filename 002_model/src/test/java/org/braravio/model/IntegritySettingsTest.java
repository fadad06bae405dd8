/*
 * Checks the level and vote rules on the instance IntegritySettingsHandler caches, with ballots
 * and call votes kept in the static IntegrityTools store that every test shares. Each test
 * therefore uses its own vote ids, so ballots from one never count in another. Helpers build users
 * whose active level equals their level, open votes that end an hour ahead, and ended votes
 * started two seconds back whose end fillDates puts at start plus 1000 ms, already past.
 */
package org.braravio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.Test;

/**
 * Runs the rules through the settings a caller gets, loaded from the test integrity.properties
 * (votesForUserInc=2, voteEndTimeDelta=1000, a malformed numberOfLevels).
 */
public class IntegritySettingsTest {
	private final IntegritySettingsI settings = IntegritySettingsHandler.getIntegritySettings();
	
	@Test
	public void fillDatesUsesConfiguredDeltasAndMalformedKeyKeepsDefault() {
		WikiVote v = vote(1, user("target", 1), 2, 5000000L);
		settings.fillDates(v);
		// End is start plus voteEndTimeDelta, 5000000 + 1000; expires uses its own, larger delta.
		assertEquals(5001000L, v.getEnd().getTime());
		assertEquals(5000000L + 1814400000L, v.getExpires().getTime());
		// A level-5 user still gets max 5, which the test takes as the default level count
		// surviving the malformed value.
		assertEquals(5, settings.maxLevelForUser(user("top", 5)));
	}
	
	@Test
	public void overLevelYesPassesVote() {
		WikiUser target = user("target", 1);
		WikiVote v = openVote(10, target, 2);
		IntegrityTools.addVote(v, user("admin", 5), true);
		// A single yes from level 5 settles an open vote at once: target raised to 2, vote closed
		// and stored.
		settings.handleVote(v);
		assertEquals(2, target.getClassification());
		assertFalse(v.isActive());
		assertSame(v, IntegrityTools.getCallvote(10));
	}
	
	@Test
	public void overLevelNoClosesVoteWithoutChange() {
		WikiUser target = user("target", 1);
		WikiVote v = openVote(20, target, 2);
		IntegrityTools.addVote(v, user("admin", 5), false);
		IntegrityTools.addVote(v, user("voter", 3), true);
		// A level-5 no outweighs the level-3 yes: the vote closes and is stored, but the level
		// stays 1.
		settings.handleVote(v);
		assertEquals(1, target.getClassification());
		assertFalse(v.isActive());
		assertSame(v, IntegrityTools.getCallvote(20));
	}
	
	@Test
	public void endedVoteCountsEveryLevel() {
		WikiUser passed = user("passed", 1);
		WikiVote v = endedVote(30, passed, 2);
		IntegrityTools.addVote(v, user("a", 2), true);
		IntegrityTools.addVote(v, user("b", 3), true);
		IntegrityTools.addVote(v, user("c", 2), false);
		// Once ended, ballots of all levels count: 2 yes against 1 no passes.
		settings.handleVote(v);
		assertEquals(2, passed.getClassification());
		assertFalse(v.isActive());
		assertSame(v, IntegrityTools.getCallvote(30));
		
		WikiUser few = user("few", 1);
		WikiVote tooFew = endedVote(31, few, 2);
		IntegrityTools.addVote(tooFew, user("a", 2), true);
		// One yes stays under votesForUserInc=2, so the level stays, yet the vote still closes and
		// is stored.
		settings.handleVote(tooFew);
		assertEquals(1, few.getClassification());
		assertFalse(tooFew.isActive());
		assertSame(tooFew, IntegrityTools.getCallvote(31));
		
		WikiUser tied = user("tied", 1);
		WikiVote tie = endedVote(32, tied, 2);
		IntegrityTools.addVote(tie, user("a", 2), true);
		IntegrityTools.addVote(tie, user("b", 3), true);
		IntegrityTools.addVote(tie, user("c", 2), false);
		IntegrityTools.addVote(tie, user("d", 4), false);
		// Two yes against two no is a tie and changes nothing.
		settings.handleVote(tie);
		assertEquals(1, tied.getClassification());
		assertFalse(tie.isActive());
	}
	
	@Test
	public void inactiveOrOpenVoteIsLeftAlone() {
		WikiUser target = user("target", 1);
		WikiVote closed = openVote(40, target, 2);
		closed.setActive(false);
		IntegrityTools.addVote(closed, user("admin", 5), true);
		// An inactive vote is skipped despite a level-5 yes and never reaches the store.
		settings.handleVote(closed);
		assertEquals(1, target.getClassification());
		assertNull(IntegrityTools.getCallvote(40));
		
		WikiVote open = openVote(41, target, 2);
		IntegrityTools.addVote(open, user("a", 2), true);
		IntegrityTools.addVote(open, user("b", 3), true);
		IntegrityTools.addVote(open, user("c", 4), true);
		// Three yes from levels 2 to 4 on a vote still open leave it active and unstored; none of
		// them settles it early.
		settings.handleVote(open);
		assertEquals(1, target.getClassification());
		assertTrue(open.isActive());
		assertNull(IntegrityTools.getCallvote(41));
	}
	
	@Test
	public void userCanVoteOnVoteFromItsLevel() {
		WikiVote v = openVote(50, user("target", 1), 3);
		assertFalse(settings.userCanVote(null, v));
		// The casts pick the overload taking a vote or a user when passing null.
		assertFalse(settings.userCanVote(user("voter", 3), (WikiVote) null));
		// The voter must be at the vote's level: 3 may vote on a level-3 vote, 2 may not.
		assertTrue(settings.userCanVote(user("voter", 3), v));
		assertFalse(settings.userCanVote(user("voter", 2), v));
	}
	
	@Test
	public void userCanVoteOnUserAboveTargetByActiveLevel() {
		WikiUser target = user("target", 2);
		WikiUser caller = user("caller", 5);
		assertFalse(settings.userCanVote(null, target));
		assertFalse(settings.userCanVote(caller, (WikiUser) null));
		// Only the active level counts: active 3 is above target 2, active 2 is not, though
		// classification stays 5.
		caller.setActiveClassification(3);
		assertTrue(settings.userCanVote(caller, target));
		caller.setActiveClassification(2);
		assertFalse(settings.userCanVote(caller, target));
	}
	
	@Test
	public void onlyActiveOverLevelUsersVoteDown() {
		WikiUser target = user("target", 2);
		WikiUser caller = user("caller", 5);
		assertFalse(settings.userCanVoteDown(null, target));
		assertTrue(settings.userCanVoteDown(caller, target));
		// Voting down needs active level 5; dropping to active 4 refuses it although
		// classification is 5.
		caller.setActiveClassification(4);
		assertFalse(settings.userCanVoteDown(caller, target));
	}
	
	@Test
	public void levelLimitsForUsersAndTopics() {
		assertEquals(3, settings.maxLevelForUser(user("user", 2)));
		assertEquals(2, settings.minLevelForUser(user("user", 2)));
		Topic topic = new Topic();
		topic.setClassification(3);
		// A level-2 user gets max 3 and min 2; with a null caller the topic max is 0, and a
		// level-4 caller on a level-3 topic gets max 4, min 3.
		assertEquals(0, settings.maxLevelForTopic(null, topic));
		assertEquals(4, settings.maxLevelForTopic(user("user", 4), topic));
		assertEquals(3, settings.minLevelForTopic(user("user", 4), topic));
	}
	
	private static WikiUser user(String name, int level) {
		WikiUser u = new WikiUser();
		u.setUsername(name);
		u.setClassification(level);
		u.setActiveClassification(level);
		return u;
	}
	
	private static WikiVote vote(int id, WikiUser target, int level, long start) {
		WikiVote v = new WikiVote();
		v.setId(id);
		v.setTarget(target);
		v.setLevel(level);
		v.setStart(new Timestamp(start));
		return v;
	}
	
	private WikiVote openVote(int id, WikiUser target, int level) {
		WikiVote v = vote(id, target, level, System.currentTimeMillis());
		v.setEnd(new Timestamp(System.currentTimeMillis() + 3600000L));
		return v;
	}
	
	private WikiVote endedVote(int id, WikiUser target, int level) {
		WikiVote v = vote(id, target, level, System.currentTimeMillis() - 2000L);
		settings.fillDates(v);
		return v;
	}
}
