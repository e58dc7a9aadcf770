/*
 * Holds one notebook record and lets it travel between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in exactly that order; adding or reordering a field in one place
 * without the other shifts every later value. DaoUtil fills and reads these objects when
 * converting to and from the remote book entity.
 */
package com.sollario.hgpen.db;

import android.os.Parcel;
import android.os.Parcelable;

public class BookTable implements Parcelable {
    /**
     * Nullable; DaoUtil sets it from the remote book_id parsed as a long.
     */
    private Long primaryId;

    private String userID;

    /**
     * 页码数量
     * */
    private String havePages;
    private String name;
    private String remark;
    private String cover;
    private String updateTime;
    private String createTime;
    private String isDelete;

    protected BookTable(Parcel in) {
        // A leading marker byte tells whether an id follows: 0 means the id was null and nothing
        // more is read for it, any other value means the next long is the id.
        if (in.readByte() == 0) {
            primaryId = null;
        } else {
            primaryId = in.readLong();
        }
        userID = in.readString();
        havePages = in.readString();
        name = in.readString();
        remark = in.readString();
        cover = in.readString();
        updateTime = in.readString();
        createTime = in.readString();
        isDelete = in.readString();
    }


    /**
     * Parameters come in a different order from the fields (remark before userID, cover before
     * name), so positional arguments must follow this signature, not the field list.
     */
    public BookTable(Long primaryId, String remark, String userID, String updateTime, String isDelete, String havePages, String cover, String name, String createTime) {
        this.primaryId = primaryId;
        this.remark = remark;
        this.userID = userID;
        this.updateTime = updateTime;
        this.isDelete = isDelete;
        this.havePages = havePages;
        this.cover = cover;
        this.name = name;
        this.createTime = createTime;
    }

    public BookTable() {
    }

    /**
     * Android uses this public static CREATOR to rebuild instances from a Parcel and to allocate
     * arrays of them.
     */
    public static final Creator<BookTable> CREATOR = new Creator<BookTable>() {
        @Override
        public BookTable createFromParcel(Parcel in) {
            return new BookTable(in);
        }

        @Override
        public BookTable[] newArray(int size) {
            return new BookTable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the constructor: with primaryId 7 this writes byte 1 then long 7; with null it
        // writes only byte 0.
        if (primaryId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(primaryId);
        }
        dest.writeString(userID);
        dest.writeString(havePages);
        dest.writeString(name);
        dest.writeString(remark);
        dest.writeString(cover);
        dest.writeString(updateTime);
        dest.writeString(createTime);
        dest.writeString(isDelete);
    }

    public Long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getHavePages() {
        return havePages;
    }

    public void setHavePages(String havePages) {
        this.havePages = havePages;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }
}
