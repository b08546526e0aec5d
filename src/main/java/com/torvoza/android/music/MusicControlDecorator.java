/*
 * Wraps a MusicControl; its only method, play(), forwards to the wrapped playOrPause().
 */
package com.torvoza.android.music;

public class MusicControlDecorator {

    private MusicControl inner;
    
    public MusicControlDecorator(MusicControl musicControl) {
        this.inner = musicControl;
    }
    
    public void play() {
        this.inner.playOrPause();
    }

}
