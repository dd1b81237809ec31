/*
 * Plain holder that Gson fills by field name; any key missing from the JSON leaves its field null.
 */
package com.quamelia.entity;

import java.util.List;

/** One landing screen, read by Gson from a stored screen file; image2 is its background, image3 its banner. */
public class Screen {

    private String name;
    private String image2;
    private String image3;
    /**
     * Null, not empty, when the file has no screenElements key.
     */
    private List<ScreenElement> screenElements;

    public String getName() {
        return name;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public List<ScreenElement> getScreenElements() {
        return screenElements;
    }
}
