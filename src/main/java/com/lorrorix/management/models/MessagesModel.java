/*
 * Holds one message record as Gson maps it from JSON: each String field is bound to its upper-case
 * key by @SerializedName and is read or set through a plain getter and setter.
 */
package com.lorrorix.management.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <h1>{@link MessagesModel}</h1>
 * This class will contain all the messages informations
 */
public class MessagesModel {

    /**
     * The layout matches DownloadsModel except that NDID and SUBJECT stand where that class has
     * DDID and TITLE, and there are no file fields.
     */
    @SerializedName("NDID")
    @Expose
    private String NDID;
    @SerializedName("SUBJECT")
    @Expose
    private String SUBJECT;
    @SerializedName("DES")
    @Expose
    private String DES;
    @SerializedName("ADDED_BY")
    @Expose
    private String ADDED_BY;
    @SerializedName("MDSID")
    @Expose
    private String MDSID;
    /**
     * STATUS is kept as the raw JSON text, so a number sent in the response arrives here in its
     * string form.
     */
    @SerializedName("STATUS")
    @Expose
    private String STATUS;
    @SerializedName("DATE")
    @Expose
    private String DATE;

    public String getNDID() {
        return NDID;
    }

    public void setNDID(String NDID) {
        this.NDID = NDID;
    }

    public String getSUBJECT() {
        return SUBJECT;
    }

    public void setSUBJECT(String SUBJECT) {
        this.SUBJECT = SUBJECT;
    }

    public String getDES() {
        return DES;
    }

    public void setDES(String DES) {
        this.DES = DES;
    }

    public String getADDED_BY() {
        return ADDED_BY;
    }

    public void setADDED_BY(String ADDED_BY) {
        this.ADDED_BY = ADDED_BY;
    }

    public String getMDSID() {
        return MDSID;
    }

    public void setMDSID(String MDSID) {
        this.MDSID = MDSID;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }

}
