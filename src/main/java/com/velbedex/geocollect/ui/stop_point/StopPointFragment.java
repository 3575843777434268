/*
 * Form where the user picks a reason, types a note and takes photos for a stop point, then hands
 * the point to the presenter. Photo paths come back from CameraActivity through onActivityResult,
 * are appended to mPaths, and are shown in a two-column grid by an inner adapter that holds the
 * same list object. The list survives recreation through the saved-instance bundle under
 * "PHOTO_PATHS". setPresenter must be called before onCreateView, because onCreateView starts the
 * presenter to fill the reason spinner.
 */
package com.velbedex.geocollect.ui.stop_point;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbedex.geocollect.R;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.ui.camera.CameraActivity;
import com.velbedex.geocollect.util.StringUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StopPointFragment extends Fragment implements  StopPointContract.View {

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static int WRITE_EXTERNAL_REQUEST_CODE = 101;

    private StopPointContract.Presenter mPresenter;
    /**
     * Rebuilt on each save call. back returns it to the calling activity.
     */
    private StopPoint mStopPoint;
    private ProgressDialog mProgressDialog;


    /**
     * The adapter holds this exact list, so it is restored from the bundle before mapping builds
     * the adapter. Replacing it after that would leave the grid showing the old list.
     */
    private List<String> mPaths = new ArrayList<>();
    private StopPointImagesRecyclerViewAdapter mAdapter;

    public static StopPointFragment newInstance() {
        return new StopPointFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stop_point_frag, container, false);
        if (savedInstanceState != null) {
            mPaths = savedInstanceState.getStringArrayList("PHOTO_PATHS");
        }
        mapping(view);
        // start fills the spinner through displaySpinnerItem, so mSpinner must already be mapped
        // at this point.
        mPresenter.start();
        return view;
    }

    private EditText metNote;
    private FloatingActionButton mbtnTakeAPhoto;
    private Button mbtnSave;
    private Spinner mSpinner;
    private RecyclerView mRecyclerView;
    private void mapping(View v){
        metNote = (EditText) v.findViewById(R.id.etNote);
        mbtnTakeAPhoto = (FloatingActionButton) v.findViewById(R.id.btnTakeAPhoto);
        mbtnTakeAPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeAPhoto();
            }
        });
        mbtnSave = (Button) v.findViewById(R.id.btnSave);
        mbtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        mSpinner = (Spinner) v.findViewById(R.id.spReason);
        mRecyclerView= (RecyclerView) v.findViewById(R.id.rvImages);
        // Two photos per row. The adapter samples each bitmap to roughly this half-screen cell
        // width.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mAdapter = new StopPointImagesRecyclerViewAdapter(mPaths);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void save() {
        mStopPoint = new StopPoint();
        mStopPoint.setNote(metNote.getText().toString());
        // This relies on the spinner having been filled by the presenter's start.
        // displaySpinnerItem preselects the first reason.
        mStopPoint.setReason(mSpinner.getSelectedItem().toString());
        // The photo paths are stored on the point as one string joined with ",".
        String localImages = StringUtils.join(",",mPaths);
        mStopPoint.setLocalImage(localImages);
        // The point is filled in first, but it is only passed to the presenter when at least one
        // photo was taken. Otherwise a toast asks for a photo and nothing is saved.
        if(mPaths == null || mPaths.size()==0){
            Toast.makeText(getContext(),"Bạn phải chụp ít nhất một ảnh", Toast.LENGTH_LONG).show();
            return;
        }
        mPresenter.save(mStopPoint);
    }

    @Override
    public void takeAPhoto() {
        if(getContext()==null){
            showToast("context is null");
            return;
        }
        // The camera starts only with write-storage permission. Otherwise permission is requested,
        // and a grant comes back through onRequestPermissionsResult, which calls this method
        // again.
        int permissionState = ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissionState==PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent(getContext(), CameraActivity.class);
            // The photo path comes back in onActivityResult under REQUEST_PHOTO_PATH_OUTPUT.
            startActivityForResult(intent,CameraActivity.REQUEST_CODE_OUTPUT);
        }else{
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_REQUEST_CODE);
        }
    }

    @Override
    public void displaySpinnerItem(List<String> items) {
        if(getActivity() == null){
            showToast("activity is null");
            return;
        }
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,items);
        mSpinner.setAdapter(stringArrayAdapter);
        // Preselecting the first reason means save always finds a selected item when the list is
        // not empty.
        mSpinner.setSelection(0);
    }


    @Override
    public void setPresenter(StopPointContract.Presenter presenter) {
        mPresenter = presenter;
    }


    @Override
    public void showToast(String message) {
        try {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }catch(Exception e){
            // toast can fail when the fragment is detached; ignore
        }
    }

    @Override
    public void back() {
        if(getActivity()!=null) {
            Intent returnIntent = new Intent();
            // This is the point built by the last save, after the presenter has added the
            // location, UUID, track and user ids.
            returnIntent.putExtra(AppConstant.STOP_POINT,mStopPoint);
            // The result code sent is ADD_NEW_STOP_POINT_REQUEST_CODE rather than RESULT_OK, so
            // the caller has to compare against that value.
            getActivity().setResult(AppConstant.ADD_NEW_STOP_POINT_REQUEST_CODE, returnIntent);
            getActivity().finish();
        }
    }

    @Override
    public void initProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getActivity().getText(R.string.sending_request));
        mProgressDialog.setMessage(getActivity().getText(R.string.wait_please));
    }

    @Override
    public void showProgressDialog() {
        // Show and hide both create the dialog on first use, so either may be called first.
        if(mProgressDialog==null)
            initProgressDialog();
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if(mProgressDialog==null)
            initProgressDialog();
        // Hiding keeps the dialog object, so the next show reuses it.
        mProgressDialog.hide();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant for this request code retries the camera. A denial, an empty result array
        // or any other request code shows the no-permission toast.
        if(requestCode==WRITE_EXTERNAL_REQUEST_CODE && grantResults.length > 0
                && grantResults[0]==PackageManager.PERMISSION_GRANTED) {

            takeAPhoto();

        }
        else{

            Toast.makeText(getContext(),getString(R.string.no_permission),Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying the path extra is accepted, whatever its request or result code. A
        // cancelled camera with no data adds nothing.
        if(data!=null&&data.hasExtra(CameraActivity.REQUEST_PHOTO_PATH_OUTPUT)){
            String path = data.getStringExtra(CameraActivity.REQUEST_PHOTO_PATH_OUTPUT);
            mPaths.add(path);
            // The whole grid is rebound because the adapter reads the same list that was just
            // appended to.
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The taken photos stay with the stop point when the screen is recreated.
        outState.putStringArrayList("PHOTO_PATHS", new ArrayList<>(mPaths));
    }

    /**
     * Binds each stored photo path to one grid cell, decoding the file at reduced size.
     */
    private class StopPointImagesRecyclerViewAdapter extends RecyclerView.Adapter<StopPointImagesRecyclerViewAdapter.RecyclerViewHolder>{


        /**
         * This is the fragment's mPaths itself, not a copy, so additions there show up after a
         * notify.
         */
        private List<String> data;
        public StopPointImagesRecyclerViewAdapter(List<String> data){
            this.data = data;

        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_point_image,parent,false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position){
            String path = data.get(position);
            File imgFile = new  File(path);

            // A path whose file no longer exists is bound with no image.
            if(imgFile.exists()){
                // Decoded at about a grid cell's width (half the screen), not at the photo's size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass fills only outWidth and outHeight, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                // Example: with a 4000 px wide photo on a 1080 px screen, 4000*2/1080 gives 7.
                // BitmapFactory rounds that down to a power of two, so it uses 4. A 500 px photo
                // gives 1000/1080 = 0, which max raises to 1. A failed bounds read also falls back
                // to 1.
                options.inSampleSize = Math.max(1, options.outWidth * 2 / holder.imageView.getResources().getDisplayMetrics().widthPixels);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                holder.imageView.setImageBitmap(bitmap);
            } else {
                // Holders are recycled, so without this a cell would keep showing an earlier
                // photo.
                holder.imageView.setImageDrawable(null);
            }

        }

        @Override
        public int getItemCount(){
            return data.size();
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder{

            /**
             * Set from ivImage in the item layout.
             */
            ImageView imageView;

            public RecyclerViewHolder(View itemView) {
                super(itemView);


                imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            }
        }


    }
}
