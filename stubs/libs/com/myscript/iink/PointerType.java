/*
 * Stand-in for MyScript iink's PointerType (com.myscript.iink, a licensed recognition engine, not served):
 * what draws a pointer event.
 */
package com.myscript.iink;

public enum PointerType {
    PEN, ERASER
}
