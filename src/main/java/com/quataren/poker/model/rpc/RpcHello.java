/*
 * Plain field holder with no logic: a boolean, a survey URL string and a nested Modified object of
 * six int values.
 */
package com.quataren.poker.model.rpc;

public class RpcHello {
    public boolean bom;
    public Modified modified;
    public String surveyUrl;

    public static class Modified {
        public int avatar;
        public int duels;
        public int flag;
        public int products;
        public int shop;
        public int xp;
    }
}
