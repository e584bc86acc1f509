package com.sollato.tablet.bookmark;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sollato.tablet.activity.RestoreImporter;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class BookmarkManager2 {
	
    public static BookmarkFolder loadBookmarks(ContentResolver resolver) {
    	BookmarkFolder root = new BookmarkFolder();
    	root.update(0, 0, -1, "SollaTo Bookmarks", 0, 0);
    	Cursor cursor = null;
    	try {
    		final String where = "bookmark == 1";
        	final String orders = "folder ASC, order_number ASC";
			cursor = resolver.query(BrowserDb.bookmarksUri,
					BrowserDb.historyColumns,
					where,
					null,
					orders);
			fillBookmarkFolder(cursor, root);
		} catch (Exception e) {
			Logger.error("data", "createBookmarkStructureFromDB, DB operation failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    	return root;
    }
    
	public static BookmarkFolder loadSpeedDials(ContentResolver resolver) {
    	BookmarkFolder root = new BookmarkFolder();
    	root.update(-1, 0, -1, "SollaTo Speed Dials", 0, 0);
    	
    	Cursor cursor = null;
    	try {
    		cursor = BrowserDb.querySpeedialsAll(resolver);
    		if (cursor == null || cursor.getCount() == 0) {
    			return root;
    		}
    		fillSpeedDialFolder(cursor, root);
		} catch (Exception e) {
			Logger.error("data", "createSpeedialStructureFromDB, DB operation failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    	return root;
	}
    
    private static void fillSpeedDialFolder(Cursor cursor, BookmarkFolder folder) {
    	if (cursor == null || folder == null) {
    		return;
    	}
    	
    	ArrayList<Integer> positions = findPositionsByParent(cursor, folder.getId(), 8);
    	if (positions == null) {
        	return;
    	}
    	
    	for (Integer pos : positions) {
    		cursor.moveToPosition(pos);
    		int isFolder = cursor.getInt(9);
    		long createdTime = cursor.getLong(6);
    		long lastVisittiem = cursor.getLong(3);
    		long bookmarkId = cursor.getLong(0);
    		int order = cursor.getInt(10);
    		long parent = cursor.getLong(8);
    		String title = cursor.getString(1);
    		
    		if (isFolder == 1) {
    			BookmarkFolder child = new BookmarkFolder();
    			child.update(bookmarkId, parent, order, title, createdTime, lastVisittiem);
    			folder.addChild(child);
    			fillSpeedDialFolder(cursor, child);
    		} else {
    			String url = cursor.getString(2);
                ExtendedBookmark bm = new ExtendedBookmark();
                bm.populate(bookmarkId, parent, order, title, url, createdTime, lastVisittiem);
                folder.addChild(bm);
    		}
    		
    	}
    }
    
    public static BookmarkNode loadBookmarksFromFile(String filepath) throws IOException {
    	BookmarkNode root = null;
    	if (filepath == null) {
    		Logger.error("data", "file path is null");
    		return root;
    	}
    	
    	File file = new File(filepath);
    	if (!file.exists()) {
    		Logger.error("data", "file doesn't exist");
    		return root;
    	}
    	
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file)); 
		ByteArrayOutputStream byteout = new ByteArrayOutputStream(1024);
		int n = 0;
		byte[] buffer = new byte[1024];
		try {
			while ((n = in.read(buffer)) != -1) {
				byteout.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		String content = byteout.toString();
		byteout.close();
		int ver = parseFileVersion(content);
		NetscapeBookmarkParser parser = new NetscapeBookmarkParser(content);
		root = parser.parse();
		root.setVersion(ver);	
		
    	return root;
    }
    
    private static int parseFileVersion(String content) {
    	int ver = BrowserDb.noId;
	    BufferedReader br = new BufferedReader(new StringReader(content));
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				if(TextUtils.isEmpty(line)) {
					continue;
				}
				
				if(!line.startsWith("<!--<BOAT_DATA_VERSION_")) {
					continue;
				}
				
				String tmpstr = line.replaceFirst("<!--<BOAT_DATA_VERSION_", "");
				tmpstr = tmpstr.replaceFirst(">-->", "");
				ver = Integer.parseInt(tmpstr);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ver;
    }
	
    public static boolean saveBookmarks(BookmarkFolder root, String file) throws IOException {
    	if (root == null || file == null) {
    		return false;
    	}
    	
    	Logger.debug("data", "save bookmarks to file=" + file);
    	File dstfile = new File(file);
    	File dstparentfile = dstfile.getParentFile();
    	if (!dstparentfile.exists() || !dstparentfile.isDirectory()) {
    		if (!dstparentfile.mkdirs()) {
    			Logger.error("data", "create dir failed, path=" + dstparentfile.getAbsolutePath());
    			return false;
    		}
    	}
    	
    	FileWriter fw = new FileWriter(dstfile, false);
        BufferedWriter writer = new BufferedWriter(fw);
        try {
    	writer.write("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n" +
                "<!--<BOAT_DATA_VERSION_1>-->\n" +
                "<!-- This is an automatically generated file.\n" +
                "It will be read and overwritten.\n" +
                "Do Not Edit! -->\n" +
                "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n" +
                "<TITLE>Bookmarks</TITLE>\n" +
                "<H1>Bookmarks</H1>\n" +
                "<DL><p>\n");			
		
		int childnum = root.getChildCount();
		for(int i = 0; i < childnum; i++) {
			if(!writeItem(writer, root.getChild(i), 1)) {
				Logger.error("data", "save sub item failed");
				return false;
			}
		}        
        writer.write("</DL><p>\n");
		
    	writer.flush();
        } finally {
    	writer.close();
    	fw.close();
        }
		
    	return true;
    }
    
    private static boolean writeItem(BufferedWriter writer, BookmarkNode item, int level) throws IOException {
    	if(writer == null || item == null) {
    		return false;
    	}
    	
    	if(2 == item.getType()) {
    		ExtendedBookmark one = (ExtendedBookmark)item;
    		StringBuilder strbuf = new StringBuilder();
    		String title = HtmlUtils.escape(one.getTitle());
    		strbuf.append(repeatChar('\t', level))
    		      .append("<DT><A HREF=\"").append(one.getSubtitle())
    			  .append("\" ADD_DATE=\"").append(one.getDateAdded())
    		      .append("\" LAST_MODIFIED=\"").append(one.getDateModified())
    		      .append("\">").append(title).append("</A>\n");
    		writer.write(strbuf.toString());
    	} else if(1 == item.getType()) {
    		BookmarkFolder folder = (BookmarkFolder)item;
    		StringBuilder strbuf = new StringBuilder();
    		String title = HtmlUtils.escape(folder.getTitle());
    		strbuf.append(repeatChar('\t', level))
    		      .append("<DT><H3 FOLDED ADD_DATE=\"").append(folder.getDateAdded())
    		      .append("\">")
    		      .append(title)
    		      .append("</H3>")
    		      .append('\n')
    		      .append(repeatChar('\t', level))
    		      .append("<DL><p>\n");
    		writer.write(strbuf.toString());
    		
    		int childnum = folder.getChildCount();
    		for(int i = 0; i < childnum; i++) {
    			if(!writeItem(writer, folder.getChild(i), level+1)) {
    				return false;
    			}
    		}
    		
    		strbuf = new StringBuilder();
    		strbuf.append(repeatChar('\t', level))
    		      .append("</DL><p>\n");
    		writer.write(strbuf.toString());
    	} else {
    		Logger.warn("data", "save one item failed, unknown type");
    		return false;
    	}    	
    	
    	return true; 
    }
    
    public static boolean importBookmarks(Context context, BookmarkFolder importing,
    		BookmarkFolder parent, RestoreImporter importer) {
    	final ContentResolver resolver = context.getContentResolver();
    	if(resolver == null) {
    		return false;
    	}
    	
    	if(importing == null) {
    		Logger.debug("data", "no bookmarks need to be imported");
    		return true;
    	}
    	
		return mergeFolders(context, resolver, importing, parent, importer);
    }

    private static boolean mergeFolders(Context context, ContentResolver resolver,
    		BookmarkFolder src, BookmarkFolder dest, RestoreImporter importer) {
    	if(src == null || dest == null) {
    		Logger.warn("data", "saveBookmarksFromFolderToFolder scr or dest is null!!!");
    		return false;
    	}
		
		int childnum = src.getChildCount();
		for(int i = 0; i < childnum; i++) {
			if ((importer != null) && importer.isTaskCancelled()) {
				return false;
			}
			
			BookmarkNode srcchild = src.getChild(i);
			BookmarkNode descchild = findMatchingItem(srcchild, dest);
			if(descchild == null) {
				Logger.debug("data", "create new item=" + srcchild.getTitle());
				if(2 == srcchild.getType()) {
					ExtendedBookmark srcbm = (ExtendedBookmark)srcchild;
					if((importer != null) && importer.findItemByUrl(resolver, srcbm.getSubtitle()) != null) {
						Logger.debug("data", "saveBookmarksFromFolderToFolder url is founded, skip, url=" + srcbm.getSubtitle());
						continue;
					}
					
					Uri uri = null;
					if (importer != null) {
						uri = importer.addBookmarkItem(srcbm, dest.getId());
					}
					Logger.debug("data", "create bookmark for title=" + srcbm.getTitle() + ", uri=" + uri);
				} else if(1 == srcchild.getType()) {
					BookmarkFolder srcsubfolder = (BookmarkFolder)srcchild;
					Uri folderUri = null;
					if (importer != null) {
						folderUri = importer.addFolderItem(srcsubfolder, dest.getId());
					} 
					Logger.debug("data", "create folder for title=" + srcsubfolder.getTitle() + ", uri=" + folderUri);
					if (folderUri != null) {
						boolean ret = importIntoFolder(context, resolver, srcsubfolder, 
								ContentUris.parseId(folderUri), importer);
						Logger.debug("data", "sync folder bookmarks result=" + ret);
					}
				}
			} else {
				if(2 == descchild.getType()) {
					ExtendedBookmark descbm = (ExtendedBookmark)descchild;
					Logger.debug("data", "find existing bookmark, skip url=" + descbm.getSubtitle());
				} else if(1 == descchild.getType()) {
					BookmarkFolder srcsubfolder = (BookmarkFolder)srcchild;
					BookmarkFolder descsubfolder = (BookmarkFolder)descchild;

					Logger.debug("data", "find existing folder item=" + descsubfolder.getTitle());
					boolean ret = mergeFolders(context, resolver, srcsubfolder, descsubfolder, importer);
					Logger.warn("data", "save bookmark from folder to folder result=" + ret);
				}
			}
		}
    	
		return true;
    }
    
    private static boolean importIntoFolder(Context context, ContentResolver resolver, 
            BookmarkFolder src, long parentFolderId, RestoreImporter importer) {
        if (src == null) {
            Logger.warn("data", "saveBookmarksFromFolderToFolder src is null");
            return false;
        }
        
        int childnum = src.getChildCount();
        for (int i = 0; i < childnum; i++) {
            if ((importer != null) && importer.isTaskCancelled()) {
                return false;
            }
            
            BookmarkNode srcchild = src.getChild(i);
            if(2 == srcchild.getType()) {
                ExtendedBookmark srcbm = (ExtendedBookmark)srcchild;
                if((importer != null) && importer.findItemByUrl(resolver, srcbm.getSubtitle()) != null) {
                    Logger.debug("data", "saveBookmarksFromFolderToFolder url is founded, skip, url=" + srcbm.getSubtitle());
                    continue;
                }
                
                Uri uri = null;
                if (importer != null) {
                    uri = importer.addBookmarkItem(srcbm, parentFolderId);
                }
                Logger.debug("data", "save bookmark into folder=" + parentFolderId + ", uri=" + uri);
            } else if(1 == srcchild.getType()) {
                BookmarkFolder srcsubfolder = (BookmarkFolder)srcchild;
                Uri folderUri = null;
                if (importer != null) {
                    folderUri = importer.addFolderItem(srcsubfolder, parentFolderId);
                } 
                Logger.debug("data", "create folder for title=" + srcsubfolder.getTitle() + ", uri=" + folderUri);
                if (folderUri != null) {
                    boolean ret = importIntoFolder(context, resolver, srcsubfolder, ContentUris.parseId(folderUri), importer);
                    Logger.debug("data", "sync folder bookmarks result=" + ret);
                }

            }
        }
        
        return true;
    }
    
    private static BookmarkNode findMatchingItem(BookmarkNode item, BookmarkFolder root) {
    	int childnum = root.getChildCount();
    	for(int i = 0; i < childnum; i++) {
    		BookmarkNode child = root.getChild(i);
    		if(child.getType() != item.getType()) {
    			continue;
    		}
    		
    		if(2 == item.getType()) {
    			ExtendedBookmark itembm = (ExtendedBookmark)item;
    			ExtendedBookmark childbm = (ExtendedBookmark)child;
    			if(itembm.getSubtitle().equals(childbm.getSubtitle())) {
    				return child;
    			}
    		} else if(1 == item.getType()) {
    			BookmarkFolder itemfolder = (BookmarkFolder)item;
    			BookmarkFolder childfolder = (BookmarkFolder)child;
    			if(itemfolder.getTitle().equals(childfolder.getTitle())) {
    				return child;
    			}
    		}
    	}
    	
    	return null;
    }

    public static Uri addFolder(Context context, ContentResolver resolver,
            BookmarkFolder folder, long parent) {
        Logger.debug("data", "add folder at last position foldername="
                + folder.getTitle() + ", folderid=" + parent);
        BookmarkFolder[] foldersFound = BookmarkManager.findFoldersByTitle(
                context, folder.getTitle(), parent);

        Uri ret = null;
        if (foldersFound == null || foldersFound.length == 0) {
            // no any folder matching with the given folder, so need to add
            // it to destination
            ret = BookmarkManager.addFolder(context, resolver,
                    folder.getTitle(), parent, folder.getDateAdded(),
                    folder.getDateModified(), null, null,
                    false);
        } else {
            BookmarkFolder foundFolder = foldersFound[0];
            ret = ContentUris.withAppendedId(BrowserDb.bookmarksUri,
                    foundFolder.getId());
        }  
        return ret;
    }
    
    private static String repeatChar(char c, int n) {
    	StringBuilder strbuf = new StringBuilder();
    	for(int i = 0; i < n; i++) {
    		strbuf.append(c);
    	}
    	
    	return strbuf.toString();
    }
    
    /**
     * Find bookmark item by given url.
     * 
     * @param context	The Context.
     * @param url		The url
     * @return	the bookmark found, null if not found or no item.
     */
    public static HistoryBookmark findBookmarkByUrl(Context context, String url) {
        if ((context == null) || TextUtils.isEmpty(url)) {
            return null;
        }

        Cursor cursor = BrowserDb.queryHistoryCursor(
                context.getContentResolver(), url, false);

        if (cursor == null) {
            return null;
        }

        HistoryBookmark result = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int isFolder = cursor.getInt(3);
            if (isFolder == 0) {
                result = new HistoryBookmark(
                        cursor.getLong(0),
                        cursor.getString(4),
                        cursor.getString(1),
                        cursor.getLong(8),
                        cursor.getLong(2),
                        cursor.getInt(9)
                );
                break;
            }

            cursor.moveToNext();
        }
        cursor.close();
        
        return result;
    }
    
    public static BookmarkFolder loadFolderById(Context context, long folderId) {
    	BookmarkFolder folder = null;
		Cursor cursor = queryById(context.getContentResolver(), folderId);
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				int isBookmark = cursor.getInt(3);
				int isFolder = cursor.getInt(6);
				if ((1 == isBookmark) && (1 == isFolder)) {	
					folder = new BookmarkFolder(
						cursor.getLong(0),
						cursor.getLong(5),
						cursor.getInt(7),
						cursor.getString(4),
						cursor.getLong(8),
						cursor.getLong(2),
						null
						);
				}
			}
		}
		
		if (cursor != null) {
			cursor.close();
		}

    	return folder;
    }
    
    
    public static ArrayList<BookmarkNode> queryBookmarks(Context context, String where, 
    		String[] params, String orderby) {
    	ArrayList<BookmarkNode> items = null;
		Cursor cursor = null;
		try {    	
			cursor = context.getContentResolver().query(BrowserDb.bookmarksUri,
					BrowserDb.historyColumns,
					where,
					params,
					orderby);
			if (cursor != null) {
				items = new ArrayList<BookmarkNode>(); 
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int isBookmark = cursor.getInt(3);
					int isFolder = cursor.getInt(6);
					if (1 == isBookmark) {
						if(1 == isFolder) {
							items.add(new BookmarkFolder(
                        			cursor.getLong(0),
                        			cursor.getLong(5),
                        			cursor.getInt(7),
                        			cursor.getString(4),
                        			cursor.getLong(8),
                        			cursor.getLong(2),
                        			null)
                        	);
						} else if(0 == isFolder) {
							items.add(new ExtendedBookmark(
                        			cursor.getLong(0),
                        			cursor.getLong(5),
                        			cursor.getInt(7),
                        			cursor.getString(4),
                        			cursor.getString(1),
                        			cursor.getLong(8),
                        			cursor.getLong(2))
							);
						}
					}
					
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			items = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}			
		}
		
    	return items;
    }

    public static Cursor queryById(ContentResolver resolver, long id) {
    	Cursor cursor = null;
    	try {
			String[] whereArgs = new String[] { String.valueOf(id) };
			cursor = resolver.query(BrowserDb.bookmarksUri,
					BrowserDb.historyColumns,
					"_id == ?",
					whereArgs, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
    }
    
    public static boolean deleteById(ContentResolver resolver, long id) {
    	return deleteWhere(resolver, "_id==" + id);
    }
    
    public static boolean deleteWhere(ContentResolver resolver, String where) {
    	if(where.length() != 0) {
    		resolver.delete(BrowserDb.bookmarksUri, where, null);
    	}
    	
    	return true;
    }
    
    private static void fillBookmarkFolder(Cursor cursor, BookmarkFolder folder) {
    	if (cursor == null || folder == null) {
    		return;
    	}
    	
    	ArrayList<Integer> positions = findPositionsByParent(cursor, folder.getId(), 5);
    	if (positions == null) {
        	return;
    	}
    	
    	for (Integer pos : positions) {
    		cursor.moveToPosition(pos);
    		int isFolder = cursor.getInt(6);
    		long createdTime = cursor.getLong(8);
    		long lastVisittiem = cursor.getLong(2);
    		long bookmarkId = cursor.getLong(0);
    		int order = cursor.getInt(7);
    		long parent = cursor.getLong(5);
    		String title = cursor.getString(4);
    		
    		if (isFolder == 1) {
    			BookmarkFolder child = new BookmarkFolder();
    			child.update(bookmarkId, parent, order, title, createdTime, lastVisittiem);
    			folder.addChild(child);
    			fillBookmarkFolder(cursor, child);
    		} else {
    			String url = cursor.getString(1);
                ExtendedBookmark bm = new ExtendedBookmark();
                bm.populate(bookmarkId, parent, order, title, url, createdTime, lastVisittiem);
                folder.addChild(bm);
    		}
    		
    	}
    }
    
    private static ArrayList<Integer> findPositionsByParent(Cursor cursor, long parent, int parentColumnId) {
    	if ((cursor == null) ||  !cursor.moveToFirst()) {
    		return null;
    	}
    	
    	ArrayList<Integer> positions = new ArrayList<Integer>();
    	do {
    		if (cursor.getInt(parentColumnId) == parent) {
    			positions.add(cursor.getPosition());
    		}
    	} while(cursor.moveToNext());
    	
    	return positions;
    }
    

}
