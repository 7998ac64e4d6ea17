/*
 * Holds one user note tied to a text view: the quoted text, the user's own text and title, two
 * offsets, a book id and sync fields. Its one constructor assigns every field, replacing the 0 and
 * -1 defaults.
 */
package com.zenlebex.rederbook.models;

public class Note {
    public int not_id;
    public int text_id;
    public String not_text;
    public String not_text_user;
    public int notstart;
    public int end = 0;
    public transient int bookid;
    public String title;
    public int sharh = 0;
    public transient  int seenk_server = -1;
    public transient int deleted = -1;


    /**
     * The last argument, noend, lands in end. The style callbacks pass the word end as notstart
     * and the selection start as noend.
     */
    public Note(int not_id, int text_id, String not_text, String not_text_user, int notstart, int bookid, int sharh, String title, int seenk_server, int de, int noend) {
        this.not_id = not_id;
        this.text_id = text_id;
        this.not_text = not_text;
        this.not_text_user = not_text_user;
        this.notstart = notstart;
        this.bookid = bookid;
        this.title = title;
        this.sharh = sharh;
        this.seenk_server = seenk_server;
        this.deleted = de;
        this.end = noend;


    }
}
