/*
 * The top-level label of a handwriting recognizer's JIIX export, i.e. the recognized text.
 */
package com.sollario.hgpen.bean;

public class RecognitionBean {
    private String label;

    public String getLabel() {
        return label;
    }
}
