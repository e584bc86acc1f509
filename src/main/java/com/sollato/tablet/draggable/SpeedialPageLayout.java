package com.sollato.tablet.draggable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sollato.tablet.widget.DraggableGridView;

/**
 * The top-level speed dial grid. It scrolls vertically and holds as many columns as fit; the cell
 * size is the first tile's own size, and the spare width is shared out as spacing.
 */
public class SpeedialPageLayout extends DraggableGridView {

    public SpeedialPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollable = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        if (count == 0 || measuredWidth <= 0) {
            return;
        }
        if (cellWidth <= 0) {
            View first = getChildAt(0);
            first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            if (first.getMeasuredWidth() <= 0 || first.getMeasuredHeight() <= 0) {
                return;
            }
            cellWidth = first.getMeasuredWidth();
            cellHeight = first.getMeasuredHeight();
        }
        columnCount = Math.max(1, measuredWidth / cellWidth);
        horizontalSpace = (measuredWidth - columnCount * cellWidth) / (columnCount + 1);
        verticalSpace = Math.min(horizontalSpace, cellHeight / 4);
        rowCount = (count + columnCount - 1) / columnCount;
        actualColumnNum = Math.min(count, columnCount);
        actualRowNum = rowCount;
        layoutCells();
    }

    /**
     * Puts a new tile on the grid and scrolls to the bottom, where it sits.
     */
    public void showItem(SpeedialItemView view) {
        insertTile(view);
        resetScrollOffset();
    }

    /**
     * Continues a drag that began elsewhere (in a folder) with this tile, adding it if needed.
     */
    public void startDrag(SpeedialItemView view) {
        draggingIndex = insertTile(view);
        view.setVisibility(View.INVISIBLE);
    }

    public void refresh() {
        onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        invalidate();
    }

    /**
     * Returns the tile's index, adding it as the last tile before the add tile when it is not on
     * the grid yet.
     */
    private int insertTile(SpeedialItemView view) {
        int index = indexOfChild(view);
        if (index == -1) {
            index = getChildCount();
            if (index > 0 && ((SpeedialItemView) getChildAt(index - 1)).isAddItem()) {
                index--;
            }
            addView(view, index);
            itemPositions.add(index, -1);
        }
        return index;
    }
}
