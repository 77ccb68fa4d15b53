/*
 * Sits between a view and a ReadModel. Requests for text or OPF data go straight to the model, and
 * the success and error callbacks are relayed to the view only while one is attached. Attach a
 * view before issuing requests in order to see their results. After detachView, any result that
 * arrives later is dropped silently rather than delivered.
 */
package com.hg.ebook.presenter;

import com.hg.ebook.inface.IModel;
import com.hg.ebook.inface.IPresenter;
import com.hg.ebook.inface.IView;
import com.hg.ebook.model.EpubData;
import com.hg.ebook.model.OpfData;
import com.hg.ebook.model.ReadModel;

import java.util.List;

public class ReadPresenter implements IPresenter {

    /**
     * The model is built with this presenter and created along with it, so each presenter owns its
     * own model.
     */
    private IModel mModel = new ReadModel(this);
    private IView view;

    protected boolean isAttachView() {
        return view != null;
    }

    public void detachView() {
        view = null;
    }

    protected IView getMvpView() {
        return view;
    }

    public void attachView(IView view) {
        this.view = view;
    }

    /**
     * Every relay checks attachment first, so a callback after detachView does nothing instead of
     * dereferencing a null view.
     */
    @Override
    public void loadTxtSuccess(String content) {
        if (isAttachView()) {
            getMvpView().loadTxtSuccess(content);
        }
    }

    @Override
    public void loadTxtError(String error) {
        if (isAttachView()) {
            getMvpView().loadTxtError(error);
        }
    }

    @Override
    public void getOpfDataSuccess(OpfData data) {
        if (isAttachView()) {
            getMvpView().getOpfDataSuccess(data);
        }
    }

    @Override
    public void getOpfDataError(String error) {
        if (isAttachView()) {
            getMvpView().getOpfDataError(error);
        }
    }

    @Override
    public void getEpubChapterDataSuccess(List<EpubData> chapterDatas) {
        if (isAttachView()) {
            getMvpView().getEpubChapterDataSuccess(chapterDatas);
        }
    }

    @Override
    public void getEpubChapterDataError(String error) {
        if (isAttachView()) {
            getMvpView().getEpubChapterDataError(error);
        }
    }

    /**
     * No attachment check here: requests reach the model even when no view is attached.
     */
    @Override
    public void loadTxt(String filePath) {
        mModel.loadTxt(filePath);
    }

    @Override
    public void getOpfData(String filePath) {
        mModel.getOpfData(filePath);
    }
}
