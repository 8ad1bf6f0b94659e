/*
 * Wraps a single voice recording as a mutable bean; the no-argument constructor leaves the
 * recording null until setRecording is called.
 */
package services.migraine.parameters;

import services.migraine.voice.analysis.VoiceRecording;

public class CreateVoiceRecordingParameters {
    /**
     * Holds the same text as the field name, recording.
     */
    public static final String RECORDING_PARAM_NAME = "recording";

    private VoiceRecording recording;

    public CreateVoiceRecordingParameters() {
    }

    public CreateVoiceRecordingParameters(VoiceRecording recording) {
        this.recording = recording;
    }

    public VoiceRecording getRecording() {
        return recording;
    }

    public void setRecording(VoiceRecording recording) {
        this.recording = recording;
    }
}
