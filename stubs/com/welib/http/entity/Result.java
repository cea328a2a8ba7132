// Stand-in for the outside HTTP library com.welib.http, which no registry serves.
package com.welib.http.entity;

/**
 * A successful reply: its code and msg, and its data parsed into the callback's type.
 */
public class Result<T> {
    public int code;
    public String msg;
    public T data;
}
