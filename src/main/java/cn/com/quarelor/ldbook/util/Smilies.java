/*
 * Keeps five emoticon tables, each mapping a short key (a sigil such as "/", "$", "#", "*" or "%"
 * plus two characters) to a drawable id, and builds from them the paged emoji panel and the image
 * spans for chat text. Class initialization fills the maps, then builds emojiList: in order, GIF,
 * "$", static "/", "*" and sfjMap groups, then the user's saved favorites from the database. Each
 * group gets a starting page offset equal to the summed totals of the groups before it.
 * getEmojisPages, getEmojis and getEmojiGroup read those pages, and updateImojiList rebuilds the
 * whole list, favorites included, and swaps it in. toSpannable turns keys found in a text into
 * ImageSpans, and delEditText removes a trailing "/" key as one unit.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.word.activity.MyApplication;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Declared abstract and used only through its static members, so all state below is shared by
 * every caller in the process.
 */
public abstract class Smilies {
    /**
     * "#" keys to GIF drawables; feeds the first panel group and, through tempSmiliesMap, text
     * rendering.
     */
    private static final HashMap<String, Integer> gif_maps = new HashMap<>();

    /**
     * Union of all five key maps, built lazily on the first tempSmiliesMap call and kept
     * afterwards.
     */
    private static HashMap<String, Integer> mappings_temp;
    //普通表情
    private static final HashMap<String, Integer> mappings_nor = new HashMap<>();

    static {
        // "/" keys used when rendering text and when deleting in delEditText; the panel shows the
        // same 40 keys but with the f_static ids from the local map further down.
        mappings_nor.put("/龇牙",R.drawable.f_1);
        mappings_nor.put("/微笑",R.drawable.f_2);
        mappings_nor.put("/流汗",R.drawable.f_27);
        mappings_nor.put("/偷笑",R.drawable.f_3);
        mappings_nor.put("/拜拜",R.drawable.f_4);
        mappings_nor.put("/敲打",R.drawable.f_5);
        mappings_nor.put("/擦汗",R.drawable.f_6);
        mappings_nor.put("/猪头", R.drawable.f_7);
        mappings_nor.put("/大哭",R.drawable.f_9);
        mappings_nor.put("/快哭",R.drawable.f_10);
        mappings_nor.put("/嘘嘘",R.drawable.f_11);
        mappings_nor.put("/酷酷",R.drawable.f_12);
        mappings_nor.put("/抓狂",R.drawable.f_13);
        mappings_nor.put("/委屈",R.drawable.f_14);
        mappings_nor.put("/便便",R.drawable.f_15);
        mappings_nor.put("/可爱",R.drawable.f_18);
        mappings_nor.put("/色色",R.drawable.f_19);
        mappings_nor.put("/害羞",R.drawable.f_20);
        mappings_nor.put("/吐吐",R.drawable.f_22);
        mappings_nor.put("/发怒",R.drawable.f_24);
        mappings_nor.put("/尴尬",R.drawable.f_25);
        mappings_nor.put("/冷汗",R.drawable.f_27);
        mappings_nor.put("/白眼",R.drawable.f_30);
        mappings_nor.put("/傲慢",R.drawable.f_31);
        mappings_nor.put("/难过",R.drawable.f_32);
        mappings_nor.put("/惊讶",R.drawable.f_33);
        mappings_nor.put("/疑问",R.drawable.f_34);
        mappings_nor.put("/亲亲",R.drawable.f_36);
        mappings_nor.put("/憨笑",R.drawable.f_37);
        mappings_nor.put("/奋斗",R.drawable.f_42);
        mappings_nor.put("/流鼻",R.drawable.f_43);
        mappings_nor.put("/拥抱",R.drawable.f_45);
        mappings_nor.put("/调皮", R.drawable.f_90);
        mappings_nor.put("/可怜",R.drawable.f_51);
        mappings_nor.put("/晕晕",R.drawable.f_49);
        mappings_nor.put("/鄙视",R.drawable.f_48);
        mappings_nor.put("/大兵",R.drawable.f_50);
        mappings_nor.put("/困困",R.drawable.f_82);
        mappings_nor.put("/鼓掌",R.drawable.f_86);
        mappings_nor.put("/打瞌", R.drawable.f_89);

    }

    //真人表情（新）
    private static final HashMap<String, Integer> mappings_true = new HashMap<>();
    static {
        // "$" keys; these are the only keys toSpannable renders as a plain Drawable rather than a
        // GifDrawable.
        mappings_true.put("$调皮",R.drawable.f_static_090);
        mappings_true.put("$微笑",R.drawable.f_static_091);
        mappings_true.put("$难过",R.drawable.f_static_092);
        mappings_true.put("$惊讶",R.drawable.f_static_093);
        mappings_true.put("$可爱",R.drawable.f_static_094);
        mappings_true.put("$头晕",R.drawable.f_static_095);
        mappings_true.put("$开心",R.drawable.f_static_096);
        mappings_true.put("$大哭",R.drawable.f_static_097);
        mappings_true.put("$白眼",R.drawable.f_static_098);
        mappings_true.put("$可怜",R.drawable.f_static_099);
        mappings_true.put("$装酷",R.drawable.f_static_100);
        mappings_true.put("$流汗",R.drawable.f_static_101);
        mappings_true.put("$疑问",R.drawable.f_static_102);
        mappings_true.put("$睡觉",R.drawable.f_static_103);
        mappings_true.put("$再见",R.drawable.f_static_104);
        mappings_true.put("$胜利",R.drawable.f_static_105);
        mappings_true.put("$闭嘴",R.drawable.f_static_106);
        mappings_true.put("$支持",R.drawable.f_static_107);
    }

