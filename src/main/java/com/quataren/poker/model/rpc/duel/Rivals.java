/*
 * A pair of country ids read from JSON. The helpers turn each id into a display name through the
 * shared CountryFlags lookup.
 */
package com.quataren.poker.model.rpc.duel;

import app.client.state.CountryFlags;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Rivals implements Serializable {
    private static final long serialVersionUID = 7062646746152668317L;
    @JsonProperty("country1")
    public int country1;
    @JsonProperty("country2")
    public int country2;

    public CharSequence getCountry1Name() {
        return CountryFlags.getInstance().getCountryName(this.country1);
    }

    public CharSequence getCountry2Name() {
        return CountryFlags.getInstance().getCountryName(this.country2);
    }

    /**
     * Joins the two names with " vs. " in between. For example, names A and B give "A vs. B". The
     * String concatenation calls toString on each CharSequence.
     */
    public CharSequence getVsText() {
        return CountryFlags.getInstance().getCountryName(this.country1) + " vs. " + CountryFlags.getInstance().getCountryName(this.country2);
    }
}
