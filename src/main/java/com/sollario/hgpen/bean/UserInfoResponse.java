/*
 * The login and registration reply. Its data holds the signed-in user's id, token, name, avatar
 * URL and mobile number; the whole reply is cached as JSON under SP user_info and read back from
 * there.
 */
package com.sollario.hgpen.bean;

public class UserInfoResponse {
    private String code;
    private String msg;
    private UserInfoEntity data;

    public String getCode() {
        return code;
    }

    public UserInfoEntity getData() {
        return data;
    }

    public static class UserInfoEntity {
        private String uid;
        private String token;
        private String name;
        private String avatar;
        private String mobile;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
