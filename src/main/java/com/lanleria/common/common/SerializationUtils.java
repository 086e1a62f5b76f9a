/*
 * Converts Serializable object graphs to byte arrays and back with the JDK object streams, and
 * clone chains both into a deep copy. Checked IO and class-lookup failures are rethrown as
 * RuntimeException wrapping the cause, so callers need no try blocks.
 */
package com.lanleria.common.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Java serialization of object graphs: saved games and deep copies.
 */
public class SerializationUtils {

    public static byte[] serialize(Serializable obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing in try-with-resources flushes the buffered data, so toByteArray has to come
        // after the try.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public static <T> T deserialize(InputStream in) {
        // Classes are resolved with this class's loader, the one that loaded the game. The stream
        // is closed in every case, also when its header can't be read.
        try (InputStream source = in; ObjectInputStream objIn = new ObjectInputStream(source) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                return Class.forName(desc.getName(), false, SerializationUtils.class.getClassLoader());
            }
        }) {
            // The cast is unchecked: a wrong T only fails with ClassCastException where the caller
            // uses the result.
            return (T) objIn.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Transient fields come back as defaults (null, 0, false) in the copy, so card objects need
     * their init run again.
     */
    public static <T extends Serializable> T clone(T obj) {
        return deserialize(new ByteArrayInputStream(serialize(obj)));
    }
}
