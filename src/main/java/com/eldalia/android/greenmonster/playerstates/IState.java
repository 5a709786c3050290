/*
 * Operations a player state exposes: MediaPlayer-style commands and queries plus two callbacks.
 * Any of them may throw IllegalStateException when the current state does not allow the call.
 */
package com.eldalia.android.greenmonster.playerstates;

public interface IState
{
	   int getCurrentPosition() throws IllegalStateException;
	   
	   int getDuration() throws IllegalStateException;
	   
	   int getVideoHeight() throws IllegalStateException;
	   
	   int getVideoWidth() throws IllegalStateException;
	   
	   boolean isPlaying() throws IllegalStateException;
	   
	   void setLooping(boolean looping) throws IllegalStateException;
	   
	   void setVolume(float leftVolume, float rightVolume) throws IllegalStateException;
	   
	   void reset() throws IllegalStateException;
	   
	   void release() throws IllegalStateException;
	   
	   void prepareAsync() throws IllegalStateException;
	   
	   void prepare() throws IllegalStateException;

	   void stop() throws IllegalStateException;
	   
	   void start() throws IllegalStateException;
	   
	   void pause() throws IllegalStateException;
	   
	   void setDataSource(String path) throws IllegalStateException;
	   
	   void seekTo(int msec) throws IllegalStateException;
	   
	   /**
	    * onPrepared and onError are callbacks passed into the state rather than commands on the
	    * player.
	    */
	   void onPrepared() throws IllegalStateException;
	   
	   void onError() throws IllegalStateException;
	   

}
