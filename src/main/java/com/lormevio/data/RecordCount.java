package com.lormevio.data;

/**
 * 分页计数。A fresh object is all 0, so getPn() + 1 is the first page.
 */
public class RecordCount {

    private int pn; /*当前页*/
    private int tp; /*总页数*/
    private int tr; /*总记录数*/

    public int getPn() {
        return pn;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getTr() {
        return tr;
    }

    public void setTr(int tr) {
        this.tr = tr;
    }

    @Override
    public String toString() {
        return "RecordCount{" +
                "pn=" + pn +
                ", tp=" + tp +
                ", tr=" + tr +
                '}';
    }
}
