package org.braravio.model;

import java.sql.Timestamp;
import java.util.Date;

/**
 * A call vote to move the target user to a level.
 */
public class WikiVote {
	/**
	 * The id keys the ballots and the stored call votes in IntegrityTools.
	 */
	private int id;
	private WikiUser target;
	private int level;
	private Timestamp start;
	private Timestamp end;
	/**
	 * fillDates sets this. The test default is start + 1814400000 ms, which is 21 days.
	 */
	private Timestamp expires;
	/**
	 * Starts as true. handleVote sets it to false once the vote is decided.
	 */
	private boolean active = true;
	
	/**
	 * True once the end time is set and d is at or after it.
	 */
	public boolean ended(Date d) {
		// With no end set this is always false, and d is not read. The end instant itself counts
		// as ended.
		return end != null && d.getTime() >= end.getTime();
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public WikiUser getTarget() {
		return target;
	}
	
	public void setTarget(WikiUser target) {
		this.target = target;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public Timestamp getStart() {
		return start;
	}
	
	public void setStart(Timestamp start) {
		this.start = start;
	}
	
	public Timestamp getEnd() {
		return end;
	}
	
	public void setEnd(Timestamp end) {
		this.end = end;
	}
	
	public Timestamp getExpires() {
		return expires;
	}
	
	public void setExpires(Timestamp expires) {
		this.expires = expires;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
}
