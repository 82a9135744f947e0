/*
 * Holds four strings exactly as given, with no checks, in final fields. WeatherItem replaces the
 * whole object through setRuleItem rather than changing it.
 */
package com.telririo.data;

/**
 * The rule chosen for a page: its colour, the two parts of its compare words and its message.
 */
public class RuleItem {

    private final String color;
    private final String compare1;
    private final String compare2;
    private final String message;

    public RuleItem(String color, String compare1, String compare2, String message) {
        this.color = color;
        this.compare1 = compare1;
        this.compare2 = compare2;
        this.message = message;
    }

    public String getColor() {
        return color;
    }

    public String getCompare1() {
        return compare1;
    }

    public String getCompare2() {
        return compare2;
    }

    public String getMessage() {
        return message;
    }
}
