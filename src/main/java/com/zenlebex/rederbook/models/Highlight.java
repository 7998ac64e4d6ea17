/*
 * Holds one coloured highlight of a text range: its database id, the quoted text, a colour code,
 * start and end offsets, a book id and sync fields. The single constructor assigns every field, so
 * the 0 and -1 defaults are always overwritten.
 */
package com.zenlebex.rederbook.models;

public class Highlight {
    public int highlight_id;
    public String highlight_text;
    public int highlight_color;
    public int text_id;
    public int highlight_start;
    public int highlight_end;
    public int sharh = 0;
    public transient int bookid;
    public transient int seenk_server = -1;
    public transient int deleted = -1;


    /**
     * Argument order differs from field order: text_id comes before highlight_text, and seen and
     * de go to seenk_server and deleted.
     */
    public Highlight(int highlight_id, int text_id, String highlight_text, int highlight_color, int highlight_start, int highlight_end, int sharh, int bookid, int seen, int de) {
        this.highlight_id = highlight_id;
        this.text_id = text_id;
        this.highlight_text = highlight_text;
        this.highlight_color = highlight_color;
        this.highlight_start = highlight_start;
        this.highlight_end = highlight_end;
        this.sharh = sharh;
        this.bookid = bookid;
        this.seenk_server = seen;
        this.deleted = de;


    }


}
