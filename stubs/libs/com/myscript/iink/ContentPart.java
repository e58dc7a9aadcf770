/*
 * Stand-in for MyScript iink's ContentPart (com.myscript.iink, a licensed recognition engine, not served). Only an
 * Engine makes one, and the stand-in Engine never exists.
 */
package com.myscript.iink;

public class ContentPart {
    private ContentPart() {
    }

    public void close() {
        throw Engine.unlicensed();
    }
}
