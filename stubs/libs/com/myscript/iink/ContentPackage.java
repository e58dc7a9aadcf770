/*
 * Stand-in for MyScript iink's ContentPackage (com.myscript.iink, a licensed recognition engine, not
 * served). Only an Engine makes one, and the stand-in Engine never exists.
 */
package com.myscript.iink;

public class ContentPackage {
    private ContentPackage() {
    }

    public ContentPart createPart(String partType) {
        throw Engine.unlicensed();
    }

    public void removePart(ContentPart part) {
        throw Engine.unlicensed();
    }
}
