/*
 * Plain JUnit checks that a Book parsed by Gson turns the server's text fields into integer music,
 * description and free flags once setElementValid has run.
 */
package com.zenlebex.hozebook.models;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BookTest {

    private static Book parsed(String json) {
        Book b = new Gson().fromJson(json, Book.class);
        // The flags are checked only after setElementValid, which turns the parsed text fields
        // into them.
        b.setElementValid();
        return b;
    }

    private static void assertFlags(int music, int des, int free, Book b) {
        assertEquals("music", music, b.getMusic());
        assertEquals("des", des, b.getDes());
        assertEquals("free", free, b.getFree());
    }

    @Test
    public void flagsFollowTheServersTextFields() {
        // Only the exact lowercase text "true" sets the music or description flag; "True", "1" and
        // "" all give 0. The price "0", a null price, or no price at all counts as free, while
        // "15000" does not.
        assertFlags(1, 0, 0, parsed("{\"has_sound\":\"true\",\"has_description\":\"false\",\"price\":\"15000\"}"));
        assertFlags(0, 1, 1, parsed("{\"has_sound\":\"True\",\"has_description\":\"true\",\"price\":\"0\"}"));
        assertFlags(0, 0, 1, parsed("{\"has_sound\":\"false\",\"has_description\":\"1\",\"price\":null}"));
        assertFlags(0, 0, 1, parsed("{\"has_sound\":\"\",\"has_description\":\"\"}"));
    }
}
