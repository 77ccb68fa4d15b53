package com.cydanix.album.entity;

/**
 * Plain public-field holder with no checks; unset fields stay null or 0.
 */
public class SimpleFile {
    public String name;//文件名
    public String path;//文件路径
    public long time;//文件最后修改时间
    public long size;//文件大小
    public String parent;//文件上级目录
}