    static {
        gif_maps.put("#拜拜", R.drawable.gif_1);
        gif_maps.put("#拜年", R.drawable.gif_2);
        gif_maps.put("#大哭", R.drawable.gif_4);
        gif_maps.put("#大笑", R.drawable.gif_12);
        gif_maps.put("#饿了", R.drawable.gif_6);
        gif_maps.put("#工作", R.drawable.gif_7);
        gif_maps.put("#好冷", R.drawable.gif_8);
        gif_maps.put("#可怜", R.drawable.gif_9);
        gif_maps.put("#呕吐", R.drawable.gif_10);
        gif_maps.put("#拍手", R.drawable.gif_11);


        gif_maps.put("#思考", R.drawable.gif_17);
        gif_maps.put("#调皮", R.drawable.gif_13);
        gif_maps.put("#通知", R.drawable.gif_15);
        gif_maps.put("#无聊", R.drawable.gif_16);
        gif_maps.put("#疑问", R.drawable.gif_18);
        gif_maps.put("#迎春", R.drawable.gif_19);
        gif_maps.put("#抓狂", R.drawable.gif_20);



    }

    //蓝色系列表情
    private static final HashMap<String, Integer> blueMap = new HashMap<>();
    static {
        // "*" keys, paged as the fourth group.
        blueMap.put("*点赞", R.drawable.blue1);
        blueMap.put("*羡慕", R.drawable.blue2);
        blueMap.put("*爱钱", R.drawable.blue3);
        blueMap.put("*庆贺", R.drawable.blue4);
        blueMap.put("*喜悦", R.drawable.blue5);
        blueMap.put("*亲亲", R.drawable.blue6);
        blueMap.put("*好的", R.drawable.blue7);
        blueMap.put("*惊呆", R.drawable.blue8);
        blueMap.put("*开会", R.drawable.blue9);
        blueMap.put("*询问", R.drawable.blue10);
        blueMap.put("*公告", R.drawable.blue11);
        blueMap.put("*通知", R.drawable.blue12);
        blueMap.put("*加油", R.drawable.blue13);
        blueMap.put("*谢谢", R.drawable.blue14);
        blueMap.put("*抓狂", R.drawable.blue15);
        blueMap.put("*发钱", R.drawable.blue16);
    }
    /**
     * "%" keys, paged as the fifth group.
     */
    private static final HashMap<String, Integer> sfjMap = new HashMap<>();
    static {
        sfjMap.put("%拜拜", R.drawable.sfj_image1);
        sfjMap.put("%抱歉", R.drawable.sfj_image2);
        sfjMap.put("%吃惊", R.drawable.sfj_image3);
        sfjMap.put("%大哭", R.drawable.sfj_image4);
        sfjMap.put("%工作", R.drawable.sfj_image5);
        sfjMap.put("%哈哈", R.drawable.sfj_image6);
        sfjMap.put("%好的", R.drawable.sfj_image7);

        sfjMap.put("%好赞", R.drawable.sfj_image8);
        sfjMap.put("%加油", R.drawable.sfj_image9);
        sfjMap.put("%开会", R.drawable.sfj_image10);
        sfjMap.put("%开心", R.drawable.sfj_image11);
        sfjMap.put("%红包", R.drawable.sfj_image12);
        sfjMap.put("%谢谢", R.drawable.sfj_image13);
        sfjMap.put("%疑问", R.drawable.sfj_image14);
        sfjMap.put("%郁闷", R.drawable.sfj_image15);

    }

    /**
     * Ordered panel groups, read by the page lookups; volatile so that updateImojiList's single
     * reference swap is seen by other threads.
     */
    private static volatile List<EmojiGroup> emojiList = new ArrayList<>();

