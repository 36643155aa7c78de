package com.torbedor.iReader.task.gold2.bean;

/** The answer to reporting a finished reward video: the coins it gave. */
public class VideoReportResponseBean {
    public int goldNum;
}
