/*
 * Registers a new account from a five-field form. On success it stores the returned user data and
 * access token and restarts the host activity in the logged-in state. The button handler hides the
 * keyboard, checks connectivity, requires every field to be non-blank and both password entries to
 * match, then calls post. post shows a progress dialog that cannot be cancelled and sends the form
 * with Ion. Its callback closes that dialog on every path and, when done is true, calls
 * setLoginMod, which writes the login flag and password to the Prefs preferences and relaunches
 * the activity.
 */
package com.zenlebex.hozebook.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.tools.Tools;

public class MenuRegist extends Fragment {

    /**
     * Set in onCreateView and read later by the click handler; setLoginMod reads the password
     * field again after the request completes.
     */
    EditText usename,pass,repass,email,phone;
    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_menu_regist,container,false);
        usename=(EditText)view.findViewById(R.id.usename);
        pass=(EditText)view.findViewById(R.id.pass);
        repass=(EditText)view.findViewById(R.id.repass);
        phone=(EditText)view.findViewById(R.id.phonenumber);
        email=(EditText)view.findViewById(R.id.email);

        // A single progress dialog is created per view and reused by every registration attempt.
        dialog=new ProgressDialog(getActivity());
        Button btnregist=(Button) view.findViewById(R.id.menubtnregist);
        btnregist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if(Tools.isOnline(getActivity())){
                    String strusename=usename.getText().toString();
                    String strpass=pass.getText().toString();
                    String strrepass=repass.getText().toString();
                    String strEmail=email.getText().toString();
                    String strphone=phone.getText().toString();


                    // The blank check trims each field, so input of only spaces is rejected. The
                    // password comparison below does not trim, so "abc" and "abc " count as
                    // different.
                    if (strusename.trim().equals("")||strpass.trim().equals("")||strrepass.trim().equals("")||
                            strEmail.trim().equals("")||strphone.trim().equals("")) {
                        Snackbar.make(v, "تمام فیلد ها را پر کنید", Snackbar.LENGTH_LONG).setAction("Action", null).show();

                    } else if (!strpass.equals(strrepass)) {
                        Snackbar.make(v, "پسودهای وارد شده یکسان نمی باشند", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        post(strusename,strpass,strphone,strEmail,v);
                    }
                }
                else
                    Snackbar.make(v, "اینترنت متصل نیست", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });
        return view;
    }

    void post(String user,String pass,String phone, String email, final View v) {
        dialog.setMessage("در حال دریافت اطلاعات");
        // The dialog cannot be cancelled by the user while the request runs, so every callback
        // path has to dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        String macAddress=Tools.getMacAddr(getActivity());
        Ion.with(getContext())
                .load(Tools.getMainAddress()+"api/v2/register")
                .setBodyParameter("username", user)
                .setBodyParameter("mobile", phone)
                .setBodyParameter("email", email)
                .setBodyParameter("password", pass)
                .setBodyParameter("mac",macAddress)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if(result!=null) {
                            // On success the reply must carry data.user and data.access objects;
                            // both are read without a presence check.
                            if (result.get("done").toString().equals("true")) {

                                JsonObject o = result.get("data").getAsJsonObject().get("user").getAsJsonObject();
                                // The user object is stored through Tools.setData and the access
                                // object through Tools.settocken before setLoginMod writes the
                                // login flag.
                                Tools.setData(o, getActivity());//User data
                                o = result.get("data").getAsJsonObject().get("access").getAsJsonObject();
                                Tools.settocken(o, getActivity());
                                setLoginMod();
                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                dialog.dismiss();
                            }
                            else
                            {
                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                dialog.dismiss();
                            }

                        } else {
                            Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            dialog.dismiss();
                        }

                        // Dismissing a dialog that is already dismissed does nothing, so this
                        // trailing call closes the dialog whichever branch ran.
                        dialog.dismiss();

                    }
                });

    }

    /**
     * Runs only after a successful registration. It reads the password from the form again, so the
     * field must still hold the value that was sent.
     */
    void setLoginMod(){
        SharedPreferences shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // The register panel is looked up in the activity's view tree, not in this fragment's
        // view; it plays the payin_kharej animation and is then made invisible.
        LinearLayout registview=(LinearLayout)getActivity().findViewById(R.id.registviewmenu);
        Animation animFadein = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.payin_kharej);
        registview.startAnimation(animFadein);
        registview.setVisibility(View.INVISIBLE);
        editor.putBoolean("login", true);
        editor.apply();

        // Both puts go through the same editor, so this second apply writes the password on top of
        // the login flag already saved.
        editor.putString("pass",pass.getText().toString());
        editor.apply();
        // Finishing the activity and starting it again with its own intent rebuilds the screen in
        // the logged-in state.
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);

        dialog.dismiss();
    }
}
