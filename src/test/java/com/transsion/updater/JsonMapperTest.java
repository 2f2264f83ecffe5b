package com.transsion.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12, in the org.json mode that the library uses without Gson. */
@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {

    public static class Outer {
        private int count = 7;
        private Inner inner;
        private int[] values;

        public void setCount(int count) {
            this.count = count;
        }

        public void setInner(Inner inner) {
            this.inner = inner;
        }

        public void setValues(int[] values) {
            this.values = values;
        }
    }

    public static class Inner {
        private String name;

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    public void mapsObjectsOntoSetters() {
        Outer outer = JsonMapper.fromJson("{\"count\":3,\"inner\":{\"name\":\"a\"},\"values\":[1,2],\"other\":1}", Outer.class);
        assertEquals(3, outer.count);
        assertEquals("a", outer.inner.name);
        assertArrayEquals(new int[]{1, 2}, outer.values);

        assertEquals(7, JsonMapper.fromJson("{\"count\":\"many\"}", Outer.class).count);
        assertNull(JsonMapper.fromJson("{count:", Outer.class));
    }

    @Test
    public void mapsAnArrayOntoAnArrayType() {
        Inner[] inners = JsonMapper.fromJson("[{\"name\":\"a\"},{\"name\":\"b\"}]", Inner[].class);
        assertEquals("b", inners[1].name);
        assertEquals(2, inners.length);
    }
}
