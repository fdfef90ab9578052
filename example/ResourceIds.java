/*
 * Looks up one resource, named by a type and a name on the command line, in each of two R classes
 * through reflection and prints its value from each. All lookups finish before any output, so a
 * resource missing from either class prints only a message and exits with status 1. A plain id
 * prints as eight hex digits. An int array prints one line per entry, with the index constant that
 * points at that entry.
 */
import java.lang.reflect.Field;

/** Prints the id of one resource in both R classes: java -cp target/classes example/ResourceIds.java TYPE NAME */
public class ResourceIds {

    private static final String[] PACKAGES = {"android.support.v4.R", "com.google.android.gms.R"};

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("usage: ResourceIds TYPE NAME");
            System.exit(2);
        }
        Object[] values = new Object[PACKAGES.length];
        for (int p = 0; p < PACKAGES.length; p++) {
            try {
                // The nested class is named R$TYPE, so TYPE attr looks up
                // android.support.v4.R$attr; get(null) reads the field as a static value.
                values[p] = Class.forName(PACKAGES[p] + "$" + args[0]).getField(args[1]).get(null);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                System.out.println("no resource " + args[0] + " " + args[1]);
                System.exit(1);
            }
        }
        for (int p = 0; p < PACKAGES.length; p++) {
            String name = PACKAGES[p] + "." + args[0] + "." + args[1];
            // Any value that is not an int[] is printed as a single id.
            if (!(values[p] instanceof int[])) {
                System.out.printf("%s = 0x%08x%n", name, values[p]);
                continue;
            }
            System.out.println(name);
            // Index constants are always searched in the styleable class of the same package,
            // whatever TYPE is.
            Class<?> styleable = Class.forName(PACKAGES[p] + "$styleable");
            int[] entries = (int[]) values[p];
            for (int i = 0; i < entries.length; i++) {
                System.out.printf("  %2d %s = 0x%08x%n", i, indexConstant(styleable, args[1], i), entries[i]);
            }
        }
    }

    /** The index constant NAME_attr that holds this index. */
    private static String indexConstant(Class<?> styleable, String array, int index) throws Exception {
        // The first public int field named ARRAY_ followed by anything, whose value equals the
        // index, wins; for array Foo and index 2, a field Foo_text holding 2 is returned, and "?"
        // when nothing matches.
        for (Field field : styleable.getFields()) {
            if (field.getType() == int.class && field.getName().startsWith(array + "_") && field.getInt(null) == index) {
                return field.getName();
            }
        }
        return "?";
    }
}
