/*
 * Lists the files under the presenter's current path in a RecyclerView and routes taps: an entry
 * ending in .mbtiles asks to download, and any other entry opens as a nested folder. Downloads and
 * the delete-all button first check both storage permissions, create the tiles directory if it is
 * missing, and show a confirmation dialog whose positive button calls the presenter. Without
 * permission it requests both, and the result handler shows a toast only on denial, so after
 * granting the user must tap again.
 */
package com.velbedex.geocollect.ui.province;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbedex.geocollect.R;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.data.File;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProvinceFragment extends Fragment implements ProvinceContract.View {
    /**
     * Ties onRequestPermissionsResult back to the storage requests made by both
     * onDeleteDownloadedFiles and onDownloadFile.
     */
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 1001;
    private ProvinceContract.Presenter mPresenter;
    /**
     * displayFiles replaces this wholesale, and the adapter keeps the same list reference.
     */
    private List<File> mFiles = new ArrayList<>();
    private ProvincesRecyclerViewAdapter mAdapter;
    private RecyclerView mrvProvinces;
    private Button mbtnDeleteDownloadedFile;

    public static ProvinceFragment newInstance(){
        return new ProvinceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.province_frag, container, false);
        mapping(view);
        // start loads the list for the presenter's path and can end in displayFiles, so mapping
        // must already have set up the RecyclerView.
        mPresenter.start();
        return view;
    }

    private void mapping(View view){
        mrvProvinces = (RecyclerView) view.findViewById(R.id.rvProvinces);
        // A RecyclerView with no layout manager lays out no items.
        mrvProvinces.setLayoutManager(new LinearLayoutManager(getActivity()));

        mbtnDeleteDownloadedFile = (Button) view.findViewById(R.id.btnDeleteDownloadedFile);
        // The button goes through the same permission and confirmation path as the view callback
        // rather than calling the presenter directly.
        mbtnDeleteDownloadedFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteDownloadedFiles();
            }
        });
    }

    @Override
    public void displayFiles(List<File> files) {
        // Each call builds a new adapter instead of notifying the old one, so the rows are exactly
        // the latest result; an empty list shows no rows.
        mFiles = files;
        mAdapter = new ProvincesRecyclerViewAdapter(mFiles, this);
        mrvProvinces.setAdapter(mAdapter);
    }

    @Override
    public void onGoToProvince(File file) {
        mPresenter.goToProvince(file);
    }

    @Override
    public void showToast(String message) {
        // Shows presenter messages such as load errors and the outcome of a delete.
        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteDownloadedFiles() {
        // Both write and read storage must be granted; if either is missing, no dialog appears and
        // the request below runs instead.
        if( ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                &&  ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            // mkdir creates only the last element of the path, not missing parents.
            java.io.File mbtile =  new java.io.File(AppConstant.MBTILES_DIR);
            if(!mbtile.exists()){
                mbtile.mkdir();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Bạn có xóa tất cả bản đồ?");
            // setCancelable(false) stops the back key and outside taps from dismissing the dialog,
            // so one of the two buttons must be chosen.
            builder.setMessage("Bấm Có để xóa tất cả!")
                    .setCancelable(false)
                    .setPositiveButton("Có", (dialog, id) -> {
                        // delete all
                        mPresenter.deleteDownloadedMbtiles();
                        // The presenter's delete runs inside this click handler, so the dialog is
                        // dismissed only after the deletion and its toast have finished.
                        dialog.cancel();
                    })

                    .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'NO' Button
                            dialog.cancel();
                        }
                    });
            //Creating dialog box
            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            // Asks for both permissions under the shared code; the tap that led here is not
            // remembered, so nothing resumes once permission arrives.
            requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_REQUEST_CODE);
        }

    }


    @Override
    public void onDownloadFile(File file) {

        // The same gate as the delete path: the dialog appears only when both permissions are
        // already granted.
        if( ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                &&  ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            // Makes sure the tiles directory exists before any download is confirmed.
            java.io.File mbtile =  new java.io.File(AppConstant.MBTILES_DIR);
            if(!mbtile.exists()){
                mbtile.mkdir();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Bạn có muốn tải bản đồ này?");
            builder.setMessage("Bấm Có để tải xuống!")
                    .setCancelable(false)
                    .setPositiveButton("Có", (dialog, id) -> {
                        // The lambda captures file, so the download is for the entry that was
                        // tapped even if displayFiles replaces the list while the dialog is open.
                        mPresenter.downloadFile(file);
                        dialog.cancel();
                    })

                    .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'NO' Button
                            dialog.cancel();
                        }
                    });
            //Creating dialog box
            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            // The same request as the delete path, under the same code, so the result handler
            // cannot tell the two apart.
            requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of the requested array, so index 0 is
        // READ_EXTERNAL_STORAGE. For example, read granted and write denied gives GRANTED then
        // DENIED, which breaks with no toast.
        switch (requestCode){
            case WRITE_EXTERNAL_REQUEST_CODE:
                // A grant lets the user tap again; a denial falls through to the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            // Any other request code, an empty grantResults (as for an interrupted request) or a
            // denied first entry all end here.
            default:

                Toast.makeText(getContext(), getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setPresenter(ProvinceContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * A static nested class holds no hidden reference to the fragment; the view is held through a
     * WeakReference and reached only from item clicks.
     */
    private static class ProvincesRecyclerViewAdapter extends RecyclerView.Adapter<ProvincesRecyclerViewAdapter.RecyclerViewHolder>{
        private List<File> mFiles;
        WeakReference<ProvinceContract.View> mFragmentWeakReference;
        public ProvincesRecyclerViewAdapter(List<File> files, ProvinceContract.View fragment){
            mFiles = files;
            mFragmentWeakReference = new WeakReference<>(fragment);
        }
        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_province, parent, false);
            RecyclerViewHolder rvh = new RecyclerViewHolder(view);
            return rvh;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
            // Each bind fixes the file for its listener, and rebinding a recycled holder replaces
            // the listener, so a tap always acts on the row's current item.
            File file = mFiles.get(position);
            holder.tvName.setText(file.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extension picks the action: for example x.mbtiles is downloaded, while A
                    // is opened as a folder. endsWith is case-sensitive, so x.MBTILES opens as a
                    // folder.
                    if(file.getName().endsWith(".mbtiles")){
                        mFragmentWeakReference.get().onDownloadFile(file);
                    } else {
                        mFragmentWeakReference.get().onGoToProvince(file);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list given at construction; displayFiles swaps in a new adapter rather
            // than changing this one.
            return mFiles.size();
        }
        public class RecyclerViewHolder extends RecyclerView.ViewHolder{
            View itemView;
            TextView tvName;

            public RecyclerViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                // Looks the name view up once per holder, so binding only sets text.
                mapping(itemView);
            }
            private void mapping(View view){
                tvName = (TextView) view.findViewById(R.id.tvProvinceName);
            }
        }
    }
}
