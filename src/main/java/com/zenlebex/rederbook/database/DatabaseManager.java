/*
 * Keeps the reader's local SQLite store: a catalog of books (tbl_book), the books the user owns
 * (tbl_my_book), and per-paragraph highlights, notes, favorite sounds and notifications. onCreate
 * builds all six tables and seeds the catalog from Tools.addData(). onUpgrade drops everything and
 * calls onCreate again, so raising the schema number wipes user data. Most methods open the
 * helper's database, run one statement built by string concatenation with text fields bound
 * through ? placeholders, and turn caught exceptions into false, 0 or null. Highlights, notes and
 * favorite sounds share a convention: seenk_server 1 marks a row pending, and deleted 1 marks a
 * soft delete.
 */
package com.zenlebex.rederbook.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenlebex.hozebook.models.Book;
import com.zenlebex.hozebook.tools.Notification;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.models.FavoritSound;
import com.zenlebex.rederbook.models.Highlight;
import com.zenlebex.rederbook.models.Note;

import java.util.ArrayList;

public class DatabaseManager extends SQLiteOpenHelper {
    Context c;
    public DatabaseManager(Context context) {
        // Opens the database file myDB at schema 1 with the default cursor factory; raising that
        // number makes Android call onUpgrade, which discards every table.
        super(context, "myDB", null, 1);
        this.c=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Highlight rows have no primary key or uniqueness constraint, so duplicate highlight_id
        // values are accepted; sharh and bookid scope a highlight to a text view and a book.
        String query = "CREATE TABLE tbl_highlight (" +
                "     highlight_id    INTEGER ," +
                "    text_id         INTEGER," +
                "    highlight_text  TEXT," +
                "    highlight_color INT," +
                "    highlight_start INT," +
                "    highlight_end   INT," +
                "    sharh           INT," +
                "    bookid          INT," +
                "    seenk_server    INT," +
                "    deleted         INT );";

        db.execSQL(query);

        // The column order here fixes the cursor indices 0..10 read in getnots and
        // getNotsNotSeenk, so adding or reordering columns must be mirrored there.
        query = "CREATE TABLE tbl_not (" +
                "     not_id        INTEGER," +
                "    text_id       INTEGER," +
                "    not_text      TEXT," +
                "    not_text_user TEXT," +
                "    notstart      INT, " +
                "    bookid        INT, " +
                "    sharh         INT, " +
                "    title         TEXT," +
                "    seenk_server  INT, " +
                "    deleted       INT, " +
                "    end           INT  );";
        db.execSQL(query);

        // book_id is declared AUTOINCREMENT, but every insert in this class supplies an explicit
        // id, so inserting an id that already exists fails on the primary key.
        query = "CREATE TABLE tbl_book (" +
                "     book_id   INTEGER         PRIMARY KEY AUTOINCREMENT                              UNIQUE," +
                "    name      VARCHAR( 100 )," +
                "    image     INTEGER," +
                "    imagePath VARCHAR( 150 )," +
                "    title     VARCHAR( 100 )," +
                "    music     INT," +
                "    free      INT," +
                "    des       INT," +
                "    sath      INT," +
                "    paye      INT," +
                "    cash      VARCHAR( 50 )," +
                "    about     TEXT ," +
                "    lastseenpage     INT );";
        db.execSQL(query);


        // tbl_my_book repeats the catalog layout column for column, which lets getMyBooks use the
        // same positional Book construction as getBooksFromPS and getBook.
        query = "CREATE TABLE tbl_my_book (" +
                "     book_id   INTEGER         PRIMARY KEY AUTOINCREMENT                              UNIQUE," +
                "    name      VARCHAR( 100 )," +
                "    image     INTEGER," +
                "    imagePath VARCHAR( 150 )," +
                "    title     VARCHAR( 100 )," +
                "    music     INT," +
                "    free      INT," +
                "    des       INT," +
                "    sath      INT," +
                "    paye      INT," +
                "    cash      VARCHAR( 50 )," +
                "    about     TEXT ," +
                "    lastseenpage     INT );";
        db.execSQL(query);

        // Favorite sounds are found by text_id plus book_id; id is filled only by the FavoritSound
        // overload of addFavoritSound.
        query = "CREATE TABLE favoritsound (" +
                "     id           INTEGER ," +
                "    text_id      INTEGER," +
                "    book_id      INTEGER," +
                "    seenk_server INT," +
                "     deleted INT );";
        db.execSQL(query);

        // read holds 0 until updateNotificationSeen sets it to 1, and getAllNotification(true)
        // filters on read = 0.
        query = "CREATE TABLE notification ( " +
                "    id            INTEGER," +
                "    title         TEXT," +
                "    excerpt       TEXT," +
                "    date_modified TEXT," +
                "    date          TEXT," +
                "    date_str      INTEGER," +
                "    date_fa       TEXT," +
                "    time_fa       TEXT," +
                "    read          INT );";
        db.execSQL(query);

        // Seeds the catalog inside onCreate, which runs only when the file is first created or
        // after onUpgrade dropped the tables; a duplicate book_id in the seed list makes execSQL
        // throw here, and nothing catches it.
        ArrayList<Book> books = Tools.addData();
        Log.i("tedad0" , ""+books.size());
        for (int i=0 ; i< books.size() ; i++){
            // Numeric fields are concatenated into the SQL, while the five text fields (name,
            // imagePath, title, cash, about) are bound through the ? placeholders in that order,
            // matching the Object array below.
            query = "INSERT INTO tbl_book ( book_id, name, image, imagePath, title, music, free, des, sath, paye, cash,about,lastseenpage) " +
                    "        VALUES ("+books.get(i).getBookId()+",?,"+books.get(i).getImage()+",?,";
            query+="?,"+books.get(i).getMusic()+","+books.get(i).getFree()+","+books.get(i).getDes()+","+books.get(i).getSath()+","+books.get(i).getPaye()+",";
            query+="?,?,"+books.get(i).getLastseenPage()+")";
            db.execSQL(query, new Object[]{books.get(i).getName(), books.get(i).getImagepath(), books.get(i).getTitle(), books.get(i).getCash(), books.get(i).getAbout()});
        }

    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table, owned books, highlights, notes and favorites included, is dropped whatever
        // oldVersion and newVersion are; onCreate then rebuilds the tables and reseeds only the
        // catalog.
        db.execSQL("DROP TABLE IF EXISTS tbl_highlight");
        db.execSQL("DROP TABLE IF EXISTS tbl_not");
        db.execSQL("DROP TABLE IF EXISTS tbl_book");
        db.execSQL("DROP TABLE IF EXISTS tbl_my_book");
        db.execSQL("DROP TABLE IF EXISTS favoritsound");
        db.execSQL("DROP TABLE IF EXISTS notification");
        onCreate(db);
    }


