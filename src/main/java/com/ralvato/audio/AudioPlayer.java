/*
 * Wraps one shared MediaPlayer behind a lazily created singleton. play loads a file path into it,
 * stop releases it and swaps in a new instance, and playRes replaces it with a player built from a
 * raw resource when nothing is playing. A static helper measures a clip's length in whole seconds
 * using a separate player.
 */
package com.ralvato.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * 播放器类
 *
 */
public class AudioPlayer {


    private static AudioPlayer mInstance = null;
    private MediaPlayer mPalyer = null;

    private AudioPlayer() {
        mPalyer = new MediaPlayer();
    }

    /**
     * Created on the first call and the same instance is returned afterwards.
     */
    public static AudioPlayer getInstance() {
        if (mInstance == null) {
            mInstance = new AudioPlayer();
        }

        return mInstance;
    }

    /**
     * 开始播放
     *
     * @param audioName：录制时给定的文件名
     */
    public void play(String audioName) {
        try {
            // reset puts the player back into the idle state, so setDataSource is accepted even
            // after an earlier clip.
            mPalyer.reset();// 重置状态

            //设置播放数据源
            mPalyer.setDataSource(audioName);
            mPalyer.prepare();//初始化数据
            mPalyer.start();//播放
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        mPalyer.stop();
        mPalyer.release();
        // 释放后换上新的播放器，之后的 play/playRes 仍可播放
        mPalyer = new MediaPlayer();
    }


    //获取音频文件时长
    public static int getDuration(Context context, String audio) {

        int duration = 0;
        try {
            //传入文件路径，生成MediaPlayer对象
            MediaPlayer palyer = MediaPlayer.create(context, Uri.parse(audio));

            // Milliseconds are truncated to seconds, and any result of 0 is raised to 1. For
            // example, 800 ms gives 0 and then 1, while 2500 ms gives 2. If creating or measuring
            // throws, 0 is returned.
            duration = palyer.getDuration() / 1000;
            if (duration == 0) {
                duration = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration;

    }

    /**
     * 未在播放时播放资源文件
     */
    public void playRes(Context context, int sourceId) {

        try {
            if (!mPalyer.isPlaying()) {
                // The field now points to a new player, so a listener set earlier through
                // setPalyCompleteListener stays on the old instance. Set the listener after
                // playRes or stop.
                mPalyer = MediaPlayer.create(context, sourceId);
                mPalyer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPalyCompleteListener(MediaPlayer.OnCompletionListener listener) {
        mPalyer.setOnCompletionListener(listener);
    }
}
