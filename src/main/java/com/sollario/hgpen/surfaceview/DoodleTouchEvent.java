/*
 * Callback contract that receives a stroke's down, move and up points together with their page
 * number and a time value.
 */
package com.sollario.hgpen.surfaceview;

public interface DoodleTouchEvent {

    void onDown(float x, float y, int page, long timeLong);

    void onUp(float x, float y, int page, long timeLong);

    void onMove(float x, float y, int page, long timeLong);

}
