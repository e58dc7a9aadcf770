/*
 * Stand-in for MyScript iink's PointerEventType (com.myscript.iink, a licensed recognition engine, not
 * served): the phase of a pointer event.
 */
package com.myscript.iink;

public enum PointerEventType {
    DOWN, MOVE, UP, CANCEL
}
