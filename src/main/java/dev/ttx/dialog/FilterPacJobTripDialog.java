/*
 * Shows a modal filter dialog for trips with a text field, a status spinner and a date range,
 * keeping the chosen filter in shared preferences under the FILTER_TRIP keys. The constructor
 * inflates the layout, binds the buttons and fills the spinner once. Every show() runs
 * displayData() to load the stored values and build fresh date pickers. Picking a date only
 * updates its text field. Close runs saveFilter(), which stores the spinner choice and the
 * pickers' selected days and then notifies the callback, while Clear deletes the stored keys and
 * shows the defaults again.
 */
package dev.ttx.dialog;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthAdapter;

import dev.ttx.R;
import dev.ttx.api.DataUtils;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.DateUtils;
import dev.ttx.common.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the date-field clicks and both pickers' date-set events, telling the sources apart by
 * reference.
 */
public class FilterPacJobTripDialog implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private AppCompatActivity activity;
    private AlertDialog alertDialog;

    private FilterPacJobTripCallback filterPacJobTripCallback;


    private Spinner statusListSpinner;
    private ArrayAdapter<String> statusListSpinnerAdapter;

    private EditText filterText;

    private Button btnClose;
    private Button btnClear;

    /**
     * Read-only fields showing the range as dd/MM/yyyy; the stored dates come from the pickers
     * instead.
     */
    private EditText dateFrom;
    private EditText dateTo;

    /**
     * Null before the first displayData() call and recreated on each call after that, so taps on
     * the fields before show() do nothing.
     */
    private DatePickerDialog dateFromDialog;
    private DatePickerDialog dateToDialog;


    /**
     * Status code mapped to display text from DataUtils, replaced once in
     * preparePacJobStatusData().
     */
    private Map<String, String> pacjobTripStatusList = new HashMap<>();
    /**
     * Filled in reverse from pacjobTripStatusList; when two codes share a text, the one met later
     * in iteration is kept.
     */
    private Map<String, String> pacjobTripStatusMapping = new HashMap<>();  //<statusText, statusValue>
    /**
     * Spinner rows in the map's iteration order; row 0 is treated as no status filter when saving.
     */
    private List<String> pacjobTripStatusTextListForShow = new ArrayList<>();




    /**
     * Builds the dialog immediately; the stored filter is only loaded by show().
     */
    public FilterPacJobTripDialog(AppCompatActivity activity, FilterPacJobTripCallback filterPacJobTripCallback) {
        this.activity = activity;
        this.filterPacJobTripCallback = filterPacJobTripCallback;

        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The parent is null because the AlertDialog supplies the container through setView.
        View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_filter_pacjob_trip, null);

        initInstance(rootView);


        builder.setView(rootView);

        alertDialog = builder.create();
        // Taps outside the dialog do not close it, so leaving normally goes through Close and its
        // save.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View rootView) {

        filterText = rootView.findViewById(R.id.filterText);
        statusListSpinner = rootView.findViewById(R.id.statusListSpinner);

        btnClose = rootView.findViewById(R.id.btnClose);
        btnClear = rootView.findViewById(R.id.btnClear);

        // saveFilter() runs before dismiss(), so the callback sees the new preferences while the
        // dialog is still up.
        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                saveFilter();
                dismiss();
            }
        });

        // Deletes the four trip filter keys and reloads the views with defaults; the dialog stays
        // open and no callback is made.
        btnClear.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.FILTER_TRIP_TEXT");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.FILTER_TRIP_STATUS");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.FILTER_TRIP_DATE_FROM");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.FILTER_TRIP_DATE_TO");
                displayData();
            }
        });

        dateFrom = rootView.findViewById(R.id.dateFrom);
        dateTo = rootView.findViewById(R.id.dateTo);

        // Not focusable, so taps go to onClick and open a picker instead of the keyboard.
        dateFrom.setFocusable(false);
        dateTo.setFocusable(false);

        dateFrom.setOnClickListener(this);
        dateTo.setOnClickListener(this);


        // Needs statusListSpinner bound first, because it sets the adapter on it.
        preparePacJobStatusData();
    }


    /**
     * With a null or empty map the spinner gets no adapter, and saveFilter() then stores no
     * status.
     */
    private void preparePacJobStatusData() {

        pacjobTripStatusList = DataUtils.getPacJobTripStatusListForSpinner(activity);

        if (pacjobTripStatusList != null && pacjobTripStatusList.size() > 0) {
            // Keys are codes and values are texts; each text becomes a spinner row and the lookup
            // key for its code.
            for(Map.Entry<String, String> entry: pacjobTripStatusList.entrySet()) {
                pacjobTripStatusMapping.put(entry.getValue(), entry.getKey());
                pacjobTripStatusTextListForShow.add(entry.getValue());
            }

            if (statusListSpinner != null) {
                statusListSpinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, pacjobTripStatusTextListForShow);
                statusListSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                statusListSpinner.setAdapter(statusListSpinnerAdapter);
            }
        }
    }


    /**
     * Opens the picker for the tapped field if displayData() has created it; errors become a
     * printed stack trace and a toast.
     */
    @Override
    public void onClick(View view) {

        try {

            if (view == dateFrom) {

                if (dateFromDialog != null) {
                    dateFromDialog.show(activity.getFragmentManager(), "receiveDateFromDialog");
                }
            } else if (view == dateTo) {

                if (dateToDialog != null) {
                    dateToDialog.show(activity.getFragmentManager(), "receiveDateToDialog");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(activity, ex.getMessage());
        }

    }

    /**
     * Writes the chosen day into the field that belongs to the calling picker; month is
     * zero-based, so month 11 and day 3 format as 03/12 followed by the year.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        try {

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);

            if (datePickerDialog == dateFromDialog) {

                if (dateFrom != null) {
                    dateFrom.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
                }
            } else if (datePickerDialog == dateToDialog) {

                if (dateTo != null) {
                    dateTo.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(activity, ex.getMessage());
        }

    }


    /**
     * Loads the stored filter into the views and rebuilds both pickers to open on the shown dates.
     * Everything shares one try, so an exception part way, for example from parsing a stored date,
     * leaves the later views and pickers untouched.
     */
    private void displayData() {

        try {

            if (filterText != null) {
                String pacjobText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.FILTER_TRIP_TEXT");
                filterText.setText(pacjobText);
            }

            if (statusListSpinner != null) {
                String pacjobStatus = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.FILTER_TRIP_STATUS");

                // An empty stored status (e.g. after Clear) selects the first row ("all"); a code
                // with no matching row leaves the spinner where it is.
                if (!TextUtils.isEmpty(pacjobStatus)) {

                    // The stored value is a code while the mapping is keyed by text, so each row's
                    // code is looked up in order and the first equal one is selected.
                    int selectedPosition = -1;
                    for (int i = 0; i < pacjobTripStatusTextListForShow.size(); i++) {
                        String statusText = pacjobTripStatusTextListForShow.get(i);

                        String statusCode = pacjobTripStatusMapping.get(statusText);
                        if (pacjobStatus.equals(statusCode)) {
                            selectedPosition = i;
                            break;
                        }
                    }

                    if (selectedPosition != -1)
                        statusListSpinner.setSelection(selectedPosition);
                } else {
                    statusListSpinner.setSelection(0);
                }
            }

            if (dateFrom != null) {
                String dateFromString = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.FILTER_TRIP_DATE_FROM");

                Calendar calendar = Calendar.getInstance();

                // Uses the same dd/MM/yyyy pattern that saveFilter() writes.
                if (!TextUtils.isEmpty(dateFromString)) {
                    calendar.setTime(DateUtils.parseDate(dateFromString, "dd/MM/yyyy"));
                } else {
                    // The default start is five days before the first of the current month: after
                    // a 31-day month, day 1 minus 5 days lands on day 27 of that previous month.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    calendar.add(Calendar.DAY_OF_MONTH, -5);
                }

                // A new picker each time keeps its starting day in step with the field; Calendar's
                // zero-based month is passed directly.
                dateFromDialog = DatePickerDialog.newInstance(this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dateFromDialog.setAccentColor(activity.getResources().getColor(R.color.colorPrimaryDark));


                // Uses the same calendar as the picker, so the field and the picker show the same
                // day.
                dateFrom.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
            }

            if (dateTo != null) {
                String dateToString = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.FILTER_TRIP_DATE_TO");

                Calendar calendar = Calendar.getInstance();

                if (!TextUtils.isEmpty(dateToString)) {
                    calendar.setTime(DateUtils.parseDate(dateToString, "dd/MM/yyyy"));
                } else {
                    // The default end is the month's last day, for example 31 in a 31-day month.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }

                dateToDialog = DatePickerDialog.newInstance(this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dateToDialog.setAccentColor(activity.getResources().getColor(R.color.colorPrimaryDark));


                dateTo.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(activity, ex.getMessage());
        }
    }

    /**
     * Stores the text, status and both dates, with null for no status, then tells the callback.
     */
    private void saveFilter() {

        String filterText = null;
        if (this.filterText != null) {
            filterText = this.filterText.getText().toString();
        }
        // An empty text field is stored as an empty string rather than null.
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.FILTER_TRIP_TEXT", filterText);


        // The immutable empty list is replaced by a new ArrayList before adding, since emptyList()
        // does not support add.
        List<String> pacjobStatusList = Collections.emptyList();
        int selectedPosition = statusListSpinner.getSelectedItemPosition();
        // Row 0, the all row, is skipped, and so is position -1, which a spinner without an
        // adapter reports.
        if (selectedPosition > 0) {
            String statusText = pacjobTripStatusTextListForShow.get(selectedPosition);
            if (!TextUtils.isEmpty(statusText)) {
                String statusValue = pacjobTripStatusMapping.get(statusText);
                if (!TextUtils.isEmpty(statusValue)) {
                    // The ALL code is treated like row 0, so null is stored, and displayData()
                    // maps null back to row 0.
                    if (!"ALL".equals(statusValue)) {
                        pacjobStatusList = new ArrayList<>();
                        pacjobStatusList.add(statusValue);
                    }
                }
            }
        }
        String pacjobStatus = null;
        if (pacjobStatusList != null && pacjobStatusList.size() > 0) {
            pacjobStatus = pacjobStatusList.get(0);
        }
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.FILTER_TRIP_STATUS", pacjobStatus);


        // Reads the picker's selected day instead of the text; CalendarDay's month goes into
        // Calendar.set as is, so it is zero-based too.
        if (dateFromDialog != null) {
            MonthAdapter.CalendarDay dateFrom = dateFromDialog.getSelectedDay();

            Calendar calendar = Calendar.getInstance();
            calendar.set(dateFrom.getYear(), dateFrom.getMonth(), dateFrom.getDay());

            SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.FILTER_TRIP_DATE_FROM", DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
        }

        if (dateToDialog != null) {
            MonthAdapter.CalendarDay dateTo = dateToDialog.getSelectedDay();

            Calendar calendar = Calendar.getInstance();
            calendar.set(dateTo.getYear(), dateTo.getMonth(), dateTo.getDay());

            SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.FILTER_TRIP_DATE_TO", DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
        }



        // Called after all writes so the listener reads the current filter.
        if (filterPacJobTripCallback != null) {
            filterPacJobTripCallback.onConfirm();
        }
    }


    /**
     * Loads the stored filter first, so unsaved edits from a previous opening are replaced.
     */
    public void show() {
        displayData();
        alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Closes without saving and without calling the callback.
     */
    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }





    /**
     * Notified after Close has saved; it carries nothing, so the receiver reads the FILTER_TRIP
     * preferences itself.
     */
    public interface FilterPacJobTripCallback {

        public void onConfirm();

    }



}