    /**
     * Copies one Book into tbl_my_book with the same binding layout as the seed insert; returns
     * false if anything throws, for example when a row with the same book_id already exists.
     */
    public boolean addMyBooks(Book books){
        boolean result = false;
        try {
            String query = "INSERT INTO tbl_my_book ( book_id, name, image, imagePath, title, music, free, des, sath, paye, cash,about,lastseenpage) " +
                    "        VALUES ("+books.getBookId()+",?,"+books.getImage()+",?,";
            query+="?,"+books.getMusic()+","+books.getFree()+","+books.getDes()+","+books.getSath()+","+books.getPaye()+",";
            query+="?,?,"+books.getLastseenPage()+")";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query, new Object[]{books.getName(), books.getImagepath(), books.getTitle(), books.getCash(), books.getAbout()});
            db.close();
            result=true;
        }
        catch (Exception e){}
        return  result;
    }
    public boolean isSell(int bookid){
        boolean r =false;
        // True as soon as at least one owned-book row has this book_id; == is SQLite's equality
        // operator, the same as =.
        String query_select_all = "SELECT * FROM tbl_my_book WHERE book_id == " + bookid ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst() && cursor != null){
            r= true;
        }
        cursor.close();
        return r;
    }
    /**
     * Empties tbl_my_book; exceptions are ignored and no result reports failure.
     */
    public void  deletAllMyBook(){
        try {
            String query = "DELETE FROM tbl_my_book;";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
        }
        catch (Exception e){}
    }
    public  ArrayList<Book> getMyBooks(){
        Book model;
        ArrayList<Book> books = new ArrayList<>();
        String query_select_all = "SELECT * FROM tbl_my_book";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst()) {
            do {
                // Reads columns by position; column 9 (paye) is passed before column 8 (sath), the
                // same order used in getBooksFromPS and getBook.
                model = new Book(cursor.getInt(0), cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7),cursor.getInt(9),cursor.getInt(8),cursor.getString(10),cursor.getString(11) ,cursor.getInt(12));
                books.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return  books;
    }
    /**
     * Hard delete by book_id; returns true even when no row matched, since execSQL reports no
     * affected-row count.
     */
    public  boolean deleteMyBook(int id){
        boolean result = false;
        try {
            String query = "DELETE FROM tbl_my_book WHERE book_id = "+id;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return result;
    }







    /**
     * Clears the pending flag on every favorite-sound row with this text_id, in any book, without
     * touching deleted.
     */
    public  boolean updateSoundId(int Id){
        boolean result = false;
        try {
            String query = "UPDATE favoritsound SET seenk_server= 0  WHERE text_id= " + Id;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result = true;
        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Inserts a favorite with deleted 0 and the caller's seenkServer flag; id is left out of the
     * column list, so it stays NULL.
     */
    public boolean addFavoritSound(int textId, int bookId ,int seenkServer){
        boolean result = false;
        try {
            String query = "INSERT INTO favoritsound ( text_id,book_id,seenk_server,deleted) VALUES ("+textId+","+bookId+","+seenkServer+",0);";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Stores a favorite that already has an id, always with seenk_server 0 and deleted 0, so it is
     * not counted as pending.
     */
    public boolean addFavoritSound(FavoritSound obj){
        boolean result = false;
        try {
            String query = "INSERT INTO favoritsound ( id,text_id,book_id,seenk_server,deleted) VALUES ("+obj.id+","+obj.text_id+","+obj.bookId+",0,0);";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return  result;
    }

    /**
     * A soft-deleted favorite (deleted 1) counts as not a favorite, although its row remains until
     * deleteFavorit removes it.
     */
    public boolean isFavorit(int paragraph ,int bookid){
        boolean r =false;
        String query_select_all = "SELECT * FROM favoritsound WHERE book_id==" + bookid +" AND text_id==" +paragraph +" AND deleted==0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst() && cursor != null){
            r= true;
        }
        cursor.close();
        return r;
    }

    /**
     * Hard delete of the favorite for one paragraph in one book, without marking anything pending.
     */
    public boolean deleteFavorit(int paragraph , int bookID ){
        boolean result = false;
        try {
            String query = "DELETE FROM favoritsound WHERE text_id ="+paragraph+" AND book_id= "+bookID;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Removes favorites with this text_id from every book, not just one.
     */
    public boolean deleteFavorit(int textd ){
        boolean result = false;
        try {
            String query = "DELETE FROM favoritsound WHERE text_id ="+textd;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Soft delete: the row stays with deleted 1 and seenk_server 1, so getFavoritSoundsNotSeenk(1)
     * returns it while isFavorit stops matching it.
     */
    public boolean deleteFavoritTag(int paragraph , int bookID ){
        boolean result = false;
        try {
            String query = "UPDATE favoritsound  SET deleted = 1 , seenk_server=  1 WHERE text_id = "+paragraph+" AND book_id= "+bookID;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Returns every favorite of the book, soft-deleted ones included; columns 0..4 (id, text_id,
     * book_id, seenk_server, deleted) map in order to the FavoritSound constructor.
     */
    public ArrayList<FavoritSound> getFavoritSounds(int bookid ){
        ArrayList<FavoritSound> sounds = new ArrayList<>();
        String query_select_all = "SELECT * FROM favoritsound WHERE book_id=="+bookid;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst()){
            do {
                FavoritSound model = new FavoritSound(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getInt(3),cursor.getInt(4));
                sounds.add(model);
            }
            while (cursor.moveToNext());
        }
        return  sounds;
    }
    /**
     * Pending favorites split by the deleted flag: passing 1 yields soft deletes with seenk_server
     * 1, and passing 0 yields live pending rows.
     */
    public ArrayList<FavoritSound> getFavoritSoundsNotSeenk(int delete ){
        ArrayList<FavoritSound> sounds = new ArrayList<>();
        String query_select_all = "SELECT * FROM favoritsound WHERE seenk_server==1 AND deleted=="+delete;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst()){
            do {
                FavoritSound model = new FavoritSound(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getInt(3),cursor.getInt(4));
                sounds.add(model);
            }
            while (cursor.moveToNext());
        }
        return  sounds;
    }
    /**
     * Counts pending favorite rows of both kinds, live and soft-deleted; returns 0 if the query
     * throws.
     */
    public int getFavoritCount(){
        int result = 0;
        try {
            String query = "SELECT * FROM favoritsound WHERE seenk_server==1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            result = cursor.getCount();
            db.close();
        }
        catch (Exception ex){
        }
        return result;
    }
    public void  deletAllFavoritSound(){
        try {
            String query = "DELETE FROM favoritsound;";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();

        }

        catch (Exception e){}
    }




    /**
     * Replaces a highlight's id and clears its pending flag in one statement, e.g. highlight 5
     * becomes 120 with seenk_server 0; rows that already use newId are not checked, so two rows
     * may end up sharing it.
     */
    public  boolean updateHighlightId(int beforId , int newId){
        boolean result = false;
        try {
            String query = "UPDATE tbl_highlight SET highlight_id= " + newId + ", seenk_server= 0  WHERE highlight_id= " + beforId;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result = true;
        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Inserts with the caller's seenk_server flag and deleted 0; only highlight_text is bound, and
     * the numeric fields are concatenated.
     */
    public boolean addHighlightId(Highlight obj){
        boolean result = false;
        try {
            String query = "INSERT INTO tbl_highlight (highlight_id, text_id, highlight_text, highlight_color, highlight_start, highlight_end,sharh,bookid,seenk_server,deleted) VALUES ( "
                            +obj.highlight_id+" , " +obj.text_id+" , ? , " +obj.highlight_color+" , "+obj.highlight_start+" , "+obj.highlight_end+" , "+obj.sharh+" , "+obj.bookid+" , "+obj.seenk_server+" , 0)";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query, new Object[]{obj.highlight_text});
            db.close();
            result=true;
        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Counts highlights whose seenk_server is 1, soft-deleted ones included; 0 on any exception.
     */
    public int getHighlightCount(){
        int result = 0;
        try {
            String query = "SELECT * FROM tbl_highlight WHERE seenk_server==1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            result = cursor.getCount();
            db.close();
        }
        catch (Exception ex){
        }
        return result;
    }
    /**
     * Hard delete by highlight_id; every row sharing that id is removed.
     */
    public  boolean deleteHighlight(int id){
        boolean result = false;
        try {
            String query = "DELETE FROM tbl_highlight WHERE highlight_id = "+id;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return result;
    }
    /**
     * Soft delete of a highlight: the row stays with deleted 1 and seenk_server 1, so getAll skips
     * it and getAllHighlightNotseenk(1) returns it.
     */
    public  boolean deleteHighlightTag(int id){
        boolean result = false;
        try {
            String query = "UPDATE tbl_highlight  SET deleted = 1 , seenk_server=  1 WHERE highlight_id = "+id;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return result;
    }
    /**
     * A textid below 0 returns every live highlight in every book and ignores sharh and hozeid; a
     * textid of 0 or more filters by text, sharh and book, so getAll(12, 0, 3) gives the live
     * highlights of text 12, sharh 0, book 3.
     */
    public  ArrayList<Highlight> getAll(int textid ,int sharh ,int hozeid){
        String query_select_all="";
        ArrayList<Highlight> highlights = new ArrayList<>();
        if (textid<0 )  query_select_all = "SELECT * FROM tbl_highlight WHERE deleted== 0";
        else query_select_all = "SELECT * FROM tbl_highlight WHERE text_id =="+textid + " AND sharh=="+sharh +" AND bookid=="+hozeid+" AND deleted==0";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst()){
            do {
                // Columns 0..9 are passed in table order: id, text_id, text, color, start, end,
                // sharh, bookid, seenk_server, deleted.
                Highlight model = new Highlight(cursor.getInt(0),cursor.getInt(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7),cursor.getInt(8),cursor.getInt(9));
                highlights.add(model);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return  highlights;
    }
    /**
     * Live highlights of one color within one book; soft-deleted rows are excluded.
     */
    public  ArrayList<Highlight> getAll(int color, int bookid){
        ArrayList<Highlight> highlights = new ArrayList<>();
        String query_select_all = "SELECT * FROM tbl_highlight WHERE highlight_color == "+color+" AND bookid == "+bookid + " AND deleted==0";
        Log.i("ansag",color+" "+bookid);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst()){
            do {
                Highlight model = new Highlight(cursor.getInt(0),cursor.getInt(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7),cursor.getInt(8),cursor.getInt(9));
                highlights.add(model) ;
            } while (cursor.moveToNext());
        }
        return highlights;
    }
    /**
     * Pending highlights split by the deleted flag: 0 gives live rows with seenk_server 1, and 1
     * gives soft deletes made by deleteHighlightTag.
     */
    public  ArrayList<Highlight> getAllHighlightNotseenk(int delete){
        ArrayList<Highlight> highlights = new ArrayList<>();
        String query_select_all = "SELECT * FROM tbl_highlight WHERE seenk_server == 1 AND deleted =="+delete;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst()){
            do {
                Highlight model = new Highlight(cursor.getInt(0),cursor.getInt(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7),cursor.getInt(8),cursor.getInt(9));
                highlights.add(model);
            }
            while (cursor.moveToNext());
        }
        return  highlights;
    }
    /**
     * Clears the whole highlight table, pending and soft-deleted rows included.
     */
    public void  deletAlllHighlight(){
        try {
            String query = "DELETE FROM tbl_highlight;";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
        }
        catch (Exception e){}
    }




    /**
     * The same id swap as updateHighlightId, for notes: not_id beforId becomes newId and
     * seenk_server drops to 0.
     */
    public  boolean updateNotId(int beforId , int newId){
        boolean result = false;
        try {
            String query = "UPDATE tbl_not SET not_id= " + newId + ", seenk_server= 0  WHERE not_id= " + beforId;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result = true;


        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Binds the three text fields not_text, not_text_user and title; deleted is always inserted as
     * 0, and seenk_server comes from the note.
     */
    public boolean addNote(Note obj){
        boolean result = false;
        try {
            String query = "INSERT INTO tbl_not ( not_id ,text_id ,not_text, not_text_user, notstart,bookid,sharh,title,seenk_server,deleted,end) " +
                    "VALUES ("+obj.not_id+","+obj.text_id+",?,?,"+obj.notstart+","+obj.bookid+","+obj.sharh+",?" +
                    " , "+ obj.seenk_server + " , 0 , "+obj.end+" );";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query, new Object[]{obj.not_text, obj.not_text_user, obj.title});
            db.close();
            result=true;
        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Counts notes with seenk_server 1, soft-deleted ones included; 0 on any exception.
     */
    public int getNotCount(){
        int result = 0;
        try {
            String query = "SELECT * FROM tbl_not WHERE seenk_server==1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            result = cursor.getCount();
            db.close();
        }
        catch (Exception ex){

        }
        return result;
    }
    /**
     * Hard delete of every note row with this not_id.
     */
    public  boolean deletNot(int id){
        boolean result = false;
        try {
            String query = "DELETE FROM tbl_not WHERE not_id = "+id;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return result;
    }
    /**
     * Soft delete mirroring deleteHighlightTag: the row stays with deleted 1 and seenk_server 1.
     */
    public  boolean deleteNotTag(int id){
        boolean result = false;
        try {
            String query = "UPDATE tbl_not  SET deleted = 1 , seenk_server=  1 WHERE not_id = "+id;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return result;
    }
    /**
     * A textid above 0 filters by text, book and sharh; 0 or below returns all live notes of book
     * hozeid for any text and sharh. The threshold differs from getAll for highlights, where a
     * textid of 0 still filters by text.
     */
    public  ArrayList<Note> getnots(int textid , int hozeid , int sharh){
        ArrayList<Note> notes = new ArrayList<>();
        String query_select_all="";
        if (textid>0) query_select_all= "SELECT * FROM tbl_not WHERE text_id =="+textid + " AND bookid=="+hozeid+ " AND sharh=="+sharh +" AND deleted== 0";
        else query_select_all= "SELECT * FROM tbl_not WHERE bookid=="+hozeid+ " AND deleted==0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst()){
            do {
                // Eleven columns map in table order, with index 10 being the end column.
                Note model = new Note(cursor.getInt(0),cursor.getInt(1),cursor.getString(2),cursor.getString(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),cursor.getString(7),cursor.getInt(8),cursor.getInt(9),cursor.getInt(10));
                notes.add(model);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return  notes;
    }
    /**
     * Pending notes filtered by the deleted flag: 1 gives soft deletes, 0 gives live rows.
     */
    public  ArrayList<Note> getNotsNotSeenk(int delete){
        ArrayList<Note> notes = new ArrayList<>();
        String query_select_all = "SELECT * FROM tbl_not WHERE seenk_server==1 AND deleted == "+delete;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst()){
            do {
                Note model = new Note(cursor.getInt(0),cursor.getInt(1),cursor.getString(2),cursor.getString(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),cursor.getString(7),cursor.getInt(8),cursor.getInt(9),cursor.getInt(10));
                notes.add(model);
            }
            while (cursor.moveToNext());
        }
        return  notes;
    }
    /**
     * Removes every note, including pending and soft-deleted rows.
     */
    public  void deletAlllNot(){
        try {
            String query = "DELETE FROM tbl_not;";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
        }
        catch (Exception e){}
    }






    /**
     * A negative paye drops the paye filter: getBooksFromPS(-1, 2) returns every catalog book with
     * sath 2, while getBooksFromPS(1, 2) also requires paye 1.
     */
    public  ArrayList<Book> getBooksFromPS(int paye,int sath){
        ArrayList<Book> books = new ArrayList<>();
        Book model;
        String query_select_all= "";
        if (paye<0){
            query_select_all= "SELECT * FROM tbl_book WHERE sath="+sath;
        }
        else {
            query_select_all = "SELECT * FROM tbl_book WHERE sath=" + sath + " AND paye="+ paye;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst()) {
            do {
                model = new Book(cursor.getInt(0), cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7),cursor.getInt(9),cursor.getInt(8),cursor.getString(10),cursor.getString(11) ,cursor.getInt(12));
                books.add(model);
            } while (cursor.moveToNext());
        }
        return  books;
    }
    /**
     * Returns null when no catalog row has this id or the query throws; only the first matching
     * row is read.
     */
    public Book getBook(int id){
        Book obj=null;
        try {
            String query = "SELECT * FROM tbl_book  WHERE book_id = "+ id ;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()){
                obj = new Book(cursor.getInt(0), cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7),cursor.getInt(9),cursor.getInt(8),cursor.getString(10),cursor.getString(11) ,cursor.getInt(12));

            }
        }
        catch (Exception e){}
        return obj;
    }
    /**
     * The number of catalog rows, counted from a full SELECT; 0 on exception.
     */
    public int getBookCount(){
        int result = 0;
        try {
            String query = "SELECT * FROM tbl_book" ;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            result = cursor.getCount();
            db.close();
        }
        catch (Exception ex){

        }
        return result;
    }
    /**
     * Each book is inserted with its own open and close of the database and no transaction, so if
     * book 3 of 5 throws, books 1 and 2 stay inserted and the method returns false.
     */
    public boolean addbooks(ArrayList<Book> books){
        boolean result = false;
        try {
            for (int i=0 ; i<books.size() ; i++){
                String query = "INSERT INTO tbl_book ( book_id, name, image, imagePath, title, music, free, des, sath, paye, cash,about,lastseenpage) " +
                        "        VALUES ("+books.get(i).getBookId()+",?,"+books.get(i).getImage()+",?,";
                query+="?,"+books.get(i).getMusic()+","+books.get(i).getFree()+","+books.get(i).getDes()+","+books.get(i).getSath()+","+books.get(i).getPaye()+",";
                query+="?,?,"+books.get(i).getLastseenPage()+")";
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(query, new Object[]{books.get(i).getName(), books.get(i).getImagepath(), books.get(i).getTitle(), books.get(i).getCash(), books.get(i).getAbout()});
                db.close();

            }
            result=true;
        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Removes a catalog book; tbl_my_book rows with the same id are left alone.
     */
    public  boolean deleteBook(int id){
        boolean result = false;
        try {
            String query = "DELETE FROM tbl_book WHERE book_id = "+id;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return result;
    }
    /**
     * Only tbl_book's lastseenpage is written; the copy in tbl_my_book is not updated here.
     */
    public  boolean updateLastSeenPage(int bookID ,int page){
        boolean result = false;
        try {
            String query = "UPDATE tbl_book  SET lastseenpage = "+page+" WHERE book_id= "+ bookID ;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result=true;
        }
        catch (Exception e){}
        return result;
    }





    /**
     * id, date_str and read are concatenated; the six text fields are bound in the order title,
     * excerpt, date_modified, date, date_fa, time_fa.
     */
    public  boolean addNotification(com.zenlebex.hozebook.tools.Notification obj){
        Log.i("notifi" ,"inja");
        boolean result = false;
        try {
            String query = "INSERT INTO notification (id,title,excerpt,date_modified,date,date_str,date_fa,time_fa,read ) " +
                    "VALUES ("+obj.id+",?,?,?,?,"+obj.date_str+",?,?," +obj.read   +")";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query, new Object[]{obj.title, obj.excerpt, obj.date_modified, obj.date, obj.date_fa, obj.time_fa});
            db.close();
            result=true;
        }
        catch (Exception e){}
        return  result;
    }
    /**
     * Passing seen as true returns only rows with read 0; false returns all rows.
     */
    public  ArrayList<com.zenlebex.hozebook.tools.Notification> getAllNotification(boolean seen){
        ArrayList<com.zenlebex.hozebook.tools.Notification> notifications = new ArrayList<>();
        String query_select_all = "";
        if (seen) query_select_all = "SELECT * FROM notification WHERE read= 0";
        else query_select_all = "SELECT * FROM notification";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query_select_all, null);
        if (cursor.moveToFirst()){
            do {
                // The last argument is the literal 0 rather than column 8, so every returned
                // Notification carries 0 in that position whatever is stored.
                com.zenlebex.hozebook.tools.Notification model = new Notification(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getInt(5),cursor.getString(6),cursor.getString(7),0);
                notifications.add(model);
            }
            while (cursor.moveToNext());
        }
        Log.i("notifisizdatabese:" , ""+notifications.size());
        return notifications;
    }
    /**
     * Marks the notification read, so getAllNotification(true) no longer returns it; all rows with
     * this id are affected.
     */
    public  boolean updateNotificationSeen(int id){
        boolean result = false;
        try {
            String query = "UPDATE notification SET read= 1  WHERE id= " + id;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            result = true;
        }
        catch (Exception e){}
        return  result;
    }
}
