/*
 * Serializable bean that IatResultTool fills from one recognition result with fastjson's
 * JSON.parseObject, matching JSON keys to field names. The ws field carries the word list, and
 * pgs, rg, sn and pgs_1 decide how that text is merged with earlier results.
 */
package io.rong.imkit.voiceRecognize;

import java.io.Serializable;

public class IatResultEntity implements Serializable {
    private String bg;
    private String ed;
    private String eg;
    private String ls;
    private String pgs;
    private Integer pgs_1;
    /**
     * Read as two numeric strings, the first and last sn of the range dropped when pgs is rpl.
     */
    private String[] rg;
    private String sn;
    /**
     * Kept as Object so fastjson leaves the nested array as parsed; stringFromNormal casts it to
     * JSONArray.
     */
    private Object ws;

    public IatResultEntity() {
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public String getEg() {
        return eg;
    }

    public void setEg(String eg) {
        this.eg = eg;
    }

    public String getLs() {
        return ls;
    }

    public void setLs(String ls) {
        this.ls = ls;
    }

    public String getPgs() {
        return pgs;
    }

    public void setPgs(String pgs) {
        this.pgs = pgs;
    }

    public Integer getPgs_1() {
        return pgs_1;
    }

    public void setPgs_1(Integer pgs_1) {
        this.pgs_1 = pgs_1;
    }

    public String[] getRg() {
        return rg;
    }

    public void setRg(String[] rg) {
        this.rg = rg;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Object getWs() {
        return ws;
    }

    public void setWs(Object ws) {
        this.ws = ws;
    }
}
