/*
 * View-side callbacks, one success and one error method per operation, matching the presenter's
 * result callbacks so results can be passed on unchanged.
 */
package com.hg.ebook.inface;

import com.hg.ebook.model.EpubData;
import com.hg.ebook.model.OpfData;

import java.util.List;

public interface IView {

    void loadTxtSuccess(String content);

    void loadTxtError(String error);

    void getOpfDataSuccess(OpfData data);

    void getOpfDataError(String error);

    void getEpubChapterDataSuccess(List<EpubData> chapterDatas);

    void getEpubChapterDataError(String error);

}
