/*
 * Splits the province screen into a presenter that lists, downloads, opens and deletes files and a
 * view that shows them. The view's on-prefixed methods take user actions, check permission or
 * confirm, then call the presenter method that matches.
 */
package com.velbedex.geocollect.ui.province;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;
import com.velbedex.geocollect.data.File;

import java.util.List;

public interface ProvinceContract {
    public interface Presenter extends BasePresenter {
        public void loadFiles(String path);
        public void downloadFile(File file);
        public void goToProvince(File file);
        public void deleteDownloadedMbtiles();
    }
    public interface View extends BaseView<Presenter> {
        public void displayFiles(List<File> files);
        public void showToast(String message);
        public void onDownloadFile(File file);
        public void onGoToProvince(File file);
        public void onDeleteDownloadedFiles();
    }
}
