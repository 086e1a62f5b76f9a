/*
 * Plays short sounds through a SoundPool, and plays one-off sounds through a new MediaPlayer each
 * time. initSounds must run before any other call, because it creates the pool, the map from
 * caller indexes to pool sample ids, and the AudioManager used for volume. Looping streams are
 * recorded so stopLoops can end them, and cleanup releases the pool.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundManager { 

	// AudioManager audio settings for adjusting the volume
 	private AudioManager audioManager;
 
 	// SoundPool
 	private SoundPool soundPool;
 	/**
 	 * Maps the caller's own index to the sample id returned by SoundPool.load.
 	 */
 	private HashMap<Integer, Integer> soundPoolMap; 
 
 	// Context
 	private Context context;
	
 	// max number of simultaneous streams
 	private int maxSimultaneousStreams;

 	// streams ids of loops played
 	private ArrayList<Integer> playingLoopsStreamIds;
 	
 	public SoundManager(int maxSimultaneousStreams){
 		this.maxSimultaneousStreams = maxSimultaneousStreams;
 	}
 	
 	public void initSounds(Context theContext) { 
 		this.context = theContext;
 		soundPool =  new SoundPool(maxSimultaneousStreams,AudioManager.STREAM_MUSIC,0); 
 		soundPoolMap = new HashMap<Integer, Integer>(); 
 		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
 		playingLoopsStreamIds = new ArrayList<Integer>();
 	} 
 
 	public void addSound(int index,int soundID) { 
 		soundPoolMap.put(index, soundPool.load(context, soundID, 1)); 
 	} 
 
 	public void playSound(int index) {
 		playSound(index, false);
 	} 

 	public void playDirectSound(int soundID) {
 		// Bypasses the pool and its volume scaling. Each player releases itself when playback
 		// completes.
 		MediaPlayer mp = MediaPlayer.create(context, soundID); 
 		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
 			@Override
 			public void onCompletion(MediaPlayer mp) {
 				try {
 					mp.release();
 				} catch (Exception ex) {}
				
  			}
 		});
 		mp.start();
 	}
 	
 	public void playSound(int index, boolean loop) { 
 		float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
 		float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
 		// Volume follows the music stream setting; for example, level 5 of 15 plays at 0.33 on
 		// both channels.
 		float streamVolume = streamVolumeCurrent / streamVolumeMax; 
 		// The index must have been registered with addSound, because a missing key gives null,
 		// which throws when unboxed. Loop -1 repeats until stopped, and 0 plays once.
 		int streamId = soundPool.play(soundPoolMap.get(index), streamVolume, streamVolume, 1, loop ? -1 : 0, 1f);
 		// A stream id of 0 means the pool did not start playback, so nothing is recorded.
 		if (loop && streamId!=0)
 			playingLoopsStreamIds.add(streamId); 
 	} 
 	
 	public void stopLoops(){
 		// Only loops started through playSound with loop true are stopped; one-shot sounds keep
 		// playing.
 		for(int streamId : playingLoopsStreamIds)
 		{
 			soundPool.stop(streamId);
 		}
 		playingLoopsStreamIds.clear();
 	}
 	
 	/**
 	 * Afterwards the pool and AudioManager are null, so initSounds must run again before anything
 	 * is played.
 	 */
 	public void cleanup() { 
 		soundPool.release(); 
 		soundPool = null; 
 		soundPoolMap.clear(); 
 		audioManager.unloadSoundEffects(); 
 		audioManager = null; 
	} 
}
