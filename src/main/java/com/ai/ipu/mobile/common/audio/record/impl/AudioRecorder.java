/*
 * Records microphone audio into a new 3GP file under a given directory, reusing one MediaRecorder.
 * The constructor configures the recorder. start names a file and begins recording. stop ends
 * recording and reconfigures the same recorder so that start can run again. release frees the
 * recorder.
 */
package com.ai.ipu.mobile.common.audio.record.impl;

import android.media.MediaRecorder;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.common.audio.record.IAudioRecorder;

import java.io.File;

public class AudioRecorder implements IAudioRecorder {
    private MediaRecorder mediaRecorder;
    private File outputFile;
    private String saveDir;

    public AudioRecorder(String saveDir) {
        this.saveDir = saveDir;
        this.initRecorder();
    }

    /**
     * MediaRecorder requires the source, then the output format, then the encoder, in that order.
     * stop calls this again after reset, because reset clears all three.
     */
    private void initRecorder() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
    }

    @Override
    public File getRecordFile() {
        return outputFile;
    }

    @Override
    public void release() throws Exception {
        mediaRecorder.release();
    }

    @Override
    public void start() throws Exception {
        FileUtil.createDir(saveDir);
        // Each start names a new file after the current time in milliseconds plus .3gp, and
        // getRecordFile returns that file from then on.
        outputFile = new File(FileUtil.connectFilePath(saveDir,
                System.currentTimeMillis() + ".3gp"));
        Log.i("Test", "$1:"+outputFile.getAbsolutePath());
        mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
        Log.i("Test", "$2:"+mediaRecorder);
        mediaRecorder.prepare();
        Log.i("Test", "$3");
        mediaRecorder.start();
        Log.i("Test", "$4");
    }

    @Override
    public void stop() throws Exception {
        // reset runs in finally so the recorder returns to a usable state even when stop throws,
        // as MediaRecorder does when no valid audio was captured.
        try {
            mediaRecorder.stop();
        } finally {
            mediaRecorder.reset();
            initRecorder();
        }
    }
    
}
