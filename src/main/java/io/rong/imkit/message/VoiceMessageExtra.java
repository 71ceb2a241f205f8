/*
 * Plain holder of two boolean flags, a voice-to-text result string and an int status, each read
 * and written through its own getter and setter, with no checks or logic tying them together.
 */
package io.rong.imkit.message;

public class VoiceMessageExtra {

    private boolean forwardVoiceText;
    private boolean showVoice2text;
    private String voice2textResult;
    /**
     * Stays 0 until set; no particular values are defined here.
     */
    private int voice2textStatus;

    public String getVoice2textResult() {
        return voice2textResult;
    }

    public int getVoice2textStatus() {
        return voice2textStatus;
    }

    public boolean isForwardVoiceText() {
        return forwardVoiceText;
    }

    public boolean isShowVoice2text() {
        return showVoice2text;
    }

    public void setForwardVoiceText(boolean forwardVoiceText) {
        this.forwardVoiceText = forwardVoiceText;
    }

    public void setShowVoice2text(boolean showVoice2text) {
        this.showVoice2text = showVoice2text;
    }

    public void setVoice2textResult(String voice2textResult) {
        this.voice2textResult = voice2textResult;
    }

    public void setVoice2textStatus(int voice2textStatus) {
        this.voice2textStatus = voice2textStatus;
    }
}
