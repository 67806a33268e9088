/*
 * Holds one downloads record as Gson maps it from JSON: each private field is bound to an
 * upper-case JSON key by @SerializedName and is read or set through a plain getter and setter.
 * Every field is a String, so ids, status and date arrive as text and any parsing is left to the
 * code that uses the model.
 */
package com.lorrorix.management.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <h1>{@link DownloadsModel}</h1>
 * This class will contain all the downloads informations
 */
public class DownloadsModel {

    /**
     * JSON keys are case-sensitive and must match exactly; a key missing from the JSON leaves its
     * field null rather than causing an error.
     */
    @SerializedName("DDID")
    @Expose
    private String DDID;
    @SerializedName("TITLE")
    @Expose
    private String TITLE;
    @SerializedName("DES")
    @Expose
    private String DES;
    @SerializedName("ADDED_BY")
    @Expose
    private String ADDED_BY;
    @SerializedName("MDSID")
    @Expose
    private String MDSID;
    @SerializedName("STATUS")
    @Expose
    private String STATUS;
    @SerializedName("DATE")
    @Expose
    private String DATE;
    @SerializedName("FILE_PATH")
    @Expose
    private String FILE_PATH;
    @SerializedName("FILE_NAME")
    @Expose
    private String FILE_NAME;

    public String getDDID() {
        return DDID;
    }

    public void setDDID(String DDID) {
        this.DDID = DDID;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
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

    public String getFILE_PATH() {
        return FILE_PATH;
    }

    public void setFILE_PATH(String FILE_PATH) {
        this.FILE_PATH = FILE_PATH;
    }

    public String getFILE_NAME() {
        return FILE_NAME;
    }

    public void setFILE_NAME(String FILE_NAME) {
        this.FILE_NAME = FILE_NAME;
    }
}
