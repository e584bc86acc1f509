package com.sollato.tablet.draggable;

import android.content.Context;

import com.sollato.tablet.widget.DraggableGridView;

/**
 * The grid inside an open folder: up to four tiles a row, sized to its tiles, not scrolling. The
 * cell size is the size of the folder's tile on the home grid.
 */
public class SpeedialFolderLayout extends DraggableGridView {

    private static final int COLUMNS = 4;

    public SpeedialFolderLayout(Context context) {
        super(context);
    }

    public void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
        horizontalSpace = width / 8;
        verticalSpace = width / 8;
        updateGrid();
    }

    @Override
    public void setAdapter(SpeedialAdapter adapter) {
        super.setAdapter(adapter);
        updateGrid();
    }

    /**
     * Rows and columns follow the tile count, so getMyMeasureWidth/Height are right before the
     * folder is laid out.
     */
    private void updateGrid() {
        int count = getChildCount();
        columnCount = Math.max(1, Math.min(count, COLUMNS));
        rowCount = Math.max(1, (count + columnCount - 1) / columnCount);
        actualColumnNum = columnCount;
        actualRowNum = rowCount;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = getMyMeasureWidth();
        measuredHeight = getMyMeasureHeight();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (cellWidth > 0) {
            layoutCells();
        }
    }

    /**
     * Drops a drag in progress without storing it, when the dragged tile leaves the folder.
     */
    public void close() {
        resetPressState();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
            itemPositions.set(i, -1);
        }
        draggingIndex = -1;
        overIndex = -1;
        lastOverIndex = -1;
    }
}
