package com.ralvato.audio;

import android.media.MediaRecorder;

import com.ralvato.expressmail.AppContext;

import java.io.File;
import java.io.IOException;

/**
 * 录音类
 *
 */
public class AudioRecorder {

    private static AudioRecorder mInstance = null;
    private MediaRecorder mRecorder = null;
    private String mAudioName = "";


    private AudioRecorder() {
        mRecorder = new MediaRecorder();
    }

    /**
     * The first call also creates the AppContext.LocalFilePath directory.
     */
    public static AudioRecorder getInstance() {
        if (mInstance == null) {
            mInstance = new AudioRecorder();

            File audioDir = new File(AppContext.LocalFilePath);
            if (!audioDir.exists()) {
                audioDir.mkdirs();
            }
        }
        return mInstance;
    }


    /**
     * startRecord:开始录制音频
     */
    public void startRecord() {
        try {
            // The output path is read from AppContext.AudioName each time recording starts.
            mAudioName = AppContext.AudioName;
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Any other order throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 设置音频格式
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频编码
            mRecorder.setOutputFile(mAudioName);

            mRecorder.prepare();// 准备录制
            mRecorder.start();// 开始录制
        } catch (IllegalStateException | IOException e) {
            // An empty name tells stopRecord's caller that nothing was recorded.
            mAudioName = "";

        }

    }


    /**
     * getAmplitude:获取录制振幅
     *
     * @return
     */
    public double getAmplitude() {

        return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
    }


    /**
     * 停止录制
     *
     * @return 录制文件名
     */
    public String stopRecord() {
        try {
            // A stop that throws (a very short or failed recording) leaves no usable file, so an
            // empty name is returned. reset runs either way, so startRecord can configure the
            // recorder again.
            mRecorder.stop();
        } catch (Exception ex) {
            mAudioName = "";
        } finally {
            mRecorder.reset();// 重置录制设置
        }

        return mAudioName;
    }
}
