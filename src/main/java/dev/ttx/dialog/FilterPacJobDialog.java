/*
 * Builds a modal filter dialog for pac job trips with a text field, a status spinner and a date
 * range, and keeps the chosen filter in shared preferences rather than in fields. The constructor
 * inflates the layout, wires the buttons and fills the spinner once. Each show() calls
 * displayData(), which loads the stored values into the views and recreates both date pickers
 * around them. Picking a date only updates the matching text field. Close runs saveFilter(), which
 * reads the spinner and the pickers' selected days, writes them under the FILTER_PACJOB keys and
 * then fires the callback, while Clear removes the stored keys and shows the defaults again.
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
 * Serves as the click listener for both date fields and as the date-set listener for both pickers,
 * and tells the sources apart by reference comparison.
 */
public class FilterPacJobDialog implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private AppCompatActivity activity;
    private AlertDialog alertDialog;

    private FilterPacJobCallback filterPacJobCallback;

    private Spinner statusListSpinner;
    private ArrayAdapter<String> statusListSpinnerAdapter;

    private EditText filterText;

    private Button btnClose;
    private Button btnClear;

    /**
     * Read-only fields that show the range as dd/MM/yyyy; saveFilter() takes the dates from the
     * pickers, not from these fields.
     */
    private EditText receiveDateFrom;
    private EditText receiveDateTo;

    /**
     * Null until the first displayData() call and replaced by a new instance on every call after
     * that, so a date field tapped before show() opens nothing.
     */
    private DatePickerDialog receiveDateFromDialog;
    private DatePickerDialog receiveDateToDialog;


    /**
     * Status code mapped to display text, as returned by DataUtils; it is replaced once, in
     * preparePacJobStatusData().
     */
    private Map<String, String> pacjobStatusList = new HashMap<>();
    /**
     * Built in reverse from pacjobStatusList; if two codes share one text, the entry met later in
     * iteration wins.
     */
    private Map<String, String> pacjobStatusMapping = new HashMap<>();  //<statusText, statusValue>
    /**
     * Spinner rows, in the iteration order of the map from DataUtils; saveFilter() treats row 0 as
     * no status filter.
     */
    private List<String> pacjobStatusTextListForShow = new ArrayList<>();




    /**
     * Builds the whole dialog at once; no stored filter is loaded into it until show().
     */
    public FilterPacJobDialog(AppCompatActivity activity, FilterPacJobCallback filterPacJobCallback) {
        this.activity = activity;
        this.filterPacJobCallback = filterPacJobCallback;

        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The parent is null because the AlertDialog supplies the container through setView.
        View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_filter_pacjob, null);

        initInstance(rootView);


        builder.setView(rootView);

        alertDialog = builder.create();
        // Taps outside do not close the dialog, so the normal way out is Close, which saves first.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View rootView) {

        filterText = rootView.findViewById(R.id.filterText);
        statusListSpinner = rootView.findViewById(R.id.statusListSpinner);

        btnClose = rootView.findViewById(R.id.btnClose);
        btnClear = rootView.findViewById(R.id.btnClear);

        // Saving comes before dismiss(), so the callback sees the new preference values and runs
        // while the dialog is still showing.
        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                saveFilter();
                dismiss();
            }
        });

        // Removes the stored filter and reloads the views with their defaults; it does not close
        // the dialog or call the callback.
        btnClear.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.FILTER_PACJOB_TEXT");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.FILTER_PACJOB_STATUS");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.FILTER_PACJOB_RECEIVE_DATE_FROM");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.FILTER_PACJOB_RECEIVE_DATE_TO");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.FILTER_PACJOB_SHIPPING_DATE_FROM");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.FILTER_PACJOB_SHIPPING_DATE_TO");
                displayData();
            }
        });

        receiveDateFrom = rootView.findViewById(R.id.receiveDateFrom);
        receiveDateTo = rootView.findViewById(R.id.receiveDateTo);

        // Not focusable, so a tap reaches onClick and opens the date picker instead of starting
        // text entry.
        receiveDateFrom.setFocusable(false);
        receiveDateTo.setFocusable(false);

        receiveDateFrom.setOnClickListener(this);
        receiveDateTo.setOnClickListener(this);


        // Must run after the views are bound, because it attaches the adapter to
        // statusListSpinner.
        preparePacJobStatusData();
    }


    /**
     * With a null or empty map no adapter is set, so the spinner stays empty and saveFilter()
     * stores no status.
     */
    private void preparePacJobStatusData() {

        pacjobStatusList = DataUtils.getPacJobStatusListForSpinner(activity);

        if (pacjobStatusList != null && pacjobStatusList.size() > 0) {
            // Each entry's key is the code and its value is the text; the text becomes both a
            // spinner row and the lookup key back to its code.
            for(Map.Entry<String, String> entry: pacjobStatusList.entrySet()) {
                pacjobStatusMapping.put(entry.getValue(), entry.getKey());
                pacjobStatusTextListForShow.add(entry.getValue());
            }

            if (statusListSpinner != null) {
                statusListSpinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, pacjobStatusTextListForShow);
                statusListSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                statusListSpinner.setAdapter(statusListSpinnerAdapter);
            }
        }
    }


    /**
     * Opens the picker for the tapped field; before the first displayData() the pickers are null
     * and the tap does nothing. Errors are printed and shown as a toast.
     */
    @Override
    public void onClick(View view) {

        try {

            if (view == receiveDateFrom) {

                if (receiveDateFromDialog != null) {
                    receiveDateFromDialog.show(activity.getFragmentManager(), "receiveDateFromDialog");
                }
            } else if (view == receiveDateTo) {

                if (receiveDateToDialog != null) {
                    receiveDateToDialog.show(activity.getFragmentManager(), "receiveDateToDialog");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(activity, ex.getMessage());
        }

    }

    /**
     * Identifies the picker by reference and writes the chosen day into its field as dd/MM/yyyy.
     * month is zero-based, as in Calendar, so month 0 and day 15 format as 15/01 followed by the
     * year.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        try {

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);

            if (datePickerDialog == receiveDateFromDialog) {

                if (receiveDateFrom != null) {
                    receiveDateFrom.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
                }
            } else if (datePickerDialog == receiveDateToDialog) {

                if (receiveDateTo != null) {
                    receiveDateTo.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(activity, ex.getMessage());
        }

    }


    /**
     * Copies the stored filter into the views and rebuilds both pickers so they open on the stored
     * dates. A single try covers every step, so a failure, for instance while parsing a stored
     * date, skips all later steps and only shows a toast.
     */
    private void displayData() {

        try {

            if (filterText != null) {
                String pacjobText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.FILTER_PACJOB_TEXT");
                filterText.setText(pacjobText);
            }

            if (statusListSpinner != null) {
                String pacjobStatus = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.FILTER_PACJOB_STATUS");

                // With no stored status (e.g. after Clear) the first row ("all") is selected; a
                // stored code that matches no row keeps the spinner's current row.
                if (!TextUtils.isEmpty(pacjobStatus)) {

                    // The mapping goes from text to code, so the stored code is found by scanning
                    // the rows and looking up each row's code; the first match wins.
                    int selectedPosition = -1;
                    for (int i = 0; i < pacjobStatusTextListForShow.size(); i++) {
                        String statusText = pacjobStatusTextListForShow.get(i);

                        String statusCode = pacjobStatusMapping.get(statusText);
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

            if (receiveDateFrom != null) {
                String dateFrom = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.FILTER_PACJOB_RECEIVE_DATE_FROM");

                Calendar calendar = Calendar.getInstance();

                // Parses with the same dd/MM/yyyy pattern that saveFilter() writes.
                if (!TextUtils.isEmpty(dateFrom)) {
                    calendar.setTime(DateUtils.parseDate(dateFrom, "dd/MM/yyyy"));
                } else {
                    // With no stored start, the range begins on the first day of the current
                    // month.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                }

                // A fresh picker each time makes its starting day match the field; Calendar's
                // zero-based month is passed straight through.
                receiveDateFromDialog = DatePickerDialog.newInstance(this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                receiveDateFromDialog.setAccentColor(activity.getResources().getColor(R.color.colorPrimaryDark));


                // Filled from the same calendar as the picker, so the field and the picker agree.
                receiveDateFrom.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
            }

            if (receiveDateTo != null) {
                String dateTo = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.FILTER_PACJOB_RECEIVE_DATE_TO");

                Calendar calendar = Calendar.getInstance();

                if (!TextUtils.isEmpty(dateTo)) {
                    calendar.setTime(DateUtils.parseDate(dateTo, "dd/MM/yyyy"));
                } else {
                    // The default end is the last day of the current month, for example 30 in a
                    // 30-day month or 29 for February in a leap year.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }

                receiveDateToDialog = DatePickerDialog.newInstance(this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                receiveDateToDialog.setAccentColor(activity.getResources().getColor(R.color.colorPrimaryDark));


                receiveDateTo.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(activity, ex.getMessage());
        }
    }

    /**
     * Writes the text, status and both dates to shared preferences, storing null for an unset
     * status, then notifies the callback.
     */
    private void saveFilter() {

        String filterText = null;
        if (this.filterText != null) {
            filterText = this.filterText.getText().toString();
        }
        // An empty field is stored as an empty string, not as null.
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.FILTER_PACJOB_TEXT", filterText);


        // Starts as the immutable empty list and is swapped for a new ArrayList before any add,
        // because emptyList() rejects add.
        List<String> pacjobStatusList = Collections.emptyList();
        int selectedPosition = statusListSpinner.getSelectedItemPosition();
        // Skips row 0, the all row, and also a spinner with no adapter, whose selected position is
        // -1.
        if (selectedPosition > 0) {
            String statusText = pacjobStatusTextListForShow.get(selectedPosition);
            if (!TextUtils.isEmpty(statusText)) {
                String statusValue = pacjobStatusMapping.get(statusText);
                if (!TextUtils.isEmpty(statusValue)) {
                    // The ALL code also means no status filter; either way null is stored, and
                    // displayData() turns that back into row 0.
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
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.FILTER_PACJOB_STATUS", pacjobStatus);


        // Takes the date from the picker's selected day rather than the text field. CalendarDay's
        // month is passed to Calendar.set as is, so it is zero-based as well.
        if (receiveDateFromDialog != null) {
            MonthAdapter.CalendarDay dateFrom = receiveDateFromDialog.getSelectedDay();

            Calendar calendar = Calendar.getInstance();
            calendar.set(dateFrom.getYear(), dateFrom.getMonth(), dateFrom.getDay());

            SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.FILTER_PACJOB_RECEIVE_DATE_FROM", DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
        }

        if (receiveDateToDialog != null) {
            MonthAdapter.CalendarDay dateTo = receiveDateToDialog.getSelectedDay();

            Calendar calendar = Calendar.getInstance();
            calendar.set(dateTo.getYear(), dateTo.getMonth(), dateTo.getDay());

            SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.FILTER_PACJOB_RECEIVE_DATE_TO", DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
        }



        // Called last so the listener reads the values just written.
        if (filterPacJobCallback != null) {
            filterPacJobCallback.onConfirm();
        }
    }


    /**
     * Reloads the stored values before showing, so values left unsaved from a previous opening are
     * replaced by the stored ones.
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
     * Closes without saving, and no callback is fired.
     */
    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }





    /**
     * Called after Close has saved the filter; it carries no data, so the receiver reads the
     * FILTER_PACJOB preferences itself.
     */
    public interface FilterPacJobCallback {

        public void onConfirm();

    }



}
