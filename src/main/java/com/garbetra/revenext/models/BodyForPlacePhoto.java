/*
 * Serializable pair of URL strings, screenshot_url and url, each null until set and stored exactly
 * as passed in, with no validation or parsing.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;

public class BodyForPlacePhoto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String screenshot_url;

    private String url;

    public String getScreenshot_url() {
        return screenshot_url;
    }

    public void setScreenshot_url(String screenshot_url) {
        this.screenshot_url = screenshot_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
