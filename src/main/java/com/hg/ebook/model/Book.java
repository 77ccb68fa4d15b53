/*
 * Reads a plain-text file once, at construction, and splits it into display paragraphs, each
 * prefixed with a six-tab indent and, after the first, a leading newline. Because loading and
 * formatting both run in the constructor, the paragraph list is ready as soon as the object
 * exists. The file path serves as the book's identity through its hash code.
 */
package com.hg.ebook.model;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Book {

    private List<String> mParagraphList;
    private String mBookTitle;
    private String mFilePath;

    public Book(String bookTitle, String filePath) {
        mFilePath = filePath;
        mParagraphList = new ArrayList<>();
        mBookTitle = bookTitle;
        // Runs after the list is created, because formatText appends into it.
        formatText(loadTextFromPath(filePath));
    }

    /**
     * 格式化文章 自己添加段落缩进 处理偶尔遇到的多换行不处理会多出空行的问题（统一给换行+缩进）
     */
    private void formatText(String text) {
        // Two or more whitespace characters end a paragraph, so "a\n\nb" gives "a" and "b", while
        // "a\nb" stays one paragraph; leading whitespace yields an empty first piece, skipped
        // below.
        String[] paragraphs = text.split("\\s{2,}");
        // Stays true until the first non-empty paragraph is added, so only that one lacks the
        // leading newline.
        boolean k = true;
        for (String s : paragraphs) {
            if (!s.isEmpty()) {
                String s2;
                if (k) {
                    k = false;
                    s2 = "\t\t\t\t\t\t" + s;
                } else {
                    s2 = "\n\t\t\t\t\t\t" + s;
                }
                mParagraphList.add(s2);
            }
        }
    }

    public int getFileID() {
        // Equal paths give equal IDs; different paths may still collide.
        return mFilePath.hashCode();
    }

    public List<String> getParagraphList() {
        return mParagraphList;
    }

    private String loadTextFromPath(String filePath) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(fis));
            String str;
            // readLine drops line breaks, so each line is followed by a single newline; whitespace
            // runs mark paragraphs.
            while ((str = reader.readLine()) != null) {
                sb.append(str).append('\n');
            }
        } catch (IOException e) {
            // On a read failure the text gathered so far is still returned, so an unopenable file
            // ends as an empty paragraph list.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
