/*
 * Receives a clicked control's id and the newly selected page position.
 */
package com.vellelor.cata.zyts.listener;

public interface PlayControlListener {

    void onClick(int id);

    void onPageSelected(int position);
}
