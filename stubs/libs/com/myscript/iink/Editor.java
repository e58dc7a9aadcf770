/*
 * Stand-in for MyScript iink's Editor (com.myscript.iink, a licensed recognition engine, not served): the
 * recogniser's input and output. Only an Engine makes one, and the stand-in Engine never exists.
 */
package com.myscript.iink;

import java.io.IOException;

public class Editor {
    private Editor() {
    }

    public void setFontMetricsProvider(IFontMetricsProvider provider) {
        throw Engine.unlicensed();
    }

    public void setViewSize(int width, int height) {
        throw Engine.unlicensed();
    }

    public void clear() {
        throw Engine.unlicensed();
    }

    public void setPart(ContentPart part) {
        throw Engine.unlicensed();
    }

    public ContentPart getPart() {
        throw Engine.unlicensed();
    }

    public void pointerEvents(PointerEvent[] events, boolean processGestures) {
        throw Engine.unlicensed();
    }

    public void waitForIdle() {
        throw Engine.unlicensed();
    }

    public String export_(Object block, MimeType mimeType) throws IOException {
        throw Engine.unlicensed();
    }
}
