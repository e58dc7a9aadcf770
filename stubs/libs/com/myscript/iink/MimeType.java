/*
 * Stand-in for MyScript iink's MimeType (com.myscript.iink, a licensed recognition engine, not served):
 * the export format the app asks for, JIIX (the engine's JSON).
 */
package com.myscript.iink;

public enum MimeType {
    JIIX
}