    // 构建表情分页，收藏表情在后台线程加载
    static {
        // Panel images for the "/" faces: the same 40 keys as mappings_nor, so a key picked on the
        // panel renders in text through mappings_nor's drawable.
        final HashMap<String, Integer> map = new HashMap<>();
        map.put("/微笑", R.drawable.f_static_023);
        map.put("/龇牙", R.drawable.f_static_000);
        map.put("/流汗", R.drawable.f_static_002);
        map.put("/偷笑", R.drawable.f_static_003);
        map.put("/拜拜", R.drawable.f_static_004);
        map.put("/敲打", R.drawable.f_static_005);
        map.put("/擦汗", R.drawable.f_static_006);
        map.put("/猪头", R.drawable.f_static_007);
        map.put("/大哭", R.drawable.f_static_009);
        map.put("/快哭", R.drawable.f_static_010);
        map.put("/嘘嘘", R.drawable.f_static_011);
        map.put("/酷酷", R.drawable.f_static_012);
        map.put("/抓狂", R.drawable.f_static_013);
        map.put("/委屈", R.drawable.f_static_014);
        map.put("/便便", R.drawable.f_static_015);
        map.put("/可爱", R.drawable.f_static_018);
        map.put("/色色", R.drawable.f_static_019);
        map.put("/害羞", R.drawable.f_static_020);
        map.put("/吐吐", R.drawable.f_static_022);
        map.put("/发怒", R.drawable.f_static_024);
        map.put("/尴尬", R.drawable.f_static_025);
        map.put("/冷汗", R.drawable.f_static_027);
        map.put("/白眼", R.drawable.f_static_030);
        map.put("/傲慢", R.drawable.f_static_031);
        map.put("/难过", R.drawable.f_static_032);
        map.put("/惊讶", R.drawable.f_static_033);
        map.put("/疑问", R.drawable.f_static_034);
        map.put("/亲亲", R.drawable.f_static_036);
        map.put("/憨笑", R.drawable.f_static_037);
        map.put("/奋斗", R.drawable.f_static_042);
        map.put("/流鼻", R.drawable.f_static_043);
        map.put("/拥抱", R.drawable.f_static_045);
        map.put("/调皮", R.drawable.f_static_001);
        map.put("/可怜", R.drawable.f_static_051);
        map.put("/晕晕", R.drawable.f_static_049);
        map.put("/鄙视", R.drawable.f_static_048);
        map.put("/大兵", R.drawable.f_static_050);
        map.put("/困困", R.drawable.f_static_082);
        map.put("/鼓掌", R.drawable.f_static_086);
        map.put("/打瞌", R.drawable.f_static_089);

        List<Emoji> emojis = new ArrayList<>();
        // Starts at 1 so that count % limit == 0 right after each limit-th item has been added.
        int count = 1;

        EmojiGroup group = new EmojiGroup();
        // Cells per page for GIF and "$" pages: columns of 70dp rounded to nearest, times two
        // rows. Example: if widthPixels is 1080 and convertDIP2PX(70) returns 210, 1080/210 = 5.14
        // rounds to 5, giving limit 10. Assumes the screen gives a limit of at least 1, since the
        // % below would throw on zero.
        int limit = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels / DisplayUtil.convertDIP2PX(70)) * 2;
        // A HashMap's entrySet, so cells are not laid out in the order of the put calls.
        for (Map.Entry<String, Integer> entry : gif_maps.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = entry.getKey();
            emoji.value = entry.getValue();
            emojis.add(emoji);
            // Closes a page after every limit-th entry; with limit 10, the 17 GIF keys give a page
            // of 10 and then a page of 7.
            if (count % limit == 0) {
                group.addEmojiList(emojis);
                emojis = new ArrayList<>();
            }
            count++;
        }
        // Reset so the "$" loop pages from its own first entry.
        count = 1;
        // Adds the last, possibly partial, page; when the entry count is an exact multiple of
        // limit this list is empty.
        group.addEmojiList(emojis);
        // The GIF group starts at global page 0.
        group.setPosition(0);
        emojiList.add(group);

        // Total of the GIF group, used as the offset where the next group starts.
        int total = group.getTotal();

