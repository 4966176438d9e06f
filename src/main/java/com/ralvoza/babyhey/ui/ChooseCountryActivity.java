/*
 * Shows a country list grouped by letter, each row with its dial code, and returns the chosen
 * country to the caller. A background thread makes sure a plist file for the device language
 * exists on storage, copying it from assets when it is missing. It parses that file with
 * PlistHandler into a map keyed by letter, and splits each entry at "+" into a name and a code in
 * the shared countrys list. Messages to handler then rebuild the adapter on the main thread.
 * Tapping a row, or the optional "all" header, sets RESULT_OK with countryId and country extras
 * and finishes.
 */
package com.ralvoza.babyhey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.PingyinAdapter;
import com.ralvoza.babyhey.bean.CountryBean;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.PlistHandler;
import com.ralvoza.babyhey.view.FancyIndexer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.SAXException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择国家Activity
 */
@ContentView(R.layout.activity_country_choose)
public class ChooseCountryActivity extends BaseActivity{
	/**
	 * Only the exact language code "zh" selects the Chinese plist. Every other language uses the
	 * English one, both when reading the file and when copying it from assets.
	 */
	private String locale = Locale.getDefault().getLanguage();
	@ViewInject(R.id.top_back)
	private ImageView back;
	@ViewInject(R.id.lv_content)
	private ExpandableListView mListView;
	private PingyinAdapter<CountryBean> countryAdapter;
	private LayoutInflater mInflater;
	private View topView;
	/**
	 * Read from the "type" intent extra in initView. Only the value 1 adds the header row.
	 */
	private int type = 0; //1:列表顶部显示“全部”选项

