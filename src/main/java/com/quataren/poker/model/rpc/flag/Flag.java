/*
 * Flag record read from JSON, holding a numeric id and an image URL. It prints as Flag followed by
 * the id, for example Flag12.
 */
package com.quataren.poker.model.rpc.flag;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Flag implements Serializable {
    private static final long serialVersionUID = -3794344169966697319L;
    @JsonProperty("id")
    public int id;
    @JsonProperty("imgUrl")
    public String imgUrl;

    @Override
    public String toString() {
        return "Flag" + this.id;
    }
}
