/*
 * Stand-in for MyScript iink's PointerEvent (com.myscript.iink, a licensed recognition engine, not
 * served): one pen sample handed to an Editor, a pen going down, moving or going up at x, y.
 */
package com.myscript.iink;

public class PointerEvent {
    private PointerEventType eventType;
    private float x;
    private float y;
    public PointerType pointerType;

    public PointerEvent down(float x, float y) {
        return set(PointerEventType.DOWN, x, y);
    }

    public PointerEvent move(float x, float y) {
        return set(PointerEventType.MOVE, x, y);
    }

    public PointerEvent up(float x, float y) {
        return set(PointerEventType.UP, x, y);
    }

    private PointerEvent set(PointerEventType eventType, float x, float y) {
        this.eventType = eventType;
        this.x = x;
        this.y = y;
        return this;
    }
}
