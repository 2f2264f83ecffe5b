/*
 * Checks JsonMapper.fromJson under Robolectric, which supplies the Android org.json classes. It
 * covers nested objects, primitive, boxed and array fields, a key with no field, a value of the
 * wrong type, broken JSON, and a top-level array. Each fixture field is private with a public
 * setter of the same name, and the tests read the fields directly to see what arrived.
 */
package com.transsion.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JsonMapper in the org.json mode that the library uses without Gson. */
@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {

    public static class Outer {
        /**
         * Starts at 7, so a test can see that a value of the wrong JSON type leaves the field as
         * it was constructed.
         */
        private int count = 7;
        private Inner inner;
        private int[] values;
        private float ratio;
        private Long size;
        private byte level;
        private Double[] weights;

        public void setCount(int count) {
            this.count = count;
        }

        public void setInner(Inner inner) {
            this.inner = inner;
        }

        public void setValues(int[] values) {
            this.values = values;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public void setSize(Long size) {
            this.size = size;
        }

        public void setLevel(byte level) {
            this.level = level;
        }

        public void setWeights(Double[] weights) {
            this.weights = weights;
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
        // The key other has no setter and is skipped without spoiling the rest of the mapping.
        Outer outer = JsonMapper.fromJson("{\"count\":3,\"inner\":{\"name\":\"a\"},\"values\":[1,2],\"other\":1}", Outer.class);
        assertEquals(3, outer.count);
        assertEquals("a", outer.inner.name);
        assertArrayEquals(new int[]{1, 2}, outer.values);

        // JSON numbers reach float, Long, byte and Double[] fields alike, and the integer 1 in
        // weights becomes 1.0.
        outer = JsonMapper.fromJson("{\"ratio\":0.5,\"size\":4,\"level\":2,\"weights\":[1,0.5]}", Outer.class);
        assertEquals(0.5f, outer.ratio, 0f);
        assertEquals(Long.valueOf(4), outer.size);
        assertEquals(2, outer.level);
        assertArrayEquals(new Double[]{1.0, 0.5}, outer.weights);

        // "many" cannot become an int, so count keeps its 7.
        assertEquals(7, JsonMapper.fromJson("{\"count\":\"many\"}", Outer.class).count);
        // Unparseable JSON gives null rather than an exception.
        assertNull(JsonMapper.fromJson("{count:", Outer.class));
    }

    @Test
    public void mapsAnArrayOntoAnArrayType() {
        // A top-level JSON array maps onto an array class, and each element is built as an Inner.
        Inner[] inners = JsonMapper.fromJson("[{\"name\":\"a\"},{\"name\":\"b\"}]", Inner[].class);
        assertEquals("b", inners[1].name);
        assertEquals(2, inners.length);
    }
}
