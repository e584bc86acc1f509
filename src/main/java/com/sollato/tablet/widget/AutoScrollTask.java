/*
 * Runs on the grid's handler and reposts itself every 25 ms. While a tile is dragged near the top
 * or bottom edge, it moves scrollOffset by scrollStep. After the finger lifts, it moves it by a
 * decaying scrollVelocity. It then clamps the offset and lays the grid out again.
 */
package com.sollato.tablet.widget;

class AutoScrollTask implements Runnable {
    final DraggableGridView grid;
    AutoScrollTask(DraggableGridView grid) {
        this.grid = grid;
    }

    public void run() {

        // Check if we should scroll.
        if (grid.getChildCount() > 0) {

            if (grid.draggingIndex != -1) {
                // Check for near-top or near-bottom touch.
                if (grid.touchY < grid.cellHeight / 4 && grid.scrollOffset > 0) {
                    grid.scrollOffset -= grid.scrollStep;
                } else if (grid.touchY > (grid.measuredHeight - grid.cellHeight / 4)
                        && grid.scrollOffset < grid.getMaxScroll()) {
                    grid.scrollOffset += grid.scrollStep;
                }
            } else if (grid.scrollVelocity != 0 && !grid.isTouching) {
                grid.scrollOffset = (int) (grid.scrollOffset + grid.scrollVelocity);

                // Each tick keeps 95% of the speed, so 10 px becomes 9.5 and then 9.025, until it
                // is zeroed below half a pixel.
                grid.scrollVelocity *= 0.95;
                if (Math.abs(grid.scrollVelocity) < 0.5) {
                    grid.scrollVelocity = 0;
                }
            }
            grid.clampScrollOffset();
            grid.onLayout(true, grid.getLeft(), grid.getTop(),grid.getRight(), grid.getBottom());
        }
        grid.handler.postDelayed(this, 25);
    }
}
