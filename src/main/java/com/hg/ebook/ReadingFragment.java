package com.hg.ebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hg.ebook.inface.IView;
import com.hg.ebook.model.EpubData;
import com.hg.ebook.model.OpfData;
import com.hg.ebook.presenter.ReadPresenter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The page view of the e-book reader for one book file: an EPUB (a zip) is read through its OPF
 * data and chapters, anything else as text; the text is shown page by page (previous/next, or a tap
 * on the page for the next one) with the page number.
 */
public class ReadingFragment extends Fragment implements IView {
    private static final int PAGE_CHARS = 1200;
    private final ReadPresenter presenter = new ReadPresenter();
    private final List<String> pages = new ArrayList<>();
    private int page;
    private TextView titleView;
    private TextView pageView;
    private TextView progressView;

    /** A reader fragment for the book at filePath with the title. */
    public static Fragment newInstance(String filePath, String bookTitle) {
        ReadingFragment fragment = new ReadingFragment();
        Bundle args = new Bundle();
        args.putString("filePath", filePath);
        args.putString("bookTitle", bookTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reading, container, false);
        titleView = view.findViewById(R.id.tv_read_novel_title);
        pageView = view.findViewById(R.id.pv_read_page_view);
        progressView = view.findViewById(R.id.tv_read_novel_progress);
        view.findViewById(R.id.tv_read_previous_chapter).setOnClickListener(v -> showPage(page - 1));
        view.findViewById(R.id.tv_read_next_chapter).setOnClickListener(v -> showPage(page + 1));
        pageView.setOnClickListener(v -> showPage(page + 1));

        String filePath = requireArguments().getString("filePath");
        titleView.setText(requireArguments().getString("bookTitle"));
        presenter.attachView(this);
        if (isZip(filePath)) {
            presenter.getOpfData(filePath);
        } else {
            presenter.loadTxt(filePath);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    private static boolean isZip(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            return in.read() == 'P' && in.read() == 'K';
        } catch (IOException e) {
            return false;
        }
    }

    /** Splits the text into pages of at most PAGE_CHARS characters, at a line break or space where one is near. */
    private void showText(String text) {
        pages.clear();
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(text.length(), start + PAGE_CHARS);
            if (end < text.length()) {
                int cut = Math.max(text.lastIndexOf('\n', end), text.lastIndexOf(' ', end));
                if (cut > start + PAGE_CHARS / 2) {
                    end = cut + 1;
                }
            }
            pages.add(text.substring(start, end));
            start = end;
        }
        if (pages.isEmpty()) {
            pages.add("");
        }
        showPage(0);
    }

    private void showPage(int index) {
        if (index < 0 || index >= pages.size()) {
            return;
        }
        page = index;
        pageView.setText(pages.get(page));
        progressView.setText((page + 1) + " / " + pages.size());
    }

    @Override
    public void loadTxtSuccess(String content) {
        showText(content);
    }

    @Override
    public void loadTxtError(String error) {
        pageView.setText(error);
    }

    @Override
    public void getOpfDataSuccess(OpfData data) {
        if (!data.title.isEmpty()) {
            titleView.setText(data.title);
        }
    }

    @Override
    public void getOpfDataError(String error) {
        pageView.setText(error);
    }

    @Override
    public void getEpubChapterDataSuccess(List<EpubData> chapterDatas) {
        StringBuilder text = new StringBuilder();
        for (EpubData chapter : chapterDatas) {
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(chapter.text);
        }
        showText(text.toString());
    }

    @Override
    public void getEpubChapterDataError(String error) {
        pageView.setText(error);
    }
}
