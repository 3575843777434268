/*
 * Backs one level of the province screen with a remote path read from the launching intent, which
 * defaults to mbtiles. start lists that path through the FS repository. A tap either opens a new
 * ProvinceActivity one level deeper or queues a DownloadManager request into the app's external
 * files directory and marks the repository dirty. deleteDownloadedMbtiles removes the whole tiles
 * directory and reports the outcome by toast.
 */
package com.velbedex.geocollect.ui.province;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.data.File;
import com.velbedex.geocollect.data.source.FSDataSource;
import com.velbedex.geocollect.data.source.FSRepository;
import com.velbedex.geocollect.data.source.ProvinceRepository;

import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ProvincePresenter implements ProvinceContract.Presenter{
    private ProvinceContract.View mProvinceView;
    private FSRepository mFSRepository;
    private Context mContext;
    private ProvinceRepository mProvinceRepository;
    /**
     * Path of the current level, for example mbtiles/A after opening folder A from the root; it
     * builds the download URI and is extended for the next level.
     */
    private String relativePath;

    public ProvincePresenter(ProvinceContract.View provinceView, FSRepository fsRepository, ProvinceRepository provinceRepository, Context context){
        mProvinceView = provinceView;
        mProvinceRepository = provinceRepository;
        mFSRepository = fsRepository;
        mContext = context;
        // The context must be a ProvinceActivity, or this cast throws ClassCastException.
        relativePath = ((ProvinceActivity)mContext).getIntent().getStringExtra(AppConstant.RELATIVE_PATH);
        // A first screen launched without the extra, or with an empty one, starts at the mbtiles
        // root.
        if(relativePath == null || relativePath.isEmpty()){
            relativePath = "mbtiles";
        }
        mProvinceView.setPresenter(this);
    }

    @Override
    public void loadFiles(String relativePath) {
        // The result arrives through the callback: success replaces the view's list, and failure
        // logs the exception and shows its message in a toast.
        mFSRepository.getList(relativePath, new FSDataSource.GetListData() {
            @Override
            public void onSuccess(List<File> files) {
                mProvinceView.displayFiles(files);
            }
            @Override
            public void onFailed(Exception e) {
                e.printStackTrace();
                mProvinceView.showToast("Lỗi: " + e.getMessage());
            }
        });
    }

    @Override
    public void downloadFile(File file) {
        // Downloads land in the app's external files root, flat, whatever folder level the user is
        // on.
        java.io.File baseDir = new java.io.File(String.valueOf(mContext.getExternalFilesDir("")));
        java.io.File destination = new java.io.File(baseDir + "/" + file.getName());
        // Rejects names that resolve outside baseDir; for example a name of ../x canonicalises to
        // baseDir's parent and returns with no download and no message.
        if (!isInsideDirectory(baseDir, destination)) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The remote path mirrors the navigation: relativePath, then the file name, for example
        // mbtiles/A/x.mbtiles.
        Uri uri = Uri.parse("http://tiles.example:1337//" + relativePath + "/" + file.getName());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(Uri.fromFile(destination));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The repository is flagged dirty when the request is queued, not when the system service
        // finishes the download.
        mFSRepository.setDirty(true);
        downloadManager.enqueue(request);
    }

    private static boolean isInsideDirectory(java.io.File dir, java.io.File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator keeps a sibling such as files2 from matching a directory
            // named files; any IOException counts as outside.
            return filePath.startsWith(dirPath + java.io.File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void goToProvince(File file) {
        Intent newIntent = new Intent(mContext,ProvinceActivity.class);
        // Extends the path by one level, for example from mbtiles to mbtiles/A, for the new
        // screen's presenter to read.
        newIntent.putExtra(AppConstant.RELATIVE_PATH,relativePath + "/" + file.getName());
        mContext.startActivity(newIntent);
    }

    @Override
    public void deleteDownloadedMbtiles() {
        java.io.File mbtilesDir = new java.io.File(AppConstant.MBTILES_DIR);
        try {
            // Removes the tiles directory and everything in it; a missing directory is not an
            // error here, and the fragment recreates the directory before the next confirmation.
            FileUtils.deleteDirectory(mbtilesDir);
            mProvinceView.showToast("Đã xóa thành công");
        } catch (IOException e) {
            mProvinceView.showToast("Không thể xóa dữ liệu cũ");
            e.printStackTrace();
        }


    }

    @Override
    public void start() {
        this.loadFiles(relativePath);
    }
}
