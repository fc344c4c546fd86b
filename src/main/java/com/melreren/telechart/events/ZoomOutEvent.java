/*
 * Holds a single int index, set by the constructor.
 */
package com.melreren.telechart.events;

public class ZoomOutEvent {

    public int index;

    public ZoomOutEvent(int index) {
        this.index = index;
    }
}
