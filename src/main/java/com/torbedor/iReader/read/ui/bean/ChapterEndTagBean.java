package com.torbedor.iReader.read.ui.bean;

/**
 * The tags shown on a chapter's end page (ChapterEndInfo holds one; nothing reads its content yet).
 */
public class ChapterEndTagBean {
}
