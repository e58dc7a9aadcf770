/*
 * Stand-in for MyScript iink's Renderer (com.myscript.iink, a licensed recognition engine, not served). Only an
 * Engine makes one, and the stand-in Engine never exists.
 */
package com.myscript.iink;

public class Renderer {
    private Renderer() {
    }
}
