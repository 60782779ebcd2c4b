package cn.com.quarelor.oa.adapter;

import android.content.Context;

import cn.com.quarelor.oa.models.PersonalDiaryObj;

/**
 * Colleagues' diary entries (read only), grouped by day with the newest day first; each row
 * names the writer.
 */
public class DiaryWorkAdapter extends DiaryMyAdapter {

    public DiaryWorkAdapter(Context context) {
        super(context, null);
    }

    @Override
    protected String getTitle(PersonalDiaryObj item) {
        return item.getUserName() + "：" + item.getNoteTitle();
    }
}
