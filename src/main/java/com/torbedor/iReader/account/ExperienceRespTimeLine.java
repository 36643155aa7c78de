package com.torbedor.iReader.account;

/**
 * One hour of the day in the reading-experience answer: how much the user read in it (a number as
 * text), which ExperienceCurveView draws as a share of the day.
 */
public class ExperienceRespTimeLine {
    public String mReadCount;
}
