/*
 * Shows one comment passed in as the serializable "comment" extra: the author's name, their
 * Leb_num count, the text, the time and the photo. If the extra is absent, the views stay empty.
 * Back, from the bar or the key, closes the screen through AppManager.
 */
package com.dalbevex;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalin.app.AppManager;
import com.welvalin.app.util.BitmapManager;
import com.welvalin.entity.Comment;

import java.text.SimpleDateFormat;

public class CommentDetailActivity extends Activity implements View.OnClickListener{
	private Comment comment;
	private TextView userName;//用户名
	private TextView userLebi;//用户乐币
	private TextView commentInfo;//评论内容
	private TextView commentDate;//评论时间
	private ImageView userPhoto;//用户照片
	private LinearLayout back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_detail);
		AppManager.getAppManager().addActivity(this);
		initWidgets();
		comment=(Comment) getIntent().getSerializableExtra("comment");
		if(comment!=null)
		{
			showDetailInfo();
		}
	}
	void initWidgets()
	{
		userName=(TextView) findViewById(R.id.userName);
		userLebi=(TextView) findViewById(R.id.userLebi);
		commentDate=(TextView) findViewById(R.id.commentDate);
		commentInfo=(TextView) findViewById(R.id.commentInfo);
		userPhoto=(ImageView) findViewById(R.id.userPhoto);
		back=(LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	void showDetailInfo()
	{
		userName.setText(comment.getUser().getUname());
		userLebi.setText("财富值："+comment.getUser().getLeb_num());
		commentInfo.setText(comment.getMsg());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		// dtime holds seconds, and appending "000" to the string turns it into milliseconds before
		// it is parsed to a long, so "1500" becomes 1500000 ms. format accepts the resulting
		// Number.
		String time=sdf.format(Long.parseLong(comment.getDtime()+"000"));
		commentDate.setText(time);
		// The bundled loading image is shown in userPhoto while the user's face picture is fetched
		// from the fixed host plus the user's face path.
		BitmapManager bitmapManager=new BitmapManager(BitmapFactory.decodeResource(getResources(),R.drawable.loading));
		bitmapManager.loadBitmap("http://www.voice-host.example"+comment.getUser().getFace(),userPhoto);
	}
	@Override
	public void onClick(View arg0) {
		if(arg0.getId()==R.id.back)
			AppManager.getAppManager().finishActivity();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
