/*
 * Dialog that lists counts of added and deleted highlights, notes and sounds and, on send, posts
 * the prepared data string to api/v2/HNS together with the device mac and the saved token. When
 * the server answers done true, highlighseenk, notseenk and soundseenk apply its per-item
 * confirmations to the local DatabaseManager. The hosting activity then gets setSeenkServer and
 * the dialog closes. The progress dialog created by the send handler is dismissed in the callback
 * on every outcome, so post must only run after that dialog exists.
 */
package com.zenlebex.hozebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.database.DatabaseManager;

public class DialogUpdateCloud extends Dialog {
    /**
     * Must be a MainMenu, because the success path casts it to call setSeenkServer.
     */
    public Activity c;
    public Dialog d;
    Button send;
    TextView tv;
    SharedPreferences shared ;
    /**
     * These counts are only shown in the text; what is sent is data.
     */
    int addedHighlights,deletedHighlights,addedNotes,deletedNotes,addedSounds,deletedSounds;
    String data;
    ProgressDialog dialog;
    DatabaseManager db;

    public DialogUpdateCloud(Activity a, int addedHighlights,int deletedHighlights,int addedNotes,int deletedNotes,int addedSounds,int deletedSounds,String data) {
        super(a);
        this.c = a;
        this.addedHighlights = addedHighlights;
        this.deletedHighlights = deletedHighlights;
        this.addedNotes = addedNotes;
        this.deletedNotes = deletedNotes;
        this.addedSounds = addedSounds;
        this.deletedSounds = deletedSounds;
        this.data = data;

        // Shared "Prefs" supply the token; "naboode" is posted when none is saved.
        shared = c.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        db=new DatabaseManager(a);



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_cloud);
        send = (Button) findViewById(R.id.btnsend);
        tv = (TextView) findViewById(R.id.text);
        // Builds one line for each kind of change, with the added count first and the deleted
        // count second.
        tv.setText("تغییرات جدید شما شامل : \n"+addedHighlights+" هایلایت جدید و حذف "+deletedHighlights+"\n"+addedNotes+" یادداشت جدید و حذف "+deletedNotes+"\n"+addedSounds+" صوت محبوب جدید و حذف "+deletedSounds);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new non-cancelable progress dialog blocks input while the request is in
                // flight.
                dialog=new ProgressDialog(c);
                dialog.setMessage("در حال ارسال اطلاعات");
                dialog.setCancelable(false);
                dialog.show();
                post();
            }
        });
    }

    public void post(){

        Ion.with(c)
                .load(Tools.getMainAddress()+"api/v2/HNS")
                .setBodyParameter("mac",Tools.getMacAddr(c))
                .setBodyParameter("token",shared.getString("token","naboode"))
                .setBodyParameter("data",data)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Ion passes a null result when the request or JSON parsing fails.
                        if (result!=null){
                        // toString gives JSON text, so only a JSON boolean true matches; a string
                        // "true" serializes with quotes and fails.
                        if (result.get("done").toString().equals("true")){
                            Log.i("rrrr",result.get("result").toString());

                            // Highlights, notes and sounds are applied in turn; each expects its
                            // own object under "result".
                            highlighseenk(result);
                            notseenk(result);
                            soundseenk(result);
                            MainMenu mainMenu=(MainMenu)c;
                            mainMenu.setSeenkServer();

                            Toast.makeText(c, "به روز رسانی با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            DialogUpdateCloud.this.dismiss();
                        }else {
                            // When done is not true, the server's "msg" is shown and the dialog
                            // stays open for a retry.
                            Toast.makeText(c, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                        }else
                            Toast.makeText(c, "عدم دسترسی به سرور", Toast.LENGTH_SHORT).show();
                        // Reached for success, server refusal and null result alike.
                        dialog.dismiss();

                    }
                });


    }

    /**
     * Each confirmed added highlight has its local highlight_id replaced by the server's new_id,
     * and each confirmed deletion is removed locally; entries with done false are left unchanged.
     */
    void highlighseenk(JsonObject result){
        JsonObject obj=result.get("result").getAsJsonObject();
        JsonObject highlights =obj.get("highlights").getAsJsonObject();
        JsonArray highlightAdded = highlights.get("added").getAsJsonArray();
        JsonArray  highlightdeleted = highlights.get("deleted").getAsJsonArray();
        for (int i=0;i<highlightAdded.size();i++){
            JsonObject jobj = highlightAdded.get(i).getAsJsonObject();
            if (jobj.get("done").getAsBoolean()){
                db.updateHighlightId(jobj.get("highlight_id").getAsInt(),jobj.get("new_id").getAsInt());
            }
        }
        for (int i=0;i<highlightdeleted.size();i++){
            JsonObject jobj = highlightdeleted.get(i).getAsJsonObject();
            if (jobj.get("done").getAsBoolean()){
                db.deleteHighlight(jobj.get("highlight_id").getAsInt());
            }
        }
    }

    /**
     * Sounds are keyed only by text_id: a confirmed addition calls updateSoundId with no new id,
     * and a confirmed deletion calls deleteFavorit.
     */
    void soundseenk(JsonObject result){
        JsonObject obj=result.get("result").getAsJsonObject();
        JsonObject sounds =obj.get("sounds").getAsJsonObject();
        JsonArray Added = sounds.get("added").getAsJsonArray();
        JsonArray  deleted = sounds.get("deleted").getAsJsonArray();
        for (int i=0;i<Added.size();i++){
            JsonObject jobj = Added.get(i).getAsJsonObject();
            if (jobj.get("done").getAsBoolean()){
                db.updateSoundId(jobj.get("text_id").getAsInt());
            }
        }
        for (int i=0;i<deleted.size();i++){
            JsonObject jobj = deleted.get(i).getAsJsonObject();
            if (jobj.get("done").getAsBoolean()){
                db.deleteFavorit(jobj.get("text_id").getAsInt());
            }
        }
    }

    /**
     * Same shape under "notes", keyed by not_id. Confirmed added entries get new_id, and confirmed
     * deleted ones are removed through deletNot.
     */
    void notseenk(JsonObject result){
        JsonObject obj=result.get("result").getAsJsonObject();
        JsonObject notes =obj.get("notes").getAsJsonObject();
        JsonArray Added = notes.get("added").getAsJsonArray();
        JsonArray  deleted = notes.get("deleted").getAsJsonArray();
        for (int i=0;i<Added.size();i++){
            JsonObject jobj = Added.get(i).getAsJsonObject();
            if (jobj.get("done").getAsBoolean()){
                db.updateNotId(jobj.get("not_id").getAsInt(),jobj.get("new_id").getAsInt());
            }
        }
        for (int i=0;i<deleted.size();i++){
            JsonObject jobj = deleted.get(i).getAsJsonObject();
            if (jobj.get("done").getAsBoolean()){
                db.deletNot(jobj.get("not_id").getAsInt());
            }
        }
    }

}
