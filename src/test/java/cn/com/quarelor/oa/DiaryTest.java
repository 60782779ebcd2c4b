package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.oa.fragment.DiaryAddFragment;
import cn.com.quarelor.oa.fragment.DiaryFragment;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import okhttp3.Request;

/**
 * The department's leader picks an employee on his diary screen, opens the employee's entry and comments
 * on it in the entry's page; an empty comment is refused. One who leads nobody gets no one to pick.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    static View page(WebViewFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    static WebViewFragmentActivity diary(Bundle args) {
        return OaScreens.open(DiaryFragment.class, args);
    }

    /**
     * Blocking GET through the app's own OkHttp client that returns the response body as a string.
     */
    static String get(String url) throws Exception {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build())
                .execute().body().string();
    }

    @Test
    public void leaderCommentsOnAnEmployeesEntry() throws Exception {
        Application app = OaScreens.start("1002", "李四");
        Bundle args = new Bundle();
        args.putString("title", "工作日志");
        WebViewFragmentActivity mine = diary(args);
        ((ViewGroup) mine.findViewById(R.id.actionbar_more)).getChildAt(0).performClick();
        assertTrue(OaScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        ListView people = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The rows string holds exactly one row, so 李四 can pick only 张三.
        assertEquals("张三 \n", OaScreens.rows(people));
        OaScreens.clickRow(people, "张三");

        // The pick starts another activity, which is built from that intent; setup takes it
        // through create, start and resume and makes it visible.
        Intent other = shadowOf(app).getNextStartedActivity();
        WebViewFragmentActivity employee = Robolectric.buildActivity(WebViewFragmentActivity.class, other).setup().get();
        final ListView entries = (ListView) page(employee).findViewById(android.R.id.list);
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(entries).contains("接口联调")));
        OaScreens.clickRow(entries, "接口联调");
        // The entry's URL comes from the "urladdress" extra, and the signed-in user's id 1002 is
        // appended as userId.
        String url = shadowOf(app).getNextStartedActivity().getStringExtra("urladdress") + "&userId=1002";
        assertTrue(get(url).contains("与后台联调登录和邮件接口"));

        // An empty comment_content makes the page answer with its empty-comment message.
        assertTrue(get(url + "&comment_content=").contains("评论内容不能为空"));
        // The comment is URL-encoded as UTF-8 so the Chinese text survives the query string; the
        // page then lists it under 李四's name.
        String page = get(url + "&comment_content=" + URLEncoder.encode("接口文档请补全", "UTF-8"));
        assertTrue(page.contains("李四：接口文档请补全"));
    }

    @Test
    public void noOneToPickForWhoLeadsNobody() throws Exception {
        OaScreens.start("1001", "张三");
        Bundle args = new Bundle();
        args.putString("title", "工作日志");
        WebViewFragmentActivity mine = diary(args);
        // Clears earlier toasts so the latest toast read below comes from this click.
        ShadowToast.reset();
        ((ViewGroup) mine.findViewById(R.id.actionbar_more)).getChildAt(0).performClick();
        assertTrue(OaScreens.waitFor(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** An entry submitted and the screen left before the server answers: the answer is dropped without a crash. */
    @Test
    public void submitAnsweredAfterTheScreenIsLeft() throws Exception {
        OaScreens.start("1001", "张三");
        WebViewFragmentActivity add = OaScreens.open(DiaryAddFragment.class, new Bundle());
        android.support.v4.app.Fragment screen = add.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Held before the fragment is removed, so its visibility can still be read afterwards.
        final View load = screen.getView().findViewById(R.id.load);
        ((TextView) screen.getView().findViewById(R.id.et_content)).setText("整理会议纪要");
        screen.getView().findViewById(R.id.but_submit).performClick();
        OaScreens.idle();
        // Confirms the submit in the dialog before the server has answered.
        Screen.tap(Screen.find(add, "确定"));
        // commitNow removes the fragment synchronously, so the answer arrives after the screen is
        // gone.
        add.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        assertTrue(OaScreens.waitFor(() -> load.getVisibility() == View.GONE));
    }
}
