/*
 * Receives the list index of the banner page that was tapped.
 */
package com.ixtetix.flashloanpre.view.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
