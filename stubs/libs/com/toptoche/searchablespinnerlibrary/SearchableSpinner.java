// Stand-in for com.toptoche.searchablespinnerlibrary.SearchableSpinner, which the registry does not
// serve: a plain Spinner (no search dialog), with the constructors used in code and XML.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
