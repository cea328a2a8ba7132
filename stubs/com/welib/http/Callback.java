// Stand-in for the outside HTTP library com.welib.http, which no registry serves.
package com.welib.http;

import com.welib.http.entity.ErrorInfo;
import com.welib.http.entity.Result;

public interface Callback<T> {
    void onSuccess(Result<T> result);

    void onFail(ErrorInfo error);
}
