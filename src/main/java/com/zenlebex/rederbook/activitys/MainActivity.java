/*
 * Shows a downloaded book as a swipeable pager of pages, with a contents drawer and buttons that
 * open the highlight, note, sound and search screens. onCreate reads the book id and start targets
 * from the intent. A background task then loads the paragraph list from content.json and the page
 * layout from info.json in the book's folder on external storage. When both are present, the pager
 * is built and each page fragment gets the paragraphs whose ids its page lists. Pages are held in
 * reverse order, so pager position p shows page NUM_PAGES - p, and the value saved as the
 * last-seen page is the pager position. Readers who are not logged in, or who have not bought the
 * book, get at most three pages and a notice.
 */
package com.zenlebex.rederbook.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.zenlebex.buybook.DetailsBookActivity;
import com.zenlebex.buybook.Paragraf;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.adapter.AdapteFehrest;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.fragments.ScreenSlidePageFragment;
import com.zenlebex.rederbook.models.Attach;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	public ImageButton btnHighlightList,btnMenu,search,favoritSound,btnQuickPage;
	public RelativeLayout Player;
	public TextView notText;
	public EditText notuser,nottitle;
	public Button notsave, handel;
	public ImageView notcancle;
	public ImageButton notsBtn;
	public SlidingDrawer slidingDrawer;
	public LinearLayout sacalPlayer;
	public ListView fehrest;
	public EditText etQuickPage;
	public List<Paragraf> mainList;
	public DatabaseManager db;
	public Book obj;
	public  Attach totalObj;
	public  AppBarLayout appBarLayout;
	public  DrawerLayout drawer;
	public  SharedPreferences shared;
	/**
	 * bookid is the database id. paragrafIdScroolTo and pageScroolTo are start targets taken from
	 * the intent. When the paragraph target is above zero it wins, because onPostExecute applies
	 * it after the page target.
	 */
	public int paragrafIdScroolTo, pageScroolTo, bookid, pageNumber;
	JSONArray list;
	public String macAddress;
	public AlertDialog alert;
	/**
	 * Recomputed in intializeAndDrawer from the stored text size and the screen width, then handed
	 * to every page fragment.
	 */
	public int sizePlay = 40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_main);

		db = new DatabaseManager(this);
		shared = getSharedPreferences("Prefs", MODE_PRIVATE);

		handel = (Button) findViewById(R.id.handle);

		Player = (RelativeLayout) findViewById(R.id.player);

		notText = (TextView) findViewById(R.id.nottext);
		notuser = (EditText) findViewById(R.id.notusertext);
		nottitle = (EditText) findViewById(R.id.nottitle);
		notsave = (Button) findViewById(R.id.notsave);
		notcancle = (ImageView) findViewById(R.id.notcancel);

		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
		sacalPlayer = (LinearLayout) findViewById(R.id.scalPlayer);
		fehrest = (ListView) findViewById(R.id.fehrest);
		etQuickPage = (EditText) findViewById(R.id.etquickpage);
		btnQuickPage = (ImageButton) findViewById(R.id.btnquickpage);
		fehrest = (ListView) findViewById(R.id.fehrest);

		Typeface font = Typeface.createFromAsset(getAssets(),"yekan.ttf");

		etQuickPage.setTypeface(font);

		notsave.setOnClickListener(this);
		notcancle.setOnClickListener(this);

		macAddress = Tools.getMacAddr(this);

		// Assigns the toolbar buttons and mPager, so it must run before the setOnClickListener
		// calls below, which use those buttons.
		intializeAndDrawer();

		// Must run before the task starts, because the task builds its file paths from obj's name.
		getObjectBook();

		new LoadBookTask().execute("");

		btnHighlightList.setOnClickListener(this);
		notsBtn.setOnClickListener(this);
		favoritSound.setOnClickListener(this);
		search.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnQuickPage.setOnClickListener(this);

		String root = Environment.getExternalStorageDirectory().toString();
		String indexPath = root+"/hb/docs/"+obj.getName()+"/themp/index.json";
		// A missing index.json gives an empty string, which setFehrest cannot parse as JSON, so
		// the contents list is left without an adapter.
		String indexJson = readFromFile(indexPath);

		setFehrest(indexJson);

		// The tutorial shows only on the reader's first launch, and the flag is written before it
		// is shown.
		boolean firstRead = shared.getBoolean("firstRead",false);

		if (!firstRead){
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("firstRead",true);
			editor.apply();
			Tools.learnReadBook(this,this);
		}

		// The alert is kept in a field so the button handler can dismiss it; because
		// setCancelable(false) is set, only that button closes it. The three-page limit for the
		// same condition is applied separately in getPages.
		if(!Tools.login(this) || !db.isSell(bookid)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("برای مشاهده متن کامل کتاب باید کتاب را خریداری کنید و یا وارد حساب کاربری خود شده باشید.")
					.setCancelable(false)
					.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							alert.dismiss();
						}
					});
			alert = builder.create();
			alert.show();
		}

	}

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Holds one int array of paragraph ids per page. getPages fills it in reverse page order, so
	 * index 0 holds the last page.
	 */
	public ArrayList<int []> pages =new ArrayList<>();
	/**
	 * Replaced by pages.size() in LoadBookTask; until then, the quick-page button computes
	 * positions from 5.
	 */
	private int NUM_PAGES = 5;


	/**
	 * Returns the pager position of the first page whose id list holds paragrafId, scanning from
	 * position 0; an id found on no page gives 0. Example: pages [[7,8],[5,6]] with id 6 gives 1.
	 */
	private int focusOnView(int paragrafId){

		int p=0;
		for (int i= 0; i<pages.size() ; i++ ){
			for (int j=0; j<pages.get(i).length; j++){

				if(pages.get(i)[j]==paragrafId){
					p=i;
					return p;
				}

			}
		}

		return p;
	}

	void getPages(String r){
		// A missing or empty info file leaves the book with no pages.
		if (r.trim().isEmpty())
			return;
		JsonParser parser = new JsonParser();
		JsonObject jObj = parser.parse(r).getAsJsonObject();

		// An empty "array" means the book has no page layout. Otherwise "array" is an object keyed
		// "1", "2", and so on, each key holding the paragraph ids of that page.
		if (!jObj.getAsJsonObject("pages").get("array").toString().equals("[]")){
			JsonObject pagesArray = jObj.getAsJsonObject("pages").getAsJsonObject("array");

			// The page count is the number of comma-separated parts in the JSON text of the offset
			// value; for example, [0,40,95] gives 3. The keys of "array" are not counted.
			int countOfChild = jObj.getAsJsonObject("pages").get("offset").toString().split(",").length;

			if (countOfChild>3){ //free bookes read only first 3 page
				db = new DatabaseManager(this);
				// Unless the reader is logged in and has bought the book, only keys 1 to 3 are
				// read.
				if(!( Tools.login(this) && db.isSell(bookid) )){
					countOfChild = 3;
				}
			}

			for (int j = 0; j<countOfChild; j++){
				JsonArray arr = pagesArray.getAsJsonArray(""+(j+1));
				int [] numbers = new int[arr.size()];

				for(int i = 0;i < arr.size(); i++)
					numbers[i] = arr.get(i).getAsInt();

				// Inserting at index 0 reverses the order: with 3 pages the list ends as [page3,
				// page2, page1], so position 2 shows page 1.
				pages.add(0,numbers) ;
			}
		}
	}

	void intializeAndDrawer(){

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		// The text size comes from preferences, with 15 as the default, and feeds sizePlay for the
		// page fragments.
		int sizetext = shared.getInt("size", 15);
		sizePlay = (int) ((sizetext*5)*(sizetext/width)/1.7);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
		btnHighlightList = (ImageButton) findViewById(R.id.highlit_list);
		btnMenu = (ImageButton) findViewById(R.id.menu);
		notsBtn = (ImageButton) findViewById(R.id.nots);
		favoritSound = (ImageButton) findViewById(R.id.fs);
		search = (ImageButton) findViewById(R.id.serch);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Found here so the toolbar and index can read it before the pages load, or for a book
		// with no pages; a pager without an adapter stays at index 0.
		mPager = (ViewPager) findViewById(R.id.pager);
		drawer.closeDrawer(Gravity.LEFT);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer. Otherwise it starts the book's details screen with the
		// book id and finishes this activity.
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			Intent i = new Intent(MainActivity.this, DetailsBookActivity.class);
			i.putExtra("id", bookid);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		Intent i = null;

		switch (v.getId()) {
			case R.id.notcancel:
				handel.performClick();
				notuser.setText("");
				nottitle.setText("");
				notText.setText("");
				break;
			case R.id.highlit_list:
				// Each of these four buttons passes the book id and the current pager position,
				// not the displayed page number, under "page", and then finishes this activity.
				i = new Intent(MainActivity.this, TabHighlightActivity.class);
				i.putExtra("id", bookid);
				i.putExtra("page",mPager.getCurrentItem());
				startActivity(i);
				finish();
				break;
			case R.id.nots:
				Intent j = new Intent(MainActivity.this,HighlightsActivity.class);
				j.putExtra("id", bookid);
				j.putExtra("page",mPager.getCurrentItem());
				startActivity(j);
				finish();
				break;
			case R.id.fs:
				Intent k = new Intent(MainActivity.this,FavoritSoundActivity.class);
				k.putExtra("id", bookid);
				k.putExtra("page",mPager.getCurrentItem());
				startActivity(k);
				finish();
				break;
			case R.id.serch:
				Intent m = new Intent(MainActivity.this,SerchInText.class);
				m.putExtra("id", bookid);
				m.putExtra("page",mPager.getCurrentItem());
				startActivity(m);
				finish();
				break;
			case R.id.menu:

				if (drawer.isDrawerOpen(Gravity.LEFT)) {
					drawer.closeDrawer(Gravity.LEFT);
				} else {
					drawer.openDrawer(Gravity.LEFT);
				}
				break;
			case R.id.btnquickpage:

				int pageToThis;
				try {
					// Converts a typed page number into a pager position: with 5 pages, page 2 is
					// position 3.
					pageToThis = NUM_PAGES - Integer.parseInt(etQuickPage.getText().toString());
				} catch (NumberFormatException e) {
					// empty or non-numeric page number: stay on the current page
					break;
				}
				mPager.setCurrentItem(pageToThis);

			default:
				break;
		}

	}

	void getObjectBook() {

		// get intent extra data
		int id, par, page;
		// Bundle.getInt gives 0 for a missing key, so an absent par or page acts as no target. A
		// page extra of 0 cannot be requested; it falls back to the saved last-seen position.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			id = -1;
			par = -1;
			page = -1;
		} else {
			id = extras.getInt("id");
			par = extras.getInt("par");
			page = extras.getInt("page");
		}
		bookid = id;
		paragrafIdScroolTo = par;
		obj = db.getBook(id);

		if(page > 0)
			pageScroolTo = page;
		else
			pageScroolTo =obj.getLastseenPage();

	}

	/**
	 * Reads the whole file and ends every line with '\n'. Any IOException, including a missing
	 * file, is swallowed and whatever was read so far is returned, so a missing file gives an
	 * empty string.
	 */
	String readFromFile(String url) {

		File file = new File(url);

		StringBuilder text = new StringBuilder();

		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();
		} catch (IOException e) {

		}

		return text.toString();

	}

	private final Type PARAGRAF_LIST_TYPE = new TypeToken<List<Paragraf>>() {}.getType();

	/**
	 * Returns null only when the file cannot be opened, and onPostExecute treats null as a book
	 * with no content.
	 */
	List<Paragraf> readFromFileGson(String url) {

		Gson gson = new Gson();
		JsonReader reader = null;

		try {
			reader = new JsonReader(new FileReader(url));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		List<Paragraf> data = gson.fromJson(reader, PARAGRAF_LIST_TYPE);
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Stores in each paragraph the index of the first '#' in its text, or -1 when there is none.
	 * The list is changed in place and then returned.
	 */
	List<Paragraf> setGsonObjrct(List<Paragraf> paragrafs){

		for(int i = 0;i<paragrafs.size();i++){
			paragrafs.get(i).sharhindex = paragrafs.get(i).text.indexOf('#');
		}

		return paragrafs;
	}

	/**
	 * Parses the contents index as a JSON array. A parse failure is logged and leaves the list
	 * without an adapter or click handler.
	 */
	void setFehrest(String s) {

		try {
			list = new JSONArray(s);
			fehrest.setAdapter(new AdapteFehrest(this,list));

			fehrest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// A contents entry jumps to the page that contains its part_id, read from
						// the list field filled by the latest call.
						int i = list.getJSONObject(position).getInt("part_id");
						mPager.setCurrentItem(focusOnView(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Gathers every paragraph in mainList whose id matches, in the order the page lists
			// its ids. An id with no matching paragraph is dropped, and an id shared by several
			// paragraphs adds each of them. The cost is the page size times the size of mainList.
			int []numberParagrafInPage = pages.get(position);
			ArrayList<Paragraf> paragrafInPage = new ArrayList<>();
			for (int u = 0;u<numberParagrafInPage.length;u++){
				for (int z=0;z<mainList.size();z++){
					if (mainList.get(z).id == numberParagrafInPage[u]){
						paragrafInPage.add(mainList.get(z));
					}
				}
			}

			// The fragment's page number counts from the end: with 5 pages, position 0 is page 5.
			return new ScreenSlidePageFragment(paragrafInPage,bookid,sizePlay,macAddress,(NUM_PAGES-position));
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
	
	public class LoadBookTask extends AsyncTask<String, Void, List<Paragraf>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Paragraf> doInBackground(String... params) {
			String root = Environment.getExternalStorageDirectory().toString();
			String url = root+"/hb/docs/"+obj.getName()+"/themp/content.json";
			List<Paragraf> r = readFromFileGson(url);

			String infoPath = root+"/hb/docs/"+obj.getName()+"/themp/info.json";
			String infoJson = readFromFile(infoPath);
			getPages(infoJson);
			NUM_PAGES=pages.size();
			
			return r;
		}

		@Override
		protected void onPostExecute(List<Paragraf> s) {
			// mainList stays unset when the book has no pages or no content, and no pager adapter is
			// attached in that case.
			if(pages.size()>0 && s != null){
				mainList = setGsonObjrct(s);
				mPager = (ViewPager) findViewById(R.id.pager);
				mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
				mPager.setAdapter(mPagerAdapter);

				// ViewPager clamps an index past the end, so this opens the last position, which
				// holds page 1, unless a target below replaces it.
				mPager.setCurrentItem(NUM_PAGES);

				if(shared.getBoolean("nightmod",false)){
					mPager.setBackgroundColor(Color.BLACK);
				}else {
					mPager.setBackgroundColor(Color.WHITE);
				}

				// The saved or requested position is applied first and the paragraph target after
				// it, so the paragraph target wins when both are set.
				if(pageScroolTo > 0) {
					mPager.setCurrentItem(pageScroolTo);
				}
				if(paragrafIdScroolTo > 0) {
					mPager.setCurrentItem(focusOnView(paragrafIdScroolTo));
				}

				// The listener is added after the initial jumps, so those jumps are not written
				// back as last-seen. Each later selection stores its pager position in the
				// database.
				mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						Log.i("updateLastSeenPage",""+position);
						db.updateLastSeenPage(bookid, position);

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}

				});

				// The loading text is hidden only on success; when the book has no content it
				// stays visible beside the toast.
				TextView tv= (TextView)findViewById(R.id.tvload);
				tv.setVisibility(View.INVISIBLE);


			}else {
				Toast.makeText(MainActivity.this, "متن این کتاب به زودی بار گذاری میگردد.", Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(s);
		}
	}

}
