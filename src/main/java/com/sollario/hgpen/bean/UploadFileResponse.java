/*
 * Reply to a base64 upload: data.img_path is the absolute URL of the stored file.
 */
package com.sollario.hgpen.bean;

public class UploadFileResponse {
    private String code;
    private String msg;
    private UploadFileEntity data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UploadFileEntity getData() {
        return data;
    }

    public static class UploadFileEntity {
        private String img_path;

        public String getImg_path() {
            return img_path;
        }
    }
}
