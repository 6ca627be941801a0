/*
 * Holds one bookshelf entry, either an online book (bookid above zero) or a local one, and derives
 * its display name, a tag of name plus id, and a cover URL that gets a host prefix when the path
 * starts with "/book".
 */
package com.tortaro.entities;

//json , 書櫃
public class HszwShelfEntity {
    public int id;
    public int filetype;
    public int bookid;
    public int chapterid;
    public int parentid;
    public String name;
    public String imageurl;
    public String localbookname;// 本地書名
    public String chaptername;// 本地章節
    public boolean needupload;
    public int pos;

    /**
     * A new entry has bookid 0, so it counts as local until bookid is set, and it starts marked
     * for upload.
     */
    public HszwShelfEntity() {
        bookid = 0;
        chapterid = 0;
        parentid = 0;
        filetype = 0;
        needupload = true;
    }

    public String getImgUrl() {
        return ((imageurl.startsWith("/book")) ? ("http://www.bookhost.example" + imageurl)
                : imageurl);
    }

    public String getBookName() {
        return ((bookid > 0) ? name : localbookname);
    }

    public String getBookNameTag() {
        // Example: name "A" with bookid 12 gives "A12"; a local entry uses localbookname plus
        // parentid instead.
        return ((bookid > 0) ? name + Integer.toString(bookid)
                : localbookname + Integer.toString(parentid));
    }
}
