/*
 * Avatar record read from JSON, holding a numeric id and an image URL. toString prints Avatar
 * followed by the id.
 */
package com.quataren.poker.model.rpc.avatar;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Avatar implements Serializable {
    private static final long serialVersionUID = -2950986148935783960L;
    @JsonProperty("id")
    public int id;
    @JsonProperty("imgUrl")
    public String imgUrl;

    /**
     * An avatar whose imgUrl is null or missing from the JSON is reported as old.
     */
    public boolean isOld() {
        return this.imgUrl == null;
    }

    @Override
    public String toString() {
        return "Avatar" + this.id;
    }
}
