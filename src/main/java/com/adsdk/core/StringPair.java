/*
 * Holds two strings as a mutable pair; the fields are public, so the getters and direct field
 * access return the same values.
 */
package com.adsdk.core;

public class StringPair {
    public String first;

    public String getSecond() {
        return second;
    }

    public String second;

    public StringPair(String first, String second) {
        this.second = second;
        this.first = first;
    }

    public String getFirst(){
        return first;
    }
}
