/*
 * Device brands. DEFAULT prints as its own text; the other constants print as their names.
 */
package com.ellaren.api;

public enum DeviceBrand {

    ZOWEE,
    INTELBRAS,
    INTELBRAS_IC3,
    HIKVISION,
    DEFAULT("UNKNOW");

    public final String text;

    DeviceBrand(){
        text = null;
    }

    DeviceBrand(String text){
        this.text = text;
    }

    /**
     * Returns text when it is set and the constant name otherwise, so only DEFAULT differs.
     */
    @Override
    public String toString(){
        if (text != null)
            return text;
        return super.toString();
    }

}
