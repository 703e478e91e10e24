/*
 * Holds one experience level from JSON: its zero-based id, a rank name and an xp value.
 */
package com.quataren.poker.model.rpc.xp;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Level implements Serializable {
	private static final long serialVersionUID = 3197428888691099296L;
	@JsonProperty("id")
	public int id;

	@JsonProperty("rankName")
	public String rankName;

	@JsonProperty("xp")
	public int xp;

	public Level() {
	}

	public int getNumber() {
		// Converts the zero-based id to a one-based number, so id 0 shows as level 1.
		return id + 1;
	}

	public Level(int levelId, int xp, String rankName) {
		this.id = levelId;
		this.xp = xp;
		this.rankName = rankName;
	}

}
