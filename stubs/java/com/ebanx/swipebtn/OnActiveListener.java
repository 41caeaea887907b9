/*
 * Stand-in for com.ebanx.swipebtn.OnActiveListener (com.ebanx:swipe-button, not served by any
 * registry here): called when a swipe activates the SwipeButton.
 */
package com.ebanx.swipebtn;

public interface OnActiveListener {

    void onActive();
}
