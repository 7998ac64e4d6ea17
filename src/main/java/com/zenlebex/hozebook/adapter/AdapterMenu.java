/*
 * Supplies a fixed list of eight menu rows, each pairing a label with an icon, to an AdapterView.
 * Both arrays are read at the same index, and getCount uses only the label array, so the two must
 * stay the same length. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.zenlebex.hozebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlebex.hozebook.R;

public class AdapterMenu extends BaseAdapter {

    Context context;
    public LayoutInflater myinflater;

    String[] menuText;
    Integer[] icon;

    public AdapterMenu(Context c){
        myinflater=LayoutInflater.from(c);
        this.context=c;

        // Labels and icons match by index. A label added without an icon would throw
        // ArrayIndexOutOfBoundsException at setImageResource for that row.
        menuText=new String[]{"تنظیمات","به روز رسانی","ارسال نرم افزار","درباره ما","ارسال نظر","ارتباط مستقیم با مدیر","راهنمایی","کد تخفیف"};
        icon=new Integer[]{R.drawable.setting,R.drawable.update,R.drawable.share,R.drawable.aboutus,R.drawable.message,R.drawable.connect_manager,R.drawable.guide,R.drawable.code_takhfif};
    }

    @Override
    public int getCount() {
        return menuText.length;
    }

    @Override
    public Object getItem(int pos) {
        // The item is simply the boxed position, as is the id, so callers identify entries by
        // index.
        return pos;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        AdapterMenu.ViewHolder holder;
        // A recycled view already carries its holder in the tag, which avoids repeated
        // findViewById calls. Only new views are inflated.
        if (view == null) {
            view = myinflater.inflate(R.layout.item_menu, null);
            holder = new AdapterMenu.ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.textmenuitem);
            holder.icon =(ImageView) view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            holder = (AdapterMenu.ViewHolder) view.getTag();
        }

        holder.text.setText(menuText[position]);
        holder.icon.setImageResource(icon[position]);



        return view;
    }

    static class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
