/*
 * Plain data holder for one shelf entry: title, path, cover, author, read time, sort order and
 * state. Its defaults make an entry built without them a library item in state NONE with an empty
 * summary and remark.
 */
package com.tormelin.bookshelf;

public class BookShelfItemInfo {
    public static final String LIB_TYPE = "lib";
    public String title;
    public String path;
    public int type;
    public long lastReadTime = 0;
    public String cover;
    public String summary = "";
    public int sortOrder = 0;
    public String sourceType = LIB_TYPE;
    public int count = 0;
    public String author;
    public BookshelfManager.ItemState state = BookshelfManager.ItemState.NONE;
    public String remark = "";
    /** 书籍编号（用于取阅读时间） */
    public String bookId;
    /** 导入时的操作：0 新增或更新，1 删除 */
    public int operation = 0;
}
