package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.util.Smilies;

/**
 * The favourite-emoji manager opens with its "add" tile, a picture picked through it becomes a
 * favourite, the same picture a second time is refused, and a selected favourite is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiManageTest {

    @Test
    public void pictureIsAddedOnceAndDeleted() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        ChatEmojiMangeActivity screen = ImUser.open(ChatEmojiMangeActivity.class, new Intent());
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        TextView title = (TextView) screen.findViewById(R.id.actionbar_title);
        assertEquals(1, grid.getAdapter().getCount());

        File png = new File(screen.getCacheDir(), "smile.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(screen, grid, png);
        assertEquals("添加的表情(1)", title.getText().toString());
        assertEquals(2, grid.getAdapter().getCount());

        pick(screen, grid, png);
        assertEquals("表情已经存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getAdapter().getCount());

        // the title bar's 管理 turns edit mode on (完成, the delete bar) and 完成 off again
        TextView manage = (TextView) screen.findViewById(R.id.btn_right);
        manage.performClick();
        assertEquals("完成", manage.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomRela).getVisibility());
        manage.performClick();
        assertEquals("管理", manage.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.bottomRela).getVisibility());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        screen.findViewById(R.id.textViewDel).performClick();
        assertEquals("添加的表情(0)", title.getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
    }

    /** Taps the add tile and hands the picture back as the one-image picker does. */
    private static void pick(Activity screen, GridView grid, File png) {
        grid.performItemClick(null, 0, 0);
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(asked.getComponent().getClassName().endsWith("OneImageSelectorActivity"));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getAbsolutePath());
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ChatEmojiMangeActivity.EXTRA_RESULT, paths));
    }

    /** The panel's pages hold each of the 40 "/" faces, as built at start and as rebuilt after a change of favourites. */
    @Test
    public void everyFaceIsOnThePanel() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        assertEquals(40, faces());
        Smilies.updateImojiList();
        assertEquals(40, faces());
    }

    private static int faces() {
        int n = 0;
        for (int p = 0; p < Smilies.getEmojisPages(); p++) {
            for (Emoji e : Smilies.getEmojis(p)) {
                n += e.key != null && e.key.startsWith("/") ? 1 : 0;
            }
        }
        return n;
    }
}