        group = new EmojiGroup();
        emojis = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : mappings_true.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = entry.getKey();
            emoji.value = entry.getValue();
            emojis.add(emoji);
            if (count % limit == 0) {
                group.addEmojiList(emojis);
                emojis = new ArrayList<>();
            }
            count++;
        }
        group.addEmojiList(emojis);
        // The "$" group starts right after the GIF pages, so a global page number minus this
        // position gives its page within the group.
        group.setPosition(total);
        emojiList.add(group);
        count = 1;
        int lastTotal;
        // Running offset for the static "/" group: GIF total plus "$" total.
        lastTotal = total + group.getTotal();

        group = new EmojiGroup();
        // A denser grid for the static faces: 45dp columns times three rows. With the same 1080
        // width and 135 pixels per 45dp, that is 8 columns and a limit of 24.
        limit = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels / DisplayUtil.convertDIP2PX(45)) * 3;
        emojis = new ArrayList<>();
        // Unlike the other loops, the check runs before adding and count is reset, so each full
        // page holds limit−1 faces plus one Emoji(true) cell. With limit 24, the 40 keys give 23
        // faces on page one and 17 on page two.
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            // At the limit an Emoji(true) entry is appended, the page is closed, and this entry
            // starts the next page.
            if (count == limit) {
                emojis.add(new Emoji(true));
                group.addEmojiList(emojis);
                emojis = new ArrayList<>();
                count = 1;
            }
            Emoji emoji = new Emoji();
            emoji.key = entry.getKey();
            emoji.value = entry.getValue();
            emojis.add(emoji);
            count++;
        }
        // Once a page has been closed, the last page is padded with blank Emoji() cells so that
        // its Emoji(true) lands in the last cell, as on full pages. Example: limit 24 with 16
        // entries left gives cellsLeft 8, so 7 blanks plus the marker make 24.
        if (group.getTotal() > 0) {
            // cellsLeft is at least 1, because a page never holds more than limit−1 entries when
            // the loop ends.
            int cellsLeft = limit - emojis.size();
            for (int i = 0; i < (cellsLeft - 1); i++) {
                emojis.add(new Emoji());
            }
            emojis.add(new Emoji(true));
        }
        // If every key fit before the limit was reached, no page was closed and this single page
        // goes in with no padding and no Emoji(true) cell.
        group.addEmojiList(emojis);
        group.setPosition(lastTotal);
        emojiList.add(group);
        count = 1;

        // Offset for the "*" group.
        int lastTotal2 = lastTotal + group.getTotal();

        // Recomputed because limit still holds the 45dp value from the static group.
        limit = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels / DisplayUtil.convertDIP2PX(70)) * 2;
        group = new EmojiGroup();
        emojis = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : blueMap.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = entry.getKey();
            emoji.value = entry.getValue();
            emojis.add(emoji);
            // count was reset to 1 above, so "*" paging is the same count-modulo scheme as the GIF
            // group.
            if (count % limit == 0) {
                group.addEmojiList(emojis);
                emojis = new ArrayList<>();
            }
            count++;
        }
        // Last partial page of the "*" group, placed after all earlier groups' totals.
        group.addEmojiList(emojis);
        group.setPosition(lastTotal2);
        emojiList.add(group);

        int count2 = 1;

        // Offset for the sfjMap group: every total before it summed.
        int mlastTotal = lastTotal2 + group.getTotal();

        // Same formula as the "*" group, computed into its own counter and limit.
        int limit2 = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels / DisplayUtil.convertDIP2PX(70)) * 2;
        EmojiGroup group2 = new EmojiGroup();
        List<Emoji> emojis2 = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : sfjMap.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = entry.getKey();
            emoji.value = entry.getValue();
            emojis2.add(emoji);
            if (count2 % limit2 == 0) {
                group2.addEmojiList(emojis2);
                emojis2 = new ArrayList<>();
            }
            count2++;
        }
        // Final partial page of the sfjMap group; as elsewhere, empty when the entries divide
        // evenly.
        group2.addEmojiList(emojis2);
        group2.setPosition(mlastTotal);
        emojiList.add(group2);
        // The sfjMap total, added to mlastTotal to place the favorites group last.
        int eTotal = group2.getTotal();


        // The favorites group is appended before the static initializer returns, so a panel built
        // right after it (its page count, the 收藏 tab's group) already has it.
        new Runnable() {

            @Override
            public void run() {
                // Reads the saved favorites of the current account through ActiveAndroid, so the
                // first use of this class needs MyApp's account to be available at that moment.
                List<EmojiFavPojo> pojos = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                // Favorites start after every built-in group's pages.
                int lastTotal3 = mlastTotal + eTotal;
                EmojiGroup group3 = new EmojiGroup();

                List<Emoji> emojis3 = new ArrayList<Emoji>();
                // Every favorites group opens with one Emoji(false) cell ahead of the saved items.
                emojis3.add(new Emoji(false));
                // Favorites pages hold 8 cells: the first page has the Emoji(false) cell plus 7
                // favorites, later pages hold 8 favorites. Example: 10 valid favorites give pages
                // of 8 and 3.
                int maxNum = 8;
                for (EmojiFavPojo pojo : pojos) {
                    // Checked before each record, so a page is closed only once it already holds 8
                    // cells, whatever the current record turns out to be.
                    if (emojis3.size() == maxNum) {
                        group3.addEmojiList(emojis3);
                        emojis3 = new ArrayList<Emoji>();
                    }
                    // A record whose file is gone is deleted from the database and gets no cell,
                    // so the list shrinks to files that still exist.
                    if (!new File(pojo.getPath()).exists()) {
                        if (pojo != null) {
                            pojo.delete();
                        }
                    } else {
                        Emoji emoji = new Emoji();
                        emoji.key = pojo.getKey();
                        // value holds 2 here instead of a drawable id; the image is reached
                        // through value2, the stored file path, with thumbnail size and path
                        // copied from the record.
                        emoji.value = 2;
                        emoji.value2 = pojo.getPath();
                        emoji.w = pojo.getThumbwidth();
                        emoji.h = pojo.getThumbheight();
                        emoji.thumbPath = pojo.getThumbPath();
                        emoji.oneid = pojo.getOneid();
                        emoji.isGif = pojo.isGif();
                        emojis3.add(emoji);
                    }
                }
                // Adds the last favorites page; it holds just the Emoji(false) cell when the user
                // has no usable favorites.
                group3.addEmojiList(emojis3);
                group3.setPosition(lastTotal3);
                // Appends to the shared list as the sixth and last group.
                Smilies.emojiList.add(group3);
            }
        }.run();
    }

    /**
     * 更新自定义表情用
     */
    public static void updateImojiList() {
        // Builds a new list and assigns it once it is whole, so a panel built meanwhile on another
        // thread reads the old pages, never a part of the new ones. The put calls below write the
        // same values that the static blocks already wrote.
        List<EmojiGroup> emojiList = new ArrayList<>();
        // Besides rebuilding the pages, this method re-reads the favorites, the only content that
        // can differ between runs. The paging steps mirror the static initializer, including the
        // layout for each group.
        mappings_nor.put("/龇牙",R.drawable.f_1);
        mappings_nor.put("/微笑",R.drawable.f_2);
        mappings_nor.put("/流汗",R.drawable.f_27);
        mappings_nor.put("/偷笑",R.drawable.f_3);
        mappings_nor.put("/拜拜",R.drawable.f_4);
        mappings_nor.put("/敲打",R.drawable.f_5);
        mappings_nor.put("/擦汗",R.drawable.f_6);
        mappings_nor.put("/猪头", R.drawable.f_7);
        mappings_nor.put("/大哭",R.drawable.f_9);
        mappings_nor.put("/快哭",R.drawable.f_10);
        mappings_nor.put("/嘘嘘",R.drawable.f_11);
        mappings_nor.put("/酷酷",R.drawable.f_12);
        mappings_nor.put("/抓狂",R.drawable.f_13);
        mappings_nor.put("/委屈",R.drawable.f_14);
        mappings_nor.put("/便便",R.drawable.f_15);
        mappings_nor.put("/可爱",R.drawable.f_18);
        mappings_nor.put("/色色",R.drawable.f_19);
        mappings_nor.put("/害羞",R.drawable.f_20);
        mappings_nor.put("/吐吐",R.drawable.f_22);
        mappings_nor.put("/发怒",R.drawable.f_24);
        mappings_nor.put("/尴尬",R.drawable.f_25);
        mappings_nor.put("/冷汗",R.drawable.f_27);
        mappings_nor.put("/白眼",R.drawable.f_30);
        mappings_nor.put("/傲慢",R.drawable.f_31);
        mappings_nor.put("/难过",R.drawable.f_32);
        mappings_nor.put("/惊讶",R.drawable.f_33);
        mappings_nor.put("/疑问",R.drawable.f_34);
        mappings_nor.put("/亲亲",R.drawable.f_36);
        mappings_nor.put("/憨笑",R.drawable.f_37);
        mappings_nor.put("/奋斗",R.drawable.f_42);
        mappings_nor.put("/流鼻",R.drawable.f_43);
        mappings_nor.put("/拥抱",R.drawable.f_45);
        mappings_nor.put("/调皮", R.drawable.f_90);
        mappings_nor.put("/可怜",R.drawable.f_51);
        mappings_nor.put("/晕晕",R.drawable.f_49);
        mappings_nor.put("/鄙视",R.drawable.f_48);
        mappings_nor.put("/大兵",R.drawable.f_50);
        mappings_nor.put("/困困",R.drawable.f_82);
        mappings_nor.put("/鼓掌",R.drawable.f_86);
        mappings_nor.put("/打瞌", R.drawable.f_89);

        mappings_true.put("$调皮",R.drawable.f_static_090);
        mappings_true.put("$微笑",R.drawable.f_static_091);
        mappings_true.put("$难过",R.drawable.f_static_092);
        mappings_true.put("$惊讶",R.drawable.f_static_093);
        mappings_true.put("$可爱",R.drawable.f_static_094);
        mappings_true.put("$头晕",R.drawable.f_static_095);
        mappings_true.put("$开心",R.drawable.f_static_096);
        mappings_true.put("$大哭",R.drawable.f_static_097);
        mappings_true.put("$白眼",R.drawable.f_static_098);
        mappings_true.put("$可怜",R.drawable.f_static_099);
        mappings_true.put("$装酷",R.drawable.f_static_100);
        mappings_true.put("$流汗",R.drawable.f_static_101);
        mappings_true.put("$疑问",R.drawable.f_static_102);
        mappings_true.put("$睡觉",R.drawable.f_static_103);
        mappings_true.put("$再见",R.drawable.f_static_104);
        mappings_true.put("$胜利",R.drawable.f_static_105);
        mappings_true.put("$闭嘴",R.drawable.f_static_106);
        mappings_true.put("$支持",R.drawable.f_static_107);

        gif_maps.put("#拜拜", R.drawable.gif_1);
        gif_maps.put("#拜年", R.drawable.gif_2);
        gif_maps.put("#大哭", R.drawable.gif_4);
        gif_maps.put("#大笑", R.drawable.gif_12);
        gif_maps.put("#饿了", R.drawable.gif_6);
        gif_maps.put("#工作", R.drawable.gif_7);
        gif_maps.put("#好冷", R.drawable.gif_8);
        gif_maps.put("#可怜", R.drawable.gif_9);
        gif_maps.put("#呕吐", R.drawable.gif_10);
        gif_maps.put("#拍手", R.drawable.gif_11);
        gif_maps.put("#思考", R.drawable.gif_17);
        gif_maps.put("#调皮", R.drawable.gif_13);
        gif_maps.put("#通知", R.drawable.gif_15);
        gif_maps.put("#无聊", R.drawable.gif_16);
        gif_maps.put("#疑问", R.drawable.gif_18);
        gif_maps.put("#迎春", R.drawable.gif_19);
        gif_maps.put("#抓狂", R.drawable.gif_20);

        final HashMap<String, Integer> map = new HashMap<>();
        map.put("/微笑", R.drawable.f_static_023);
        map.put("/龇牙", R.drawable.f_static_000);
        map.put("/流汗", R.drawable.f_static_002);
        map.put("/偷笑", R.drawable.f_static_003);
        map.put("/拜拜", R.drawable.f_static_004);
        map.put("/敲打", R.drawable.f_static_005);
        map.put("/擦汗", R.drawable.f_static_006);
        map.put("/猪头", R.drawable.f_static_007);
        map.put("/大哭", R.drawable.f_static_009);
        map.put("/快哭", R.drawable.f_static_010);
        map.put("/嘘嘘", R.drawable.f_static_011);
        map.put("/酷酷", R.drawable.f_static_012);
        map.put("/抓狂", R.drawable.f_static_013);
        map.put("/委屈", R.drawable.f_static_014);
        map.put("/便便", R.drawable.f_static_015);
        map.put("/可爱", R.drawable.f_static_018);
        map.put("/色色", R.drawable.f_static_019);
        map.put("/害羞", R.drawable.f_static_020);
        map.put("/吐吐", R.drawable.f_static_022);
        map.put("/发怒", R.drawable.f_static_024);
        map.put("/尴尬", R.drawable.f_static_025);
        map.put("/冷汗", R.drawable.f_static_027);
        map.put("/白眼", R.drawable.f_static_030);
        map.put("/傲慢", R.drawable.f_static_031);
        map.put("/难过", R.drawable.f_static_032);
        map.put("/惊讶", R.drawable.f_static_033);
        map.put("/疑问", R.drawable.f_static_034);
        map.put("/亲亲", R.drawable.f_static_036);
        map.put("/憨笑", R.drawable.f_static_037);
        map.put("/奋斗", R.drawable.f_static_042);
        map.put("/流鼻", R.drawable.f_static_043);
        map.put("/拥抱", R.drawable.f_static_045);
        map.put("/调皮", R.drawable.f_static_001);
        map.put("/可怜", R.drawable.f_static_051);
        map.put("/晕晕", R.drawable.f_static_049);
        map.put("/鄙视", R.drawable.f_static_048);
        map.put("/大兵", R.drawable.f_static_050);
        map.put("/困困", R.drawable.f_static_082);
        map.put("/鼓掌", R.drawable.f_static_086);
        map.put("/打瞌", R.drawable.f_static_089);

        List<Emoji> emojis = new ArrayList<>();
        int count = 1;

        EmojiGroup group = new EmojiGroup();
        // Same GIF and "$" paging as at class setup, again from widthPixels at the time of the
        // call, so a changed display width gives new page sizes.
        int limit = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels / DisplayUtil.convertDIP2PX(70)) * 2;
        for (Map.Entry<String, Integer> entry : gif_maps.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = entry.getKey();
            emoji.value = entry.getValue();
            emojis.add(emoji);
            if (count % limit == 0) {
                group.addEmojiList(emojis);
                emojis = new ArrayList<>();
            }
            count++;
        }
        count = 1;
        group.addEmojiList(emojis);
        group.setPosition(0);
        emojiList.add(group);

        int total = group.getTotal();

        group = new EmojiGroup();
        emojis = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : mappings_true.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = entry.getKey();
            emoji.value = entry.getValue();
            emojis.add(emoji);
            if (count % limit == 0) {
                group.addEmojiList(emojis);
                emojis = new ArrayList<>();
            }
            count++;
        }
        group.addEmojiList(emojis);
        group.setPosition(total);
        emojiList.add(group);
        count = 1;
        int lastTotal;
        lastTotal = total + group.getTotal();

        group = new EmojiGroup();
        // Same 45dp by three-row grid and Emoji(true) padding as the static initializer.
        limit = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels / DisplayUtil.convertDIP2PX(45)) * 3;
        emojis = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (count == limit) {
                emojis.add(new Emoji(true));
                group.addEmojiList(emojis);
                emojis = new ArrayList<>();
                count = 1;
            }
            Emoji emoji = new Emoji();
            emoji.key = entry.getKey();
            emoji.value = entry.getValue();
            emojis.add(emoji);
            count++;
        }
        if (group.getTotal() > 0) {
            int cellsLeft = limit - emojis.size();
            for (int i = 0; i < (cellsLeft - 1); i++) {
                emojis.add(new Emoji());
            }
            emojis.add(new Emoji(true));
        }
        group.addEmojiList(emojis);
        group.setPosition(lastTotal);
        emojiList.add(group);
        count = 1;


        //蓝色系列表情
        blueMap.put("*点赞", R.drawable.blue1);
        blueMap.put("*羡慕", R.drawable.blue2);
        blueMap.put("*爱钱", R.drawable.blue3);
        blueMap.put("*庆贺", R.drawable.blue4);
        blueMap.put("*喜悦", R.drawable.blue5);
        blueMap.put("*亲亲", R.drawable.blue6);
        blueMap.put("*好的", R.drawable.blue7);
        blueMap.put("*惊呆", R.drawable.blue8);
        blueMap.put("*开会", R.drawable.blue9);
        blueMap.put("*询问", R.drawable.blue10);
        blueMap.put("*公告", R.drawable.blue11);
        blueMap.put("*通知", R.drawable.blue12);
        blueMap.put("*加油", R.drawable.blue13);
        blueMap.put("*谢谢", R.drawable.blue14);
        blueMap.put("*抓狂", R.drawable.blue15);
        blueMap.put("*发钱", R.drawable.blue16);

        // Offset for the "*" group, computed from the new static-face group.
        int lastTotal2 = lastTotal + group.getTotal();

        // Reset from the 45dp limit before paging the "*" set.
        limit = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels / DisplayUtil.convertDIP2PX(70)) * 2;
        group = new EmojiGroup();
        emojis = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : blueMap.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = entry.getKey();
            emoji.value = entry.getValue();
            emojis.add(emoji);
            if (count % limit == 0) {
                group.addEmojiList(emojis);
                emojis = new ArrayList<>();
            }
            count++;
        }
        group.addEmojiList(emojis);
        group.setPosition(lastTotal2);
        emojiList.add(group);

        //花式字
        sfjMap.put("%拜拜", R.drawable.sfj_image1);
        sfjMap.put("%抱歉", R.drawable.sfj_image2);
        sfjMap.put("%吃惊", R.drawable.sfj_image3);
        sfjMap.put("%大哭", R.drawable.sfj_image4);
        sfjMap.put("%工作", R.drawable.sfj_image5);
        sfjMap.put("%哈哈", R.drawable.sfj_image6);
        sfjMap.put("%好的", R.drawable.sfj_image7);

        sfjMap.put("%好赞", R.drawable.sfj_image8);
        sfjMap.put("%加油", R.drawable.sfj_image9);
        sfjMap.put("%开会", R.drawable.sfj_image10);
        sfjMap.put("%开心", R.drawable.sfj_image11);
        sfjMap.put("%红包", R.drawable.sfj_image12);
        sfjMap.put("%谢谢", R.drawable.sfj_image13);
        sfjMap.put("%疑问", R.drawable.sfj_image14);
        sfjMap.put("%郁闷", R.drawable.sfj_image15);
        int count2 = 1;

        // Offset for the sfjMap group: the "*" group's total added to the running sum.
        int mlastTotal = lastTotal2 + group.getTotal();

        int limit2 = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels / DisplayUtil.convertDIP2PX(70)) * 2;
        EmojiGroup group2 = new EmojiGroup();
        List<Emoji> emojis2 = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : sfjMap.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = entry.getKey();
            emoji.value = entry.getValue();
            emojis2.add(emoji);
            if (count2 % limit2 == 0) {
                group2.addEmojiList(emojis2);
                emojis2 = new ArrayList<>();
            }
            count2++;
        }
        group2.addEmojiList(emojis2);
        group2.setPosition(mlastTotal);
        emojiList.add(group2);
        int eTotal = group2.getTotal();


        // Fresh query, so favorites added or removed since class setup show here, and records
        // whose files are gone are deleted again.
        List<EmojiFavPojo> pojos = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
        int lastTotal3 = mlastTotal + eTotal;
        EmojiGroup group3 = new EmojiGroup();

        List<Emoji> emojis3 = new ArrayList<Emoji>();
        emojis3.add(new Emoji(false));
        int maxNum = 8;
        for (EmojiFavPojo pojo : pojos) {
            if (emojis3.size() == maxNum) {
                group3.addEmojiList(emojis3);
                emojis3 = new ArrayList<Emoji>();
            }
            if (!new File(pojo.getPath()).exists()) {
                if (pojo != null) {
                    pojo.delete();
                }
            } else {
                Emoji emoji = new Emoji();
                emoji.key = pojo.getKey();
                emoji.value = 2;
                emoji.value2 = pojo.getPath();
                emoji.w = pojo.getThumbwidth();
                emoji.h = pojo.getThumbheight();
                emoji.thumbPath = pojo.getThumbPath();
                emoji.oneid = pojo.getOneid();
                emoji.isGif = pojo.isGif();
                emojis3.add(emoji);
            }
        }
        group3.addEmojiList(emojis3);
        group3.setPosition(lastTotal3);
        emojiList.add(group3);
        // The single assignment that publishes the rebuilt pages; until then readers keep the
        // previous list.
        Smilies.emojiList = emojiList;
    }

    /**
     * Indexes groups, not pages: 0 GIF, 1 "$", 2 static "/", 3 "*", 4 sfjMap, 5 favorites. An
     * index outside the list makes ArrayList.get throw.
     */
    public static EmojiGroup getEmojiGroup(int position) {
        return emojiList.get(position);
    }

    /**
     * Maps a global page number to a group's own page. Example: with a GIF total of 2 and a "$"
     * total of 2, page 3 falls in the "$" group, positioned at 2, and is read as its page 1.
     * Returns null if no group's isIn accepts the number.
     */
    public static List<Emoji> getEmojis(int position) {
        for (EmojiGroup emg : emojiList) {
            if (emg.isIn(position)) {
                return emg.getEmojis(position - emg.getPosition());
            }
        }
        return null;
    }

    /**
     * Sum of every group's getTotal, the same figures used as page offsets; it includes the
     * favorites group once that group has been added.
     */
    public static int getEmojisPages() {
        int result = 0;
        for (EmojiGroup emg : emojiList) {
            result += emg.getTotal();
        }
        return result;
    }


    /**
     * 创建原生表情和自定义表情的对应表
     */
    public static HashMap<String, Integer> tempSmiliesMap() {
        // Built only once; after that, writes to the source maps do not reach this copy. The five
        // maps use different sigils, so putAll never overwrites one map's key with another's.
        if (mappings_temp == null) {
            mappings_temp = new HashMap<String, Integer>();
            mappings_temp.putAll(mappings_true);
            mappings_temp.putAll(gif_maps);
            mappings_temp.putAll(mappings_nor);
            mappings_temp.putAll(blueMap);
            mappings_temp.putAll(sfjMap);
        }
        return mappings_temp;

    }


    /**
     * Spannable表情
     */
    public static SpannableString toSpannable(TextViewEx textView, SpannableString s, Context context, int Type) {
        // s itself receives the spans and is also the return value.
        final HashMap<String, Integer> map = tempSmiliesMap();
        final StringBuilder patternString = new StringBuilder("(");

        // Every key is a sigil plus two characters, so none is a prefix of another and the order
        // of the alternatives does not change which key matches.
        final String[] keys = map.keySet().toArray(new String[map.size()]);
        for (int i = 0; i < keys.length; i++) {
            // Pattern.quote keeps characters such as "$" and "*" literal inside the regex.
            patternString.append(Pattern.quote(keys[i])).append('|');
        }
        patternString.deleteCharAt(patternString.length() - 1).append(')');
        final Matcher matcher = Pattern.compile(patternString.toString()).matcher(s);

        while (matcher.find()) {
            // group(1) is the matched key itself, so it indexes the map directly.
            if (matcher.group(1).startsWith("$")) {
                Drawable d = context.getResources().getDrawable(map.get(matcher.group(1)));
                // Sized to the image's own dimensions; ALIGN_BOTTOM sits it on the text's bottom,
                // and EXCLUSIVE_EXCLUSIVE keeps text typed at its edges out of the span.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                s.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                try {
                    {
                        // Every key other than a "$" key is decoded from its resource id as a
                        // GifDrawable.
                        GifDrawable gifDrawable = new GifDrawable(context.getResources(), map.get(matcher.group(1)));
                        gifDrawable.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
                        s.setSpan(new ImageSpan(gifDrawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
            }
        }
        return s;
    }

    public static SpannableString toSpannable(String json, Context context, TextViewEx textView) {
        // Wraps the string in a new SpannableString and passes 2 as the int argument.
        return toSpannable(textView, new SpannableString(json), context, 2);
    }

    public static SpannableString toSmallSpannable(String json, Context context, TextViewEx textView) {
        // Same as above but passes 1 as the int argument.
        return toSpannable(textView, new SpannableString(json), context, 1);
    }

    /**
     * 自定义键盘 删除文本
     */
    public static String delEditText(String currentText) {
        String newString = null;
        // Null or empty input is returned as is, which also keeps the substring calls below from
        // running on an empty string.
        if (TextUtils.isEmpty(currentText)) {
            return currentText;
        }
        // Only "/" keys are removed whole; a key with another sigil loses just its last character.
        int curtIndex = currentText.lastIndexOf("/");
        if (curtIndex >= 0) {
            String preString = currentText.substring(curtIndex, currentText.length());
            // Example: "hi/微笑" ends with a mappings_nor key, so the result is "hi"; "a/b" does
            // not, so it becomes "a/".
            if (mappings_nor.containsKey(preString)) {
                newString = currentText.substring(0, curtIndex);
            } else {
                newString = currentText.substring(0, currentText.length() - 1);
            }
        } else {
            // Without any "/", one character is dropped: "abc" gives "ab".
            newString = currentText.substring(0, currentText.length() - 1);
        }
        return newString;
    }


}
