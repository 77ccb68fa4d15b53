/*
 * Serializable reading-style settings: background and text colors as packed ints, text size and a
 * style index.
 */
package com.hg.ebook.model;

import java.io.Serializable;

public class PaintInfo implements Serializable {

    public int bgColor = 0xffe7dcbe;// 背景色
    public int textColor = 0x8a000000;// 字体颜色
    public int textSize = 55;// 字体大小
    public int typeIndex;// 样式

}
