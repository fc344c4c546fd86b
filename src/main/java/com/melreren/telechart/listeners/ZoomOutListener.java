/*
 * A one-method callback: out takes no arguments and returns nothing.
 */
package com.melreren.telechart.listeners;

public interface ZoomOutListener {
    void out();
}
