// Stand-in for the outside HTTP library com.welib.http, which no registry serves.
package com.welib.http.entity;

public class ErrorInfo {
    public int code;
    public String msg;

    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
