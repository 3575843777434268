/*
 * Declares an asynchronous lookup of the File list at a URL, which reports either the list or the
 * exception through a callback.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.File;

import java.util.List;

public interface FSDataSource {
    interface GetListData {
        void onSuccess(List<File> listFile);
        void onFailed(Exception e);
    }

    void getList(String url, GetListData data);
}
