/*
 * Tests MyApp's object cache: saving, reading, checking and removing serialized objects by key.
 * They also check how reading treats a file written for a changed class compared with a file that
 * holds no serialized stream at all.
 */
package aap.n1mobile.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aap.n1mobile.cn.model.News;
import aap.n1mobile.cn.model.NewsList;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/** Job 24: MyApp's local cache. */
public class CacheTest extends AppTest {

    @Test
    public void objectsRoundTripByKeyUntilCleaned() {
        NewsList list = new NewsList();
        News news = new News();
        news.setTitle("缓存");
        list.getNewsArrayList().add(news);
        assertTrue(app.saveObject(list, "key"));
        assertTrue(app.isReadDataCache("key"));
        assertEquals("缓存", ((NewsList) app.readObject("key")).getNewsArrayList().get(0).getTitle());
        app.cleanCookie("key");
        assertFalse(app.isReadDataCache("key"));
        assertNull(app.readObject("key"));
        // A list holding a plain Object cannot be serialized, so saving fails and returns false.
        assertFalse(app.saveObject(new java.util.ArrayList<Object>(java.util.List.of(new Object())), "bad"));
    }

    @Test
    public void aFileOfAnOlderClassIsDeletedOtherUnreadableFilesStay() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new News());
        }
        byte[] stream = bytes.toByteArray();
        // the serialVersionUID follows the class name: change it, as a changed class would
        int uid = new String(stream, StandardCharsets.ISO_8859_1).indexOf("aap.n1mobile.cn.model.News") + 26;
        stream[uid] ^= 1;
        try (FileOutputStream file = app.openFileOutput("old", 0)) {
            file.write(stream);
        }
        // A class mismatch makes readObject return null and delete the file.
        assertNull(app.readObject("old"));
        assertFalse(app.getFileStreamPath("old").exists());

        try (FileOutputStream file = app.openFileOutput("garbage", 0)) {
            file.write("not a stream".getBytes(StandardCharsets.UTF_8));
        }
        // A file that is not a serialized stream is reported as unreadable but left in place.
        assertFalse(app.isReadDataCache("garbage"));
        assertTrue(app.getFileStreamPath("garbage").exists());
    }
}
