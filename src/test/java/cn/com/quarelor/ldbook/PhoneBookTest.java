package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The apps grid's dialer lists the device's call log and dials the digits typed on its
 * keypad; its phone book lists the device's own contacts; a person of the directory, picked on
 * the import screen, lands in the device's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    @Test
    public void callLogDialerLocalContactsAndImport() throws Exception {
        Robolectric.setupContentProvider(stub.device.PhoneBook.class, "call_log");
        Robolectric.setupContentProvider(stub.device.PhoneBook.class, "com.android.contacts");
        ContentValues call = new ContentValues();
        call.put("number", "13800000009");
        call.put("name", "老王");
        call.put("type", "1");
        call.put("date", String.valueOf(System.currentTimeMillis()));
        Logged.app().getContentResolver().insert(Uri.parse("content://call_log/calls"), call);
        ContentValues person = new ContentValues();
        person.put("display_name", "赵六");
        person.put("sort_key", "zhao liu");
        Logged.app().getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), person);

        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "应用").performClick();
        Screen.idle();
        Activity dialer = tile(main, "手动拨号");
        assertTrue(dialer instanceof PhoneDialerActivity);
        Screen.find(dialer, "老王");
        for (String key : new String[] {"1", "3", "8"}) {
            Logged.row(dialer, key);
        }
        assertEquals("138", ((TextView) Screen.find(dialer, "phone")).getText().toString());
        Screen.find(dialer, "phone").performClick();
        assertEquals("tel:138", Logged.started(android.content.Intent.ACTION_CALL).getDataString());

        dialer.finish();
        Activity book = tile(main, "本地电话簿");
        Screen.find(book, "赵六");
        book.finish();

        // the directory, synced on the contacts tab, imported to the phone
        Screen.find(main, "通讯录").performClick();
        Screen.pause(2500);
        Screen.find(main, "应用").performClick();
        Screen.idle();
        Activity index = tile(main, "导出通讯录");
        assertTrue(index instanceof ImportContactIndexActivity);
        AdapterView<?> versions = (AdapterView<?>) Screen.find(index, "contact_index_listview");
        Logged.drain();
        versions.performItemClick(versions.getChildAt(0), 0, versions.getItemIdAtPosition(0));
        Screen.idle();
        Activity pick = Logged.next(index);
        assertTrue(pick instanceof SecondDepartActivity);
        Screen.pause(500);
        Logged.row(pick, "李四");
        Screen.find(pick, "btn_1").performClick();
        Screen.idle();
        Screen.find(pick, "确定").performClick();
        Screen.pause(1500);
        try (android.database.Cursor c = Logged.app().getContentResolver().query(
                Uri.parse("content://com.android.contacts/contacts"), null, "display_name = ?", new String[] {"李四"}, null)) {
            assertEquals(1, c.getCount());
        }
        // the phone tab, made at login, lists him among the local contacts
        Screen.find(main, "电话").performClick();
        Screen.idle();
        Screen.find(main, "本地联系人").performClick();
        Screen.idle();
        assertTrue(ImUser.shows(main, "李四"));
    }

    @Test
    public void addressBookVersionUpdatedFromTheSettings() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "通讯录").performClick();
        Screen.pause(2500);
        Screen.find(main, "我的").performClick();
        Screen.pause(500);
        android.widget.ListView me = (android.widget.ListView) Screen.find(main, "android:list");
        me.setSelection(me.getCount() - 1);
        Screen.idle();
        Activity settings = Logged.open(main, "设置");
        Activity versions = Logged.row(settings, "更新通讯录");
        assertTrue(versions instanceof SetVersionActivity);
        Logged.row(versions, "通讯录");
        Screen.find(versions, "更新").performClick();
        Screen.pause(1500);
        // the whole directory came in and the update dialog closed itself; the settings learn the version
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, org.robolectric.Shadows.shadowOf(versions).getResultCode());
        assertEquals(1, org.robolectric.Shadows.shadowOf(versions).getResultIntent().getIntExtra("vid", -1));
    }

    /** A directory of another type than 4 or 5, updated from the settings: its departments come in and the dialog closes. */
    @Test
    public void otherTypeAddressBookUpdateFetchesItsDepartments() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        MyApp.getInstance().setVersionType(1);
        cn.com.quarelor.ldbook.widget.DialogUpdate update = new cn.com.quarelor.ldbook.widget.DialogUpdate(main,
                cn.com.quarelor.gctx.R.style.newdialog, 1, "1");
        update.show();
        Screen.pause(1500);
        assertTrue(!update.isShowing());
    }

    /** Taps the apps grid's tile of that name once the server's list is in (the tile may lie below the screen). */
    static Activity tile(MainTabActivity main, String name) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) Screen.find(main, "dragSort1");
        int pos = -1;
        for (int i = 0; i < 100 && pos < 0; i++) {
            Screen.pause(100);
            for (int p = 0; p < grid.getCount(); p++) {
                if (name.equals(((DragIconHttpInfo) grid.getItemAtPosition(p)).getName())) {
                    pos = p;
                }
            }
        }
        assertTrue(name + " is in the apps grid", pos >= 0);
        Logged.drain();
        grid.performItemClick(grid.getChildAt(0), pos, grid.getItemIdAtPosition(pos));
        Screen.idle();
        Activity next = Logged.next(main);
        assertNotNull(next);
        return next;
    }

    /** A local contact's two mobile numbers of prefixes the operators' lists lack (199, 170): both are kept. */
    @Test
    public void twoUnlistedMobileNumbersAreBothKept() {
        cn.com.quarelor.ldbook.model.ContactModel person = new cn.com.quarelor.ldbook.model.ContactModel();
        cn.com.quarelor.ldbook.model.ContactModel.getInfo("19900000001", person);
        cn.com.quarelor.ldbook.model.ContactModel.getInfo("17000000002", person);
        assertEquals("19900000001", person.getPphonenumber_1());
        assertEquals("17000000002", person.getPphonenumber_2());
    }
}
