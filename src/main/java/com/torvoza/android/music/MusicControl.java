/*
 * Playback contract tied to MusicService: observers register for its state changes, play with
 * arguments starts a given index within a song list, and the calls without arguments act on the
 * current playback.
 */
package com.torvoza.android.music;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.utils.Observer;

import java.util.List;

public interface MusicControl {

    public void registerToStateChange(Observer<MusicService> observer);
    
    public void unregisterToStateChange(Observer<MusicService> observer);
    
    public void play(int index, List<AbstractFile> songs);
    
    public void playOrPause();

    public void pause();

    public void play();

    public void prev();

    public void next();
    
}
