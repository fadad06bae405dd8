/*
 * Walks one call vote through the integrity settings: it builds a level-1 target and four voters,
 * asks the settings for the vote's level and dates, lets each voter that userCanVote admits cast a
 * yes ballot into the IntegrityTools store, then runs handleVote and prints the target's level,
 * the vote's active flag and any stored call vote. Ballots go in before handleVote, the same order
 * the tests use.
 */
import java.sql.Timestamp;

import org.braravio.model.IntegritySettingsHandler;
import org.braravio.model.IntegritySettingsI;
import org.braravio.model.IntegrityTools;
import org.braravio.model.WikiUser;
import org.braravio.model.WikiVote;

/**
 * A caller of the integrity settings: a vote to move a user up one level.
 * Run after the build: java -cp 002_model/target/classes 002_model/example/IntegrityExample.java
 */
public class IntegrityExample {
	
	public static void main(String[] args) {
		IntegritySettingsI settings = IntegritySettingsHandler.getIntegritySettings();
		System.out.println(settings.getDescription());
		
		WikiUser target = user("target", 1);
		WikiUser[] voters = { user("alice", 1), user("bob", 2), user("carol", 3), user("admin", 5) };
		
		WikiVote vote = new WikiVote();
		vote.setId(1);
		vote.setTarget(target);
		vote.setLevel(settings.maxLevelForUser(target));
		vote.setStart(new Timestamp(System.currentTimeMillis()));
		settings.fillDates(vote);
		System.out.println("Vote " + vote.getId() + ": move " + target.getUsername() + " from level "
				+ target.getClassification() + " to " + vote.getLevel() + ", ends " + vote.getEnd());
		
		for (WikiUser voter : voters) {
			// Voters the settings refuse cast no ballot, so only admitted yes ballots reach the
			// store.
			if (settings.userCanVote(voter, vote)) {
				IntegrityTools.addVote(vote, voter, true);
				System.out.println(voter.getUsername() + " (level " + voter.getClassification() + ") votes yes");
			} else {
				System.out.println(voter.getUsername() + " (level " + voter.getClassification() + ") may not vote");
			}
		}
		
		settings.handleVote(vote);
		// stored is null when nothing has put this vote id into the store, which prints none.
		WikiVote stored = IntegrityTools.getCallvote(vote.getId());
		System.out.println(target.getUsername() + " is now level " + target.getClassification());
		System.out.println("Vote still active: " + vote.isActive());
		System.out.println("Stored vote " + vote.getId() + ": " + (stored == null ? "none"
				: "level " + stored.getLevel() + ", active " + stored.isActive()));
	}
	
	private static WikiUser user(String name, int level) {
		WikiUser u = new WikiUser();
		u.setUsername(name);
		u.setClassification(level);
		u.setActiveClassification(level);
		return u;
	}
}
