/*
 * Holds one book's data as public fields that the constructors fill or that callers set directly.
 * Several getters and setters use other names for those fields: getTitle/setTitle read and write
 * author, getName/setName use title, getPaye/setPaye use category, getCash/setCash use price,
 * getImagepath/setImagepath use cover, and getAbout/setAbout use excerpt. setElementValid turns
 * the strings has_sound, has_description and price into the int flags music, des and free. It must
 * therefore run after those strings are set and before the flags are read.
 */
package com.zenlebex.hozebook.models;

public class Book {
    /**
     * Only lastSeenPage has an explicit initializer; the other ints start at 0 anyway.
     */
    public int id, music, free, des, category, sath, lastSeenPage = 0;
    /**
     * price starts as "0", which setElementValid counts as free; the other strings start null.
     */
    public String title, author, cover, has_sound, has_description, price = "0", excerpt;
    public Integer image = 0;

    public Book() {
    }

    /**
     * Sets every field except has_sound and has_description, which stay null.
     */
    public Book(int id, String title, Integer image, String cover, String author, int music, int free,
                int des, int category, int sath, String price, String excerpt, int lastSeenPage) {
        this.id = id;
        this.title = title;
        this.image = image;

        this.author = author;
        this.music = music;
        this.free = free;
        this.des = des;
        this.cover = cover;
        this.category = category;
        this.sath = sath;
        this.price = price;
        this.excerpt = excerpt;
        this.lastSeenPage = lastSeenPage;
    }


    /**
     * Package-private, and leaves id, cover, category, sath, price, excerpt and lastSeenPage at
     * their defaults, so price stays "0".
     */
    Book(String titleInfo, Integer imageInfo, String author, int music, int free, int des) {
        this.title = titleInfo;
        this.image = imageInfo;
        this.author = author;
        this.music = music;
        this.free = free;
        this.des = des;
    }

    public int getBookId() {
        return id;
    }

    public void setBookId(int id) {
        this.id = id;
    }

    public String getName() {
        return title;
    }

    public void setName(String title) {
        this.title = title;
    }

    public Integer getImage() {
        return image;
    }

    public void setImage(Integer image) {
        this.image = image;
    }

    public String getTitle() {
        return author;
    }

    public void setTitle(String title) {
        this.author = title;
    }

    public String getImagepath() {
        return cover;
    }

    public void setImagepath(String imagepath) {
        this.cover = imagepath;
    }

    public int getPaye() {
        return category;
    }

    public void setPaye(int paye) {
        this.category = paye;
    }

    public int getSath() {
        return sath;
    }

    public void setSath(int sath) {
        this.sath = sath;
    }

    public String getCash() {
        return price;
    }

    public void setCash(String cash) {
        this.price = cash;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getDes() {
        return des;
    }

    public void setDes(int des) {
        this.des = des;
    }

    public String getAbout() {
        return excerpt;
    }

    public void setAbout(String about) {
        this.excerpt = about;
    }

    public int getLastseenPage() {
        return lastSeenPage;
    }

    public void setLastseenPage(int lastseenPage) {
        this.lastSeenPage = lastseenPage;
    }

    public void setElementValid() {
        // has sound
        if (has_sound.equals("true")) {
            music = 1;
        } else {
            music = 0;
        }

        // has description
        if (has_description.equals("true")) {
            des = 1;
        } else {
            des = 0;
        }

        // free when there is no price or the price is "0"
        if (price == null) {
            free = 1;
        } else if (price.equals("0")) {
            free = 1;
        } else {
            free = 0;
        }
    }

    /**
     * Shifts id by x rather than replacing it; a negative x lowers it.
     */
    void increasid(int x) {
        this.id += x;
    }
}
