/*
 * Shows a fixed list of questions and answers as an expandable list. When the view is created, the
 * layout is inflated and its list view is found. Then prepareListData fills a list of question
 * strings and a map from each question to its answer rows. Both structures are handed to
 * ExpandableListAdapter and attached to the list. The data must be built before the adapter is
 * constructed, since the adapter receives these field references.
 */
package com.zenlebex.hozebook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.adapter.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoalFragment extends Fragment {
    /**
     * Built in onCreateView from the header list and child map, so it is null until the view has
     * been created once.
     */
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * Group order on screen follows this list's insertion order, not the order of the HashMap
     * below.
     */
    List<String> listDataHeader;
    /**
     * Keyed by the full question text, so two identical question strings would share one entry,
     * and the later put would replace the earlier answer list.
     */
    HashMap<String, List<String>> listDataChild;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so any
     * setup belongs in the lifecycle methods, not here.
     */
    public SoalFragment() {
        // Required empty public constructor
    }


    /**
     * Only delegates to the superclass; all list setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Runs each time the fragment's view is rebuilt, so the data and adapter are recreated on
     * every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_soal, container, false);

        // The lookup goes through the freshly inflated view, because with attachToRoot false the
        // layout is not yet in the activity's hierarchy.
        expListView = (ExpandableListView) v.findViewById(R.id.lvExp);
        // preparing list data
        prepareListData();
        // getActivity() supplies the context; it is non-null here because onCreateView runs while
        // the fragment is attached.
        listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        return v;
    }

    /*
 * Preparing the list data
 */
    private void prepareListData() {
        // Fresh collections on every call keep a rebuilt view from appending a second copy of the
        // questions to the old lists.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Adding header data
        listDataHeader.add("آیا کتب خریداری شده بعد از حذف یا به روز شدن برنامه حذف میشوند؟");
        // A question's position in this list matters: the put calls below pair header index i with
        // answer list s(i+1), for example index 0 with s1 and index 12 with s13.
        listDataHeader.add("ذخیره سازی ابری در این برنامه چیست؟");
        listDataHeader.add("چرا برنامه رایگان ارائه نمی شود؟");
        listDataHeader.add("امکانات برنامه چیست؟");
        listDataHeader.add("چگونه می توان کتابی خرید؟");
        listDataHeader.add("آیا امکانش هست تمام دروس یک پایه را با هم خریداری کرد؟");
        listDataHeader.add("پس از پاک کرن برنامه یا ریست شدن گوشی، نیاز به پرداخت کتبی که از قبل خریداری شده است؟");
        listDataHeader.add("در صورتی که گوشی دیگری خریداری کرده ایم و دیگر از گوشی خودمان استفاده نمی کنیم می توانیم با همان نام کاربری وارد نرم افزار شویم؟");
        listDataHeader.add("چگونه محتوا را به حافظه مموری کارت منتقل کنیم؟");
        listDataHeader.add("چگونه می توان بر متن حاشیه یا از امکان هایلایت کردن استفاده کرد؟");
        listDataHeader.add("چگونه می توان سایز فونت کتاب را تغییر داد؟");
        listDataHeader.add("آیا می شود صوت ها را دانلود کرد و در حالت آفلاین هم گوش داد و برای دیگران فرستاد؟");
        listDataHeader.add("از کجا بفهمیم که این کتاب صوت یا شرح دارد و یا ندارد؟");



        // Adding child data
        List<String> s1 = new ArrayList<>();
        // Every answer list holds exactly one string, so each question expands to a single child
        // row.
        s1.add("خیر ، تمام کتب خریداری شده از طریق نرم افزار در اکانت کاربری شما ذخیره میگرددو با ورود به اکانت کاربری خود از هر تلفن دیگری قابلیت دسترسی به کتب خریداری شده را خواهید داشت.");

        List<String> s2 = new ArrayList<>();
        s2.add("شما میتوانید تمام هایلایت ها، یادداشت ها و صوتهایی که برای خود محبوب کرده اید را در اکانت خود ذخیره کنید تا از هر تلفن همراه دیگری بتوانید به آنها دسترسی پیدا کنید. ");

        List<String> s3 = new ArrayList<>();
        s3.add("این برنامه با همت و تلاش فراوان جوانان طلبه به توسط هزینه شخصی خودشان ساخته شده و واز لحاظ مالی از ارگان یا منبع خاصی تأمین نمی شود لذا تنها راه مرتفع هزینه آن (مانند سرور دانلود، حق الزحمة طلاب، برنامه نویس و...) فروش نرم افزار می باشد.");

        List<String> s4 = new ArrayList<>();
        // Items are joined with "\n" into one string, so the whole list shows in a single child
        // row, ending with a trailing newline.
        s4.add("امکانات برنامه شامل موارد ذیل می باشد:"+"\n"+
                "الف: مشاهده متن کامل تمامی کتب دروس حوزه"+"\n"+
                "ب: امکان کپی برداری از متن اصلی کتاب"+"\n"+
                "پ: صوت تدریس اساتید منطبق شده با متن "+"\n"+
                "ت: شرح متنی منطبق شده با درس"+"\n"+
                "ث: برجسته کردن (هایلایت) مطالب مهم هم در متن اصلی کتاب و هم در شرح"+"\n"+
                "ج: حاشیه زدن بر مطالب مهم هم در متن اصلی کتاب و هم در شرح"+"\n"+
                "چ: آزمون تستی برای هر درس"+"\n"+
                "ح: نمونه سوالات امتحانی همراه با پاسخ"+"\n"+
                "خ: کتب های مرجع هر درس"+"\n"+
                "د: حالت نور شب و تغییر سایز فونت"+"\n"+
                "ذ: قرار دادن فهرست برای هر درس"+"\n"+
                "ر: جستجو در کتاب"+"\n"
        );

        List<String> s5 = new ArrayList<>();
        s5.add("برای خرید کتاب و یا استفاده از هر امکانی در نرم افزار ابتدا شما باید یک پروفایل بسازید. برای این کار در صفحه اصلی نرم افزار روی منو کلیک می کنید و گزینه ثبت نام را انتخاب می کنید در آن جا فیلد های «نام کاربری، رمز عبور ، شماره همراه ، ایمیل» را وارد می کنید و گزینه ثبت نام را میزنید. بعد از این کار شما براحتی می توانید عملیات خرید را انجام دهید.");

        List<String> s6 = new ArrayList<>();
        s6.add("بله شما می توانید تمام دروس یک پایه را با 15% تخفیف خریداری بفرمایید. برای این کار در صفحه اصلی نرم افزار سمت چپ پایه مورد نظر گزینه “خرید کامل پایه با تخفیف” را بزنید. همچنین اگر شما بعضی از کتاب های یک پایه را خریداری کرده اید باز این امکان برای شما وجود دارد مابقی کتب خریداری نشده را با تخفیف دریافت کنید");

        List<String> s7 = new ArrayList<>();
        s7.add("به دلیل اینکه شما قبل از هر گونه عملیاتی در نرم افزار یک پروفایل ثبت کرده اید کافیست نام کاربری و رمز عبور خود را وارد کنید تا تمامی کتبی که از قبل خریداری کرده اید برای شما باز شود.");

        List<String> s8 = new ArrayList<>();
        s8.add("بله، اما از یک نام کاربری تنها در 2 گوشی می توانید استفاده کنید آن هم زمانی که از دستگاه اول در قسمت پروفایل گزینه خروج را حتما زده باشید");

        List<String> s9 = new ArrayList<>();
        // The second sentence is placed on its own line with "\n" inside the same single answer
        // string.
        s9.add("در صورت محدودیت در حافظه داخلی گوشی و برای داشتن محتوا در کارت حافظه جانبی (sd card) می بایست پوشه hb را به صورت دستی از حافظه داخلی به مموری کارت منتقل نمایید"+"\n"+"(دقت نمایید که حتما پوشه در روت یا همان مسیر اصلی مموری کارت باشد و از قرار دادن آن در شاخه های دیگر خودداری نمایید)."+"\n"
        );

        List<String> s10 = new ArrayList<>();
        s10.add("برای این کار کافیست انگشت خود را بر روی متن مورد نظر نگه دارید و متن خود را انتخاب کنید و از گزینه هایی که در قسمت بالا برای شما باز می شود گزینه مورد نظر خودتان را انتخاب کنید");

        List<String> s11 = new ArrayList<>();
        s11.add("به منظور این کار وارد صفحه اصلی نرم افزار می شویم واز قسمت منو گزینه تنظیمات را انتخاب می کنیم و در آنجا سایز دلخواه خودمان را تنظیم می کنیم.");

        List<String> s12 = new ArrayList<>();
        s12.add("زمانی که شما صوتی را در نرم افرار پخش می کنید در پنجره صوت یک آیکونی وجود دارد برای دانلود و پس از دانلود صوت شما می توانید تنها در نرم افزار در حالت آفلاین صوت را پخش کنید و همچنین نمی توانید صوت را به دیگران انتقال دهید.");

        List<String> s13 = new ArrayList<>();
        s13.add("در صفحه اصلی نرم افزار روی هر کتابی صوت یا شرح دارد علامتی خرده شده همچنین در قسمت توضیحات هر کتاب گفته شده .");

        // get(0) through get(12) depend on exactly thirteen headers having been added above;
        // removing a question without removing its put would throw IndexOutOfBoundsException, and
        // adding one needs a matching answer list and put.
        listDataChild.put(listDataHeader.get(0), s1); // Header, Child data
        listDataChild.put(listDataHeader.get(1), s2); // Header, Child data
        listDataChild.put(listDataHeader.get(2), s3); // Header, Child data
        listDataChild.put(listDataHeader.get(3), s4); // Header, Child data
        listDataChild.put(listDataHeader.get(4), s5); // Header, Child data
        listDataChild.put(listDataHeader.get(5), s6); // Header, Child data
        listDataChild.put(listDataHeader.get(6), s7); // Header, Child data
        listDataChild.put(listDataHeader.get(7), s8); // Header, Child data
        listDataChild.put(listDataHeader.get(8), s9); // Header, Child data
        listDataChild.put(listDataHeader.get(9), s10); // Header, Child data
        listDataChild.put(listDataHeader.get(10), s11); // Header, Child data
        listDataChild.put(listDataHeader.get(11), s12); // Header, Child data
        // The last pairing, index 12 with s13, must stay in step with the header list so that
        // every question has answer data in the map.
        listDataChild.put(listDataHeader.get(12), s13); // Header, Child data


    }

}
