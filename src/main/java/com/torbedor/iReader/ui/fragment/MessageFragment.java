package com.torbedor.iReader.ui.fragment;

/**
 * 我的消息：the message page that the mine page and the main tabs open; it is the message
 * collection list.
 */
public class MessageFragment extends MessageListFragment {
}
