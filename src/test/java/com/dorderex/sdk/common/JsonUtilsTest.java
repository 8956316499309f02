/*
 * Pins down JsonUtils' output for a small Item with one @Expose field, a plain field, a cachedSize
 * field and a child of its own type. Each writer is compared against an exact JSON string, and the
 * readers are checked on missing or malformed input.
 */
package com.dorderex.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    static class Item {
        @Expose
        String name = "gem";
        String secret = "s";
        int cachedSize = 4;
        Item child;
    }

    private static Item parent() {
        Item parent = new Item();
        parent.child = new Item();
        return parent;
    }

    @Test
    public void writersExcludeWhatTheirCommentsSay() {
        // The default exclusion keeps only the @Expose field; toExclusionJson drops cachedSize but
        // keeps the nested child; toJson omits the null child.
        assertEquals("{\"name\":\"gem\"}", JsonUtils.toDefaultExclusionJson(new Item()));
        assertEquals("{\"name\":\"gem\",\"secret\":\"s\",\"child\":{\"name\":\"gem\",\"secret\":\"s\"}}",
                JsonUtils.toExclusionJson(parent()));
        // "secret" is dropped at every depth, the empty and null names drop nothing more, and
        // cachedSize is dropped here too.
        assertEquals("{\"name\":\"gem\",\"child\":{\"name\":\"gem\"}}",
                JsonUtils.toCustomExclusionJson(parent(), "secret", "", null));
        assertEquals("{\"name\":\"gem\",\"secret\":\"s\",\"cachedSize\":4}", JsonUtils.toJson(new Item()));
    }

    @Test
    public void fieldNamingRenamesUpToTheShorterArray() {
        String[] from = {"name", "secret"};
        String[] to = {"title"};
        // Only name becomes title because "to" has one entry; the trailing "secret" excludes that
        // field, and a null "from" renames nothing.
        assertEquals("{\"title\":\"gem\",\"secret\":\"s\"}", JsonUtils.toFieldNamingJson(new Item(), from, to));
        assertEquals("{\"title\":\"gem\"}", JsonUtils.toFieldNamingJson(new Item(), from, to, "secret"));
        assertEquals("{\"name\":\"gem\",\"secret\":\"s\"}", JsonUtils.toFieldNamingJson(new Item(), null, to));
    }

    @Test
    public void readersGiveEmptyOrNullForMissingData() {
        assertEquals("6", JsonUtils.getJsonValueByKey("{\"price\":6}", "price"));
        assertEquals("", JsonUtils.getJsonValueByKey("{\"price\":6}", "name"));
        // A body that is not JSON gives "" rather than an exception, and empty input parses to
        // null.
        assertEquals("", JsonUtils.getJsonValueByKey("HTTP 404", "price"));
        assertNull(JsonUtils.fromJson("", Item.class));
        List<Item> items = JsonUtils.fromJson("[{\"name\":\"a\"},{\"name\":\"b\"}]", new TypeToken<List<Item>>() {
        });
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(items.get(0).name, items.get(1).name));
    }
}
