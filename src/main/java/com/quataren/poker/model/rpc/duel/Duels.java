/*
 * A list of country rivalries with a version number, read from JSON. getRivals returns the first
 * pairing that contains the country on either side. It returns null when no pairing matches or
 * when there is no list. isValid compares the stored version with the caller's.
 */
package com.quataren.poker.model.rpc.duel;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class Duels implements Serializable {
    private static final long serialVersionUID = -7481082118103620360L;
    @JsonProperty("rivals")
    public ArrayList<Rivals> rivals;
    @JsonProperty("version_id")
    public int versionId;

    public Rivals getRivals(int country) {
        if (this.rivals == null) {
            return null;
        }
        for (Rivals r : this.rivals) {
            if (r.country1 == country || r.country2 == country) {
                return r;
            }
        }
        return null;
    }

    public boolean isValid(int versionId) {
        return versionId == this.versionId;
    }
}
