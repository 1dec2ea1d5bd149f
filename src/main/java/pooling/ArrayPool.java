package pooling;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps arrays that were put back and hands them out again: get gives a pooled array of the class
 * that is at least the size asked for, or a new one when none is.
 */
public class ArrayPool {
    private final List<Object> arrays = new ArrayList<>();

    public synchronized <T> T get(int size, Class<T> arrayClass) {
        for (Iterator<Object> it = arrays.iterator(); it.hasNext(); ) {
            Object array = it.next();
            if (arrayClass.isInstance(array) && Array.getLength(array) >= size) {
                it.remove();
                return arrayClass.cast(array);
            }
        }
        return arrayClass.cast(Array.newInstance(arrayClass.getComponentType(), size));
    }

    public synchronized void put(Object array) {
        arrays.add(array);
    }
}
