/*
 * Holds one member's record as Gson maps it from JSON, with each String field bound to its
 * upper-case key by @SerializedName and reached through a getter and setter.
 */
package com.lorrorix.management.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <h1>{@link MemberDetailModel}</h1>
 * This class will contain all information of member
 */
public class MemberDetailModel {

    @SerializedName("MDSID")
    @Expose
    private String MDSID;
    /**
     * MDSID, ADID and MDID are three separate ids; Constants.Preference has keys of the same names
     * and ServiceConstants has matching post params, but this model does not relate them.
     */
    @SerializedName("ADID")
    @Expose
    private String ADID;
    @SerializedName("MDID")
    @Expose
    private String MDID;
    @SerializedName("MOB")
    @Expose
    private String MOB;
    @SerializedName("NAME")
    @Expose
    private String NAME;
    /**
     * PSWD holds whatever text the JSON carries under that key, and getPSWD returns it unchanged.
     */
    @SerializedName("PSWD")
    @Expose
    private String PSWD;
    @SerializedName("ROLE")
    @Expose
    private String ROLE;
    /**
     * DATE stays raw text, since no format is applied here.
     */
    @SerializedName("DATE")
    @Expose
    private String DATE;

    public String getMDSID() {
        return MDSID;
    }

    public void setMDSID(String MDSID) {
        this.MDSID = MDSID;
    }

    public String getADID() {
        return ADID;
    }

    public void setADID(String ADID) {
        this.ADID = ADID;
    }

    public String getMDID() {
        return MDID;
    }

    public void setMDID(String MDID) {
        this.MDID = MDID;
    }

    public String getMOB() {
        return MOB;
    }

    public void setMOB(String MOB) {
        this.MOB = MOB;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getPSWD() {
        return PSWD;
    }

    public void setPSWD(String PSWD) {
        this.PSWD = PSWD;
    }

    public String getROLE() {
        return ROLE;
    }

    public void setROLE(String ROLE) {
        this.ROLE = ROLE;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }

}
