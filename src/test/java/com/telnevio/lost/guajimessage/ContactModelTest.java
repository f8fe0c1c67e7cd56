package com.telnevio.lost.guajimessage;

import android.app.Application;
import android.database.Cursor;

import com.telnevio.lost.guajimessage.db.ContactModel;
import com.telnevio.lost.guajimessage.db.DbOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ContactModelTest {

    @Test
    public void aNumberIsStoredOnceAndItsFlagMovesWithUpDateAndReset() {
        Application app = RuntimeEnvironment.getApplication();
        ContactModel model = new ContactModel(app);
        assertNull(model.doCheck("13800138000"));
        model.doAdd("13800138000");
        assertEquals(0, model.doCheck("13800138000").getCall());
        model.upDate("13800138000");
        model.doAdd("13800138000");
        assertEquals(1, model.doCheck("13800138000").getCall());
        Cursor cursor = new DbOpenHelper(app).getReadableDatabase()
                .rawQuery("select count(*) from contact where num = ?", new String[]{"13800138000"});
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
        model.reset();
        assertEquals(0, model.doCheck("13800138000").getCall());
    }
}
