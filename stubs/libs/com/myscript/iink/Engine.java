/*
 * Stand-in for MyScript iink's Engine (com.myscript.iink, a licensed recognition engine, not served). The
 * real engine runs only with a certificate that MyScript issues for the app; this stand-in holds no
 * recogniser and accepts no certificate, so create() refuses every one, as an engine without a valid
 * licence does, and no Engine (hence no Editor, Renderer or package) can exist.
 */
package com.myscript.iink;

import java.io.IOException;

public class Engine {
    private Engine() {
    }

    /** Refuses the certificate: throws IllegalArgumentException, whatever it is given. */
    public static Engine create(byte[] certificate) {
        if (certificate == null || certificate.length == 0) {
            throw new IllegalArgumentException("invalid certificate: the certificate is empty");
        }
        throw new IllegalArgumentException("invalid certificate: no licence is valid for this engine");
    }

    /** What every member of an engine object answers; none can be reached, as create() never succeeds. */
    static IllegalStateException unlicensed() {
        return new IllegalStateException("no licensed engine");
    }

    public Configuration getConfiguration() {
        throw unlicensed();
    }

    public Renderer createRenderer(float dpiX, float dpiY, Object target) {
        throw unlicensed();
    }

    public ToolController createToolController() {
        throw unlicensed();
    }

    public Editor createEditor(Renderer renderer, ToolController toolController) {
        throw unlicensed();
    }

    public ContentPackage createPackage(String fileName) throws IOException {
        throw unlicensed();
    }
}
