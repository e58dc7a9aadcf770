/*
 * Reply listing the FAQ articles: each entry has a title and an HTML content.
 */
package com.sollario.hgpen.bean;

import java.util.List;

public class FaqResponce {
    private String code;
    private String msg;
    private List<FaqEntity> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<FaqEntity> getData() {
        return data;
    }

    public static class FaqEntity {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
