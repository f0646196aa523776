/*
 * Callback contract for edge capture, drag-state changes and drag progress during a swipe.
 */
package com.pelronor.hybird.md.engine.view;

public interface DragListener {

    void onDragProgress(float progress);

    void onDragStateChanged(int state);

    void onEdgeCaptured(int edgeFlag);
}
