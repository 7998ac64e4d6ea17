package com.zenlebex.hozebook.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;

import java.io.ByteArrayOutputStream;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shared helpers of the screens: the server address, the network and login state, and the user
 * data kept in the "Prefs" file.
 */
public class Tools {

    /**
     * User fields stored by setData, under the same keys the screens read back.
     */
    static final String[] USER_KEYS = {"id", "username", "fullname", "gender", "age", "email", "tel",
            "national_code", "birthday", "city", "state", "postal_code", "address", "avatar", "date"};

    /**
     * Base address of the server, ending with a slash. The system property "hozebook.server"
     * points it at another server, such as a stand-in on this machine.
     */
    public static String getMainAddress() {
        return System.getProperty("hozebook.server", "http://books.example/");
    }

    public static boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean login(Context c) {
        return c.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getBoolean("login", false);
    }

    /**
     * Hardware address of the wifi interface, which identifies the device to the server. Without
     * one the generic "02:00:00:00:00:00" is sent, as Android itself reports.
     */
    public static String getMacAddr(Context c) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!nif.getName().equalsIgnoreCase("wlan0") || mac == null)
                    continue;
                StringBuilder res = new StringBuilder();
                for (byte b : mac)
                    res.append(String.format("%02X:", b));
                if (res.length() > 0)
                    res.deleteCharAt(res.length() - 1);
                return res.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Stores the user's fields; a JSON null is kept as the text "null", which the profile screen
     * treats as empty.
     */
    public static void setData(JsonObject user, Context c) {
        SharedPreferences.Editor editor = c.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit();
        for (String key : USER_KEYS) {
            JsonElement value = user.get(key);
            editor.putString(key, value == null || value.isJsonNull() ? "null" : value.getAsString());
        }
        editor.apply();
    }

    public static void settocken(JsonObject access, Context c) {
        SharedPreferences.Editor editor = c.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit();
        editor.putString("token", access.get("token").getAsString());
        editor.apply();
    }

    /**
     * Forgets the signed-out user: the stored fields, token, password and avatar.
     */
    public static void deleteData(Context c) {
        SharedPreferences.Editor editor = c.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit();
        for (String key : USER_KEYS)
            editor.remove(key);
        editor.remove("token").remove("pass").remove("ax2");
        editor.apply();
    }

    /**
     * Keeps the avatar as base64 text, read by the drawer header ("avatar") and the profile
     * screen ("ax2").
     */
    public static void setimage(Context c, String base64) {
        SharedPreferences.Editor editor = c.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit();
        editor.putString("avatar", base64);
        editor.putString("ax2", base64);
        editor.apply();
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns null when the text is not base64 (the server's avatar address before the picture is
     * fetched) or not an image.
     */
    public static Bitmap decodeBase64(String input) {
        try {
            byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The first-level books that ship with the app, one or two per paye (1 to 6); their ids are
     * the server's ids.
     */
    public static ArrayList<Book> addData() {
        ArrayList<Book> books = new ArrayList<>();
        books.add(new Book(1, "امثله", R.drawable.cover_1, "", "مؤلف ناشناس", 1, 1, 1, 1, 1, "0",
                "آموزش ساخت کلمات عربی و صرف افعال برای آغاز درس.", 0));
        books.add(new Book(2, "صرف میر", R.drawable.cover_1, "", "میر سید شریف", 0, 0, 1, 1, 1, "15000",
                "قواعد صرف عربی به زبان فارسی.", 0));
        books.add(new Book(5, "عوامل", R.drawable.cover_2, "", "ملا محسن", 0, 0, 0, 2, 1, "12000",
                "عوامل نحوی و اثر آن ها در اعراب کلمه.", 0));
        books.add(new Book(6, "هدایه", R.drawable.cover_3, "", "مؤلف ناشناس", 0, 1, 0, 3, 1, "0",
                "نحو مقدماتی برای طلاب پایه سوم.", 0));
        books.add(new Book(8, "منطق مظفر", R.drawable.cover_4, "", "محمدرضا مظفر", 1, 0, 0, 4, 1, "20000",
                "مباحث الفاظ، تصورات و تصدیقات منطق.", 0));
        books.add(new Book(10, "اصول فقه", R.drawable.cover_5, "", "محمدرضا مظفر", 0, 0, 1, 5, 1, "25000",
                "مباحث الفاظ و ملازمات عقلیه در اصول فقه.", 0));
        books.add(new Book(12, "لمعه", R.drawable.cover_6, "", "شهید اول", 1, 0, 1, 6, 1, "30000",
                "دوره فقه استدلالی از طهارت تا دیات.", 0));
        return books;
    }

    /**
     * A short guide to the main screen. It counts as seen once its button is tapped, so
     * MainMenu.lern() shows it again until the user has read it.
     */
    public static void learn(Activity a, final Context c) {
        new AlertDialog.Builder(a)
                .setTitle("راهنما")
                .setMessage("• کتاب های هر سطح در زبانه های بالای صفحه هستند و کتاب های خریداری شده در «کتاب های من».\n"
                        + "• با لمس هر کتاب جزئیات آن باز میشود و با سه نقطه کنار آن میتوانید کتاب را مطالعه کنید.\n"
                        + "• از منوی کناری وارد حساب کاربری شوید، تنظیمات را تغییر دهید یا کد تخفیف وارد کنید.\n"
                        + "• دکمه ابر، هایلایت ها و یادداشت های شما را در حساب کاربری ذخیره میکند.")
                .setPositiveButton("متوجه شدم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        c.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putBoolean("firstLearn", true).apply();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * A short guide to the reader, shown on the first opening of a book.
     */
    public static void learnReadBook(Activity a, Context c) {
        new AlertDialog.Builder(a)
                .setTitle("راهنمای مطالعه")
                .setMessage("• برای رفتن به صفحه بعد صفحه را بکشید؛ فهرست و پرش به صفحه در منوی کناری است.\n"
                        + "• متن را نگه دارید و انتخاب کنید تا یادداشت بنویسید، هایلایت کنید یا کپی کنید.\n"
                        + "• با لمس نماد صوت، صوت درس و با لمس نماد شرح، شرح مطلب نمایش داده میشود.\n"
                        + "• اندازه متن و حالت شب از تنظیمات صفحه اصلی تغییر میکند.")
                .setPositiveButton("متوجه شدم", null)
                .show();
    }
}
