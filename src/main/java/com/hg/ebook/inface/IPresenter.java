/*
 * Presenter contract that joins the requests it forwards to the model with the success and error
 * callbacks through which results come back, one pair per operation.
 */
package com.hg.ebook.inface;

import com.hg.ebook.model.EpubData;
import com.hg.ebook.model.OpfData;

import java.util.List;

public interface IPresenter {

    void loadTxtSuccess(String content);

    void loadTxtError(String error);

    void getOpfDataSuccess(OpfData data);

    void getOpfDataError(String error);

    void getEpubChapterDataSuccess(List<EpubData> chapterDatas);

    void getEpubChapterDataError(String error);

    void loadTxt(String filePath);

    void getOpfData(String filePath);

}
