/*
 * Reply listing the user's saved meetings. Each MeetEntity is Serializable because it travels as an
 * intent extra; addtime is in seconds.
 */
package com.sollario.hgpen.bean;

import java.io.Serializable;
import java.util.List;

public class GetMeetHistoryListBean {
    private String code;
    private String msg;
    private List<MeetEntity> data;

    public String getCode() {
        return code;
    }

    public List<MeetEntity> getData() {
        return data;
    }

    public static class MeetEntity implements Serializable {
        private String log_id;
        private String room_id;
        private String title;
        private String img_url;
        private String addtime;

        public String getLog_id() {
            return log_id;
        }

        public String getRoom_id() {
            return room_id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
