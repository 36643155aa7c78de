package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A book-store channel page that a plug-in provides. ChannelManager keeps the fragment client of
 * such a channel when the channel list is reset: the plug-in owns its page's lifecycle.
 */
public class LoadPluginFragment extends BaseFragment {
}
