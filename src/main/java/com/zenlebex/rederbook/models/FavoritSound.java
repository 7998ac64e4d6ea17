/*
 * Links a text id to a book id as a favourite, and writes or removes that link through a new
 * DatabaseManager built from the caller's Context on each call.
 */
package com.zenlebex.rederbook.models;

import android.content.Context;

import com.zenlebex.rederbook.database.DatabaseManager;

public class FavoritSound {
    public int id;
    public int text_id;
    /**
     * bookId, seenkServer and deleted are transient, so default Java serialization leaves them
     * out.
     */
    public transient int bookId;
    public transient int seenkServer;
    public transient  int deleted;
    public FavoritSound(int id, int text_id, int bookId, int seenkServer,int de) {
        this.text_id = text_id;
        this.bookId = bookId;
        this.seenkServer = seenkServer;
        this.deleted = de;
        this.id = id;
    }

    public void addToDatabase(Context context) {
        DatabaseManager db = new DatabaseManager(context);
        // Only text_id, bookId and seenkServer are stored here; id and deleted are not passed.
        db.addFavoritSound(text_id, bookId, seenkServer);
    }

    public void deleteFromDataase(Context context) {
        DatabaseManager db = new DatabaseManager(context);
        // Removal is keyed on text_id and bookId, not on id.
        db.deleteFavorit (text_id, bookId);
    }

}
