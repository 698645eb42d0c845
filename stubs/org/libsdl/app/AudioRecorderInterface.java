/*
 * Stand-in for org.libsdl.app.AudioRecorderInterface of the vendor media SDK (no source or
 * artifact here): takes the microphone's PCM audio as a recorder captures it.
 */
package org.libsdl.app;

public interface AudioRecorderInterface {
    int initWavFile(int sampleRateInHz, int channelConfig, double duration);

    int addPCMData(byte[] data, int size);

    int closeWavFile();

    /** The app may not use the microphone. */
    void lackPermission();
}
