import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;

public class RClassesTest {

    private static final Class<?> SUPPORT = android.support.v4.R.class;
    private static final Class<?> SERVICES = com.google.android.gms.R.class;

    /** The static fields of a class by name, with their values (Integer or int[]). */
    private static Map<String, Object> fields(Class<?> type) throws IllegalAccessException {
        // TreeMap gives a deterministic, name-sorted order, so failures and block checks follow
        // field names.
        Map<String, Object> fields = new TreeMap<>();
        for (Field field : type.getDeclaredFields()) {
            // get(null) reads a static field, boxing an int into Integer.
            fields.put(field.getName(), field.get(null));
        }
        return fields;
    }

    private static Map<String, Class<?>> types(Class<?> r) {
        Map<String, Class<?>> types = new TreeMap<>();
        for (Class<?> type : r.getDeclaredClasses()) {
            // Keyed by simple name, such as attr or styleable, so the two packages' classes line
            // up by name.
            types.put(type.getSimpleName(), type);
        }
        return types;
    }

    @Test
    public void bothPackagesHoldTheSameResourcesWithTheSameIds() throws Exception {
        Map<String, Class<?>> support = types(SUPPORT);
        Map<String, Class<?>> services = types(SERVICES);
        assertEquals(support.keySet(), services.keySet());
        for (String name : support.keySet()) {
            Map<String, Object> mine = fields(support.get(name));
            Map<String, Object> theirs = fields(services.get(name));
            assertEquals(name, mine.keySet(), theirs.keySet());
            for (Map.Entry<String, Object> field : mine.entrySet()) {
                String where = name + "." + field.getKey();
                // assertEquals on int[] would compare references, so arrays need
                // assertArrayEquals.
                if (field.getValue() instanceof int[]) {
                    assertArrayEquals(where, (int[]) field.getValue(), (int[]) theirs.get(field.getKey()));
                } else {
                    assertEquals(where, field.getValue(), theirs.get(field.getKey()));
                }
            }
        }
    }

    @Test
    public void idsOfEachTypeAreDistinctAndShareTheTypeBlock() throws Exception {
        for (Class<?> r : new Class<?>[] {SUPPORT, SERVICES}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                // styleable is skipped because it holds arrays and small index constants, not ids,
                // and the cast below needs an Integer.
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                Map<Integer, String> seen = new HashMap<>();
                Integer block = null;
                for (Map.Entry<String, Object> field : fields(type).entrySet()) {
                    int id = (Integer) field.getValue();
                    String where = r.getName() + "." + type.getSimpleName() + "." + field.getKey();
                    // HashMap.put returns the name that already held this id, so a non-null result
                    // means two fields share it.
                    assertNull(where + " repeats an id", seen.put(id, field.getKey()));
                    // The top byte must be 0x7f: 0x7f020005 >>> 24 is 0x7f.
                    assertEquals(where, 0x7f, id >>> 24);
                    // The first field in name order fixes the block; for 0x7f020005 it is 0x7f02,
                    // and every later id of this type must have the same upper 16 bits.
                    if (block == null) {
                        block = id >>> 16;
                    }
                    assertEquals(where + " leaves its type's block", (int) block, id >>> 16);
                }
            }
        }
    }

    @Test
    public void styleableIndexesPointAtTheirOwnAttributes() throws Exception {
        // Both directions are needed so each package's arrays are checked against its own attr
        // class.
        checkStyleable(SUPPORT, SERVICES);
        checkStyleable(SERVICES, SUPPORT);
    }

    private static void checkStyleable(Class<?> r, Class<?> other) throws Exception {
        Map<String, Object> styleable = fields(types(r).get("styleable"));
        Map<String, Object> otherStyleable = fields(types(other).get("styleable"));
        Map<String, Object> attrs = fields(types(r).get("attr"));
        Map<String, Object> frameworkAttrs = fields(android.R.attr.class);
        Map<String, Integer> constants = new HashMap<>();
        for (Map.Entry<String, Object> field : styleable.entrySet()) {
            if (field.getValue() instanceof int[]) {
                continue;
            }
            String name = field.getKey();
            // The longest matching array name wins, so with arrays Foo and Foo_Bar the constant
            // Foo_Bar_text belongs to Foo_Bar, not Foo.
            String array = null;
            for (Map.Entry<String, Object> candidate : styleable.entrySet()) {
                String prefix = candidate.getKey();
                if (candidate.getValue() instanceof int[] && name.startsWith(prefix + "_")
                        && (array == null || prefix.length() > array.length())) {
                    array = prefix;
                }
            }
            String where = r.getName() + ".styleable." + name;
            assertNotNull(where + " belongs to no array", array);
            // Counts index constants per array for the completeness check after this loop.
            constants.merge(array, 1, Integer::sum);
            int[] entries = (int[]) styleable.get(array);
            int index = (Integer) field.getValue();
            assertTrue(where + " is out of its array", index >= 0 && index < entries.length);
            // Stripping the array name and underscore turns Foo_text into the attribute text.
            String attr = name.substring(array.length() + 1);
            Object expected;
            // Unprefixed names come from this package's attr class, and android_ names come from
            // android.R.attr when it declares them.
            if (!attr.startsWith("android_")) {
                expected = attrs.get(attr);
            } else if (frameworkAttrs.containsKey(attr.substring("android_".length()))) {
                expected = frameworkAttrs.get(attr.substring("android_".length()));
            } else {
                // For android_ attributes unknown to android.R.attr, the other package's array at
                // the same index is the reference.
                expected = ((int[]) otherStyleable.get(array))[index];
            }
            assertNotNull(where + " names no attribute", expected);
            assertEquals(where, expected, entries[index]);
        }
        for (Map.Entry<String, Object> field : styleable.entrySet()) {
            if (field.getValue() instanceof int[]) {
                int[] entries = (int[]) field.getValue();
                String where = r.getName() + ".styleable." + field.getKey();
                // Strictly ascending entries also rule out duplicates.
                for (int i = 1; i < entries.length; i++) {
                    assertTrue(where + " is not ascending at " + i, entries[i - 1] < entries[i]);
                }
                // Every array needs exactly as many index constants as entries; an array with no
                // constants counts zero and passes only when empty.
                assertEquals(where, entries.length, (int) constants.getOrDefault(field.getKey(), 0));
            }
        }
    }
}