	/**
	 * Keys are looked up in the parsed map in this order, so groups are added A to Z. Letters that
	 * have no entry in the map are skipped.
	 */
	String[] zimu = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X","Y", "Z" };
	/**
	 * Filled by the loader thread and handed to the adapter in setViews on the main thread.
	 */
	ArrayList<CountryBean> countrys = new ArrayList<CountryBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	private void initView(){
		type = getIntent().getIntExtra("type", 0);
		if(type == 1){
			mInflater = LayoutInflater.from(this);
			// The header reuses the country row layout but hides the code field, so only the "all"
			// label shows.
			topView = mInflater.inflate(R.layout.group_country_item, null);
			mListView.addHeaderView(topView);
			TextView nameTv = (TextView) topView.findViewById(R.id.name);
			TextView codeTv = (TextView) topView.findViewById(R.id.code_tv);
			nameTv.setText(getString(R.string.all));
			codeTv.setVisibility(View.GONE);
			topView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Empty strings in both extras tell the caller that "all" was chosen rather
					// than one country.
					intent.putExtra("countryId", "");
					intent.putExtra("country", "");
					ChooseCountryActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
		
		// 设置点击效果
		mListView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
		FancyIndexer mFancyIndexer = (FancyIndexer) findViewById(R.id.bar);
		mFancyIndexer
			.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
		
				@Override
				public void onTouchLetterChanged(String s) {
					// Any exception is swallowed. A touch before the first setViews, while
					// countryAdapter is still null, is simply ignored.
					try {
						for (int i = 0, j = countryAdapter.getKeyMapList().getTypes()
							.size(); i < j; i++) {
							String str = countryAdapter.getKeyMapList().getTypes()
									.get(i);
							// Letters are compared case-insensitively with the adapter's group
							// keys. The match index is passed to setSelectedGroup to scroll the
							// list there.
							if (s.toUpperCase().equals(str.toUpperCase())) {
								mListView.setSelectedGroup(i);
							}
						}
					} catch (Exception e) {
					}
				}
		});
		new Thread(new Runnable() {
			
			public void run() {
				File countryFile = null;
				try {
					// A file already on storage is reused as is. The asset is copied only when the
					// file is missing.
					if(locale.equals("zh")){
						countryFile = new File(Constants.COUNTRY_PATH);
						if(!countryFile.exists()){
							copyBigDataToSD(Constants.COUNTRY_PATH);
						}
					}else{
						countryFile = new File(Constants.COUNTRY_EN_PATH);
						if(!countryFile.exists()){
							copyBigDataToSD(Constants.COUNTRY_EN_PATH);
						}
					}
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser saxparser = factory.newSAXParser();
					PlistHandler plistHandler = new PlistHandler();
					saxparser.parse(countryFile, plistHandler);
					HashMap<String, Object> hash = plistHandler.getMapResult();
					for(int i=0;i<zimu.length;i++){
						try {
							if(hash.get(zimu[i]) != null){
							// Each letter's value is turned back into a string and parsed as a
							// JSON array of entries.
							String data = hash.get(zimu[i]).toString();
							JSONArray array = new JSONArray(data);
							for (int j = 0; j < array.length(); j++) {
								String name = (String) array.get(j);
								System.out.println("array--->" + i +"===>"+name);
								CountryBean b = new CountryBean();
								// Example: the entry "United_States+1" gives the name "United
								// States" and the code "+1". The code keeps its plus sign, and
								// underscores in the name become spaces.
								b.setName(name.substring(0,name.indexOf("+")));
								b.setCode(name.substring(name.indexOf("+")));
								if(b.getName().contains("_")){
									b.setName(b.getName().replace("_", " "));
								}
								countrys.add(b);
							}
							
							// One message is sent per letter that has data. Each delivery rebuilds
							// the adapter from whatever countrys holds at that moment, so the last
							// delivery shows the full list.
							handler.sendEmptyMessageDelayed(101, 1000);
							}else{
								continue;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (ParserConfigurationException pce) {
					pce.printStackTrace();
				} catch (SAXException se) {
					se.printStackTrace();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				
			}
		}).start();
	}

	/**
	 * Created as a field on the main thread, so setViews runs on the UI thread even though the
	 * loader thread sends the messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				setViews();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 返回按钮监听
	 * 
	 * @param view
	 */
	@Event(value = R.id.top_back, type = View.OnClickListener.class)
	private void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.top_back: // 返回
			// Back returns RESULT_CANCELED with no data intent.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private void setViews() {
		countryAdapter = new PingyinAdapter<CountryBean>(mListView, countrys,
				R.layout.group_country_item) {

			@Override
			public String getItemName(CountryBean country) {
				return country.getName();
			}

			@Override
			public PingyinAdapter<CountryBean>.ViewHolder getViewHolder(
					CountryBean country) {
				return new DataViewHolder(country);
			}

			class DataViewHolder extends ViewHolder implements View.OnClickListener{

				public TextView name;
				public TextView codeTv;

				public DataViewHolder(CountryBean country) {
					super(country);
				}
				
				@Override
				public PingyinAdapter<CountryBean>.ViewHolder getHolder(View view){
					name = (TextView) view.findViewById(R.id.name);
					codeTv = (TextView) view.findViewById(R.id.code_tv);
					view.setOnClickListener(this);
					return this;
				}

				@Override
				public void show() {
					name.setText(getItem().getName());
					codeTv.setText(getItem().getCode());
				}

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The plus sign is stripped from countryId, so "+86" is returned as "86". The
					// country extra carries the display name.
					intent.putExtra("countryId", getItem().getCode().replace("+", ""));
					intent.putExtra("country", getItem().getName());
					ChooseCountryActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
				
			}
			@Override
			public void onItemClick(CountryBean countryBean, View view, int position){
			}
		};
		countryAdapter.setType(1);
		countryAdapter.expandGroup();
	}
	
	/**
	 * 将assets文件夹里的国家信息拷贝到sd卡
	 * @param strOutFileName 输出路径
	 */
	private void copyBigDataToSD(String strOutFileName){
		try {
		OutputStream myOutput = new FileOutputStream(strOutFileName);
		InputStream myInput = null;
			if(locale.equals("zh")){
				myInput = getAssets().open("country.plist");
			}else{
				myInput = getAssets().open("country_en.plist");
			}
			
		// Copies in 1 KB chunks until read returns -1, which ends the loop.
		byte[] buffer = new byte[1024];
		int length = myInput.read(buffer);
	
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = myInput.read(buffer);
		}
		myOutput.flush();
		myInput.close();
		myOutput.close();
		
		} catch (IOException e) {
			e.printStackTrace();
			// The partial file is deleted, so the next load fails the exists() check and tries the
			// copy again.
			new File(strOutFileName).delete();
		}
	}
}
