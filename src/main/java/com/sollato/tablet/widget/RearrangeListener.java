package com.sollato.tablet.widget;

/**
 * Called from reorderChildren before the child views move, while the old order still holds.
 */
public interface RearrangeListener {

	/**
	 * Called when a dragged item is dropped at a new position.
	 * 
	 * @param parent
	 *            The grid holding the item.
	 * @param oldIndex
	 *            The original index of the item.
	 * @param newIndex
	 *            The index at which the item is inserted.
	 */
	void onRearrange(DraggableGridView parent, int oldIndex, int newIndex);
}
