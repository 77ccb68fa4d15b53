/*
 * Model-side contract that takes a file path and either loads text or reads OPF data.
 */
package com.hg.ebook.inface;

public interface IModel {

    void loadTxt(String filePath);

    void getOpfData(String filePath);

}
