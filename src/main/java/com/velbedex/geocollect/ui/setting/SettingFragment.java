/*
 * Settings screen that reads each option from Prefs into its widgets and writes it back as soon as
 * the user changes it. onCreateView finds the widgets and fills the spinner lists in mapping, then
 * loads stored values, then sets mReady so only later switch changes open the restart dialog. The
 * start and end dates for track display are held in fields, shown as dd/MM/yyyy text and stored as
 * that same text. The nested DatePickerFragment edits those dates through the view contract and
 * raises a flag on TrackRepository.
 */
package com.velbedex.geocollect.ui.setting;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.source.TrackRepository;
import com.pixplicity.easyprefs.library.Prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingFragment extends Fragment implements SettingContract.View, View.OnClickListener {

    private Switch mswDisplayTrackOfAll;
    private Switch mswAutoZoomToMyLocation;
    private Spinner mspinnerImageSize;
    private Spinner mspinnerGoogleMapStyle;
    private Button mbtnPickStartDate, mbtnPickEndDate;
    private TextView mtvStartDate, mtvEndDate;
    /**
     * Current range on screen; the pickers open at these values, which initStartAndEndDate sets
     * while the view is built, before any button can be pressed.
     */
    public Date mStartDate, mEndDate;
    private SettingContract.Presenter mPresenter;

    /**
     * False while stored values are applied in onCreateView, so the setChecked calls there still
     * write the pref but open no dialog.
     */
    private boolean mReady = false;
    /**
     * Spinner position i stands for the string at index i, both when saving a selection and when
     * restoring it.
     */
    private ArrayList<String> imageSizeValues = new ArrayList<>();
    private ArrayList<String> googleMapStyles = new ArrayList<>();
    /**
     * One pattern both parses and formats the stored dates: two-digit day, two-digit month,
     * four-digit year, slash-separated.
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", new Locale("vi"));

    /**
     * Tells DatePickerFragment which of the two dates a picked value replaces.
     */
    public enum DatepickerType {
        START_DATE, END_DATE
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setting_frag, container, false);
        // mapping must run first: it finds the views and fills the spinner lists that the loading
        // step searches and selects in.
        mapping(root);
        getAndDisplayCurrentSetting();
        // Only show the restart dialog for changes made by the user
        mReady = true;
        return root;
    }

    @Override
    public void getAndDisplayCurrentSetting() {
        // Both switches default to off when nothing has been stored.
        boolean displayTracksOfAll = Prefs.getBoolean(AppConstant.SETTING_DISPLAY_TRACKS_OF_ALL, false);
        mswDisplayTrackOfAll.setChecked(displayTracksOfAll);

        boolean autoZoom = Prefs.getBoolean(AppConstant.SETTING_AUTO_ZOOM_TO_LOCATION_WHEN_INIT_MAP, false);
        mswAutoZoomToMyLocation.setChecked(autoZoom);

        String imageSize = Prefs.getString(AppConstant.SETTING_IMAGE_SIZE, AppConstant.DEFAULT_IMAGE_SIZE);
        // Finds the stored size by string match; the first equal entry is selected and the search
        // stops.
        for (int i = 0; i < imageSizeValues.size(); i++) {
            if (imageSize.equals(imageSizeValues.get(i))) {
                mspinnerImageSize.setSelection(i);
                break;
            }
        }

        // Stored basemap values are 1-based
        int basemapValue = Prefs.getInt(AppConstant.SETTING_BASEMAP_VALUE, 1);
        // Stored value 1 selects position 0; the spinner listener writes position + 1 back, so
        // both sides must keep the same offset.
        mspinnerGoogleMapStyle.setSelection(basemapValue - 1);
    }

    @SuppressLint("SimpleDateFormat")
    private void mapping(View root) {
        mswDisplayTrackOfAll = root.findViewById(R.id.swDisplayTrackOfAll);
        // Saves on every change, including the setChecked made while loading; only the dialog is
        // gated by mReady.
        mswDisplayTrackOfAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.putBoolean(AppConstant.SETTING_DISPLAY_TRACKS_OF_ALL, isChecked);
                if (mReady) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Cài đặt đã được áp dụng");
                    builder.setMessage("Khởi động lại ứng dụng để xem thay đổi")
                            .setCancelable(true)
                            .setPositiveButton("Đã hiểu", new DialogInterface.OnClickListener() {
                                // The button only closes the dialog; the setting was already saved
                                // before it was shown.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                }

            }
        });

        mswAutoZoomToMyLocation = root.findViewById(R.id.swAutoZoomToMyLocation);
        mswAutoZoomToMyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same save-then-notify flow as the tracks switch above.
                Prefs.putBoolean(AppConstant.SETTING_AUTO_ZOOM_TO_LOCATION_WHEN_INIT_MAP, isChecked);
                if (mReady) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Cài đặt đã được áp dụng");
                    builder.setMessage("Khởi động lại ứng dụng để xem thay đổi")
                            .setCancelable(true)
                            .setPositiveButton("Đã hiểu", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        });

        mspinnerImageSize = root.findViewById(R.id.spinnerImageSize);
        // The list is filled before the listener is attached and before
        // getAndDisplayCurrentSetting searches it.
        initSpinnerImageSizeValues();
        mspinnerImageSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Saves the size string itself rather than the index, and the restore step matches
                // by that string.
                Prefs.putString(AppConstant.SETTING_IMAGE_SIZE, imageSizeValues.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mspinnerGoogleMapStyle = root.findViewById(R.id.spinnerGoogleMapStyle);
        initSpinnerGoogleMapStyle();
        mspinnerGoogleMapStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 2, the third style, is stored as 3.
                Prefs.putInt(AppConstant.SETTING_BASEMAP_VALUE, position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mbtnPickStartDate = root.findViewById(R.id.btnPickStartDate);
        // Both buttons share this fragment's onClick, which tells them apart by reference.
        mbtnPickStartDate.setOnClickListener(this);
        mbtnPickEndDate = root.findViewById(R.id.btnPickEndDate);
        mbtnPickEndDate.setOnClickListener(this);

        mtvStartDate = root.findViewById(R.id.tvStartDate);
        mtvEndDate = root.findViewById(R.id.tvEndDate);

        // Dates load here rather than in getAndDisplayCurrentSetting, and loading also writes them
        // back to Prefs.
        initStartAndEndDate();


    }

    @Override
    public void initSpinnerImageSizeValues() {
        // Order here fixes the index-to-size mapping used by the spinner listener and the restore
        // search.
        imageSizeValues.add("1920x1080");
        imageSizeValues.add("960x540");
        imageSizeValues.add("640x360");
        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_image_size, imageSizeValues);
        mspinnerImageSize.setAdapter(dataAdapter);
    }

    @Override
    public void initStartAndEndDate() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();

        // If nothing is stored or the text does not parse, the start falls back below.
        String startDateStr = Prefs.getString(AppConstant.SETTING_DISPLAY_TRACK_START_DATE, "");

        try {
            mStartDate = formatDate.parse(startDateStr);
        } catch (ParseException e) {
            // Fallback start is one year before now, with the current time of day.
            cal.setTime(now);
            cal.add(Calendar.YEAR, -1);
            mStartDate = cal.getTime();
        }

        // Showing also saves, so a fallback becomes the stored value after the first visit.
        displayAndSaveStartDate(mStartDate);

        String endDateStr = Prefs.getString(AppConstant.SETTING_DISPLAY_TRACK_END_DATE, "");

        try {
            mEndDate = formatDate.parse(endDateStr);
        } catch (ParseException e) {
            // cal is reset to now first, so the end is two months after now, not two months after
            // the start fallback.
            cal.setTime(now);
            cal.add(Calendar.MONTH, 2);
            mEndDate = cal.getTime();
        }

        displayAndSaveEndDate(mEndDate);

    }

    @Override
    public void displayAndSaveStartDate(Date date) {
        // The text drops the time of day, so after a reload the parsed date is midnight even if
        // the field held a later time.
        String str = formatDate.format(date);
        mStartDate = date;
        mtvStartDate.setText(str);
        Prefs.putString(AppConstant.SETTING_DISPLAY_TRACK_START_DATE, str);
    }

    @Override
    public void displayAndSaveEndDate(Date date) {
        String str = formatDate.format(date);
        mEndDate = date;
        mtvEndDate.setText(str);
        Prefs.putString(AppConstant.SETTING_DISPLAY_TRACK_END_DATE, str);
    }

    public void initSpinnerGoogleMapStyle() {
        googleMapStyles.add("Bình thường");
        googleMapStyles.add("Vệ tinh");
        googleMapStyles.add("Địa hình");
        googleMapStyles.add("Kết hợp");

        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_image_size, googleMapStyles);
        mspinnerGoogleMapStyle.setAdapter(dataAdapter);
    }


    @Override
    public void setPresenter(SettingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view open nothing.
        DialogFragment newFragment = null;
        if (view == mbtnPickStartDate) {
            newFragment = new DatePickerFragment(this, mStartDate, DatepickerType.START_DATE);
            // Without an attached activity there is no fragment manager to show the dialog on, so
            // it is skipped.
            if (getActivity() != null)
                newFragment.show(getActivity().getSupportFragmentManager(), AppConstant.LOG_KEY);
        } else if (view == mbtnPickEndDate) {
            newFragment = new DatePickerFragment(this, mEndDate, DatepickerType.END_DATE);
            if (getActivity() != null)
                newFragment.show(getActivity().getSupportFragmentManager(), AppConstant.LOG_KEY);
        }

    }

    /**
     * Dialog that edits one of the two dates; when built by SettingFragment it holds the view
     * directly, and its arguments let it rebuild itself after recreation.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        private SettingContract.View mSettingView;
        private Date mDate;
        private DatepickerType mDatepickerType;


        /**
         * Used when the framework recreates the dialog; the fields stay null until onCreateDialog
         * reads the arguments.
         */
        public DatePickerFragment() {
        }

        public DatePickerFragment(SettingContract.View mSettingView, Date date, DatepickerType start) {
            this.mSettingView = mSettingView;
            this.mDate = date;
            this.mDatepickerType = start;
            // Kept as arguments too, so the dialog is rebuilt when the activity is recreated.
            Bundle arguments = new Bundle();
            arguments.putSerializable("date", date);
            arguments.putSerializable("type", start);
            setArguments(arguments);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mSettingView == null) {
                // Rebuilt after recreation: it reports to the settings screen now shown.
                mDate = (Date) getArguments().getSerializable("date");
                mDatepickerType = (DatepickerType) getArguments().getSerializable("type");
                // Takes the fragment now in contentFrame and casts it; the cast throws
                // ClassCastException unless it implements SettingContract.View.
                mSettingView = (SettingContract.View) getFragmentManager().findFragmentById(R.id.contentFrame);
            }
            // Date.getYear() is the year minus 1900, so 1900 is added back; getMonth() is already
            // 0-based as the picker expects, and getDate() is the day of month.
            DatePickerDialog mDatePickerDialog = new DatePickerDialog(getContext(), android.app.AlertDialog.THEME_HOLO_LIGHT, this, mDate.getYear()+1900, mDate.getMonth(), mDate.getDate());
            return mDatePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Reverses the conversion above; the new Date is at local midnight on the picked day.
            mDate = new Date(year-1900, month, day);
            // Any type other than START_DATE updates the end date.
            if (mDatepickerType == DatepickerType.START_DATE) {
                mSettingView.displayAndSaveStartDate(mDate);
            } else {
                mSettingView.displayAndSaveEndDate(mDate);
            }

            // Raises the static dirtyData flag on TrackRepository after either date changes, so it
            // is seen by every user of that class.
            TrackRepository.dirtyData = true;

        }
    }


}
