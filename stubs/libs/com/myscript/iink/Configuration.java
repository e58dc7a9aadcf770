/*
 * Stand-in for MyScript iink's Configuration (com.myscript.iink, a licensed recognition engine, not
 * served): the engine's settings. Only an Engine has one, and the stand-in Engine never exists.
 */
package com.myscript.iink;

public class Configuration {
    private Configuration() {
    }

    public void setStringArray(String key, String[] value) {
        throw Engine.unlicensed();
    }

    public void setString(String key, String value) {
        throw Engine.unlicensed();
    }

    public void setBoolean(String key, boolean value) {
        throw Engine.unlicensed();
    }
}
