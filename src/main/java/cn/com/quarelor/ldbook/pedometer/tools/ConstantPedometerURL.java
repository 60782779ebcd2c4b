package cn.com.quarelor.ldbook.pedometer.tools;

import cn.com.quarelor.oa.tools.Constant;

/**
 * The step server's addresses, under the setting PEDOMETER_URL (its base, ending in "/").
 */
public class ConstantPedometerURL {

    public static final String BASE_URL = Constant.getValue("PEDOMETER_URL");

    /** POST user_id, depart_id, step, vid, upload_date: the day's steps of one user */
    public static final String STEP_UPLOAD_URL = BASE_URL + "step/upload";
    /** today's ranking */
    public static final String DAY_LIST_URL = BASE_URL + "step/dayList";
    /** this week's ranking */
    public static final String WEEK_LIST_URL = BASE_URL + "step/weekList";
    /** the ranking of the departments */
    public static final String DEPT_LIST_URL = BASE_URL + "step/deptList";
}
