/*
 * Plays one sound resource at a time through a single static MediaPlayer shared by all callers.
 */
package com.welvalin.app.util;

import android.content.Context;
import android.media.MediaPlayer;

public class AutoMusic {

	private static MediaPlayer mp = null;
	private static MediaPlayer.OnCompletionListener ls = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			
		}
	};
	private static MediaPlayer.OnPreparedListener pl = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
		}
	};
	private static MediaPlayer.OnVideoSizeChangedListener vl = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		}
	};
	/**
	 * Releases any current player first, so each call cuts off the previous sound; with isLoop
	 * true the sound repeats until stop.
	 */
	public static void play(Context context,int soundId, boolean isLoop){
        stop(context);
        mp = MediaPlayer.create(context,soundId);
        mp.setLooping(isLoop);
        mp.start();
        mp.setOnCompletionListener(ls);
        mp.setOnPreparedListener(pl);
        mp.setOnVideoSizeChangedListener(vl);
    }
    public static void stop(Context context){
        // Nulling the field after release keeps a second stop call from touching a released
        // player.
        if(mp != null){
            mp.stop();
            mp.release();
            mp = null;
        }
    }
	
}
