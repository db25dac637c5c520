/*
 * Holds one labelled entry (title, number, type) that the list and task beans join into display
 * text, where a type of "1" puts the entry on a new line.
 */
package com.normeria.yth.bean;

import java.io.Serializable;

/**
 *
 * 资源点信息结果
 */

public class ResourcesPopBean implements Serializable {

    String title;
    String num;
    String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
