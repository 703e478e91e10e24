/*
 * Carries one achievement's JSON fields, such as awards, group, stars, id and name, plus an
 * unlocked flag that is not mapped from JSON and is set by callers through setUnlocked.
 */
package com.quataren.poker.model.rpc.xp;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Achievement implements Serializable {

	private static final long serialVersionUID = -3163874849358449644L;

	@JsonProperty("xpAward")
	public int xpAward;

	@JsonProperty("chipsAward")
	public int chipsAward;

	@JsonProperty("description")
	public String description;
	
	@JsonProperty("group")
	public int group;
	
	@JsonProperty("levelInGroup")
	public int levelInGroup;

	@JsonProperty("stars")
	public int stars;
	
	@JsonProperty("id")
	public int id;

	@JsonProperty("name")
	public String name;
	
	private boolean isUnlocked;

	/**
	 * The no-argument constructor leaves every field at its default and lets Jackson build
	 * instances when decoding.
	 */
	public Achievement() {
	}
	
	public boolean isUnlocked()
	{
		return this.isUnlocked;
	}
	
	public void setUnlocked(boolean val)
	{
		this.isUnlocked = val;
	}

	public Achievement(int id, String name) {
		this.id = id;
		this.name = name;
	}

}
