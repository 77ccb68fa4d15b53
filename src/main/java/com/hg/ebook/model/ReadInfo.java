/*
 * Serializable paging state holding flags and line lists for the previous and next pages, plus the
 * current paragraph index.
 */
package com.hg.ebook.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReadInfo implements Serializable {

    public boolean isPreRes, isNextRes;
    public boolean isLastNext = true;
    public int nextParaIndex; //当前段落下标
    public List<String> preResLines = new ArrayList<>(), nextResLines = new ArrayList<>();//上页和下页的内容

}
