// Stand-in for the PickerView library's OnTimeSelectChangeListener (library not served by any registry).
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
