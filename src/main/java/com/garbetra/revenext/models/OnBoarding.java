/*
 * Serializable record of five boolean flags tied to a Long userId; every flag starts as false and
 * stays so until its setter runs.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;

public class OnBoarding implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean activities, toDo, menu, feed, settings;
    /**
     * Stays null until set. OnBoardingArray.isUserExist calls equals on it, so entries stored
     * there need it set.
     */
    private Long userId;

    public boolean isActivities() {
        return activities;
    }

    public void setActivities(boolean activities) {
        this.activities = activities;
    }

    public boolean isToDo() {
        return toDo;
    }

    public void setToDo(boolean toDo) {
        this.toDo = toDo;
    }

    public boolean isMenu() {
        return menu;
    }

    public void setMenu(boolean menu) {
        this.menu = menu;
    }

    public boolean isFeed() {
        return feed;
    }

    public void setFeed(boolean feed) {
        this.feed = feed;
    }

    public boolean isSettings() {
        return settings;
    }

    public void setSettings(boolean settings) {
        this.settings = settings;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }


}
