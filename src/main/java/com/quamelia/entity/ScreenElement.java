/*
 * Gson-filled element of a screen; absent keys stay null, and a null landing makes handleEvent
 * ignore a tap.
 */
package com.quamelia.entity;

/** One entry of a screen: its title, icon file, counter URL and the screen file that it opens. */
public class ScreenElement {

    private String title;
    private String icon;
    private String counter;
    private String landing;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getCounter() {
        return counter;
    }

    public String getLanding() {
        return landing;
    }
}
