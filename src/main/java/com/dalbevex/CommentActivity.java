/*
 * Shows the comment list for the item whose id arrives as the "aid" intent extra, and lets a
 * logged-in user post either a text comment or a voice clip recorded while a button is held. Each
 * network call (loading, sending text, uploading voice, downloading voice) runs on its own worker
 * thread and reports back through a Handler as a Message whose what is SUCCESS or ERROR. Those
 * Handlers then update the shared commentList and tell commentAdapter to redraw. One MediaRecorder
 * is reused for every recording and released in onDestroy. The state field decides whether the
 * text box or the hold-to-record button is visible.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.CommentAdapter;
import com.welvalin.app.api.ApiClient;
import com.welvalin.app.api.URLs;
import com.welvalin.entity.Comment;
import com.welvalin.entity.ResultInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CommentActivity extends Activity implements View.OnClickListener{
	ListView commentGv;
	CommentAdapter commentAdapter;
	/**
	 * Shared with commentAdapter: handlers change this list on the UI thread and then call
	 * notifyDataSetChanged so the ListView redraws.
	 */
	List<Comment> commentList=new ArrayList<Comment>();
	AppContext appContext;
	String aid;
	/**
	 * Values for Message.what: every worker thread sends exactly one message, and the handlers
	 * branch on these two codes.
	 */
	final int SUCCESS=1;
	final int ERROR=0;
	TextView fooderText;
	ProgressBar fooderBar;
	LinearLayout fooderView;
	TextView noDataImage;
	private Button switchType;
	private EditText commentInfo;
	private Button commentSubmit;
	private Button longPressbtn;
	ProgressDialog progressDialog;
	MediaRecorder mediaRecorder;
	
	private RelativeLayout recorderView;
	
	/**
	 * True from the moment recording starts until the finger is lifted or recording fails; the
	 * touch listener acts only while it is true, so a short tap never calls stop on an idle
	 * recorder.
	 */
	boolean isLongClick;
	
	LinearLayout back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		// Created once and reused: record() configures it for each clip, and onDestroy releases
		// it.
		mediaRecorder=new MediaRecorder();
		// 0 shows the text input and send button, 1 shows the hold-to-record button; onClick
		// toggles between them.
		state=0;
		AppManager.getAppManager().addActivity(this);
		appContext=(AppContext) getApplication();
		aid=getIntent().getStringExtra("aid");
		initWidgets();
		loadData();
	}
	private void initWidgets()
	{
		back=(LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		commentGv=(ListView) findViewById(R.id.commentGv);
		commentAdapter=new CommentAdapter(this,commentList);
		commentGv.setAdapter(commentAdapter);
		
		fooderView=(LinearLayout) findViewById(R.id.foot_view);
		fooderBar=(ProgressBar) findViewById(R.id.gridview_foot_progress);
		fooderText=(TextView) findViewById(R.id.gridview_foot_more);
		
		noDataImage=(TextView) findViewById(R.id.no_data);
		
		switchType=(Button) findViewById(R.id.switch_type);
		
		commentInfo=(EditText) findViewById(R.id.commentInfo);
		commentSubmit=(Button) findViewById(R.id.commentSubmit);
		
		longPressbtn=(Button) findViewById(R.id.longPressbtn);
		recorderView=(RelativeLayout) findViewById(R.id.recorderView);
		//进度对话框
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");
		
		switchType.setOnClickListener(this);
		commentSubmit.setOnClickListener(this);
		
		longPressbtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Without a login the press opens the login screen and records nothing.
				if(appContext.isLogin())
				{
					File sdcardDir=Environment.getExternalStorageDirectory();
					if(!sdcardDir.exists())
					{
						Toast.makeText(CommentActivity.this, "未发现外部存储设备", Toast.LENGTH_SHORT).show();
						return false;
					}
					// The folder is created before recording because the recorder writes straight
					// into it and cannot create missing parent folders.
					File recorderDir=new File(sdcardDir+"/welvalin/recorder/");
					if(!recorderDir.exists())
					{
						recorderDir.mkdirs();
					}
					isLongClick=true;
					recorderView.setVisibility(View.VISIBLE);
					// The name is the current time in milliseconds plus ".amr", for example 1234
					// gives "1234.amr". It is kept in recorderName so the release and the upload
					// handler refer to the same file.
					recorderName=System.currentTimeMillis()+".amr";
					longPressbtn.setText("松开结束");
					record(recorderName);
				}
				else
				{
					Intent intent=new Intent(CommentActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
		
		longPressbtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The finger release after a long press that started recording stops the recorder
				// and sends the voice; a cancelled gesture stops it without sending. Returning
				// false lets the button still receive its normal click and long-click handling.
				if(isLongClick)
				{
					switch(event.getAction())
					{
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						longPressbtn.setText("长按开始");
						recorderView.setVisibility(View.GONE);
						isLongClick=false;
						mediaRecorder.stop();
						if(event.getAction()==MotionEvent.ACTION_UP)
							uploadRecoderFile(recorderName);
						break;
					}
				}
				return false;
			}
		});
	
		
		commentGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				Comment comment=commentList.get(position);
				final ImageView imageView=(ImageView) view.findViewById(R.id.voice_play);
				// The view's background is swapped to the animated drawable before the type is
				// checked, so it can be cast to AnimationDrawable and started once playback
				// begins.
				imageView.setBackgroundResource(R.drawable.playing);
				final AnimationDrawable anim=(AnimationDrawable) imageView.getBackground();
				
				// Text comments open a detail screen with the Comment passed as a serializable
				// extra. Voice comments play from the local cache, or are fetched first when not
				// cached.
				if(comment.getType().equals("msg"))
				{
					Intent intent=new Intent(CommentActivity.this,CommentDetailActivity.class);
					intent.putExtra("comment", comment);
					startActivity(intent);
				}
				else if(comment.getType().equals("voice"))
				{
					File sdcardDir=Environment.getExternalStorageDirectory();
					if(!sdcardDir.exists())
					{
						Toast.makeText(CommentActivity.this, "未发现外部存储设备", Toast.LENGTH_SHORT).show();
					}
					else
					{
					String rootPaht=sdcardDir+"/welvalin/recorder/";
					// Only the part after the last "/" is kept: a voice path "/a/b/123.amr" gives
					// "123.amr". downloadAndPlay names its file the same way, so a clip fetched
					// once is found here on the next tap.
					String fileName=comment.getVoice().substring(comment.getVoice().lastIndexOf("/")+1);
					
					File rootDir=new File(rootPaht);
					
					
					File filePath=new File(rootPaht+fileName);
					
					if(!rootDir.exists())
					{
						rootDir.mkdirs();
					}
					// A cached clip plays at once. When playback finishes, the completion listener
					// stops the animation and puts the static icon back.
					if(filePath.exists())
					{
						try
						{
							MediaPlayer player=new MediaPlayer();
							player.setDataSource(filePath.getAbsolutePath());
							player.prepare();
							player.start();
							anim.start();
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer arg0) {
									anim.stop();
									imageView.setBackgroundResource(R.drawable.voice_tip);
								}
							});
						}
						catch(Exception e)
						{}
					}
					else
					{
						// The download URL is the fixed host plus the comment's voice path, and
						// the clip is saved into the same recorder folder.
						downloadAndPlay("http://www.voice-host.example"+comment.getVoice(), sdcardDir+"/welvalin/recorder/",imageView);
					}
					}
				}
			}
		});
	
	}
	//上传录音文件
	public void uploadRecoderFile(String fileName)
	{
		// The Handler is created on the UI thread, so handleMessage runs there even though the
		// upload runs on a worker thread. SUCCESS carries a parsed server result and ERROR means
		// the upload threw.
		Handler uploadhander=new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==SUCCESS)
				{
					ResultInfo resultInfo=(ResultInfo)msg.obj;
					if(resultInfo.getResultCode()==1)
					{
						// Leb_num is stored as a string, so it is parsed, raised by 10 and written
						// back as text. This matches the 10 coins that showShareDialog announces.
						int newLebi=Integer.parseInt(appContext.getLoginUser().getLeb_num())+10;
						showShareDialog();
						appContext.getLoginUser().setLeb_num(newLebi+"");
						Comment curComment=new Comment();
						curComment.setUser(appContext.getLoginUser());
						curComment.setMsg(commentInfo.getText().toString());
						curComment.setDtime((System.currentTimeMillis()/1000)+"");
						curComment.setType("voice");
						// The leading "/" gives the same shape as server voice paths, so the tap
						// handler reduces it to recorderName and plays the local recording without
						// a download.
						curComment.setVoice("/"+recorderName);
						// Inserted at index 0 so the new comment appears at the top, above the
						// loaded ones.
						commentList.add(0,curComment);
						commentAdapter.notifyDataSetChanged();
						noDataImage.setVisibility(View.GONE);
					}
					else
					{
						Toast.makeText(CommentActivity.this, resultInfo.getResultInfo(), Toast.LENGTH_LONG).show();
					}
				}
				else if(msg.what==ERROR)
				{
					Toast.makeText(CommentActivity.this, "上传失败", Toast.LENGTH_LONG).show();
				}
			}
			
		};	
		
		// The path is built when the call is made, from the file name the release handler passes
		// in.
		String filePath=Environment.getExternalStorageDirectory()+"/welvalin/recorder/"+fileName;
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg=uploadhander.obtainMessage();
				try
				{
					// A TreeMap hands the request parameters to ApiClient.getUrl in key order:
					// aid, mid, msg, type.
					Map<String,String> map=new TreeMap<String,String>();
					map.put("aid",aid);
					map.put("mid", appContext.getLoginUser().getMid());
					map.put("msg","");
					map.put("type", "voice");
					String uploadUrl=ApiClient.getUrl(URLs.sendComment, map);
					String result=appContext.uploadFile(uploadUrl, filePath);
					
					JSONObject uploadObj=new JSONObject(result);
					// The server sends "success" as a string. It is parsed to the result code,
					// where 1 means accepted, and a missing key or non-numeric value lands in the
					// catch as ERROR.
					int code=Integer.parseInt(uploadObj.getString("success"));
					String info=uploadObj.getString("message");
					ResultInfo resultInfo=new ResultInfo(code, info);
					msg.obj=resultInfo;
					msg.what=SUCCESS;
				}catch(Exception e)
				{
					msg.what=ERROR;
				}
				finally
				{
					uploadhander.sendMessage(msg);
				}
			}
		}).start();
		
	}
		
	
	//下载录音，并播放
	public void downloadAndPlay(final String _urlStr,final String _dirName,final ImageView image)
	{
		// Runs on the UI thread because it is created there, so it can start playback and animate
		// the ImageView that the tap handler passed in.
		Handler playHandler=new Handler()
		{
			public void handleMessage(Message msg) 
			{
				// ERROR means the download failed. Any other value carries the saved local path
				// in obj.
				if(msg.what==ERROR)//下载出错
				{
					Toast.makeText(CommentActivity.this, "加载文件出错", Toast.LENGTH_SHORT).show();
				}
				else
				{
					String filePath=msg.obj.toString();
					try
					{
						
						// The tap handler already set this background to the playing animation, so
						// the cast holds.
						final AnimationDrawable anim=(AnimationDrawable) image.getBackground();
						MediaPlayer player=new MediaPlayer();
						player.setDataSource(filePath);
						player.prepare();
						player.start();
						anim.start();
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer arg0) {
								anim.stop();
								image.setBackgroundResource(R.drawable.voice_tip);
							}
						});
					}
					catch(Exception e)
					{
						
					}
				}
				
			}
		};
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				//进行下载
				String newFilename=_urlStr.substring(_urlStr.lastIndexOf("/")+1);
				newFilename=_dirName+newFilename;
				File file=new File(newFilename);
				// An existing file of the same name is removed first, so the new download replaces
				// it rather than mixing with older content.
				if(file.exists())
				{
					file.delete();
				}
				Message msg=playHandler.obtainMessage();
				InputStream is=null;
				OutputStream os=null;
				try
				{
					URL url=new URL(_urlStr);
					URLConnection con=url.openConnection();
					//获取文件大小
					con.getContentLength();
					is=con.getInputStream();
					// The body is copied in 1024-byte chunks until read returns -1 at end of
					// stream.
					byte[] bs=new byte[1024];
					int len;
					os=new FileOutputStream(newFilename);
					while((len=is.read(bs))!=-1)
					{
						os.write(bs,0,len);
					}
					os.close();
					is.close();
					msg.what=SUCCESS;
					msg.obj=newFilename;
				} catch(Exception e)
				{
					msg.what=ERROR;
					e.printStackTrace();
					// The streams are closed and a partly written file is removed, so a later tap
					// does not take it for the cached voice.
					try
					{
						if(os!=null) os.close();
						if(is!=null) is.close();
					} catch(IOException e2)
					{
					}
					file.delete();
				}
				finally
				{
					playHandler.sendMessage(msg);
				}
				
			}
		}).start();
	}
	String recorderName;
	private void record(String fileName)
	{
		// MediaRecorder has to be configured in this order (source, format, encoder, output file)
		// before prepare and start, or it throws IllegalStateException.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(Environment.getExternalStorageDirectory()+"/welvalin/recorder/"+fileName);
		try{
			mediaRecorder.prepare();
			mediaRecorder.start();
			// A successful start returns here. The lines below run only when prepare or start
			// threw.
			return;
		} catch(RuntimeException e)
		{
			e.printStackTrace();
		} catch(IOException e)
		{
			e.printStackTrace();
		}
		// Nothing is recording: the recorder is set back for the next press, and the release has
		// nothing to stop or send.
		mediaRecorder.reset();
		isLongClick=false;
		recorderView.setVisibility(View.GONE);
		longPressbtn.setText("长按开始");
		Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
	}
	
	int state;
	@Override
	public void onClick(View arg0) {
		// Routes clicks from the back bar, the mode switch and the send button, all registered in
		// initWidgets.
		if(arg0.getId()==R.id.back)
		{
			AppManager.getAppManager().finishActivity();
		}
		else if(arg0.getId()==R.id.switch_type)
		{
			if(state==0)
			{
				switchType.setBackgroundResource(R.drawable.video_down);
				commentInfo.setVisibility(View.GONE);
				commentSubmit.setVisibility(View.GONE);
				longPressbtn.setVisibility(View.VISIBLE);
				state=1;
			}
			else if(state==1)
			{
				switchType.setBackgroundResource(R.drawable.video_up);
				commentInfo.setVisibility(View.VISIBLE);
				commentSubmit.setVisibility(View.VISIBLE);
				longPressbtn.setVisibility(View.GONE);
				state=0;
			}
		}
		else if(arg0.getId()==R.id.commentSubmit)
		{
			if(appContext.isLogin())
			{
				String mid=appContext.getLoginUser().getMid();
				// aid is read again from the intent, so it has the same value as the field set in
				// onCreate.
				String aid=getIntent().getStringExtra("aid");
				String contentStr=commentInfo.getText().toString();
				// Empty text is ignored without any message; only non-empty text is sent.
				if(!contentStr.equals(""))
				{
					sendMsg(aid, mid, contentStr);
				}
			}
			else
			{
				Intent intent=new Intent(CommentActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Fetches every comment for aid off the UI thread and passes the list, or ERROR, to handler.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try{
					List<Comment> list=appContext.getComment(aid);
					msg.what = SUCCESS;
					msg.obj = list;
				}catch(AppException e){
					e.printStackTrace();
					msg.what = ERROR;
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * ERROR is not handled here, so after a failed load the footer progress stays visible and
	 * nothing is shown. A null or empty list shows the no-data text.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if(msg.what == SUCCESS){
				fooderView.setVisibility(View.GONE);
				List<Comment> comments=(List<Comment>) msg.obj;
				if(comments==null)
					noDataImage.setVisibility(View.VISIBLE);
				else if(comments.size()==0)
					noDataImage.setVisibility(View.VISIBLE);
				else
				{
					noDataImage.setVisibility(View.GONE);
					// The comments are appended after anything already in the list, such as a
					// comment posted before the load finished.
					commentList.addAll(comments);
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	// handling the touch event of the key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through AppManager so the activity is also removed from its stack, and
		// true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume(){
		super.onResume();
		// The analytics agent is told when this screen is in front and when it is left.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	Handler commentHandler=new Handler(){
		public void handleMessage(Message msg)
		{
			// The progress dialog shown by sendMsg is closed before branching, so it goes away
			// whether the send worked or not.
			progressDialog.dismiss();
			if(msg.what==SUCCESS)
			{
				ResultInfo result=(ResultInfo)msg.obj;
				// A result code other than 1 changes nothing and shows no message.
				if(result.getResultCode()==1)
				{
					int newLebi=Integer.parseInt(appContext.getLoginUser().getLeb_num())+10;
					appContext.getLoginUser().setLeb_num(newLebi+"");
					Comment curComment=new Comment();
					curComment.setUser(appContext.getLoginUser());
					// The text is copied into the new comment before the box is cleared below, so
					// this order has to be kept.
					curComment.setMsg(commentInfo.getText().toString());
					curComment.setDtime((System.currentTimeMillis()/1000)+"");
					curComment.setType("msg");
					commentList.add(0,curComment);
					commentAdapter.notifyDataSetChanged();
					noDataImage.setVisibility(View.GONE);
					commentInfo.setText("");
					showShareDialog();
				}
			}
			else
			{
				Toast.makeText(CommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void sendMsg(final String aid,final String mid,final String contentStr)
	{
		progressDialog.show();
		// The soft keyboard is hidden so the progress dialog and the refreshed list are not
		// covered.
		InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(commentInfo.getWindowToken(), 0);

		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = commentHandler.obtainMessage();
				try{
					ResultInfo resultInfo=appContext.sendComment(aid, mid, contentStr,"msg");
					// A null result from sendComment is treated like an exception and reported as
					// ERROR.
					if(resultInfo!=null)
					{
						msg.what = SUCCESS;
						msg.obj = resultInfo;
					}
					else
						msg.what=ERROR;
				}catch(AppException e){
					msg.what = ERROR;
					e.printStackTrace();
				}finally{
					commentHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	private void showShareDialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(CommentActivity.this);
		builder.setTitle("提示");
		builder.setMessage("感谢评论，您获得了10个乐币");
		// The button's listener is empty; pressing it only closes the dialog.
		builder.setPositiveButton("领取", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.create().show();
	}
	@Override
	protected void onDestroy() {
		// Releases the single recorder created in onCreate.
		if(mediaRecorder!=null)
		{
			mediaRecorder.release();
		}
		super.onDestroy();
	}
}
