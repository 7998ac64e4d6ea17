/*
 * Holds one attachment record as public fields. The six-argument constructor stores its path
 * argument in url and leaves path, panevis and text null. The three-argument one puts path into
 * name and sets only start and type besides.
 */
package com.zenlebex.rederbook.models;

public class Attach {
    public int type;
    public String name, url;
    public String panevis;
    public int start;
    public int idParagraf;
    public int idBook;
    public String path;
    public String text;
    public Attach(int start, int type, String name, String path, int numberpargraf, int id) {
        this.start = start;
        this.name = name;
        this.url = path;
        this.type = type;
        this.idParagraf = numberpargraf;
        this.idBook = id;
    }
    public Attach(int start, int type, String path) {
        this.start = start;
        this.name = path;
        this.type = type;
    }
}
