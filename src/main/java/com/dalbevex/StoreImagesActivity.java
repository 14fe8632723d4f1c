/*
 * Shows a grid of images for the list of paths passed in the intent under imageList. Each path is
 * turned into a URL on the shop host with -m inserted, and the resulting list is given to
 * ScanImageAdapter. Tapping a cell opens ImagesScan with the tapped position and the original,
 * unconverted list from the intent. The back key and the back button close the screen through
 * AppManager.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.ScanImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class StoreImagesActivity extends Activity implements View.OnClickListener{
	 private LinearLayout back;  
	 /**
	  * Full URLs built in onCreate, in the same order as the intent's list, so a grid position
	  * matches an index into that list.
	  */
	 private List<String> imageList = new ArrayList<String>();
	 private GridView gridView;
	 private ScanImageAdapter scanImageAdapter;
    @Override  
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.store_image_view);
			AppManager.getAppManager().addActivity(this);
			Intent intent = getIntent();
			ArrayList<String> picList = intent.getStringArrayListExtra("imageList");
			for(int i=0;i<picList.size();i++){
				String img = picList.get(i);
				// "-m" goes before the path's last dot, or at the end when it has none.
				// For example, "/a/b.c.jpg" becomes "/a/b.c-m.jpg".
				int dot = img.lastIndexOf('.');
				if(dot < 0) dot = img.length();
				String picName = img.substring(0,dot)+"-m"+img.substring(dot);
				// The host is joined to the edited path as it stands, with no separator added.
				picName = "http://www.shakeshop.example"+picName;
				imageList.add(picName);
			}
			// initWidgets runs only after imageList is filled, since the adapter is built on that
			// list.
			initWidgets();
		}
    
	private void initWidgets(){
		back = (LinearLayout) findViewById(R.id.back);
		gridView = (GridView)findViewById(R.id.imageGridView);
		scanImageAdapter = new ScanImageAdapter(this, imageList);
		gridView.setAdapter(scanImageAdapter);
		back.setOnClickListener(this);
		gridView.setOnItemClickListener(new ItemClickListener());
	}	
    
    @Override
    public void onClick(View v) {
    	if(v.getId()==R.id.back){
    		AppManager.getAppManager().finishActivity();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	AppManager.getAppManager().finishActivity();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The list is read from the intent again, so ImagesScan gets the paths without the
			// host and the -m change; position still indexes it correctly because imageList keeps
			// the same order.
			Intent intent = getIntent();
			ArrayList<String> picList = intent.getStringArrayListExtra("imageList");
			Intent intentImages = new Intent(StoreImagesActivity.this, ImagesScan.class);
			intentImages.putExtra("index", position);
			intentImages.putExtra("imageList", picList);
			startActivity(intentImages);
		}
	  	
	  }
}
