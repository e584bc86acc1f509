/*
 * Folder node keeping an ordered child list that is created on first use; getType returns 1, and
 * the two counting methods recurse into each child reporting 1, cast to a folder.
 */
package com.sollato.tablet.bookmark;

import java.util.ArrayList;

public class BookmarkFolder extends BookmarkNode {
    /**
     * Stays null until addChild or the constructor sets it; the getters treat null as empty.
     */
    private ArrayList<BookmarkNode> children = null;

    public BookmarkFolder() {
        super();
    }
    
	public BookmarkFolder(long id, long parent, int order, String title, long createdtime,
            long lastvisittime, ArrayList<BookmarkNode> children) {
		super(id, parent, order, title, createdtime, lastvisittime);
		
		this.children = children;
	}

    
    public void addChild(BookmarkNode child) {
    	if(children == null) {
    		children = new ArrayList<BookmarkNode>();
    	}
    	
    	children.add(child);
    }
    
    public BookmarkNode getChild(int index) {
    	if(children == null || index >= children.size()) {
    		return null;
    	}
    	
    	return children.get(index);
    }
    
    public int getChildCount() {
    	return (children == null ? 0 : children.size());
    }
    
    /**
     * Counts folders at any depth under root, not this: folder A holding folder B and one bookmark
     * gives 2.
     */
    public int countSubFolders(BookmarkFolder root) {
    	int count = 0;
    	
    	for (int i = 0; i < root.getChildCount(); i++) {
    		count = (root.getChild(i).getType() == 1) ? (count + 1 + countSubFolders((BookmarkFolder)root.getChild(i))) : count;
    	}

    	return count;
    }
    
    /**
     * Counts every node below root; the same A example gives 3 (A, B and the bookmark).
     */
    public int countDescendants(BookmarkFolder root) {
    	int count = root.getChildCount();
    	for (int i = 0; i < root.getChildCount(); i++) {
    		if (root.getChild(i).getType() == 1) {
    			count += (countDescendants((BookmarkFolder)root.getChild(i)));
    		}
    	}
    	
    	return count;
    }
    
	@Override
	public int getType() { 
		return 1; 
	}
}
