/*
 * Process-wide wrapper that forwards file-list requests to a remote source and holds a dirty flag
 * that callers can set and read. getList delegates unchanged, so the callback fires however the
 * remote source fires it.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.source.remote.FSRemoteDataSource;

public class FSRepository implements FSDataSource{

    private static FSRepository INSTANCE = null;

    private final FSRemoteDataSource mFSRemoteDataSource;

    private boolean isDirty = false;

    private FSRepository(FSRemoteDataSource fsRemoteDataSource) {
        mFSRemoteDataSource = fsRemoteDataSource;
    }

    /**
     * The source from the first call is kept, and sources passed on later calls are ignored.
     */
    public static FSRepository getInstance(FSRemoteDataSource fsRemoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new FSRepository(fsRemoteDataSource);
        }
        return INSTANCE;
    }

    @Override
    public void getList(String url, GetListData data) {
        mFSRemoteDataSource.getList(url, data);
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }
}
