package com.misabex.speedreaderpro.library.textWorker;

/**
 * One word split around its centre letter, as Text.getSpannable builds it: "reading" gives "re",
 * "a", "ding".
 */
public class Word {
    private String leftPart;
    private String centerLetter;
    private String rightPart;

    public Word(String leftPart, String centerLetter, String rightPart) {
        this.leftPart = leftPart;
        this.centerLetter = centerLetter;
        this.rightPart = rightPart;
    }

    public String getLeftPart() {
        return leftPart;
    }

    public String getCenterLetter() {
        return centerLetter;
    }

    public String getRightPart() {
        return rightPart;
    }
}
